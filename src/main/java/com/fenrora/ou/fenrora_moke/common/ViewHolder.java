/*
 * Caches a list item's inflated view and its child views so that adapter getView calls can reuse
 * them. get either inflates a new layout and tags its root with the holder, or recovers the holder
 * from a recycled view's tag and updates its position. Setters look children up through a
 * per-holder id cache and return the holder for chaining. The static option sets configure image
 * loading with one shared placeholder and rounded corners of differing radius.
 */
package com.fenrora.ou.fenrora_moke.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.utils.DensityUtil;
import com.fenrora.ou.fenrora_moke.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ViewHolder {

	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	/**
	 * Inflating with attachToRoot false applies the parent's layout params without adding the
	 * view, leaving the list to attach it; the tag set below is what get reads back on reuse.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// setTag
		mConvertView.setTag(this);
	}

	/**
	 * A recycled convertView must have been made by this class with the same layoutId, since its
	 * tag is cast back without checks; its position becomes the one it is now shown at.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.mPosition = position;
			return holder;
		}
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取对于的控件，如果没有则加入views
	 * 
	 * @param viewId
	 * @return
	 */
	public <T extends View> T getViewById(int viewId) {
		// The first lookup of an id searches the view tree and stores the result, and later calls
		// hit the cache. The cast to T is unchecked, so asking for the wrong view type fails with
		// ClassCastException where the result is assigned.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为TextView设置字符串
	 * 
	 * @param viewId
	 * @param text
	 * @return
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView view = getViewById(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 为ImageView设置图片
	 * 
	 * @param viewId
	 * @param drawableId
	 * @return
	 */
	public ViewHolder setImageResource(int viewId, int drawableId, DisplayImageOptions options) {
		ImageView view = getViewById(viewId);
		ImageUtil.getInstance().show("drawable://" + drawableId, view, options);
		return this;
	}

	/**
	 * 为ImageView设置图片
	 * 
	 * @param viewId
	 * @param bm
	 * @return
	 */
	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getViewById(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 为ImageView设置图片
	 * 
	 * @param viewId
	 * @param url
	 * @return
	 */
	public ViewHolder setImageByUrl(int viewId, String url, DisplayImageOptions options) {
		ImageUtil.getInstance().show(url, getViewById(viewId), options);
		return this;
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	/**
	 * The four option sets differ only in corner radius, 23, 16, 30 and 4 dp, each passed through
	 * DensityUtil.dip2px when ViewHolder is first loaded; all cache in memory and on disk.
	 */
	public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()

	.showImageOnLoading(R.drawable.icon_empty_image).showImageForEmptyUri(R.drawable.icon_empty_image)
			.showImageOnFail(R.drawable.icon_empty_image).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(23))).considerExifParams(true).build();

	public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()

	.showImageOnLoading(R.drawable.icon_empty_image).showImageForEmptyUri(R.drawable.icon_empty_image)
			.showImageOnFail(R.drawable.icon_empty_image).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(16))).considerExifParams(true).build();

	public static DisplayImageOptions options3 = new DisplayImageOptions.Builder()

	.showImageOnLoading(R.drawable.icon_empty_image).showImageForEmptyUri(R.drawable.icon_empty_image)
			.showImageOnFail(R.drawable.icon_empty_image).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30))).considerExifParams(true).build();

	public static DisplayImageOptions options4 = new DisplayImageOptions.Builder()

	.showImageOnLoading(R.drawable.icon_empty_image).showImageForEmptyUri(R.drawable.icon_empty_image)
			.showImageOnFail(R.drawable.icon_empty_image).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(4))).considerExifParams(true).build();
}
