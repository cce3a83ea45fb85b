/* Stand-in for the web platform's interface com.meltavan.platform.bill.IBeforeAction: a check run before an action. */
package com.meltavan.platform.bill;

import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeAction {

	/** false: the action may not go on; the reason is left in the bus as "msg" */
	boolean doBeforeAction(DataMsgBus dataMsgBus);
}
