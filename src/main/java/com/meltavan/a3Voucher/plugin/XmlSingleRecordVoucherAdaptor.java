/*
 * Records a single voucher as XML for import. Only the first list entry is unwrapped through
 * ApUtil.getValue and converted, and the result is stored in the session under "importPZXML". A
 * JavaScript command is then sent to the form. When no script was configured, one that opens the
 * voucher page is built from sys, which comes from setValue or else from cSysType on the bus.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.a3Voucher.util.VoucherXmlGen;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.List;
import java.util.Map;

/**
 * 单票生成凭证-生成xml
 */
public class XmlSingleRecordVoucherAdaptor extends Plugin implements RecordVoucherAdaptor{

	private String script;
	private String sys;
	
	@Override
	public void setValue(String name, String value) {
		if("script".equals(name)){
			script = value;
		}
		if("sys".equals(name)){
			sys = value;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean doRecordVoucher(List<Map> datas, AbstractForm form,
			DataMsgBus msgBus) {
		// The default is written back into the fields, so later calls on the same instance reuse
		// it. "AP" opens the page with ly=AP; any other value uses ly=AR.
		if(script == null){
			if(sys == null){
				sys = msgBus.getString("cSysType");
			}
			if("AP".equals(sys)){
				script = "var url = 'gl/pz/pz.html?ly=AP&act=importXML';top.mainUI.openNewTab({link:url,title:'制作凭证'});";
			}else{
				script = "var url = 'gl/pz/pz.html?ly=AR&act=importXML';top.mainUI.openNewTab({link:url,title:'制作凭证'});";
			}
		}
		if(datas == null || datas.isEmpty()){
			throw new CodeException("voucher.none_of_voucher");
		}
		//记录进session
		SessUtil.setAttribute("importPZXML", VoucherXmlGen.GenVoucherXml((Map) ApUtil.getValue(datas.get(0))));
		//指定需要执行的js功能
		if(script != null && !"".equals(script)){
			JsCommand command = new JsCommand();
			command.addCommandSentence(script);
			form.sendCommand(command);
		}
		return true;
	}
}
