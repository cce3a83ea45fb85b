/*
 * Looks up a currency's rate through the "a3_voucher.get_CurRate" query and returns it as text,
 * turning a divide-style rate into its reciprocal.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.a3.business.scmia.util.OutputFormatPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.util.List;
import java.util.Map;

/**
 * 获取币种汇率的辅助工具
 */
public class RateUtil {
	public static String getRate(String currency){
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		String sRate = "0";
		List results  = dbsvr.queryForList("a3_voucher.get_CurRate",new Object[]{currency});
		
		String operator="";
		int iPrecision = 0; 
		if (!results.isEmpty()) {
			Map map = (Map)results.get(0);
			operator = map.get("cOperator").toString();
			iPrecision =  map.get("iPrecision")==null ?0:Integer.parseInt(map.get("iPrecision").toString());
			sRate = map.get("iCurRate").toString();
			// With operator "/", a stored 8 becomes 1/8 = "0.125". A rate that
			// OutputFormatPlugin.compare reports as 0 at iPrecision gives "1" instead of dividing.
			// If no row is found, "0" is returned.
			if("/".equals(operator)){
				if(OutputFormatPlugin.compare(sRate,0,Integer.toString(iPrecision))==0){
					sRate="1";
				}else{
					sRate =String.valueOf(1/Double.parseDouble(sRate)) ;
				}
			}
		}
		return sRate;
	}
}
