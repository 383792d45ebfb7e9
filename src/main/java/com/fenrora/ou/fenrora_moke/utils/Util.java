/*
 * Encodes a bitmap as PNG bytes; with needRecycle the bitmap is freed after encoding, so the
 * caller must not use it again.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 微信分享的缩略图数据
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
