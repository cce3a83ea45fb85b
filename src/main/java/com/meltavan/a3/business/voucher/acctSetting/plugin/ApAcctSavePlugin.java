/*
 * Saves each row of a configured grid into AP_AcctSetLine, matching rows to stored records by
 * cCurrentGUID. For each row, a lookup on that column decides the action. A missing record leads
 * to an insert of ten fields keyed by cGUID. An existing record is updated with nineteen account
 * fields. After the loop the form switches to view state and reports success.
 */
package com.meltavan.a3.business.voucher.acctSetting.plugin;

import com.meltavan.a3Voucher.common.NameMappingUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

//应付科目保存插件
public class ApAcctSavePlugin extends Plugin implements SubmitListener {
	private String tableName = "AP_AcctSetLine";
	/**
	 * Names the message-bus list that holds the grid rows. It stays empty until setValue receives
	 * gridName.
	 */
	private String gridName = "";
	
	public void setValue(String id, String value){
		if("gridName".equals(id))
			this.gridName = value;
	}
	
	public void doSubmitAction(AbstractForm form,DataMsgBus msgBus) {
		List gridList = msgBus.getList(gridName);
		// With no rows the method returns early, so the form keeps its current state and no
		// success message is sent.
		if(gridList == null || gridList.isEmpty()) return;
		
		Map row = null;
		for(Iterator it = gridList.iterator(); it.hasNext();){
			row = (Map)it.next();
			Object cCurrentGUID = row.get("cCurrentGUID");
			Map m = ApUtil.loadMain(tableName, "cCurrentGUID", cCurrentGUID);
			if(m == null)//如果总帐科目设置不存在该方案，则保存
				create(row, form, msgBus);
			else
				update(row, form, msgBus);
		}
		form.setStateToShow("view");
		form.sendMessage("保存成功！");
	}
	
	private void create(Map<String, Object> row, AbstractForm form, DataMsgBus msgBus){
		NameMappingUtil util = new NameMappingUtil();
		String[] mainFields = {
				"cHeadGUID",
				"cCurrentType",
				"cCurrentGUID",
				"cARAcctGUID",
				"cAPAcctGUID",
				"cPurTaxAcctGUID",
				"cSalAcctGUID",
				"cSalTaxAcctGUID",
				"cSettleAcctGUID",
				"cCarriageAcctGUID"};
		
		util.insert("cGUID", tableName, mainFields, row);
	}
	
	private void update(Map<String, Object> row, AbstractForm form, DataMsgBus msgBus){
		NameMappingUtil util = new NameMappingUtil();
		// Update writes a wider field set than create. It adds the _F variants and the advance,
		// exchange, discount, purchase and extra settlement accounts.
		String[] fields = {				
				"cARAcctGUID",
				"cARAcctGUID_F",
				"cAPAcctGUID",
				"cAPAcctGUID_F",
				"cARAdvAcctGUID",
				"cARAdvAcctGUID_F",
				"cAPAdvAcctGUID",
				"cAPAdvAcctGUID_F",
				"cExcAcctGUID",
				"cDiscAcctGUID",
				"cPurAcctGUID",
				"cPurTaxAcctGUID",
				"cSalAcctGUID",
				"cSalTaxAcctGUID",
				"cSettleAcctGUID",
				"cSettleAcctGUID1",
				"cSettleAcctGUID2",
				"cSettleAcctGUID3",
				"cCarriageAcctGUID"};
		
		util.update(tableName, new String[]{"cCurrentGUID"}, fields, row);
	}
}
