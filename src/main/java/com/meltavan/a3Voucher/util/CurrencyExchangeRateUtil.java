/*
 * Copies an account's currency from GL_Account into a voucher entry map and sets iCurRate from
 * RateUtil for that currency; a missing account or currency stores "" as cCurGUID, and the rate is
 * looked up for that same value.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Map;

public class CurrencyExchangeRateUtil {
	/**
	 * 根据科目主键设置币别和汇率
	 * @param cAcctGUID
	 * @param m
	 */
	public static void setCurrencyExchangeRate(Object cAcctGUID,Map<String,Object> m){
		Map acctMap = ApUtil.loadMain("GL_Account", "cGUID", cAcctGUID);
		String cCurGUID="";
		if(acctMap!=null&&acctMap.get("cCurGUID")!=null){
			cCurGUID = acctMap.get("cCurGUID").toString();
		}
		m.put("cCurGUID", cCurGUID);
		m.put("iCurRate", RateUtil.getRate(cCurGUID));
	}
}
