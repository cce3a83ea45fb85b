/*
 * Fills a voucher map's transaction type ("iTranType") or voucher type ("cVouTypeGUID") from the
 * first row of a named query for a code. Every method returns null for a null voucher and returns
 * the voucher unchanged for a null code. A missing transaction type throws CodeException, while a
 * missing voucher type leaves the map as it was.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;

import java.util.List;
import java.util.Map;

/**
 * 凭证类型与交易类型的辅助工具
 */

public class TranVouchUtil {
	///设置交易类型
	public static Map<String,Object>  setTranType(Map<String,Object> voucher,String code){
		if (voucher == null){
			return null;
		}
		
		if ( code == null){
			return voucher;
		}
		
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Only the first row's cCode is used. When nothing matches, the key "voucher.tran_type"
		// and the code go into the CodeException.
		List results  = dbsvr.queryForList("a3_voucher.tran_type",new Object[]{code});
		if(results !=null && !results.isEmpty()){
			voucher.put("iTranType",((Map)results.get(0)).get("cCode"));
		}else{
			throw new CodeException("voucher.tran_type",new String[]{code});
		}
		return voucher;
	}
	
	
	public static Map<String,Object>  setVoucherType(Map<String,Object> voucher,String code){
		if (voucher == null){
			return null;
		}
		
		if ( code == null){
			return voucher;
		}
		
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// An unmatched code is not an error here, and any earlier cVouTypeGUID stays in place.
		List results  = dbsvr.queryForList("a3_voucher.tv_type",new Object[]{code});
		if(results !=null && !results.isEmpty()){
			voucher.put("cVouTypeGUID",((Map)results.get(0)).get("cVouTypeGUID"));
		}else{
			return  voucher;
		}
		return voucher;
	}
	
	public static Map<String,Object>  setSysTranType(Map<String,Object> voucher, String code){
		if (voucher == null){
			return null;
		}
		
		if ( code == null){
			return voucher;
		}
		
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Works like setTranType but uses the "a3_voucher.sys_tran_type" query and its own error
		// key.
		List results  = dbsvr.queryForList("a3_voucher.sys_tran_type",new Object[]{code});
		if(results !=null && !results.isEmpty()){
			voucher.put("iTranType",((Map)results.get(0)).get("cCode"));
		}else{
			throw new CodeException("voucher.sys_tran_type",new String[]{code});
		}
		return voucher;
	}
	public static Map<String,Object>  setSysVoucherType(Map<String,Object> voucher, String code){
		if (voucher == null){
			return null;
		}
		
		if ( code == null){
			return voucher;
		}
		
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Runs the same "a3_voucher.tv_type" query as setVoucherType, so both give the same result
		// for a code.
		List results  = dbsvr.queryForList("a3_voucher.tv_type",new Object[]{code});
		if(results !=null && !results.isEmpty()){
			voucher.put("cVouTypeGUID",((Map)results.get(0)).get("cVouTypeGUID"));
		}else{
			return  voucher;
		}
		return voucher;
	}
	
	

}
