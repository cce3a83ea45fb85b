/*
 * Checks, before an action or on submit, whether an advance offset voucher may proceed to voucher
 * generation. Only vouchers whose cVouTypeName is one of the two advance offset type names are
 * checked. For AP or AR, the matching VoucherUtil setting decides the outcome. A refusal is
 * reported through the configured action mode and then yields false.
 */
package com.meltavan.a3.business.voucher.common.plugin;

import com.meltavan.a3Voucher.util.VoucherUtil;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

/**
 * 冲预付预收插件
 *
 */
public class AdvBalanceApValidPlugin extends Plugin implements IBeforeAction, SubmitListener{

	private String cSubSysCode = null;
	
	private String action = null;
	
	public void setValue(String id, String value) {
		if("cSubSysCode".equals(id)){
			this.cSubSysCode = value;
		}
		else if("action".equals(id)){
			this.action = value;
		}
	}

	public boolean doBeforeAction(DataMsgBus msgBus) {
		
		// A configured cSubSysCode takes precedence over the bus value cFlag.
		String subSysCode = (cSubSysCode != null) ? cSubSysCode : msgBus.getString("cFlag");
		
		if(!isAdvBalanceType(msgBus))
			return true;
		
		if("AP".equals(subSysCode)){
			if(VoucherUtil.isAdvBalanceApVoucherRecordVoucher())			
				return true;
			
			return action( new CodeException("ap.voucher.AdvBalanceAp"), msgBus);			
		}else if("AR".equals(subSysCode)){
			
			if(VoucherUtil.isAdvBalanceArVoucherRecordVoucher())			
				return true;
			
			return action( new CodeException("ar.voucher.AdvBalanceAr"), msgBus);			
		}
		
		// A subsystem other than AP or AR fails the check without reporting anything.
		return false;
	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		if( !doBeforeAction(msgBus ) ){
			form.setReturn(false);
			
		}
	}	
	
	/**
	 * Reports the message by the action setting: "sendMsg" sends it as msg, "alert" shows it on
	 * the form, and "throw" (any case) raises MsgException. Any other action, including null,
	 * reports nothing, and false is returned unless an exception is thrown.
	 */
	private  boolean action(CodeException exception, DataMsgBus msgBus){
		String msg = exception.getMessage();
		
		if("sendMsg".equals(this.action)){
			msgBus.send("msg", msg);
		}else if("alert".equals(this.action)){
			msgBus.getForm().sendMessage(msg);
		}else if("throw".equalsIgnoreCase(this.action)){
			throw new MsgException(msg);
		}
		return false;
	}
	
	//根据单据类型来控制，必须是真正的冲应付才需要执行以上功能
	private boolean isAdvBalanceType(DataMsgBus msgBus){
		String cVouTypeName = msgBus.getString("cVouTypeName");
		
		if("预付冲应付".equals(cVouTypeName) || "预收冲应收".equals(cVouTypeName))
			return true;
		else 
			return false;			
	}
}
