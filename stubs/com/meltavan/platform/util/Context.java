/* Stand-in for the web platform's class com.meltavan.platform.util.Context: the bean registry. */
package com.meltavan.platform.util;

import com.meltavan.platform.db.DbSvr;

public class Context {

	public static Object getBean(String name) {
		if ("dbsvr".equals(name)) {
			return DbSvr.getDbService(null);
		}
		throw new IllegalArgumentException("No bean named " + name);
	}
}
