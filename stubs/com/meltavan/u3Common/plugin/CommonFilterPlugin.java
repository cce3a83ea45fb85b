/* Stand-in for the U3 common module's class com.meltavan.u3Common.plugin.CommonFilterPlugin: range conditions from …Lower/…Upper values. */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;

public class CommonFilterPlugin extends Plugin implements IBeforeQuery {

	private String[] include = new String[0];
	private String join = "and";

	public void setValue(String name, String value) {
		if ("include".equals(name)) {
			include = CsUtil.splitString(value);
		} else if ("join".equals(name)) {
			join = value;
		}
	}

	/** 总线中有值的xxLower加 xx >= {xxLower}，xxUpper加 xx <= {xxUpper} */
	public SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus bus) {
		StringBuilder conditions = new StringBuilder();
		for (String key : include) {
			Object value = bus.getValue(key);
			boolean lower = key.endsWith("Lower");
			if (value == null || "".equals(value.toString()) || !(lower || key.endsWith("Upper"))) {
				continue;
			}
			String field = DbSvr.identifier(key.substring(0, key.length() - 5));
			conditions.append(conditions.length() == 0 ? "" : " " + join + " ")
					.append(field).append(lower ? " >= {" : " <= {").append(key).append("}");
		}
		if (conditions.length() == 0) {
			return sqlInfo;
		}
		return new SqlInfo(sqlInfo.getRawSql() + " and (" + conditions + ")");
	}
}
