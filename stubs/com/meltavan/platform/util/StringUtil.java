/* Stand-in for the web platform's class com.meltavan.platform.util.StringUtil. */
package com.meltavan.platform.util;

public class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
