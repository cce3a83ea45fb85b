/* Stand-in for the web platform's class com.meltavan.platform.db.Eso: an SQL statement with its bound parameters. */
package com.meltavan.platform.db;

public class Eso {

	private final String sql;
	private final Object[] params;

	public Eso(String sql, Object[] params) {
		this.sql = sql;
		this.params = params == null ? new Object[0] : params;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}
}
