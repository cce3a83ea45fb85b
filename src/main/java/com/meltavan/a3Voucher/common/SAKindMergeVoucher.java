/*
 * Combines pairs of sales-type vouchers that come from the same bill into one voucher. Vouchers
 * whose sysName is in a fixed list of sales document names are taken out of the input list and
 * grouped by bills.billGUID. Each group of exactly two gets the first voucher's entries extended
 * by the second's and iTranType set to "1150". The input list is changed in place and returned,
 * with the sales vouchers placed after all other vouchers. The merge flags and the bus are not
 * used.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SAKindMergeVoucher extends Plugin implements MergeVoucher {

	@Override
	public void setValue(String key, String value) { }
	
	/**
	 * 将同一单据（billGUID相同）的两张销售类凭证合并为一张
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map> doMergeVoucher(List<Map> vouchers, boolean isDebitNeedMerge,boolean isCreditNeedMerge,DataMsgBus dataMsgBus) {
		List<Map> saVouchers = extractSAKindVouchers(vouchers);
		Map<String,List<Map>> vouchersByBillGUID = separateSAKindVouchers(saVouchers);		
		Map<String,Object> mergedVoucher = null;
		for(String key : vouchersByBillGUID.keySet()){
			List<Map> vouchersWithSameBillGUID = new ArrayList<Map>();
			List<Map> vouchersList = vouchersByBillGUID.get(key);
			// A group of any size other than 2 is added back unmerged.
			if(vouchersList.size()!=2){
				vouchers.addAll(vouchersList);
				continue;
			}
			// mergedVoucher is reset to null after each pair, so it is always the first voucher of
			// the current pair, modified in place.
			if(mergedVoucher==null){
				mergedVoucher = vouchersList.get(0);
			}
			// Entries are concatenated in pair order. For example, [e1, e2] and [e3] become [e1,
			// e2, e3] on the first voucher, and the second voucher is dropped.
			for(Map m : vouchersList){
				List<Map> entries = (List<Map>) m.get("entries");
				vouchersWithSameBillGUID.addAll(entries);
			}
			mergedVoucher.put("entries", vouchersWithSameBillGUID);
			mergedVoucher.put("iTranType", "1150");
			vouchers.add(mergedVoucher);
			mergedVoucher = null;
		}
		
		return vouchers;
	}
	
	private Map<String,List<Map>> separateSAKindVouchers(List<Map> vouchers){
		Map<String,List<Map>> vouchersByBillGUID = new LinkedHashMap<String,List<Map>>();
		for(Map m : vouchers){
			Map billMap = (Map) m.get("bills");
			// Every sales voucher must carry a bills map with a non-null billGUID; its string form
			// is the grouping key.
			String billGUID = billMap.get("billGUID").toString();
			List<Map> vouchersList = vouchersByBillGUID.get(billGUID);
			if(vouchersList==null){
				vouchersList = new ArrayList<Map>();
				vouchersByBillGUID.put(billGUID, vouchersList);
			}
			vouchersList.add(m);
		}
		return vouchersByBillGUID;
	}
	
	private List<Map> extractSAKindVouchers(List<Map> vouchers){
		List<Map> saVouchers = new ArrayList<Map>();
		for(Map m : vouchers){
			// sysName must be present on every voucher, because toString is called on it.
			String sysName = m.get("sysName").toString();
			String[] voucherSysName = new String[]{"销货单","销售退货单","零售单","零售退货单","委托代销结算单"};
			if(Arrays.asList(voucherSysName).indexOf(sysName)>-1){
				saVouchers.add(m);
			}
		}
		// Removing the sales vouchers here is what lets doMergeVoucher append them back, merged or
		// not, at the end of the same list.
		vouchers.removeAll(saVouchers);
		return saVouchers;
	}
	
	@Override
	public String getName() {		
		// Returns the fixed name "SAMERGE", so a name given through setName is stored as the
		// description but never returned here.
		return "SAMERGE";
	}

	@Override
	public void setName(String name) {
		setDesp(name);
	}

}
