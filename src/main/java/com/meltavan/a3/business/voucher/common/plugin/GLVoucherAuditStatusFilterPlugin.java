/*
 * Builds an SQL filter fragment on GL_Voucher.iAuditStatus, whose brace placeholder is filled from
 * the bus value.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.plugin.CustomFilterPlugin;

/**
 * 凭证状态过滤插件
 *
 */
//iAuditStatus为1时只按该值过滤，其他值同时包含为null的记录，未设置时不过滤。
public class GLVoucherAuditStatusFilterPlugin extends Plugin implements CustomFilterPlugin {
	public void setValue(String id,String value){
	}
	
	public String doFilter(DataMsgBus msgBus) {		
		Object value = msgBus.getValue("GL_Voucher.iAuditStatus");
		
		if(value == null)
			return "";
		
		// Only the string "1" gets the exact match. An Integer 1 falls to the branch that also
		// accepts null.
		if(value.equals("1"))
			return "(GL_Voucher.iAuditStatus={GL_Voucher.iAuditStatus})";
		else 
			return "(GL_Voucher.iAuditStatus={GL_Voucher.iAuditStatus} or GL_Voucher.iAuditStatus is null)";
	}

	public String[] usedProperties() {
		return new String[]{"GL_Voucher.iAuditStatus"};
	}

}
