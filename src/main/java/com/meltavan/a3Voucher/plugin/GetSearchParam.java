package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * @Description : 获取查询参数插件
 */
public class GetSearchParam extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm abstractform, DataMsgBus msgBus) {
		// 参数U3_CA_BillVoucher为"n"时返回0，否则返回1
		// An unset preference, or any value other than exactly "n", yields 1.
		abstractform.setReturn("n".equals(Prefer.get("U3_CA_BillVoucher"))?0:1);
	}

}
