/*
 * Checks whether a bill is already linked to a voucher through the "a3_voucher.relationMain"
 * query, which takes its parameters from the message bus. The "exist" state is then judged against
 * howPassed. On failure, the configured action sends, shows or throws a message, or returns a set
 * value. doBeforeAction turns the outcome into a boolean, while doSubmitAction puts the action's
 * result on the form only when the check fails.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.List;

/**
 * @Description : 单据的有效性校验。<br />
 *	1、判断是否已生成凭证<br />
 *	2、判断凭证是否有效<br />
 */
public class GLVoucherValidPlugin extends Plugin implements IBeforeAction, SubmitListener {
	
	/**
	 * sendMsg chooses among these four texts from howPassed and type.
	 */
	private static String NOT_EXIST = "该单据未生成凭证！";
	private static String EXIST = "该单据已生成了凭证！";
	
	private static String NOT_AVAILABLE = "该单据未生成有效的凭证！";
	private static String AVAILABLE = "该单据已生成了有效的凭证！";
	
	/**
	 * 判断的关键参数，一般是判断单据是否已生成凭证<br />
	 * 判断条件一：单据是否已生成凭证<br />
	 * 可选值：'exist','available' 默认为：'exist'<br />
	 */
	private String type = "exist"; 
	
	/**
	 * 当判断条件达成时所执行的动作。
	 * 可选值：'sendMsg','alert','throw','return' 默认为：'sendMsg'<br />
	 * sendMsg传到前台的值为msg！<br />
	 */
	private String action = "sendMsg";
	
	/**
	 * 单据主键字段，默认为：cGUID<br />
	 */
	private String keyField = "cGUID"; 
	
	/**
	 * 通过条件<br />
	 * 'noExist'（默认）：未生成凭证时通过<br />
	 * 其它值：已生成凭证时通过<br />
	 */
	private String howPassed = "noExist"; 
	
	private String returnValue;
	
	@Override
	public void setValue(String key, String value) {
		if("type".equals(key)){
			this.type = value;
		}
		else if ("action".equals(key)){
			this.action = value;
		}
		else if ("keyField".equals(key)){
			this.keyField = value ;
		}
		else if ("howPassed".equals(key)){
			this.howPassed = value;
		}
		else if ("return".equals(key)){
			this.returnValue = value;
		}
	}

	@Override
	public boolean doBeforeAction(DataMsgBus dataMsgBus) {
		// With type "available" exist stays false, so such bills are always treated as having no
		// voucher.
		boolean exist = false;
		if(isExistInRelationMain(dataMsgBus)){
			if("exist".equals(type)){
				exist = true;
			}
			else if("available".equals(type)){
				// 暂不校验凭证有效性
			}
		}
		if(isPassed(exist)){
			return true;
		}
		else{
			// Only a Boolean result is passed back. The "return" action yields a String, which
			// ends up as false here.
			Object exe = action(dataMsgBus);
			if(exe instanceof Boolean){
				return (Boolean) exe;
			}
		}
		return false;
	}
	
	public boolean isExistInRelationMain(DataMsgBus dataMsgBus){
		// The query reads its parameters from the bus, so callers must send the bill key (e.g.
		// cGUID) first.
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		SqlInfo sqlInfo = SqlInfo.createWithId("a3_voucher.relationMain");
		List list = dbSvr.executeQuery(sqlInfo.getEso(dataMsgBus));
		if(list != null && ! list.isEmpty()){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * 是否满足通过的条件
	 * @param exist
	 * @return
	 */
	private boolean isPassed(boolean exist) {
		// "noExist" passes only bills without a voucher; any other value inverts this and passes
		// only bills that have one.
		if("noExist".equals(howPassed)){
			return !exist;
		}
		else{
			return exist;
		}
	}
	
	/**
	 * 当不通过时，动作执行的文字信息
	 * @return
	 */
	private String sendMsg() {
		// The message describes the failed condition, e.g. howPassed "noExist" with type "exist"
		// reports 该单据已生成了凭证.
		if("noExist".equals(howPassed)){
			if("exist".equals(type)){
				return EXIST;
			}
			else{
				return AVAILABLE;
			}
		}
		else{
			if("exist".equals(type)){
				return NOT_EXIST;
			}
			else{
				return NOT_AVAILABLE;
			}
		}
	}
	
	/**
	 * 没有通过时执行的动作。
	 * @param dataMsgBus
	 * @return
	 */
	private Object action(DataMsgBus dataMsgBus){
		String msg = sendMsg();
		// "sendMsg" puts the text under bus key "msg", where RecordVoucherPlugin.valid reads it.
		// "sendMsg" and "alert" match case-sensitively, while "throw" and "return" ignore case; an
		// unknown action gives false.
		if("sendMsg".equals(action)){
			dataMsgBus.send("msg", msg);
			return false;
		}
		else if("alert".equals(action)){
			dataMsgBus.getForm().sendMessage(msg);
			return false;
		}
		else if("throw".equalsIgnoreCase(action)){
			throw new MsgException(msg);
		}
		else if("return".equalsIgnoreCase(action)){
			return returnValue;
		}
		return false;
	}

	@Override
	public void doSubmitAction(AbstractForm abstractform, DataMsgBus msgbus) {
		boolean exist = false;
		if(isExistInRelationMain(msgbus)){
			if("exist".equals(type)){
				exist = true;
			}
			else if("available".equals(type)){
				// 暂不校验凭证有效性
			}
		}
		// When the check passes, no return value is set on the form.
		if( ! isPassed(exist)){
			Object exe = action(msgbus);
			abstractform.setReturn(exe);
		}
	}
}
