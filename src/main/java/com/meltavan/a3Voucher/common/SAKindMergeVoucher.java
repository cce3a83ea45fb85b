package com.meltavan.a3Voucher.common;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines sales-kind vouchers that share a billGUID. All other vouchers pass through unchanged.
 */
public class SAKindMergeVoucher extends Plugin implements MergeVoucher {

	@Override
	public void setValue(String key, String value) { }
	
	/**
	 * 将同一单据（billGUID相同）的两张销售类凭证合并为一张
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map> doMergeVoucher(List<Map> vouchers, boolean isDebitNeedMerge,boolean isCreditNeedMerge,DataMsgBus dataMsgBus) {
		// The input list is modified and returned. Sales vouchers are removed, and their results
		// are appended after the non-sales vouchers.
		List<Map> saVouchers = extractSAKindVouchert(vouchers);
		Map<String,List<Map>> voucherType = seperateSAKindVoucher(saVouchers);		
		Map<String,Object> tempMap = null;
		for(String key : voucherType.keySet()){
			List<Map> vouchersWithSameBillGUID = new ArrayList<Map>();
			List<Map> vouchersList = voucherType.get(key);
			// A group of any size other than 2 is added back unmerged.
			if(vouchersList.size()!=2){
				vouchers.addAll(vouchersList);
				continue;
			}
			if(tempMap==null){
				// The first voucher of a pair receives both vouchers' entries and iTranType
				// "1150". The second voucher is discarded.
				tempMap = vouchersList.get(0);
			}
			for(Map m : vouchersList){
				List<Map> entries = (List<Map>) m.get("entries");
				vouchersWithSameBillGUID.addAll(entries);
			}
			tempMap.put("entries", vouchersWithSameBillGUID);
			tempMap.put("iTranType", "1150");
			vouchers.add(tempMap);
			// Reset so that the next pair starts from its own first voucher.
			tempMap = null;
		}
		
		return vouchers;
	}
	
	private Map<String,List<Map>> seperateSAKindVoucher(List<Map> vouchers){
		Map<String,List<Map>> voucherType = new LinkedHashMap<String,List<Map>>();
		for(Map m : vouchers){
			Map billMap = (Map) m.get("bills");
			// Every sales voucher needs a "bills" map with a non-null billGUID, or a
			// NullPointerException is thrown.
			String billGUID = billMap.get("billGUID").toString();
			List<Map> vouchersList = voucherType.get(billGUID);
			if(vouchersList==null){
				vouchersList = new ArrayList<Map>();
				voucherType.put(billGUID, vouchersList);
			}
			vouchersList.add(m);
		}
		return voucherType;
	}
	
	private List<Map> extractSAKindVouchert(List<Map> vouchers){
		List<Map> saVouchers = new ArrayList<Map>();
		for(Map m : vouchers){
			// Every voucher needs a non-null sysName, or a NullPointerException is thrown.
			String sysName = m.get("sysName").toString();
			// Only an exact match against these bill names marks a voucher as sales kind.
			String[] voucherSysName = new String[]{"销货单","销售退货单","零售单","零售退货单","委托代销结算单"};
			if(Arrays.asList(voucherSysName).indexOf(sysName)>-1){
				saVouchers.add(m);
			}
		}
		vouchers.removeAll(saVouchers);
		return saVouchers;
	}
	
	@Override
	public String getName() {		
		// The name is fixed; setName does not change what this returns.
		return "SAMERGE";
	}

	@Override
	public void setName(String name) {
		setDesp(name);
	}

}
