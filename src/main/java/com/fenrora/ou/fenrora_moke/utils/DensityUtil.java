/*
 * Converts dp to pixels with the system display density; adding 0.5 rounds, e.g. 3dp at density
 * 1.5 gives 4.5 + 0.5 = 5.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.content.res.Resources;

/**
 * 尺寸转换, 用系统的屏幕密度, 不需要Activity
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
