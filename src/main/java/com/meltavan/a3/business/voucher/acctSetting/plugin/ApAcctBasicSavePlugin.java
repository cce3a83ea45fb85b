/*
 * Saves the single base row of payable account settings in AP_AcctSetLine on submit. A named query
 * decides whether that row already exists. If it does, a name-mapping update plugin writes the
 * seven account fields keyed by cGUID inside a transaction, then logs and reports success.
 * Otherwise a new row is built under a key from SimpleKey and inserted directly.
 */
package com.meltavan.a3.business.voucher.acctSetting.plugin;

import com.meltavan.platform.bill.NameMappingUpdatePlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

//应付科目基础保存
public class ApAcctBasicSavePlugin extends Plugin implements SubmitListener {
	
	private String mainTable = "AP_AcctSetLine";
	
	public void setValue(String id, String value){
		
	}
	
	public void doSubmitAction(AbstractForm form,DataMsgBus msgBus) {
		
		NameMappingUpdatePlugin updatePlugin = new NameMappingUpdatePlugin();
		String[] mainUpdateFields = {				
				"cARAcctGUID",
				"cAPAcctGUID",
				"cPurTaxAcctGUID",
				"cSalAcctGUID",
				"cSalTaxAcctGUID",
				"cSettleAcctGUID",
				"cCarriageAcctGUID"};
		
		//已有基础设置记录则更新，否则新增
		String sql = "a3_ap_common.ApAcctSetLineBasic";
		// The existence check passes no query parameters, so its result depends only on what the
		// named query finds.
		boolean isExist = DbSvr.getDbService(null).isExist(sql, new Object[0]);
		if(isExist){
			updatePlugin.setMainKeyFields(new String[]{"cGUID"});
			updatePlugin.setMainUpdateFields(mainUpdateFields);
			updatePlugin.setTable(mainTable);
			updatePlugin.doSubmitInTransaction(form, msgBus);
			msgBus.log("更新往来科目基础设置");
			form.sendMessage("保存成功！");
		}else{
			String cGUID = SimpleKey.getInstance().genKey(null);
			Object[] values = {cGUID, msgBus.getValue("cAcctSetMode"), msgBus.getValue("cARAcctGUID"),
								msgBus.getValue("cAPAcctGUID"), msgBus.getValue("cPurTaxAcctGUID"),msgBus.getValue("cSalAcctGUID"),
								msgBus.getValue("cSalTaxAcctGUID"), msgBus.getValue("cSettleAcctGUID"), msgBus.getValue("cCarriageAcctGUID")};
			Crud crud = new Crud(mainTable);
			// Columns pair with values by position. For example, cCurrentType receives the bus
			// value cAcctSetMode, and cGUID receives the key generated just above.
			crud.define("cGUID,cCurrentType,cARAcctGUID,cAPAcctGUID,cPurTaxAcctGUID,cSalAcctGUID,cSalTaxAcctGUID,cSettleAcctGUID,cCarriageAcctGUID",values);
			Eso eso = crud.getInsertEso();
			DbSvr.getDbService(null).execute(eso);
		}
	}
}
