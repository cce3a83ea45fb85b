/*
 * Builds an SQL filter that splits vouchers by whether GL_Voucher.cGUID is filled, driven by
 * iRecordedVoucher.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.plugin.CustomFilterPlugin;

/**
 * 已记账凭证过滤插件
 *
 */
public class RecordedVoucherFilterPlugin extends Plugin implements CustomFilterPlugin {

	public void setValue(String id, String value) {
	}

	public String doFilter(DataMsgBus bus) {
		
		String param = bus.getString("iRecordedVoucher");
		
		if(param == null)
			return "";
		
		// A value of 0 keeps rows whose cGUID is null or empty, and 1 keeps rows whose cGUID
		// length is at least one. Any other value adds no filter.
		if(param.equals("0"))
			return "(len(isnull(GL_Voucher.cGUID,''))={iRecordedVoucher})";
		else if(param.equals("1"))
			return "(len(isnull(GL_Voucher.cGUID,''))>={iRecordedVoucher})";
		
		return "";
	}

	public String[] usedProperties() {		
		return new String[]{"iRecordedVoucher"};
	}

}
