/* Stand-in for the web platform's class com.meltavan.platform.util.CsUtil. */
package com.meltavan.platform.util;

import java.util.ArrayList;
import java.util.List;

public class CsUtil {

	/** 按分号或逗号拆分，去掉空项 */
	public static String[] splitString(String value) {
		List<String> parts = new ArrayList<String>();
		for (String s : value.split("[;,]")) {
			if (!s.trim().isEmpty()) {
				parts.add(s.trim());
			}
		}
		return parts.toArray(new String[0]);
	}
}
