/* Stand-in for the U3 common module's class com.meltavan.u3Common.busutil.ApUtil: row loading and BigDecimal arithmetic. */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApUtil {

	/** 除法的小数位数 */
	private static int pre = 2;

	public static void setPre(int precision) {
		pre = precision;
	}

	public static Object getValue(Object value) {
		return value;
	}

	public static Object NVL(Object value, Object defaultValue) {
		return value == null ? defaultValue : value;
	}

	/** null与空串为0 */
	public static BigDecimal getBigDecimal(Object value) {
		if (value == null || "".equals(value.toString().trim())) {
			return BigDecimal.ZERO;
		}
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
	}

	public static Number getNumber(Object value) {
		return value instanceof Number ? (Number) value : getBigDecimal(value);
	}

	public static BigDecimal division(Object dividend, Object divisor) {
		return getBigDecimal(dividend).divide(getBigDecimal(divisor), pre, RoundingMode.HALF_UP);
	}

	public static BigDecimal plug(Object a, Object b) {
		return getBigDecimal(a).add(getBigDecimal(b));
	}

	public static BigDecimal bigSub(Object a, Object b) {
		return getBigDecimal(a).subtract(getBigDecimal(b));
	}

	/** 按字段取表的第一行，无则null */
	public static Map<String, Object> loadMain(String table, String field, Object value) {
		List<Map> rows = loadDetail(table, new String[] { field }, new Object[] { value });
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static List<Map> loadDetail(String table, String[] fields, Object[] values) {
		StringBuilder sql = new StringBuilder("select * from " + DbSvr.identifier(table) + " where ");
		for (int i = 0; i < fields.length; i++) {
			sql.append(i == 0 ? "" : " and ").append(DbSvr.identifier(fields[i])).append(" = ?");
		}
		return DbSvr.getDbService(null).queryForList(sql.toString(), values);
	}

	/** 本位币 */
	public static String getNative() {
		return DbSvr.getDbService(null).getStringResult("select cGUID from GL_Currency where iNative = 1",
				new Object[0]);
	}

	/** 模块首个会计期间：begin起始日，end结束日 */
	public static Map getInitPeriodDate(String module) {
		Map<String, Object> row = DbSvr.getDbService(null).queryFirstRow(
				"select dBeginDate as \"begin\", dEndDate as \"end\" from GL_Period where cSubSysCode = ? order by dBeginDate",
				new Object[] { module });
		if (row == null) {
			throw new CodeException("period.noInitPeriod", new String[] { module });
		}
		return new HashMap<String, Object>(row);
	}
}
