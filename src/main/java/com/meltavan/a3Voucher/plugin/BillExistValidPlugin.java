/*
 * Submit-time check that the SQL named by sqlid returns at least one row for the bus data. When it
 * returns none, the plugin reacts as the action attribute says, using the message for the expid
 * code. None of the fields has a default, so an unset action makes a failed check return false.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.List;

/**
 * <p>Description: 单据存在验证插件</p>
 */
public class BillExistValidPlugin extends Plugin implements SubmitListener {

	//审核规则校验所用sql语句配置ID
    private String sqlid;
    //异常信息编码
    private String expid;
    //规则校验未通过时的动作 sendMsg:信息反馈;alert:弹出提示框; throw:抛出异常;
    //return:返回return属性值
    private String action;
    
    private String returnValue;
    
	public void setValue(String attr, String value) {
		if("sqlid".equalsIgnoreCase(attr)){
            sqlid = value;
        }else if("expid".equalsIgnoreCase(attr)){
            expid = value;
        }else if("action".equalsIgnoreCase(attr)){
            action = value;
        }else if("return".equals(attr)){
            returnValue = value;
        }
	}

	public void doSubmitAction(AbstractForm form,DataMsgBus dmb) {
		//查询无结果时执行校验未通过的动作
        List lst = DbSvr.getDbService(null).queryForList(sqlid, dmb);
        if(lst == null || lst.isEmpty()) {
        	Object val = action(dmb);
        	// A Boolean true leaves the form's return untouched; false from sendMsg, alert or an
        	// unknown action is set on the form, and so is the return string.
        	if(!(val instanceof Boolean&&(Boolean) val)){
	        	form.setReturn(val);
        	}
        }
	}
    
    /**
     * sendMsg and alert match case-sensitively, while throw and return ignore case; a null or
     * unknown action falls through to false.
     */
    private Object action(DataMsgBus dmb){
        String msg = (new CodeException(expid)).getMessage();
        if("sendMsg".equals(action)){
            dmb.send("msg", msg);
            return false;
        }else if("alert".equals(action)){
            dmb.getForm().sendMessage(msg);
            return false;
        }else if("throw".equalsIgnoreCase(action)){
            throw new MsgException(msg);
        }else if("return".equalsIgnoreCase(action)){
            return returnValue;
        }else{
            return false;
        }
    }
}
