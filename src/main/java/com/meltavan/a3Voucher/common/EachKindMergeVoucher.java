/*
 * Groups incoming vouchers by kind and merges each group into its own voucher. The kind is the
 * business name, or the business name plus the voucher type when the bus setting saVoucherMerge is
 * "1". Each merged voucher gets a voucher type from the bus, or one derived from its group key
 * through TranVouchUtil. Creator, date, a remark built from the key, and system type are then
 * added. The result has one voucher per distinct kind.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.a3Voucher.util.TranVouchUtil;
import com.meltavan.a3Voucher.util.VouchUtil;
import com.meltavan.a3Voucher.util.VouchersMergeManager;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EachKindMergeVoucher extends Plugin implements MergeVoucher {
	@Override
	public void setValue(String key, String value) {
	}

	/**
	 * 根据业务类型的单据再进行分类然后汇总
	 */
	@Override
	public List<Map> doMergeVoucher(List<Map> vouchers, boolean isDebitNeedMerge,
			boolean isCreditNeedMerge, DataMsgBus dataMsgBus) {
		// A LinkedHashMap keeps the groups, and so the output vouchers, in the order each kind
		// first appears in the input.
		Map<String, List> typeMap = new LinkedHashMap<String, List>();
		// 查询是否根据单据类型进行汇总
		String saVoucherMerge = dataMsgBus.getString("saVoucherMerge"); // 0：按业务分类汇总，1：按单据类型汇总

		for (Map voucher : vouchers) {
			typeMap = putVoucherByKind(typeMap, voucher, saVoucherMerge);
		}
		List<Map> vouchersList = new ArrayList<Map>();

		// 汇总生成凭证
		for (String key : typeMap.keySet()) {
			List voucherList = (List) ApUtil.getValue(typeMap.get(key));
			VouchersMergeManager mergeManager = new VouchersMergeManager();
			mergeManager.setVouchers(voucherList);
			mergeManager.setCreditNeedMerge(isCreditNeedMerge);
			mergeManager.setDebitNeedMerge(isDebitNeedMerge);
			Map voucher = mergeManager.doMerge();
			// A voucher type on the bus applies to every group; only without it is the type
			// derived per group from the key.
			if(dataMsgBus.getValue("cVouTypeGUID")!=null) {
				voucher.put("cVouTypeGUID", dataMsgBus.getValue("cVouTypeGUID"));
			}else {
				// 设置凭证类型
				voucher = TranVouchUtil.setVoucherType(voucher, key);
			}
			
			// 设置创建人信息
			voucher.put("cCreatorGUID", dataMsgBus.getString("user"));
			voucher.put("cCreatorName", dataMsgBus.getString("userName"));
			// 设置凭证日期
			voucher = VouchUtil.setVouDate(voucher, null);
			// The remark starts with the group key, so each merged voucher names the kind it came
			// from.
			voucher.put("cRemark", key + "汇总生成凭证");
			voucher.put("cSysType", dataMsgBus.getString("cSysType"));
			vouchersList.add(voucher);
		}
		return vouchersList;
	}

	/**
	 * Appends the voucher to the list under its kind key and creates the list on first use. For
	 * example, sysName "A" gives key "A" normally, and voucherType 3 with saVoucherMerge "1" gives
	 * key "A-3".
	 */
	private Map<String, List> putVoucherByKind(Map<String, List> typeMap,
			Map voucher, String saVoucherMerge) {
		// 按业务汇总
		String voucherKind = (String) ApUtil.getValue(voucher.get("sysName"));
		// 按单据类型汇总
		if ("1".equals(saVoucherMerge)) {
			Object voucherType = ApUtil.getValue(voucher.get("voucherType"));
			voucherKind = voucherKind + "-" + voucherType;
		}

		List voucherList = (List) ApUtil.getValue(typeMap.get(voucherKind));
		if (voucherList == null) {
			voucherList = new ArrayList();
		}
		voucherList.add(voucher);
		typeMap.put(voucherKind, voucherList);

		return typeMap;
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
