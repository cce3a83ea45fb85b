/*
 * Resolves the general-ledger account GUID for a voucher line from account-setting tables, given a
 * setting type, an object key, a column name and a currency. The public getters choose a native or
 * a foreign path by comparing the currency with ApUtil.getNative(). Supplier, customer and item
 * settings are searched through an ordered list of levels, and the category and area trees are
 * climbed parent by parent. Other setting types read one row of a3_voucher.acctSetType. When
 * nothing usable is found, the basic setting row is tried, and isValid decides whether a candidate
 * exists in GL_Account and suits the currency.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AcctUtil {
	private static Log log = LogFactory.getLog(AcctUtil.class);
	/**
	 * Type codes for getAcctGUID(int, ...). With 0, the suffixed columns of the specific setting
	 * are tried first. With 1, the plain column of the specific setting is tried first.
	 */
	private static int METHOD_OF_ELSE = 0, METHOD_OF_BASIC = 1;

	/**
	 * Precedence order for linear lookups: the object's own setting, then its category (climbed
	 * upward), then its area. The first level that yields an account wins.
	 */
	private static final String[] AP_ACCOUNT_SEQ = { "供应商", "供应商类别", "地区" };
	private static final String[] AR_ACCOUNT_SEQ = { "客户", "客户类别", "地区" };
	/**
	 * Both item sequences hold the same levels; getLinearAcctGUID picks one by whether the column
	 * name contains Pur or Sal.
	 */
	private static final String[] AP_ACCOUNT_M_SEQ = { "物品", "物品类别" };
	private static final String[] AR_ACCOUNT_M_SEQ = { "物品", "物品类别" };

	/**
	 * Returns "" when any of the first three arguments is null. A null currency defaults to the
	 * native one, which only affects the currency checks in the category and area climbs.
	 */
	private static String getElseAcctGUID(String acctSetTypeName,
			String cGUID, String field, String cCurrentGUID) {
		if (acctSetTypeName == null || cGUID == null || field == null) {
			return "";
		}
		if (cCurrentGUID == null) {
			cCurrentGUID = ApUtil.getNative();
		}
		DbSvr bean = (DbSvr) Context.getBean("dbsvr");
		String acctGUID = "";
		List<Map> list;
		if ("供应商".equals(acctSetTypeName)||"客户".equals(acctSetTypeName)||"物品".equals(acctSetTypeName)) {
			// For these three types the result can be null when no level yields an account.
			acctGUID = getLinearAcctGUID(acctSetTypeName, cGUID, field,
					cCurrentGUID);
		} else {
			list = bean.queryForList("a3_voucher.acctSetType",
					new Object[] { acctSetTypeName, cGUID });
			// A missing row or a null column is only logged at debug level and leaves "", so
			// getAcctGUID falls back to the basic setting.
			if (list == null || list.isEmpty() || list.get(0).get(field) == null) {
				log.debug("未找到该科目设置：<acctSetTypeName:" + acctSetTypeName + ",cGUID:"
						+ cGUID + ",field:" + field + ">");
			} else {
				acctGUID = list.get(0).get(field).toString();
			}
		}
		return acctGUID;
	}

	/**
	 * Walks the level sequence for the set name. At each level, a non-blank, non-"null" value in
	 * the acctList row whose setName equals the level wins. Failing that, an account found by
	 * climbing the category or area tree is used; otherwise the next level is tried. Example: a
	 * supplier with no own value and no category value, whose area's parent has a valid account,
	 * gets that parent area's account. Values from acctList are not checked with isValid, but tree
	 * values are.
	 */
	private static String getLinearAcctGUID(String setName, String cGUID,
			String field, String cCurrentGUID) {
		String[] seq = new String[0];
		String acctListSQL = null, acctGUID = null;
		if ("供应商".equals(setName)) {
			seq = AP_ACCOUNT_SEQ;
			acctListSQL = "a3_voucher.APLinarAcct";
		} else if ("客户".equals(setName)) {
			seq = AR_ACCOUNT_SEQ;
			acctListSQL = "a3_voucher.ARLinarAcct";
		} else if ("物品".equals(setName)) {
			// A column name with neither Pur nor Sal leaves seq empty, so the loop is skipped and
			// null is returned.
			if(field.contains("Pur")){
				seq = AP_ACCOUNT_M_SEQ;
			}
			if(field.contains("Sal")){
				seq = AR_ACCOUNT_M_SEQ;
			}
			acctListSQL = "a3_voucher.LinarAcct_M";
		}
		DbSvr dbService = DbSvr.getDbService(null);
		List<Map> acctList = dbService.queryForList(acctListSQL,
				new Object[] { cGUID });
		// The levels 供应商, 客户 and 物品 have no tree lookup; only their list row counts.
		for (String setNameL : seq) {
			if ("供应商类别".equals(setNameL)) {
				acctGUID = getSupplierClassAcctGUID(dbService.queryForString(
						"a3_voucher.SupplierClass", new Object[] { cGUID }),
						field, cCurrentGUID);
			}
			if ("客户类别".equals(setNameL)) {
				acctGUID = getCustomerClassAcctGUID(dbService.queryForString(
						"a3_voucher.CustomerClass", new Object[] { cGUID }),
						field, cCurrentGUID);
			}
			if ("地区".equals(setNameL)) {
				acctGUID = getAreaAcctGUID(dbService.queryForString(
						"a3_voucher.AreaClass", new Object[] { cGUID }), field,
						cCurrentGUID);
			}
			if ("物品类别".equals(setNameL)) {
				acctGUID = getMatClassAcctGUID(dbService.queryForString(
						"a3_voucher.MatClass", new Object[] { cGUID }), field,
						cCurrentGUID);
			}
			String acctGUIDFromList = getAcctGUIDFromList(acctList, setNameL,
					field);
			// A blank list value falls back to the tree result found at this same level; when that
			// is null too, the loop moves on to the next level.
			if (acctGUIDFromList == null
					|| "null".equalsIgnoreCase(acctGUIDFromList)
					|| "".equals(acctGUIDFromList)) {
				if (acctGUID == null) {
					continue;
				} else {
					break;
				}
			} else {
				acctGUID = acctGUIDFromList;
				break;
			}
		}
		return acctGUID;
	}

	@SuppressWarnings("unchecked")
	private static String getCustomerClassAcctGUID(String cGUID, String field,
			String cCurrentGUID) {
		// Reads the column for the customer category from AP_AcctSetLine, matching its
		// cCurrentGUID column against the category key. An empty, "null" or currency-invalid value
		// sends the search to the parent category, recursively. The climb stops with null at a
		// null or "000000" parent. Example: category C2 has parent C1, and C1's parent is
		// "000000". If C2 is invalid and C1 is valid, the result is C1's account.
		DbSvr dbService = DbSvr.getDbService(null);
		String acctGUID = dbService.getStringResult(
				"select " + field + " from AP_AcctSetLine where cCurrentGUID=?",
				new Object[] { cGUID });
		if (acctGUID == null || "null".equalsIgnoreCase(acctGUID)
				|| !isValid(acctGUID, cCurrentGUID)) {
			String cParentID = dbService.getStringResult(
					"select cParentID from CM_CustomerClass where cguid=?",
					new Object[] { cGUID });
			if (cParentID != null && !"000000".equals(cParentID)) {
				return getCustomerClassAcctGUID(cParentID, field, cCurrentGUID);
			}
			return null;
		} else {
			return acctGUID;
		}
	}

	@SuppressWarnings("unchecked")
	private static String getSupplierClassAcctGUID(String cGUID, String field,
			String cCurrentGUID) {
		// Same climb as for customer categories, walking CM_SupplierClass instead.
		DbSvr dbService = DbSvr.getDbService(null);
		String acctGUID = dbService.getStringResult(
				"select " + field + " from AP_AcctSetLine where cCurrentGUID=?",
				new Object[] { cGUID });
		if (acctGUID == null || "null".equalsIgnoreCase(acctGUID)
				|| !isValid(acctGUID, cCurrentGUID)) {
			String cParentID = dbService.getStringResult(
					"select cParentID from CM_SupplierClass where cguid=?",
					new Object[] { cGUID });
			if (cParentID != null && !"000000".equals(cParentID)) {
				return getSupplierClassAcctGUID(cParentID, field,
						cCurrentGUID);
			}
			return null;
		} else {
			return acctGUID;
		}
	}
//物品科目
	@SuppressWarnings("unchecked")
	private static String getMatClassAcctGUID(String cGUID, String field,
			String cCurrentGUID) {
		// Same climb for item categories, walking CM_MatClass.
		DbSvr dbService = DbSvr.getDbService(null);
		String acctGUID = dbService.getStringResult(
				"select " + field + " from AP_AcctSetLine where cCurrentGUID=?",
				new Object[] { cGUID });
		if (acctGUID == null || "null".equalsIgnoreCase(acctGUID)
				|| !isValid(acctGUID, cCurrentGUID)) {
			String cParentID = dbService.getStringResult(
					"select cParentID from CM_MatClass where cguid=?",
					new Object[] { cGUID });
			if (cParentID != null && !"000000".equals(cParentID)) {
				return getMatClassAcctGUID(cParentID, field, cCurrentGUID);
			}
			return null;
		} else {
			return acctGUID;
		}
	}

	@SuppressWarnings("unchecked")
	private static String getAreaAcctGUID(String cGUID, String field,
			String cCurrentGUID) {
		// Unlike the category climbs, there is no "000000" stop: recursion continues until the
		// parent query returns null, and a null key returns null at once.
		if (cGUID == null) {
			return null;
		}
		DbSvr dbService = DbSvr.getDbService(null);
		String acctGUID = dbService
				.getStringResult(
						"select " + field
								+ " from AP_AcctSetLine where cCurrentGUID = ?",
						new Object[] { cGUID });// 先从地区设置表里面查找匹配科目
		if (acctGUID == null || "null".equalsIgnoreCase(acctGUID)
				|| !isValid(acctGUID, cCurrentGUID)) {
			String cParentID = dbService.getStringResult(
					"select cParentID from CM_AreaClass where cGUID = ?",
					new Object[] { cGUID });
			return getAreaAcctGUID(cParentID, field, cCurrentGUID);
		}
		return acctGUID;
	}

	/**
	 * Returns, as a string, the column from the first row whose setName equals the level name.
	 * Returns null when no row matches or the column is null.
	 */
	private static String getAcctGUIDFromList(List<Map> list,
			String setName, String field) {
		Object result = null;
		for (Map m : list) {
			if (setName.equals(m.get("setName"))) {
				result = m.get(field);
				break;
			}
		}
		return result != null ? result.toString() : null;
	}

	/**
	 * Reads the single basic setting row (a3_voucher.acctSetTypeBasic with 基本设置). The value is not
	 * checked against any currency. Returns "" for an empty column name, no row or a null column.
	 */
	private static String getBasicAcctGUID(String field) {
		if (field == null || "".equals(field)) {
			return "";
		}
		DbSvr bean = (DbSvr) Context.getBean("dbsvr");
		List<Map> list = bean
				.queryForList("a3_voucher.acctSetTypeBasic", new Object[] { "基本设置" });
		if (list == null || list.isEmpty() || list.get(0).get(field) == null) {
			log.debug("未找到该基本科目设置：<field:" + field + ">");
			return "";
		}
		return list.get(0).get(field).toString();
	}

	/**
	 * @param acctSetTypeName
	 *            科目设置类型[供应商,客户,物品,结算方式,收支]
	 * @param cGUID
	 *            科目设置对象主键
	 * @param field
	 *            字段名
	 * @return 科目guid
	 */
	public static String getAcctGUID(String acctSetTypeName, String cGUID,
			String field) {
		// Runs the specific lookup with the native currency. A blank result falls back to the
		// unchecked basic column, and null becomes "".
		String acctGUID = getElseAcctGUID(acctSetTypeName, cGUID, field,
				ApUtil.getNative());
		if (StringUtil.isBlank(acctGUID)) {
			acctGUID = getBasicAcctGUID(field);
		}
		return acctGUID == null ? "" : acctGUID;
	}

	/**
	 * Tries the basic column, then the same name with 1, 2 and 3 appended, e.g. cAPAcctGUID_F
	 * becomes cAPAcctGUID_F1. Keeps the first value that isValid accepts for the currency, else
	 * returns "".
	 */
	private static String getFBasicAcctGUID(String field, String cCurrentGUID) {
		String acctGUID = getBasicAcctGUID(field);
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = getBasicAcctGUID(field + 1);
		}
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = getBasicAcctGUID(field + 2);
		}
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = getBasicAcctGUID(field + 3);
		}
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = "";
		}
		return acctGUID;
	}

	private static String getFElseAcctGUID(String acctSetTypeName,
			String cGUID, String field, String cCurrentGUID) {
		// Like getFBasicAcctGUID but on the specific setting, and only the suffixed names 1 to 3
		// are tried; the plain column is not.
		String acctGUID = getElseAcctGUID(acctSetTypeName, cGUID, field + 1,
				cCurrentGUID);
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = getElseAcctGUID(acctSetTypeName, cGUID, field + 2,
					cCurrentGUID);
		}
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = getElseAcctGUID(acctSetTypeName, cGUID, field + 3,
					cCurrentGUID);
		}
		if (!isValid(acctGUID, cCurrentGUID)) {
			acctGUID = "";
		}
		return acctGUID;
	}

	/**
	 * 判断是否在科目表里 true:在科目表里true否则不在
	 * 
	 * @param acctGUID
	 *            科目guid
	 * @param cCurrentGUID
	 *            科目币别guid
	 */
	public static boolean isValid(String acctGUID, String cCurrentGUID) {
		if (acctGUID == null || "".equals(acctGUID) || cCurrentGUID == null
				|| "".equals(cCurrentGUID)) {
			return false;
		}
		// An account key missing from GL_Account is invalid.
		Map main = ApUtil.loadMain("GL_Account", "cGUID", acctGUID);
		if (main == null || main.isEmpty())
			return false;
		// 基本币别科目设置,必须是本位币
		if (main.get("cCurGUID") == null
				&& cCurrentGUID.equals(ApUtil.getNative())) {
			return true;
		}
		// An account with its own currency is valid only for that exact currency; for example, a
		// foreign account checked against the native currency gives false.
		return cCurrentGUID.equals(main.get("cCurGUID"));
	}

	/**
	 * True only for an existing account with no currency of its own.
	 */
	public static boolean isNative(String acctGUID) {
		if (acctGUID == null || "".equals(acctGUID)) {
			return false;
		}
		Map main = ApUtil.loadMain("GL_Account", "cGUID", acctGUID);
		if (main == null || main.isEmpty())
			return false;
		// 基本币别科目设置,必须是本位币
		return main.get("cCurGUID") == null;
	}

	/**
	 * @param type
	 *            0:先匹配外币一般科目设置，未找到再匹配基本科目设置 1:先匹配一般科目设置,未找到再匹配外币基本科目设置
	 */
	public static String getAcctGUID(int type, String acctSetTypeName,
			String cGUID, String field, String cCurrentGUID) {
		if (type == METHOD_OF_BASIC) {
			String acctGUID = getElseAcctGUID(acctSetTypeName, cGUID, field,
					cCurrentGUID);
			// This recheck is needed because getElseAcctGUID does not test the currency for list
			// values or for acctSetType rows.
			if (!isValid(acctGUID, cCurrentGUID)) {
				acctGUID = getFBasicAcctGUID(field, cCurrentGUID);
			}
			return acctGUID;
		} else if (type == METHOD_OF_ELSE) {
			String acctGUID = getFElseAcctGUID(acctSetTypeName, cGUID, field,
					cCurrentGUID);
			if (!isValid(acctGUID, cCurrentGUID)) {
				// The plain basic column is accepted only when it is valid for the currency;
				// otherwise the result is "".
				acctGUID = getBasicAcctGUID(field);
			}
			if (!isValid(acctGUID, cCurrentGUID)) {
				acctGUID = "";
			}
			return acctGUID;
		}
		// Any type other than 0 or 1 yields "".
		return "";
	}

	public static String getPurTaxAcct(String cGUID) {
		// Item column names contain Pur or Sal, which selects the level sequence in
		// getLinearAcctGUID.
		return getAcctGUID("物品", cGUID, "cPurTaxAcctGUID");
	}

	public static String getSalAcct(String cGUID) {
		return getAcctGUID("物品", cGUID, "cSalAcctGUID");
	}

	public static String getSalTaxAcct(String cGUID) {
		return getAcctGUID("物品", cGUID, "cSalTaxAcctGUID");
	}

	/**
	 * 取本位币科目
	 * 
	 * @param cGUID
	 */
	private static String getNApAcct(String cGUID) {
		return getAcctGUID("供应商", cGUID, "cAPAcctGUID");
	}

	/**
	 * 取外币科目
	 * 
	 * @param cGUID
	 */
	private static String getFApAcct(String cGUID, String cCurrentGUID) {
		// First reads cAPAcctGUID_F through the supplier levels. Then it tries cAPAcctGUID_F, _F1,
		// _F2 and _F3 of the basic row, each checked against the currency.
		return getAcctGUID(METHOD_OF_BASIC, "供应商", cGUID, "cAPAcctGUID_F",
				cCurrentGUID);
	}

	/**
	 * Returns "" for a null currency; the native currency gets the plain lookup, others the
	 * foreign-currency one.
	 */
	public static String getApAcct(String cGUID, String cCurrentGUID) {
		// Uses the same native and foreign split as getApAcct.
		if (cCurrentGUID == null) {
			return "";
		}
		return cCurrentGUID.equals(ApUtil.getNative()) ? getNApAcct(cGUID)
				: getFApAcct(cGUID, cCurrentGUID);
	}

	/**
	 * 取本位币科目
	 * 
	 * @param cGUID
	 */
	private static String getNArAcct(String cGUID) {
		return getAcctGUID("客户", cGUID, "cARAcctGUID");
	}

	/**
	 * 取外币科目
	 * 
	 * @param cGUID
	 */
	private static String getFArAcct(String cGUID, String cCurrentGUID) {
		// Same order as for supplier foreign accounts, using cARAcctGUID_F.
		return getAcctGUID(METHOD_OF_BASIC, "客户", cGUID, "cARAcctGUID_F",
				cCurrentGUID);
	}

	public static String getArAcct(String cGUID, String cCurrentGUID) {
		if (cCurrentGUID == null) {
			return "";
		}
		return cCurrentGUID.equals(ApUtil.getNative()) ? getNArAcct(cGUID)
				: getFArAcct(cGUID, cCurrentGUID);
	}

	/**
	 * 取本位币科目
	 * 
	 * @param cGUID
	 */
	private static String getNSettleAcct(String cGUID) {
		return getAcctGUID("结算方式", cGUID, "cSettleAcctGUID");
	}

	/**
	 * 取外币科目
	 * 
	 * @param cGUID
	 */
	private static String getFSettleAcct(String cGUID, String cCurrentGUID) {
		// Type 0 tries cSettleAcctGUID1 to 3 of the settlement setting, then the plain basic
		// cSettleAcctGUID, each checked against the currency.
		return getAcctGUID(METHOD_OF_ELSE, "结算方式", cGUID, "cSettleAcctGUID",
				cCurrentGUID);
	}

	public static String getSettleAcct(String cGUID, String cCurrentGUID) {
		if (cCurrentGUID == null) {
			return "";
		}
		return cCurrentGUID.equals(ApUtil.getNative()) ? getNSettleAcct(cGUID)
				: getFSettleAcct(cGUID, cCurrentGUID);
	}

	public static String getCarriageAcct(String cGUID) {
		// 收支 is not a linear type, so this reads a3_voucher.acctSetType and falls back to the
		// basic row.
		return getAcctGUID("收支", cGUID, "cCarriageAcctGUID");
	}

}
