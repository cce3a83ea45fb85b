/*
 * Maps bill type codes to fixed voucher remark texts in a static table.
 */
package com.meltavan.a3Voucher.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 凭证备注提取的辅助工具
 */

public class RemarkUtil {
	
	private static Map<Object, String> remark = new HashMap<Object, String>();
	
	static {
		remark.put("010", "进货单生成凭证");
		remark.put("012", "采购退货单生成凭证");
		remark.put("013", "受托代销进货单生成凭证");
		remark.put("014", "受托代销退货单生成凭证");
		remark.put("023", "委托代销发货单生成凭证");
		remark.put("024", "委托代销退货单生成凭证");
	}
	
	/**
	 * Unmapped types give null. The keys are Strings, so "010" matches but an Integer 10 does not.
	 */
	public static String getRemark(Object type){
		return remark.get(type);
	}
}
