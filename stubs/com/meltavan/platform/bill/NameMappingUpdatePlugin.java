/* Stand-in for the web platform's class com.meltavan.platform.bill.NameMappingUpdatePlugin: writes bus values to a table row. */
package com.meltavan.platform.bill;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class NameMappingUpdatePlugin {

	private String[] mainKeyFields = new String[0];
	private String[] mainUpdateFields = new String[0];
	private String table;

	public void setMainKeyFields(String[] mainKeyFields) {
		this.mainKeyFields = mainKeyFields;
	}

	public void setMainUpdateFields(String[] mainUpdateFields) {
		this.mainUpdateFields = mainUpdateFields;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/** 按主键字段更新总线中有值的更新字段，在一个事务中执行 */
	public void doSubmitInTransaction(AbstractForm form, final DataMsgBus bus) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String field : mainUpdateFields) {
			if (bus.getValues().containsKey(field)) {
				values.put(field, bus.getValue(field));
			}
		}
		Map<String, Object> keys = new LinkedHashMap<String, Object>();
		for (String field : mainKeyFields) {
			keys.put(field, bus.getValue(field));
		}
		if (values.isEmpty()) {
			return;
		}
		final Crud crud = new Crud(table);
		crud.defineValue(values);
		crud.defineCondition(keys);
		final DbSvr db = DbSvr.getDbService(null);
		db.doInTransaction(new Runnable() {
			public void run() {
				db.execute(crud.getUpdateEso());
			}
		});
	}
}
