/* Stand-in for the web platform's interface com.meltavan.platform.view.listener.FormCreateListener: runs when a form opens. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface FormCreateListener {

	void onFormCreate(AbstractForm form, DataMsgBus dataMsgBus);
}
