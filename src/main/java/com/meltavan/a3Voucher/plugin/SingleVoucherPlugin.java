package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单票生成凭证插件
 */
public class SingleVoucherPlugin extends AbstractRecordVoucherPlugin{

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmContext) {
		// The superclass action runs before the voucher data is prepared.
		super.doSubmitAction(form, dmContext);
		//准备参数
		Map<String, String> param = new HashMap<String, String>();
		param.put("SYSNAME", dmContext.getString("SYSNAME"));
		param.put("cGUID", dmContext.getString("cGUID"));
		param.put("cVouTypeName", dmContext.getString("cVouTypeName"));
		//生成单票
		List<Map> params = new ArrayList<Map>();
		params.add(param);
		// Prepares the single entry at index 0; null means there is nothing to record, so
		// recordVouchers is skipped.
		List<Map<String, Object>> datas = prepareOneVoucher(params, 0, dmContext);
		if(datas == null){
			return;
		}
		//生成凭证
		List<Map> paramVoucher = new ArrayList<Map>();
		paramVoucher.add(datas.get(0));
		recordVouchers(paramVoucher, form, dmContext);
	}

}
