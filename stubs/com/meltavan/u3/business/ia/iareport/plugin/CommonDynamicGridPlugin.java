/* Stand-in for the U3 module's class com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin: a list's saved column formats. */
package com.meltavan.u3.business.ia.iareport.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class CommonDynamicGridPlugin extends Plugin {

	private String formatFormId;

	public void setValue(String name, String value) {
		if ("formatFormId".equals(name)) {
			formatFormId = value;
		}
	}

	/** 表单保存的列格式，按列序 */
	public List<Map> getFormatList(AbstractForm form, DataMsgBus bus) {
		return DbSvr.getDbService(null).queryForList(
				"select cField, iColNo, cSortType from SYS_GridFormat where cFormID = ? order by iColNo",
				new Object[] { formatFormId });
	}

	/** 列格式要求的排序；无排序时SQL不变 */
	public SqlInfo getSortSqlInfo(SqlInfo sqlInfo, List<Map> formats) {
		StringBuilder order = new StringBuilder();
		for (Map format : formats) {
			Object sort = format.get("cSortType");
			if ("asc".equalsIgnoreCase(String.valueOf(sort)) || "desc".equalsIgnoreCase(String.valueOf(sort))) {
				order.append(order.length() == 0 ? " order by " : ", ")
						.append(DbSvr.identifier(String.valueOf(format.get("cField")))).append(" ").append(sort);
			}
		}
		return order.length() == 0 ? sqlInfo : new SqlInfo(sqlInfo.getRawSql() + order);
	}
}
