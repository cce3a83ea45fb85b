/* Stand-in for the web platform's interface com.meltavan.platform.view.listener.SubmitListener: a form action. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface SubmitListener {

	void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus);
}
