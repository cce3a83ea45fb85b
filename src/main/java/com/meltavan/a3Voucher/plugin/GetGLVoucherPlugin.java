/*
 * Looks up the voucher for the bill whose cGUID is on the bus through "a3_voucher.relationMain".
 * It returns the first row's cDMainID as the form result, or null when there is no cGUID, no row,
 * or no cDMainID.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * @Description : 获取凭证插件，返回单据对应的凭证主键
 */
public class GetGLVoucherPlugin extends Plugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm abstractform, DataMsgBus msgBus) {
		String voucherID = null;
		String cGUID = msgBus.getString("cGUID");
		if(cGUID != null){
			DbSvr ds = (DbSvr) Context.getBean("dbsvr");
			List<Map> list = ds.queryForList("a3_voucher.relationMain", new Object[]{cGUID});
			if(list != null && ! list.isEmpty() && list.get(0).get("cDMainID") != null){
				voucherID = list.get(0).get("cDMainID").toString();
			}
		}
			
		abstractform.setReturn(voucherID);
	}

}
