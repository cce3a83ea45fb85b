/*
 * Stand-in for the web platform's class com.meltavan.platform.db.DbSvr: runs SQL on the module's H2 database.
 * A string with no white space is an SQL id (namespace.name, read from sql/<namespace>.xml), any other string
 * is SQL text. {name} parameters are bound from the bus where one is passed, otherwise, like ?, from the
 * Object[] in order of appearance.
 */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DbSvr {

	/** 数据库地址：系统属性dbsvr.url，缺省为./data/下的文件库 */
	private static final String DEFAULT_URL = "jdbc:h2:./data/a3voucher";
	private static final String OPTIONS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
			+ ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	private static DbSvr instance;
	private static final Map<String, Map<String, String>> SQLS = new HashMap<String, Map<String, String>>();

	private Connection connection;

	public static synchronized DbSvr getDbService(String name) {
		if (instance == null) {
			instance = new DbSvr();
		}
		return instance;
	}

	private synchronized Connection getConnection() {
		try {
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(System.getProperty("dbsvr.url", DEFAULT_URL) + OPTIONS);
			}
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot open the database: " + e.getMessage(), e);
		}
	}

	public List<Map> queryForList(String sqlOrId, Object[] params) {
		return executeQuery(bind(sqlOf(sqlOrId), params, null));
	}

	public List<Map> queryForList(String sqlOrId, DataMsgBus bus) {
		return executeQuery(bind(sqlOf(sqlOrId), null, bus));
	}

	public Map<String, Object> queryFirstRow(String sqlOrId, Object[] params) {
		List<Map> rows = queryForList(sqlOrId, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Map<String, Object> getOneRecorder(String sqlOrId, Object[] params) {
		return queryFirstRow(sqlOrId, params);
	}

	public boolean isExist(String sqlOrId, Object[] params) {
		return !queryForList(sqlOrId, params).isEmpty();
	}

	/** 第一行第一列 */
	private Object getObjectResult(String sqlOrId, Object[] params) {
		Map<String, Object> row = queryFirstRow(sqlOrId, params);
		return row == null || row.isEmpty() ? null : row.values().iterator().next();
	}

	public String getStringResult(String sqlOrId, Object[] params) {
		Object value = getObjectResult(sqlOrId, params);
		return value == null ? null : value.toString();
	}

	public String queryForString(String sqlOrId, Object[] params) {
		return getStringResult(sqlOrId, params);
	}

	public Number getNumberResult(String sqlOrId, Object[] params) {
		return (Number) getObjectResult(sqlOrId, params);
	}

	public int update(String sqlOrId, Object[] params) {
		return execute(bind(sqlOf(sqlOrId), params, null));
	}

	public synchronized int execute(Eso eso) {
		try (PreparedStatement ps = prepare(eso)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + eso.getSql() + "]", e);
		}
	}

	@SuppressWarnings("rawtypes")
	public synchronized List<Map> executeQuery(Eso eso) {
		List<Map> rows = new ArrayList<Map>();
		try (PreparedStatement ps = prepare(eso); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + eso.getSql() + "]", e);
		}
	}

	/** 在一个事务中执行 */
	public synchronized void doInTransaction(Runnable work) {
		Connection conn = getConnection();
		try {
			conn.setAutoCommit(false);
			try {
				work.run();
				conn.commit();
			} catch (RuntimeException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private PreparedStatement prepare(Eso eso) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(eso.getSql());
		Object[] params = eso.getParams();
		for (int i = 0; i < params.length; i++) {
			Object value = params[i];
			ps.setObject(i + 1, value instanceof Date && !(value instanceof java.sql.Date)
					&& !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value);
		}
		return ps;
	}

	/** 把{name}与?换成JDBC参数；有总线时{name}取自总线，否则按出现顺序取自params，同名同值 */
	static Eso bind(String sql, Object[] params, DataMsgBus bus) {
		StringBuilder out = new StringBuilder();
		List<Object> bound = new ArrayList<Object>();
		Map<String, Integer> named = new HashMap<String, Integer>();
		int next = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			int close = c == '{' && !quoted ? sql.indexOf('}', i) : -1;
			if (c == '\'') {
				quoted = !quoted;
				out.append(c);
			} else if (close > i && sql.substring(i + 1, close).matches("[A-Za-z0-9_.]+")) {
				String name = sql.substring(i + 1, close);
				if (bus == null && !named.containsKey(name)) {
					named.put(name, next++);
				}
				bound.add(bus != null ? bus.getValue(name) : positional(params, named.get(name), sql));
				out.append('?');
				i = close;
			} else if (c == '?' && !quoted) {
				bound.add(positional(params, next++, sql));
				out.append('?');
			} else {
				out.append(c);
			}
		}
		return new Eso(out.toString(), bound.toArray());
	}

	private static Object positional(Object[] params, int index, String sql) {
		if (params == null || index >= params.length) {
			throw new IllegalArgumentException("Missing parameter " + (index + 1) + " for [" + sql + "]");
		}
		return params[index];
	}

	/** SQL编号取sql/<namespace>.xml中<sql id="name">的文本；含空白的串本身就是SQL */
	static synchronized String sqlOf(String sqlOrId) {
		if (sqlOrId == null || sqlOrId.isEmpty()) {
			throw new IllegalArgumentException("No SQL given");
		}
		if (sqlOrId.matches(".*\\s.*")) {
			return sqlOrId;
		}
		int dot = sqlOrId.lastIndexOf('.');
		String namespace = sqlOrId.substring(0, Math.max(dot, 0));
		Map<String, String> sqls = SQLS.get(namespace);
		if (sqls == null) {
			sqls = new HashMap<String, String>();
			try (InputStream in = DbSvr.class.getResourceAsStream("/sql/" + namespace + ".xml")) {
				if (in != null) {
					NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
							.getElementsByTagName("sql");
					for (int i = 0; i < list.getLength(); i++) {
						Element e = (Element) list.item(i);
						sqls.put(e.getAttribute("id"), e.getTextContent().trim());
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read sql/" + namespace + ".xml: " + e.getMessage(), e);
			}
			SQLS.put(namespace, sqls);
		}
		String sql = sqls.get(sqlOrId.substring(dot + 1));
		if (sql == null) {
			throw new IllegalArgumentException("Unknown SQL id: " + sqlOrId);
		}
		return sql;
	}

	/** 表名、列名只许字母、数字与下划线 */
	public static String identifier(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Not a table or column name: " + name);
		}
		return name;
	}
}
