/* Stand-in for the web platform's interface com.meltavan.platform.core.ExtendPoint: a plug-in that takes mounted plug-ins. */
package com.meltavan.platform.core;

public interface ExtendPoint {

	void mountPlugin(Object plugin);
}
