package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 总帐凭证录入用于设置录入界面上的数量、单价、单位的辅助工具
 */

public class QuantityUtil {
	
	/**
	 * 设置凭证数量
	 * @param voucher  凭证
	 * @param unit	数量的计量单位编码
	 * @param quantity	数量
	 * @param debit	是借方数量，false是贷方
	 * @return	凭证
	 */
	public static Map<String,Object> setQuantity(Map<String,Object> voucher,Object unit,Object quantity,boolean debit){
		// Working copy of the quantity data; convert() may change its qty before it is written
		// back to the voucher.
		Map<String,Object> curr = new HashMap<String, Object>();
		
		curr.put("unit", unit);
		curr.put("qty", ApUtil.getNumber(quantity));   //数量
		curr.put("amt_f", voucher.get(debit?"iDebitAMT_F":"iCreditAMT_F"));  //本位币原币的相应借贷方金额
		
	  	// convert() returns null when the account has no default unit or no conversion row; the
	  	// voucher's quantity and price are then left as they were.
	  	curr = convert(voucher, curr);
	  	if (curr != null){
	  		voucher.put(debit?"iDebitQTY":"iCreditQTY",  curr.get("qty"));
	  		// Unit price is the side's original amount over the converted quantity, e.g. amount
	  		// 100 and qty 4 give 2.5.
	  		voucher.put("iUnitPrice",ApUtil.division(voucher.get(debit?"iDebitAMT_F":"iCreditAMT_F"), curr.get("qty")));
	  	}
		
		return voucher;
	}
	
	/**
	 * 设置凭证借方数量
	 * @param voucher  凭证
	 * @param unit	数量的计量单位编码
	 * @param quantity	数量
	 * @return	凭证
	 */
	public static Map<String,Object> setDebitQuantity(Map<String,Object> voucher,Object unit,Object quantity){
		return setQuantity(voucher,unit,quantity,true);
	}
	
	/**
	 * 设置凭证贷方数量
	 * @param voucher  凭证
	 * @param unit	数量的计量单位编码
	 * @param quantity	数量
	 * @return	凭证
	 */
	public static Map<String,Object> setCreditQuantity(Map<String,Object> voucher,Object unit,Object quantity){
		return setQuantity(voucher,unit,quantity,false);
	}
	
	
	/**
	 * 数量转换：按科目的默认计量单位换算数量
	 * @param doc	凭证
	 * @param curr	当前数量信息
	 * @return	换算后的数量信息，科目无计量单位或无换算率时为null
	 */
	private static Map<String, Object> convert(Map<String, Object> doc, Map<String, Object> curr){
		Map<String, Object> account = ApUtil.loadMain("GL_Account", "cGUID", CollectionUtil.getString(doc, "cAcctGUID"));
	  	if (account == null || account.isEmpty() || account.get("cUOMGUID") == null)
	  		return null;
			
	  	Object defUNIT = account.get("cUOMGUID");
		// No unit given, or the unit is already the account's default, so the quantity is kept as
		// entered.
		if (curr.get("unit") == null  || defUNIT.equals(curr.get("unit"))){
			return curr;
		}
		
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		Map<String, Object> unit = dbsvr.queryFirstRow("a3_voucher.unit", new Object[]{defUNIT, curr.get("unit")});
		if (unit != null && ! unit.isEmpty()){
			// Quantity is divided by iChangeRate, e.g. 24 with rate 12 gives 2 in the account's
			// default unit.
			curr.put("qty", ApUtil.division(curr.get("qty"), unit.get("iChangeRate")));
		} else {
			return null;
		}
  	
	    return curr;
	}
}
