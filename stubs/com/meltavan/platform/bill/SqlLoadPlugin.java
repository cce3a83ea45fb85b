/* Stand-in for the web platform's class com.meltavan.platform.bill.SqlLoadPlugin: loads a form from SQL. */
package com.meltavan.platform.bill;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class SqlLoadPlugin {

	private String mainSqlId;
	private String subSqlId;
	private String list;
	private boolean updateView;

	public void setMainSqlId(String mainSqlId) {
		this.mainSqlId = mainSqlId;
	}

	public void setSubSqlId(String subSqlId) {
		this.subSqlId = subSqlId;
	}

	public void setList(String list) {
		this.list = list;
	}

	public void setUpdateView(boolean updateView) {
		this.updateView = updateView;
	}

	/** 主SQL的首行放入各控件，子SQL的各行放入列表控件；参数取自总线 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		if (!updateView) {
			return;
		}
		DbSvr db = DbSvr.getDbService(null);
		if (mainSqlId != null && !mainSqlId.isEmpty()) {
			List<Map> rows = db.queryForList(mainSqlId, bus);
			if (!rows.isEmpty()) {
				for (Object entry : rows.get(0).entrySet()) {
					Map.Entry<String, Object> e = (Map.Entry<String, Object>) entry;
					form.updateWidgetValue(e.getKey(), e.getValue());
				}
			}
		}
		if (subSqlId != null && !subSqlId.isEmpty() && list != null && !list.isEmpty()) {
			form.updateWidgetValue(list, db.queryForList(subSqlId, bus));
		}
	}
}
