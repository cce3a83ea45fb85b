/* Stand-in for the web platform's class com.meltavan.platform.db.Crud: builds a parameterised insert or update of one table. */
package com.meltavan.platform.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crud {

	private final String table;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private Map<String, Object> condition = new LinkedHashMap<String, Object>();

	public Crud(String table) {
		this.table = DbSvr.identifier(table);
	}

	/** 逗号分隔的列名与同序的值 */
	public void define(String columns, Object[] columnValues) {
		values = new LinkedHashMap<String, Object>();
		String[] names = columns.split(",");
		for (int i = 0; i < names.length; i++) {
			values.put(names[i].trim(), columnValues[i]);
		}
	}

	public void defineValue(Map<String, ?> columnValues) {
		values = new LinkedHashMap<String, Object>(columnValues);
	}

	public void defineCondition(Map<String, ?> keyValues) {
		condition = new LinkedHashMap<String, Object>(keyValues);
	}

	public Eso getInsertEso() {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String name : values.keySet()) {
			names.append(names.length() == 0 ? "" : ",").append(DbSvr.identifier(name));
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		return new Eso("insert into " + table + "(" + names + ") values(" + marks + ")", values.values().toArray());
	}

	public Eso getUpdateEso() {
		List<Object> params = new ArrayList<Object>(values.values());
		params.addAll(condition.values());
		return new Eso("update " + table + " set " + join(values, ",") + " where " + join(condition, " and "),
				params.toArray());
	}

	private static String join(Map<String, Object> columns, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String name : columns.keySet()) {
			sb.append(sb.length() == 0 ? "" : separator).append(DbSvr.identifier(name)).append(" = ?");
		}
		return sb.toString();
	}
}
