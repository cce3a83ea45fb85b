/* Stand-in for the web platform's class com.meltavan.platform.util.SessUtil: the login session of the running request. */
package com.meltavan.platform.util;

import com.meltavan.platform.view.DataMsgBus;

public class SessUtil {

	public static void setAttribute(String name, Object value) {
		DataMsgBus.getCurrBus().getSession().put(name, value);
	}
}
