/*
 * Turns every voucher map it is given into one XML document and stores it in the session under
 * "importPZXML". If setValue supplied a script, it then sends that script to the form as a
 * JavaScript command.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.a3Voucher.util.VoucherXmlGen;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;

import java.util.List;
import java.util.Map;

/**
 * 批量生成凭证-生成xml
 */
public class XmlBatchRecordVouchersAdaptor extends Plugin implements
		RecordVoucherAdaptor {

	private String script = "";
	@Override
	public void setValue(String name, String value) {
		if("script".equals(name)){
			script = value;
		}
	}
	
	@Override
	public boolean doRecordVoucher(List<Map> datas, AbstractForm form,
			DataMsgBus msgBus) {
		// A null or empty list fails with a coded exception before anything is written to the
		// session.
		if(datas == null || datas.isEmpty()){
			throw new CodeException("voucher.none_of_voucher");
		}
		//记录进session
		SessUtil.setAttribute("importPZXML", VoucherXmlGen.GenVoucherXml(datas));
		//指定需要执行的js功能
		if(script != null && !"".equals(script)){
			JsCommand command = new JsCommand();
			command.addCommandSentence(script);
			form.sendCommand(command);
		}
		return true;
	}

}
