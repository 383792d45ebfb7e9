/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * and w uses a fixed tag.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.util.Log;

/**
 * 日志工具类, 消息可为null
 */
public class LogUtil {

	private static final String TAG = "MMApplication";

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
