/*
 * Resolves voucher and transaction types for a code. Picks a voucher date from the session login
 * date, the bill date and the start of the general ledger's opening period.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 凭证类型与交易类型的辅助工具
 */

public class VouchUtil {
	
	
	public static String getVoucherType(String code){
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// No row yields "" rather than an exception, unlike getTranType.
		List results  = dbsvr.queryForList("a3_voucher.voucher_type",new Object[]{code});
		String  cGUID="";
		if(results !=null && !results.isEmpty()){
			cGUID= (String)ApUtil.getValue(((Map)results.get(0)).get("cGUID"));
		}else{
			return  "";
		}
		return cGUID;
	}

	
	public static String getTranType(String code)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		List results  = dbsvr.queryForList("a3_voucher.tran_type",new Object[]{code});
		if(results !=null && !results.isEmpty()){
			return ((Map)results.get(0)).get("cCode").toString();
		}else{
			throw new CodeException("voucher.tran_type",new String[]{code});
		}
	}
	
	/**
	 * 设置凭证日期
	 * @param voucher 凭证
	 * @param billDate	单据日期
	 * @return	凭证
	 */
	public static Map<String,Object> setVouDate(Map<String,Object> voucher, Date billDate){
		
		//取登录日期
		DataMsgBus bs = DataMsgBus.getCurrBus();
		// Without a login date in the session, the voucher is returned untouched and no dVouDate
		// is set.
		Date logdate = (Date)bs.getInSession("logindate");
		if (logdate == null)
			return voucher;
		//找出登录日期与单据日期的较大者
		if( billDate != null &&logdate.compareTo(billDate) < 0 )
			logdate = billDate;
	
		//总帐期间起始日期
		Date begin = null;
		// A CodeException from the period lookup is replaced by "voucher.NoGl". Example: login on
		// day 10, bill on day 15 and period start on day 20 give day 20. With the period starting
		// on day 1, the result is day 15.
		try {
			Map dates = ApUtil.getInitPeriodDate("GL");
			begin = (Date)dates.get("begin");
		} catch (CodeException ce){
			throw new CodeException("voucher.NoGl");
		}
		if( logdate.compareTo(begin) < 0 )
			logdate = begin;
		
		//取最大者为凭证日期
		voucher.put("dVouDate", logdate);
		
		return voucher;
	}
	
	
}
