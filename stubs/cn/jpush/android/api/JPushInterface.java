// Stand-in for the JPush client SDK (a push server's client, not available here). It keeps the
// alias the app set last, so a run or test can see it, and delivers nothing by itself: a custom
// message arrives as a broadcast with ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE and EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Reports success at once, without the server round trip that JPush makes.
	 */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, newAlias, null);
		}
	}

	/** The alias set last (stand-in only). */
	public static String getAlias() {
		return alias;
	}
}
