/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * single-line Base64; decode only reverses text produced by encode.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密: 请求体和返回的data都用它, 服务器用同一个密钥和模式
 */
public class DESUtil {

	private static final String KEY = "fenrora8";
	private static final String IV = "moke2016";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	public static String encode(String data) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decode(String data) throws Exception {
		// Throws on malformed Base64, bad padding or ciphertext made with a different key or IV.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	/**
	 * A new Cipher is built on every call, so calls from different threads never share one.
	 */
	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}
}
