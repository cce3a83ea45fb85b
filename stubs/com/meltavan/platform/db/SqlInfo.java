/* Stand-in for the web platform's class com.meltavan.platform.db.SqlInfo: SQL text with {name} parameters, by id or by text. */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

public class SqlInfo {

	private final String rawSql;

	public SqlInfo(String rawSql) {
		this.rawSql = rawSql;
	}

	/** 按SQL编号(namespace.name)取配置的SQL */
	public static SqlInfo createWithId(String id) {
		return new SqlInfo(DbSvr.sqlOf(id));
	}

	public String getRawSql() {
		return rawSql;
	}

	/** {name}参数取自总线 */
	public Eso getEso(DataMsgBus bus) {
		return DbSvr.bind(rawSql, null, bus);
	}
}
