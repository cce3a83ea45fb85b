/*
 * Merges all incoming document vouchers into a single voucher through one VouchersMergeManager,
 * then fills in its header from the DataMsgBus and returns it as a one-element list. The voucher
 * type is copied only when the bus has one, while the transaction type falls back to "1130".
 * Creator, date, remark and system type are always set. getName and setName read and write the
 * description held by Plugin.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.a3Voucher.util.VouchUtil;
import com.meltavan.a3Voucher.util.VouchersMergeManager;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllKindsMergeVoucher extends Plugin implements MergeVoucher {

	@Override
	public void setValue(String key, String value) {
	}
	
	/**
	 * 所有类型单据汇总生成一种凭证
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map> doMergeVoucher(List<Map> vouchers, boolean isDebitNeedMerge,
			boolean isCreditNeedMerge, DataMsgBus dataMsgBus) {
		VouchersMergeManager mergeManager = new VouchersMergeManager();
		mergeManager.setVouchers(vouchers);
		mergeManager.setCreditNeedMerge(isCreditNeedMerge);
		mergeManager.setDebitNeedMerge(isDebitNeedMerge);
		// doMerge yields the combined voucher map, which the steps below modify in place.
		Map voucher = mergeManager.doMerge();
		//设置凭证类型
		if(dataMsgBus.getValue("cVouTypeGUID")!=null) {
			voucher.put("cVouTypeGUID", dataMsgBus.getValue("cVouTypeGUID"));
		}
		
		// When the bus has no iTranType, the merged voucher gets the fixed code "1130".
		if(dataMsgBus.getValue("iTranType")!=null) {
			voucher.put("iTranType", dataMsgBus.getValue("iTranType"));
		}
		else {
			voucher.put("iTranType", "1130");
		}
		
		//设置创建人信息
		voucher.put("cCreatorGUID", dataMsgBus.getString("user"));
		voucher.put("cCreatorName", dataMsgBus.getString("userName"));
		// 设置凭证日期
		voucher = VouchUtil.setVouDate(voucher, null);
		voucher.put("cRemark", "所有类型单据汇总生成凭证");
		voucher.put("cSysType", dataMsgBus.getString("cSysType"));
		
		List<Map> vouchersList = new ArrayList<Map>();
		vouchersList.add(voucher);
		
		return vouchersList;
	}
	
	@Override
	public String getName() {
		return getDesp();
	}

	@Override
	public void setName(String name) {
		setDesp(name);
	}

}
