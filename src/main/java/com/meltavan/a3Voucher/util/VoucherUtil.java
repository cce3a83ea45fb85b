/*
 * Helpers that fill a voucher map: a summary name by code, and two yes/no settings for whether
 * advance payment or receipt write-offs make vouchers. They also set the "bills" and "billLines"
 * entries that VoucherXmlGen writes out. Bill lines can be appended to or replaced, while "bills"
 * is always set to a single map.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 凭证录入用于取摘要、核销生成凭证选项及单据关联信息的辅助工具
 */

public class VoucherUtil {
	/**
	 * 取摘要的内容
	 */
	public static String getSummary(String code){
		// Returns cName of the AP_Summary row with that cCode, or "" when none is found.
		Map<String,Object> masterinfo=ApUtil.loadMain("AP_Summary", "cCode", code);
		if(masterinfo !=null && !masterinfo.isEmpty()){
			return (String) masterinfo.get("cName");
		}else{
			return "";
		}
	}	
	/**
	 * 查询预付款核销是否生成凭证
	 */
	public static boolean isAdvBalanceApVoucherRecordVoucher(){
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// A missing settings row throws. Only a realvalue equal to lowercase "y" counts as true,
		// so "Y" or "1" give false.
		Map da = dbsvr.queryFirstRow("u3_arap_voucher.AdvBalanceApVoucherRecordVoucher", new Object[]{});
		if (da == null)
		{
			throw new CodeException("voucher.AdvBalanceApVoucherRecordVoucher");
		}	
		else if( da.get("realvalue") != null && "y".equals(da.get("realvalue")) )
			return true;
		else
			return false;
	}
	/**
	 * 查询预收款核销是否生成凭证
	 */
	public static boolean isAdvBalanceArVoucherRecordVoucher(){
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Follows the same rule as the payable variant, read from the receivable setting.
		Map da = dbsvr.queryFirstRow("u3_arap_voucher.AdvBalanceArVoucherRecordVoucher", new Object[]{});
		if (da == null)
		{
			throw new CodeException("voucher.AdvBalanceArVoucherRecordVoucher");
		}	
		else if( da.get("realvalue") != null && "y".equals(da.get("realvalue")) )
			return true;
		else
			return false;
	}

	
	/**
	 * VoucherXmlGen writes billTimeStamp and billType as the bill's timeStamp and type attributes.
	 * Any earlier "bills" value is replaced.
	 */
	public static Map<String,Object> setBills(String cGUID,String cTimeStamp,String billType,Map<String,Object> onevoucher){
		Map bill = new HashMap<String, Object>();
		bill.put("billGUID",cGUID);
		bill.put("billType",billType);
		bill.put("billTimeStamp",cTimeStamp);
		onevoucher.put("bills", bill);
		return onevoucher;
	}
	
	public static Map<String,Object> addBillLine(String cACSourceGUID, String cACSourceLineGUID, Map<String,Object> oneVoucher){
		// Reuses an existing billLines list or starts a new one. Storing the list before adding
		// works because the map holds the same list reference, so the new line appears in it.
		List<Map<String, String>> billLines = oneVoucher.get("billLines")==null ? new ArrayList<Map<String, String>>()
					:(List<Map<String, String>>) oneVoucher.get("billLines");
		oneVoucher.put("billLines", billLines);
		
		Map<String, String> billTemp = new HashMap<String, String>();
	  	billTemp.put("billGUID",cACSourceGUID);
	  	billTemp.put("billLineGUID",cACSourceLineGUID);
	  	billLines.add(billTemp);
	  	return oneVoucher;
	}
	
	public static Map<String, Object> setBillLines(String cACSourceGUID, String cACSourceLineGUID, Map<String, Object> oneVoucher){
		// Unlike addBillLine, this discards any earlier billLines and leaves exactly one line.
		List<Map<String, String>> billLines = new ArrayList<Map<String, String>>();
		
		Map<String, String> billTemp = new HashMap<String, String>();
		billTemp.put("billGUID",cACSourceGUID);
		billTemp.put("billLineGUID",cACSourceLineGUID);
		billLines.add(billTemp);
		oneVoucher.put("billLines", billLines);
		
		return oneVoucher;
	}
	
	public static Map<String, Object> setCheckLines(Map<String, Object> source, Map<String, Object> target){
		List<Map<String, Object>> billLines = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> billTemp = new HashMap<String, Object>();
		// The source's cCode becomes billGUID and its cGUID becomes billLineGUID. The target's
		// billLines is replaced by this single line.
		billTemp.put("billGUID", source.get("cCode"));
		billTemp.put("billLineGUID", source.get("cGUID"));
		billLines.add(billTemp);
		
		target.put("billLines", billLines);
		return target;
	}
	
}
