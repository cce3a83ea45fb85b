/*
 * Builds the auxiliary-accounting values attached to voucher entries. Four getters copy the
 * department and employee keys from a bill, plus a partner key stored under cSupGUID or cCustGUID.
 * setAuxiliary instead asks a3_voucher.auxiliary which fields the entry's account needs. It then
 * fills an "auxiliary" map on the entry from the bill, optionally renaming fields through a
 * relation map built by relation().
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuxiliaryUtil {
	public static Map<String, Object> getAuxiliary(Map bill) {
		Map<String, Object> auxiliary = new HashMap<String, Object>();
		auxiliary.put("cDeptGUID", bill.get("cDeptGUID"));
		auxiliary.put("cEmpGUID", bill.get("cEmpGUID"));
		auxiliary.put("cSupGUID", bill.get("cSupGUID"));
		return auxiliary;
	}

	public static Map<String, Object> getCustAuxiliary(Map bill) {
		Map<String, Object> auxiliary = new HashMap<String, Object>();
		auxiliary.put("cDeptGUID", bill.get("cDeptGUID"));
		auxiliary.put("cEmpGUID", bill.get("cEmpGUID"));
		// The customer key is read from the bill's cSupGUID column.
		auxiliary.put("cCustGUID", bill.get("cSupGUID"));
		return auxiliary;
	}

	public static Map<String, Object> getByAuxiliary(Map bill) {
		Map<String, Object> auxiliary = new HashMap<String, Object>();
		auxiliary.put("cDeptGUID", bill.get("cDeptGUID"));
		auxiliary.put("cEmpGUID", bill.get("cEmpGUID"));
		// The By variants take the partner from cBySupGUID instead of cSupGUID.
		auxiliary.put("cSupGUID", bill.get("cBySupGUID"));
		return auxiliary;
	}

	public static Map<String, Object> getByCustAuxiliary(
			Map bill) {
		Map<String, Object> auxiliary = new HashMap<String, Object>();
		auxiliary.put("cDeptGUID", bill.get("cDeptGUID"));
		auxiliary.put("cEmpGUID", bill.get("cEmpGUID"));
		auxiliary.put("cCustGUID", bill.get("cBySupGUID"));
		return auxiliary;
	}

	public static Map<String, Object> setAuxiliary(Map bill,
			Map<String, Object> m) {
		return setAuxiliary(bill, m, null);
	}

	/**
	 * 设置辅助核算项
	 * 
	 * @param bill
	 *            单源
	 * @param m
	 *            分录
	 * @param mapInfo
	 *            bill和m字段不同时的对应关系
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> setAuxiliary(Map bill,
			Map<String, Object> m, Map<String, String> mapInfo) {
		String acctGUID = CollectionUtil.getString(m, "cAcctGUID");
		DbSvr bean = (DbSvr) Context.getBean("dbsvr");
		List<Map> auxiliaryList = bean.queryForList(
				"a3_voucher.auxiliary", new Object[] { acctGUID });
		// With no auxiliary rows for the account, m is returned without an "auxiliary" key.
		// Otherwise m is changed in place and also returned.
		if (auxiliaryList == null || auxiliaryList.size() == 0) {
			return m;
		}
		Map<String, Object> auxiliaryMap = new HashMap<String, Object>();
		for (Map map : auxiliaryList) {
			String field = map.get("field").toString();
			boolean isMapped = false;
			if (mapInfo != null) {
				// A field listed as a value in mapInfo is skipped. For example, with
				// relation("cCustGUID", "cSupGUID") the row field cSupGUID is left out, while
				// cCustGUID takes bill.get("cSupGUID").
				for (String mappedField : mapInfo.values()) {
					if (field.equals(mappedField)) {
						isMapped = true;
						break;
					}
				}
			}
			if (isMapped) {
				continue;
			}

			auxiliaryMap.put(field, bill.get(getField(field, mapInfo)));
		}
		m.put("auxiliary", auxiliaryMap);
		return m;

	}

	public static Map<String, String> relation(String field1, String field2) {
		Map<String, String> relation = new HashMap<String, String>();
		relation.put(field1, field2);
		return relation;
	}

	/**
	 * Gives the bill key for an entry field: the mapped name when the field is a key of relation,
	 * otherwise the field itself.
	 */
	private static String getField(String field, Map<String, String> relation) {
		if (relation == null || relation.isEmpty()) {
			return field;
		}
		String f = relation.get(field);
		return f == null ? field : f;
	}
}
