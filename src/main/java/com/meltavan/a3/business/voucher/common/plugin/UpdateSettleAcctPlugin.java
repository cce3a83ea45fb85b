/*
 * Fills an account widget on submit with the settlement account looked up from the selected
 * settlement type and currency. The three widget names have defaults, and each can be replaced
 * through setValue.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.a3Voucher.util.AcctUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

//结算科目读取
public class UpdateSettleAcctPlugin extends Plugin implements SubmitListener{
	private String settleWidget = "cSettleTypeGUID";
	
	private String curWidget = "cCurGUID";
	
	private String acctWidget = "cAcctGUID";
	
	public void setValue(String id, String value){
		if("settleWidget".equalsIgnoreCase(id))
		{
			this.settleWidget = value;
		}
		else if("curWidget".equalsIgnoreCase(id))
		{
			this.curWidget = value;
		}
		else if("acctWidget".equalsIgnoreCase(id))
		{
			this.acctWidget = value;
		}
	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String settleGuid = bus.getString(this.settleWidget);
		String curGuid = bus.getString(this.curWidget);
		
		// A missing settlement type ends the call before any lookup.
		if(settleGuid == null)
			return;
		
		String acctGuid = AcctUtil.getSettleAcct(settleGuid, curGuid);
		
		// Only null is skipped here, so an empty string returned by the lookup is still written to
		// the widget.
		if(acctGuid == null) return;
		
		form.updateWidgetValue(this.acctWidget, acctGuid);
	}
}
