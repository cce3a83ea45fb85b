/*
 * Turns each incoming voucher into its own voucher by running VouchersMergeManager on a
 * one-element list, so the output has as many vouchers as the input, in the same order. Voucher
 * type, transaction type, remark and system type are copied from the source voucher, while creator
 * details come from the DataMsgBus. The voucher date is set through VouchUtil.setVouDate.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.a3Voucher.util.VouchUtil;
import com.meltavan.a3Voucher.util.VouchersMergeManager;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotMergeVoucher extends Plugin implements MergeVoucher {

	@Override
	public void setValue(String key, String value) {	}
	
	/**
	 * 每张单据单独生成一张凭证
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map> doMergeVoucher(List<Map> vouchers, boolean isDebitNeedMerge,boolean isCreditNeedMerge,DataMsgBus dataMsgBus) {
		
		List<Map> vouchersList = new ArrayList<Map>();

		// 逐张生成凭证
		for (Map voucher : vouchers) {
			// Wrapping the single voucher lets the same merge logic apply its debit and credit
			// merge flags to that voucher's lines alone.
			List<Map> voucherList = new ArrayList<Map>();
			voucherList.add(voucher);
			VouchersMergeManager mergeManager = new VouchersMergeManager();
			mergeManager.setVouchers(voucherList);
			mergeManager.setCreditNeedMerge(isCreditNeedMerge);
			mergeManager.setDebitNeedMerge(isDebitNeedMerge);
			Map mapVoucher = mergeManager.doMerge();
			
			// Header values are taken from the source voucher and are null wherever the source
			// voucher lacks them.
			mapVoucher.put("cVouTypeGUID", voucher.get("cVouTypeGUID"));
			mapVoucher.put("iTranType", voucher.get("iTranType"));
			// 设置创建人信息
			mapVoucher.put("cCreatorGUID", dataMsgBus.getString("user"));
			mapVoucher.put("cCreatorName", dataMsgBus.getString("userName"));
			// 设置凭证日期
			VouchUtil.setVouDate(mapVoucher, null);
			mapVoucher.put("cRemark", voucher.get("cRemark"));
			mapVoucher.put("cSysType", voucher.get("cSysType"));
			vouchersList.add(mapVoucher);
		}
		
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
