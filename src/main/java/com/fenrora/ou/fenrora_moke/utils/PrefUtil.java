/*
 * Stores strings in one private SharedPreferences file opened through the application context,
 * which must already be set.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrora.ou.fenrora_moke.MMApplication;

/**
 * 本地存储
 */
public class PrefUtil {

	private static final String PREF_NAME = "com.mixmore_pref";
	private static PrefUtil instance = new PrefUtil();

	public static PrefUtil getInstance() {
		return instance;
	}

	private SharedPreferences getPref() {
		return MMApplication.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有存过返回null
	 */
	public String get(String key) {
		return getPref().getString(key, null);
	}

	public void put(String key, String value) {
		// commit writes synchronously on the calling thread.
		getPref().edit().putString(key, value).commit();
	}
}
