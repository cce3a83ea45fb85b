package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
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
		//准备参数：单据分录
		List<Map> params = new BillSplitPlugin().getBillVoucherEntrysInfoList(dmContext.getString("cVouType"),
				dmContext.getString("cGUID"), dmContext.getString("cSAVoucherType"));
		if(params.isEmpty()){
			throw new CodeException("ap.voucher.noExist");
		}
		//生成单票
		// Prepares the bill's entries as voucher no. 0; null means there is nothing to record, so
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
