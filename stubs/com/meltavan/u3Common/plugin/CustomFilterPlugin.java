/* Stand-in for the U3 common module's interface com.meltavan.u3Common.plugin.CustomFilterPlugin: adds a condition to a list. */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.view.DataMsgBus;

public interface CustomFilterPlugin {

	/** 条件文本，{name}取自总线；空串为不加条件 */
	String doFilter(DataMsgBus dataMsgBus);

	String[] usedProperties();
}
