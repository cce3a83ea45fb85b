/*
 * Fills an account widget on submit with the payable or receivable account for the chosen partner
 * and currency. All four settings can be replaced through setValue. An AP or AR flag chooses the
 * matching AcctUtil lookup.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.a3Voucher.util.AcctUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

//应付科目读取
public class UpdateAPAcctPlugin  extends Plugin implements SubmitListener{
	
	private String acctWidget = "cAcctAPGUID";
	
	private String curWidget = "cCurGUID";
	
	private String supWidget = "cSupGUID";
	
	private String cSubSysCode = "";	
	
	public void setValue(String id, String value){
		if("acctWidget".equalsIgnoreCase(id))
		{
			this.acctWidget = value;
		}
		else if("curWidget".equalsIgnoreCase(id))
		{
			this.curWidget = value;
		}
		else if("supWidget".equalsIgnoreCase(id))
		{
			this.supWidget = value;
		}
		else if("cSubSysCode".equalsIgnoreCase(id))
		{
			this.cSubSysCode = value;
		}
	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String supGuid = bus.getString(this.supWidget);
		String curGuid = bus.getString(this.curWidget);
		// The flag comes from the bus value cFlag, passed together with the configured cSubSysCode
		// through ApUtil.NVL.
		String cFlag = (String)ApUtil.NVL(bus.getString("cFlag"), cSubSysCode);
		
		// A missing partner ends the call before any lookup.
		if(supGuid == null)
			return;
		
		String acctGuid = "";
		if("AP".equals(cFlag))
			acctGuid = AcctUtil.getApAcct(supGuid, curGuid);
		else if("AR".equals(cFlag))
			acctGuid = AcctUtil.getArAcct(supGuid, curGuid);
		
		// A flag other than AP or AR leaves acctGuid empty. As with a null or empty lookup result,
		// the widget is then left unchanged.
		if(acctGuid == null||"".equals(acctGuid)) return;
		
		form.updateWidgetValue(this.acctWidget, acctGuid);
	}
}
