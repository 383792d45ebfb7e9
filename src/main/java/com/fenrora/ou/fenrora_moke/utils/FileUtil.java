/*
 * Builds paths in a fixed app folder inside the public Downloads directory. Each entry point first
 * checks that external storage is mounted and shows a toast when it is not.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {
	private Context context;
	
	
	/**
     * 判断外部存储设备(SD卡)是否能读写
     */
	public static boolean judgeExStorageState(){
		// Only MEDIA_MOUNTED counts, so storage that is mounted read-only also returns false.
		boolean SDCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
		if(!SDCardExist){
			ToastUtil.showMessage("SD\u5361\u4e0d\u53ef\u7528");
		}
		return SDCardExist;
	}

	/**
	 * 获取文件夹绝对路径
	 */
	public static String getRootDir() {
		// Stays empty when storage is unavailable, so callers get "" rather than null.
		String image_path = "";
		if(judgeExStorageState()){
			image_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "MixMore";
		}
		return image_path;
	}

	/**
	 * 获取apk文件，必要时创建所在目录
	 * @return updateFile
	 */
	public static File createFile(String app_name) {
		// Returns null when storage is unavailable; it creates the folder but not the file, e.g.
		// "app" becomes <root>/app.apk.
		File updateFile = null;
		if(judgeExStorageState()){
			File file = new File(getRootDir());
			if (!file.exists()) {
				file.mkdirs();
			}
			updateFile = new File(file, app_name + ".apk");
		}

		return updateFile;

	}

	/**
	 * 获取下载文件路径
	 */
	public static String getDowenFileDir(String name){
		// When storage is unavailable the root is "", so the result becomes the separator followed
		// by the name.
		return FileUtil.getRootDir() + File.separator + name;
	}
}
