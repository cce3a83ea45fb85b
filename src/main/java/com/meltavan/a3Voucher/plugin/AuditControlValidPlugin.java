/*
 * Audit-rule check that passes when the SQL named by auditedSqlid returns at least one row for the
 * bus data, and otherwise reacts as the action attribute says. As a before-action hook it returns
 * the outcome as a boolean. As a submit listener it puts the action's result on the form only when
 * the check fails. isAuditControl separately reads whether AP or AR audit control is switched on.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 应收单据业务规则校验插件</p>
 */
public class AuditControlValidPlugin extends Plugin implements IBeforeAction, SubmitListener {

    //审核规则校验所用sql语句配置ID
    private String auditedSqlid = "";
    
    //单据类型
    private String billType = "单据";
    
    //规则校验未通过时的动作,sendMsg:信息反馈;
    //alert:弹出提示框; throw:抛出异常;
    //return:返回return属性值
    private String action = "sendMsg";
    
    /**
     * Returned by the "return" action; this attribute name is matched case-sensitively, unlike the
     * others.
     */
    private String returnValue;
    
    public void setValue(String attr, String value) {
        if("auditedSqlid".equalsIgnoreCase(attr)){
            auditedSqlid = value;
        }else if("billType".equalsIgnoreCase(attr)){
            billType = value;
        }else if("action".equalsIgnoreCase(attr)){
            action = value;
        }else if("return".equals(attr)){
            returnValue = value;
        }
    }

    public boolean doBeforeAction(DataMsgBus dmb) {
        //存在自动定义的审核规则校验sql语句
        List lst = ((DbSvr) Context.getBean("dbsvr")).queryForList(auditedSqlid, dmb);
        if(lst != null && !lst.isEmpty()) {
            return true;
        }
        // A "return" action yields a String, not a Boolean, so the hook returns false in that case
        // as well.
        Object result = action(dmb);
        if(result instanceof Boolean){
            return (Boolean) result;
        }else{
            return false;
        }
    }

	public void doSubmitAction(AbstractForm form,DataMsgBus dmb) {
		//存在自动定义的审核规则校验sql语句
        List lst = ((DbSvr) Context.getBean("dbsvr")).queryForList(auditedSqlid, dmb);
        if(lst == null || lst.isEmpty()) {
        	form.setReturn(action(dmb));
        }
	}
    
    private Object action(DataMsgBus dmb){
        String code = "voucher.AuditControl";//审核规则不允许
        // The message comes from the voucher.AuditControl code, with billType as its argument.
        String msg = (new CodeException(code,new String[]{billType})).getMessage();
        // sendMsg and alert match case-sensitively, while throw and return ignore case; any other
        // action gives false without a message.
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
    
    public static boolean isAuditControl(String module){
        DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");
        // Any module other than "AP", including null, reads the AR setting.
        String sqlid = "AP".equals(module) ? "u3_arap_voucher.APAuditControl" : "u3_arap_voucher.ARAuditControl";
        Map m = dbsvr.queryFirstRow(sqlid, new Object[0]);
        if(m == null){
            String code = "AP".equals(module) ? "voucher.NoAPAuditControl" : "voucher.NoARAuditControl";
            throw new CodeException(code);
        }
        // Only a realvalue of exactly "n" turns control off; any other value, including null,
        // counts as on.
        if("n".equals(m.get("realvalue"))){
            return false;
        }else{
            return true;
        }
    }
}
