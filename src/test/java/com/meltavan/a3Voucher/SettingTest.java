/*
 * Covers the voucher settings and account settings forms: saving and loading rows, remark code
 * names, the settings tree, and basic and grid account saves. It also checks the billVoucher
 * lookups that read those accounts back. NameMappingUtil is called directly for column-name
 * checking on insert and for updates keyed on several columns.
 */
package com.meltavan.a3Voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.meltavan.a3Voucher.common.NameMappingUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SettingTest extends HostTestBase {

	/**
	 * Alternating key/value arguments, kept in insertion order.
	 */
	private static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static Object widget(Map<String, Object> out, String name) {
		return ((Map) out.get("widgets")).get(name);
	}

	@Test
	public void voucherSettingSavedIsLoadedAndUsedBySplit() throws Exception {
		// Only one setting is saved, yet load still returns 21 rows. The saved row comes first and
		// without GRID_ROWID or cRemarkName, and the next row still defaults to cVouCode.
		run("voucherSetting", "save", "grid", Arrays.asList(row("GRID_ROWID", 1, "cGUID", "010", "cTranTypeGUID", "010",
				"cTranTypeName", "进货单", "cVouTypeGUID", "VT1", "cRemark", "cMatName,iStkQTY", "cRemarkName", "物品名称,数量")));
		Map<String, Object> out = run("voucherSetting", "load");
		assertEquals("y", widget(out, "U3_CA_BillVoucher"));
		List<Map> grid = (List<Map>) widget(out, "grid");
		assertEquals(21, grid.size());
		assertEquals(row("cGUID", "010", "cTranTypeGUID", "010", "cTranTypeName", "进货单", "cVouTypeGUID", "VT1",
				"cRemark", "cMatName,iStkQTY"), grid.get(0));
		assertEquals("cVouCode", grid.get(1).get("cRemark"));
		// Split then builds P1's remark from the saved fields cMatName and iStkQTY, joined with ",
		// ", with the quantity at four decimals.
		Map split = ((List<Map>) widget(run("a3Voucher", "split", "bills", "P1/010"), "grid")).get(0);
		assertEquals("矿泉水, 10.0000", split.get("cRemark"));
	}

	@Test
	public void remarkNamesOfCodes() throws Exception {
		assertEquals("物品名称,数量", run("voucherSetting", "remarkNames", "codes", "cMatName,iStkQTY").get("return"));
		// An empty code list yields a null return.
		assertEquals(null, run("voucherSetting", "remarkNames", "codes", "").get("return"));
	}

	@Test
	public void treeListsTheSettingTypes() throws Exception {
		JsonArray nodes = new Gson().toJsonTree(run("acctSetting", "tree").get("nodes")).getAsJsonArray();
		assertEquals(10, nodes.size());
		assertEquals("基本设置", nodes.get(0).getAsJsonObject().get("label").getAsString());
		db.update("delete from AP_AcctSetType", new Object[0]);
		nodes = new Gson().toJsonTree(run("acctSetting", "tree").get("nodes")).getAsJsonArray();
		// Even with no setting types, the tree is expected to start with a node whose id is empty.
		assertEquals("", nodes.get(0).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void basicSettingIsInsertedThenUpdated() throws Exception {
		// Removing the basic row first makes the first saveBasic an insert. The second passes the
		// loaded cGUID and must update that row, which the final count of one basic row proves.
		db.update("delete from AP_AcctSetLine where cCurrentType = ?", new Object[] { "基本设置" });
		run("acctSetting", "saveBasic", "cAcctSetMode", "基本设置", "cSettleAcctGUID", "A1002", "cAPAcctGUID", "A2241");
		Map<String, Object> out = run("acctSetting", "loadBasic");
		assertEquals("A2241", widget(out, "cAPAcctGUID"));
		assertEquals("A1002", widget(out, "cSettleAcctGUID"));
		out = run("acctSetting", "saveBasic", "cGUID", widget(out, "cGUID"), "cSettleAcctGUID", "A100201");
		assertEquals(Arrays.asList("保存成功！"), out.get("messages"));
		// settleAcct for CASH in RMB then returns the updated A100201, so the CASH lookup reads
		// the basic row.
		assertEquals("A100201", widget(run("billVoucher", "settleAcct", "cSettleTypeGUID", "CASH", "cCurGUID", "RMB"), "cAcctGUID"));
		assertEquals(1, db.queryForList("select * from AP_AcctSetLine where cCurrentType = '基本设置'", new Object[0]).size());
	}

	@Test
	public void gridSaveInsertsNewObjectsAndUpdatesKnownOnes() throws Exception {
		// The second row carries no cHeadGUID or cCurrentType, and its empty cSettleAcctGUID1 is
		// stored as an empty string, not null.
		run("acctSetting", "save", "grid", Arrays.asList(row("cHeadGUID", "01", "cCurrentType", "供应商", "cCurrentGUID", "S1",
				"cAPAcctGUID", "A2202"), row("cCurrentGUID", "BANK", "cSettleAcctGUID", "A100201", "cSettleAcctGUID1", "")));
		assertEquals("A2202", widget(run("billVoucher", "apAcct", "cSupGUID", "S1", "cCurGUID", "RMB", "cFlag", "AP"), "cAcctAPGUID"));
		assertEquals("A100201", widget(run("billVoucher", "settleAcct", "cSettleTypeGUID", "BANK", "cCurGUID", "RMB"), "cAcctGUID"));
		assertEquals("", db.getStringResult("select cSettleAcctGUID1 from AP_AcctSetLine where cCurrentGUID = ?", new Object[] { "BANK" }));
		Map<String, Object> bad = new HashMap<String, Object>();
		bad.put("cGUID", "X");
		// A column name containing ';' is rejected with a MsgException that quotes the name.
		bad.put("cName;drop", "x");
		try {
			new NameMappingUtil().insert("AP_AcctSetLine", bad);
			fail();
		} catch (MsgException e) {
			assertEquals("The column name[cName;drop] is invalid.", e.getMessage());
		}
	}

	@Test
	public void updateByTwoKeysWritesOnlyTheRowTheyName() {
		// VT2 shares cCode 记 with the seeded VT1 but has a different name.
		db.update("insert into GL_VouType values(?, ?, ?)", new Object[] { "VT2", "记", "转账凭证" });
		Map<String, Object> values = row("cCode", "记", "cName", "转账凭证", "cGUID", "VT9");
		// Keying on cCode and cName matches only VT2, which becomes VT9 while VT1 stays; the
		// values map comes back unchanged.
		new NameMappingUtil().update("GL_VouType", new String[] { "cCode", "cName" }, values);
		assertEquals("VT1,VT9", db.getStringResult("select group_concat(cGUID order by cGUID) from GL_VouType", new Object[0]));
		assertEquals(row("cCode", "记", "cName", "转账凭证", "cGUID", "VT9"), values);
	}

	@Test
	public void accountsAreFilledInFromTheSettings() throws Exception {
		assertEquals("A1002", widget(run("billVoucher", "settleAcct", "cSettleTypeGUID", "BANK", "cCurGUID", "RMB"), "cAcctGUID"));
		assertEquals("A100201", widget(run("billVoucher", "settleAcct", "cSettleTypeGUID", "BANK", "cCurGUID", "USD"), "cAcctGUID"));
		assertEquals("A220201", widget(run("billVoucher", "apAcct", "cSupGUID", "S1", "cCurGUID", "RMB", "cFlag", "AP"), "cAcctAPGUID"));
		assertEquals("A112201", widget(run("billVoucher", "apAcct", "cSupGUID", "C1", "cCurGUID", "RMB", "cFlag", "AR"), "cAcctAPGUID"));
		// Without cFlag, no widgets are returned at all.
		assertEquals(null, run("billVoucher", "apAcct", "cSupGUID", "C1", "cCurGUID", "RMB").get("widgets"));
		// Filling the _F columns makes foreign-currency requests return them: USD for the supplier
		// and HKD for the customer.
		db.update("update AP_AcctSetLine set cAPAcctGUID_F = ?, cARAcctGUID_F = ? where cGUID in ('L1', 'L3')", new Object[] { "A100201", "A100202" });
		assertEquals("A100201", widget(run("billVoucher", "apAcct", "cSupGUID", "S1", "cCurGUID", "USD", "cFlag", "AP"), "cAcctAPGUID"));
		assertEquals("A100202", widget(run("billVoucher", "apAcct", "cSupGUID", "C1", "cCurGUID", "HKD", "cFlag", "AR"), "cAcctAPGUID"));
	}
}
