/* Stand-in for the web platform's class com.meltavan.platform.util.CollectionUtil. */
package com.meltavan.platform.util;

import java.util.Map;

public class CollectionUtil {

	public static boolean isBlankMap(Map map) {
		return map == null || map.isEmpty();
	}
}
