/*
 * Resolves a ledger account GUID from IA_AcctSet for one account type and business type. It
 * queries one key column at a time, from most to least specific, and returns the first account
 * found, or null when none matches.
 */
package com.meltavan.a3.business.scm_makvou.acctset;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * 存货核算科目设置(IA_AcctSet)：按业务类型取存货科目与对方科目
 */
public class AccUtil {

	/**
	 * 科目类型，与单据分录的cAccountType一致：1存货 6对方
	 */
	private static final int MAT_ACCT = 1, OPP_ACCT = 6;

	private DbSvr dbSvr;

	public AccUtil(DbSvr dbSvr) {
		this.dbSvr = dbSvr;
	}

	/**
	 * 存货科目：在业务类型下依次按物品、物品类别、仓库取，取不到为null
	 * @param param cBusType、cMatGUID、cMatClassGUID、cStoreGUID
	 */
	public String getMatAcctGUID(Map param) {
		return getAcctGUID(MAT_ACCT, param.get("cBusType"), param,
				new String[] { "cMatGUID", "cMatClassGUID", "cStoreGUID" });
	}

	/**
	 * 对方科目：在业务类型下依次按物品、物品类别、部门取，取不到为null
	 * @param param cBusTypeGUID、cMatGUID、cMatClassGUID、cDeptGUID
	 */
	public String getOppAcctGUID(Map param) {
		return getAcctGUID(OPP_ACCT, param.get("cBusTypeGUID"), param,
				new String[] { "cMatGUID", "cMatClassGUID", "cDeptGUID" });
	}

	/**
	 * Null or absent keys are skipped without a query, so a map holding only cStoreGUID runs a
	 * single lookup. The field name is concatenated into the SQL, so it must come from the fixed
	 * arrays above.
	 */
	private String getAcctGUID(int acctType, Object busType, Map param, String[] fields) {
		for (String field : fields) {
			Object value = param.get(field);
			if (value == null) {
				continue;
			}
			String acctGUID = dbSvr.getStringResult("select cAcctGUID from IA_AcctSet where iAcctType = ? and cBusTypeGUID = ? and "
					+ field + " = ?", new Object[] { acctType, busType, value });
			if (acctGUID != null) {
				return acctGUID;
			}
		}
		return null;
	}
}
