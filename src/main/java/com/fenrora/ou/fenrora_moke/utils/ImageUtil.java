/*
 * Wraps the Universal Image Loader singleton: getInstance lazily creates this wrapper and
 * initialises the loader with a default configuration from the application context, and every show
 * overload funnels into one displayImage call that substitutes the default options.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.widget.ImageView;

import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载(Universal Image Loader), 支持http://和drawable://
 */
public class ImageUtil {

	private static ImageUtil instance;

	/**
	 * The same placeholder is shown while loading, for an empty uri and on failure, with caching
	 * in memory and on disk.
	 */
	private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_empty_image).showImageForEmptyUri(R.drawable.icon_empty_image)
			.showImageOnFail(R.drawable.icon_empty_image).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();

	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		// The loader is initialised here on first use, and init is only called while it reports
		// not initialised.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(MMApplication.applicationContext));
		}
		return instance;
	}

	public void show(String uri, ImageView view) {
		show(uri, view, null, null);
	}

	public void show(String uri, ImageView view, DisplayImageOptions options) {
		show(uri, view, options, null);
	}

	/**
	 * options为null时用默认的占位图
	 */
	public void show(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, view, options == null ? defaultOptions : options, listener);
	}
}
