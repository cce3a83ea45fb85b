/* Stand-in for the web platform's class com.meltavan.platform.preference.Prefer: system preferences from the database. */
package com.meltavan.platform.preference;

import com.meltavan.platform.db.DbSvr;

public class Prefer {

	/** 未设置时为null */
	public static String get(String key) {
		return DbSvr.getDbService(null).getStringResult(
				"select realvalue from SYS_Preference where cCode = ?", new Object[] { key });
	}
}
