/*
 * Builds and runs parameterised SQL insert and update statements from a map of column names to
 * values. The table name, key columns, field filter and value map can be stored on the object and
 * used by the no-argument insert and update, or passed on each call. Column names are checked to
 * hold only letters, digits or underscores before they go into the SQL text. Values are always
 * bound as ? parameters through the "dbsvr" bean from Context. MapBuilder narrows the value map to
 * the listed fields and, for updates, splits the key columns off into the WHERE clause.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NameMappingUtil {

	private static Log log = LogFactory.getLog(NameMappingUtil.class);

	private String tableName = null; // 所要添加或更新的表名
	private String[] keys = null; // 更新时用到的Key
	private String[] fields = null; // 要添加或更新的字段，只考虑自动映射时，可以不填写该参数，即为空。
	private Map<String, Object> valueMap = new HashMap<String, Object>(); // 自动映射的源（如由json，xml，
	// html等映射的值的Map）

	public String[] getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            要添加或更新的字段，只考虑自动映射时，可以不填写该参数，即为空
	 */
	public void setFields(String[] fields) {
		this.fields = fields;
	}

	public String[] getKeys() {
		return keys;
	}

	/**
	 * @param keys
	 *            更新时用到的Key
	 */
	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            所要添加或更新的表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return 映射数据的源（如由json，xml， html等映射的值的Map）
	 */
	public Map<String, Object> getValueMap() {
		return valueMap;
	}

	/**
	 * @param valueMap
	 *            自动映射的源（如由json，xml， html等映射的值的Map）
	 */
	public void setValueMap(Map<String, Object> valueMap) {
		this.valueMap = valueMap;
	}

	/**
	 * Uses the stored state, so setTableName and setValueMap must be called first; with fields
	 * unset, every non-empty entry is inserted.
	 */
	public void insert() {
		this.insert(tableName, fields, valueMap);
	}

	/**
	 * 添加数据，值为null或空串的字段不写入
	 * 
	 * @param tableName
	 *            所要添加的表名
	 * @param valueMap
	 *            字段与值的map
	 */
	public void insert(String tableName, Map<String, Object> valueMap) {
		if (tableName == null || "".equals(tableName)) {
			throw new MsgException("The table name is null or empty!");
		}
		if (valueMap == null || valueMap.isEmpty()) {
			throw new MsgException("The value map is null or empty!");
		}

		// Entries with null or empty-string values are dropped, so those columns are left out of
		// the insert entirely. For example, {a:1, b:""} on table T gives "insert into T(a)
		// values(?)" with parameters [1].
		Map<String, Object> rMap = new HashMap<String, Object>();
		for (String key : valueMap.keySet()) {
			if (valueMap.get(key) != null && !"".equals(valueMap.get(key))) {
				rMap.put(key, valueMap.get(key));
			}
		}

		// Column list, placeholders and parameters are all taken from the same unchanged rMap, so
		// the columns and values line up in the same iteration order.
		String sql = "insert into " + tableName + "(" + getKeys(rMap)
				+ ") values(" + getValues(rMap) + ")";

		log.debug(sql);
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");

		Object[] param = getParams(rMap);
		log.debug(rMap.toString());
		dbsvr.update(sql, param);
	}

	/**
	 * 添加数据，主键值由系统自动生成
	 * 
	 * @param keyField
	 *            主键名
	 * @param tableName
	 *            所要添加的表名
	 * @param valueMap
	 *            字段与值的map
	 * @return 主键的值
	 */
	public String insert(String keyField, String tableName,
			Map<String, Object> valueMap) {
		// The generated key is written into the caller's map, so the caller sees it there as well
		// as in the return value.
		String value = SimpleKey.getInstance().genKey();
		valueMap.put(keyField, value);
		insert(tableName, valueMap);
		return value;
	}

	/**
	 * Uses the stored table, fields and value map; with no fields set, the new key is written into
	 * the stored value map.
	 */
	public String insert(String keyField) {
		return insert(keyField, tableName, fields, valueMap);
	}

	/**
	 * 添加数据
	 * 
	 * @param tableName
	 *            所要添加或更新的表名
	 * @param fields
	 *            要添加或更新的字段
	 * @param valueMap
	 *            字段与值的map
	 */
	public void insert(String tableName, String[] fields,
			Map<String, Object> valueMap) {
		// With null keys and no fields, MapBuilder hands back the caller's map itself, not a copy.
		MapBuilder mapBuilder = new MapBuilder(null, fields, valueMap);
		insert(tableName, mapBuilder.valueMap);
	}

	/**
	 * 添加数据，主键值由系统自动生成
	 * 
	 * @param keyField
	 *            主键名
	 * @param tableName
	 *            所要添加或更新的表名
	 * @param fields
	 *            要添加或更新的字段
	 * @param valueMap
	 *            字段与值的map
	 * @return 主键的值
	 */
	public String insert(String keyField, String tableName, String[] fields,
			Map<String, Object> valueMap) {
		MapBuilder mapBuilder = new MapBuilder(null, fields, valueMap);
		return insert(keyField, tableName, mapBuilder.valueMap);
	}

	/**
	 * Joins the map's keys with commas, checking each one as a column name on the way.
	 */
	private String getKeys(Map<String, Object> valueMap) {
		if (valueMap == null || valueMap.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String key : valueMap.keySet()) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(checkColumnName(key));
		}
		return sb.toString();
	}

	/**
	 * Accepts only names made of Character.isLetterOrDigit characters or underscores. "cName" and
	 * "c_1" pass, while "a;b" or "c Name" throws MsgException.
	 */
	private static String checkColumnName(String name) {
		if (name == null || name.length() == 0) {
			throw new MsgException("The column name is null or empty!");
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				throw new MsgException("The column name[" + name
						+ "] is invalid.");
			}
		}
		return name;
	}

	/**
	 * Emits one ? per entry, for example "?,?,?" for three entries.
	 */
	private String getValues(Map<String, Object> valueMap) {
		if (valueMap == null || valueMap.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < valueMap.values().size(); i++) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	private Object[] getParams(Map<String, Object> valueMap) {
		if (valueMap == null || valueMap.isEmpty()) {
			return null;
		}

		return valueMap.values().toArray();
	}

	/**
	 * Puts values before key values, matching the SET placeholders followed by the WHERE
	 * placeholders in update.
	 */
	private Object[] getParams(Map<String, Object> valueMap,
			Map<String, Object> keyMap) {
		if (valueMap == null || valueMap.isEmpty()) {
			return null;
		}

		List<Object> valueList = new ArrayList<Object>();
		for (String key : valueMap.keySet()) {
			valueList.add(valueMap.get(key));
		}

		if (keyMap != null && !keyMap.isEmpty()) {
			for (String key : keyMap.keySet()) {
				valueList.add(keyMap.get(key));
			}
			return valueList.toArray();
		} else {
			return valueList.toArray();
		}
	}

	/**
	 * Uses the stored table, keys, fields and value map; keys must be set, or the loop in the full
	 * update fails.
	 */
	public void update() {
		update(tableName, keys, fields, valueMap);
	}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 *            所要更新的表名
	 * @param keys
	 *            更新时用到的Key
	 * @param valueMap
	 *            字段与值的map
	 */
	public void update(String tableName, String[] keys,
			Map<String, Object> valueMap) {

		// With no field list, every map entry except the keys is written.
		update(tableName, keys, null, valueMap);
	}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 *            所要更新的表名
	 * @param keys
	 *            更新时用到的Key
	 * @param fields
	 *            要添加或更新的字段
	 * @param valueMap
	 *            字段与值的map
	 */
	public void update(String tableName, String[] keys, String[] fields,
			Map<String, Object> valueMap) {

		if (tableName == null || "".equals(tableName)) {
			throw new MsgException("The table name is null or empty!");
		}
		if (valueMap == null || valueMap.isEmpty()) {
			throw new MsgException("The value map is null or empty!");
		}

		List<Object> keyValueList = new ArrayList<Object>();
		// Each key column's value is read from the map in the order of the keys array; it may be
		// null if the map lacks it.
		for (int i = 0; i < keys.length; i++) {
			keyValueList.add(valueMap.get(keys[i]));
		}

		// Nothing is written when ApUtil.loadDetail returns null or an empty list for these key
		// values.
		List<Map> list = ApUtil.loadDetail(tableName, keys,
				keyValueList.toArray());
		if (list == null || list.isEmpty()) {
			return;
		}

		MapBuilder mapBuilder = new MapBuilder(keys, fields, valueMap);
		// If only key columns were supplied, there is nothing to SET and the update stops.
		if (mapBuilder.valueMap.isEmpty()) {
			return;
		}
		// Any column that is null in the source map, or empty, is written as an empty string, not
		// as SQL NULL.
		for (String key : mapBuilder.valueMap.keySet()) {
			if (valueMap.get(key) == null || "".equals(mapBuilder.valueMap.get(key))) {
				mapBuilder.valueMap.put(key, "");
			}
		}

		// The WHERE clause reuses the SET format with its commas turned into "and ". Keys a and b
		// give "a = ? ,b = ? " which becomes "a = ? and b = ? ".
		String sql = "update " + tableName + " set "
				+ getKeyValueString(mapBuilder.valueMap) + " where "
				+ getKeyValueString(mapBuilder.keyMap).replace(",", "and ");

		log.debug(sql);
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");

		Object[] param = getParams(mapBuilder.valueMap, mapBuilder.keyMap);
		log.debug(Arrays.toString(param));
		dbsvr.update(sql, param);

	}

	/**
	 * Produces "col = ? " fragments joined by commas; update relies on this comma separator when
	 * it rewrites it for the WHERE clause.
	 */
	private static String getKeyValueString(Map<String, Object> valueMap) {
		if (valueMap == null || valueMap.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String key : valueMap.keySet()) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(checkColumnName(key)).append(" = ? ");
		}
		return sb.toString();
	}

	/**
	 * valueMap holds the columns to write, and keyMap holds the key columns and their values for
	 * the WHERE clause.
	 */
	private class MapBuilder {
		Map<String, Object> valueMap = new HashMap<String, Object>();
		Map<String, Object> keyMap = new HashMap<String, Object>();

		/**
		 * 如果fields为null或length为0，即只考虑自动映射，所有valueMap都应被保存
		 */
		public MapBuilder(String[] keys, String[] fields,
				Map<String, Object> valueMap) {
			
			// With no fields, insert passes the caller's map itself; update works on a copy, so the
			// keys removed below stay in the caller's map.
			if (fields == null || fields.length == 0) {
				this.valueMap = keys == null ? valueMap : new HashMap<String, Object>(valueMap);
			} else {
				// Only listed fields present in the source map are copied; a listed field missing
				// from the map is skipped silently.
				for (int i = 0; i < fields.length; i++) {
					if (valueMap.containsKey(fields[i])) {
						this.valueMap.put(fields[i], valueMap.get(fields[i]));
					}
				}
			}

			// Each key must exist in the source map or MsgException is thrown. Its value goes to
			// keyMap and is removed from valueMap, so key columns are never in the SET list.
			if (keys != null && keys.length != 0) {
				for (int i = 0; i < keys.length; i++) {
					if (!valueMap.containsKey(keys[i])) {
						throw new MsgException("The key[" + keys[i]
								+ "] didn't exist in the value map.");
					}
					keyMap.put(keys[i], valueMap.get(keys[i]));
				}

				for (int i = 0; i < keys.length; i++) {
					this.valueMap.remove(keys[i]);
				}
			}
		}
	}
}
