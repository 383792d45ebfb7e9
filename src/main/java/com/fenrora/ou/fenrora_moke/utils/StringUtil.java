/*
 * Null-tolerant string checks; isBlank negates isValid, so whitespace-only text such as "  "
 * counts as blank.
 */
package com.fenrora.ou.fenrora_moke.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 不为null且去掉空白后不为空
	 */
	public static boolean isValid(Object obj) {
		return obj != null && obj.toString().trim().length() != 0;
	}

	public static boolean isBlank(Object obj) {
		return !isValid(obj);
	}

	/**
	 * null返回""
	 */
	public static String valueOf(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
