/*
 * Loads the payable account base settings into the form on submit. It builds a fresh SQL load
 * plugin, gives it the query id received through setValue, and asks it to update the view.
 */
package com.meltavan.a3.business.voucher.acctSetting.plugin;

import com.meltavan.platform.bill.SqlLoadPlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

//应付科目基础
public class ApAcctBasicLoadPlugin extends Plugin implements SubmitListener {
	
	/**
	 * Holds the main query id. It stays empty until setValue receives the id "sqlid".
	 */
	private String sqlid = "";
	public void setValue(String id, String value){
		if("sqlid".equals(id))
			this.sqlid = value;
	}
	
	public void doSubmitAction(AbstractForm form,DataMsgBus msgBus) {
		
		this.load(form, msgBus);
	}
	
	private void load(AbstractForm form,DataMsgBus msgBus){
		
		SqlLoadPlugin loadPlugin = new SqlLoadPlugin();
		loadPlugin.setMainSqlId(this.sqlid);
		loadPlugin.setUpdateView(true);
		loadPlugin.doSubmitAction(form, msgBus);
	}
}
