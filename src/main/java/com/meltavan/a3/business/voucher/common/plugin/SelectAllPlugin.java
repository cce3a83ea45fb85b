/*
 * Presets the selection criteria on submit. It requests audited records when the subsystem is
 * under audit control and vouchers not yet recorded, then checks the AP or AR advance offset
 * setting.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.a3Voucher.plugin.AuditControlValidPlugin;
import com.meltavan.a3Voucher.util.VoucherUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class SelectAllPlugin extends Plugin implements SubmitListener{
	
	private String cSubSysCode = "";
	
	public void setValue(String id, String value){
		if("cSubSysCode".equalsIgnoreCase(id))
		{
			this.cSubSysCode = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		//根据规则判断要审核完才能生成凭证
		if(AuditControlValidPlugin.isAuditControl(this.cSubSysCode)){			
			bus.send("list.iAuditStatus", 1);
		}
		
		// Zero selects the branch of the recorded voucher filter that keeps rows with an empty
		// voucher cGUID.
		bus.send("iRecordedVoucher", 0);
		
		if("AP".equals(cSubSysCode)){
			if(!VoucherUtil.isAdvBalanceApVoucherRecordVoucher()){
				bus.send("", "预付冲应付");
			}
			
		}else if("AR".equals(cSubSysCode)){
			if(!VoucherUtil.isAdvBalanceArVoucherRecordVoucher()){
				bus.send("", "预收冲应收");
			}
		}
		
		
	}

}
