/* Stand-in for the U3 common module's class com.meltavan.u3Common.plugin.ValidatePlugin: runs the checks mounted into it. */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.ArrayList;
import java.util.List;

public class ValidatePlugin extends Plugin implements ExtendPoint, SubmitListener {

	private final List<IBeforeAction> validators = new ArrayList<IBeforeAction>();

	public void setValue(String name, String value) {
	}

	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeAction) {
			validators.add((IBeforeAction) plugin);
		}
	}

	/** 任一校验未通过即以其留在总线的msg报错 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		for (IBeforeAction validator : validators) {
			if (!validator.doBeforeAction(bus)) {
				String msg = bus.getString("msg");
				throw new MsgException(msg == null ? "校验未通过！" : msg);
			}
		}
	}
}
