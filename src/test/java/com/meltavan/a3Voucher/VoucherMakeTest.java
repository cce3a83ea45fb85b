/*
 * Runs split and make together, or billVoucher make for one bill, and reads the voucher import XML
 * left in session under importPZXML. Each voucher is reduced to one line of transaction type,
 * date, remark and signed entries, so one assertion checks grouping, sides and amounts together.
 * The cases cover merge methods, pairing the two vouchers of a sales bill, failures that stop a
 * batch, foreign-currency amounts, voucher dates, the validator plugin and the single-bill checks.
 */
package com.meltavan.a3Voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavan.a3Voucher.plugin.GLVoucherValidPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.MsgException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class VoucherMakeTest extends HostTestBase {

	/** 每张凭证一行：交易类型 日期 备注: 科目 借/贷 金额 … */
	static List<String> vouchers(Map<String, Object> out) {
		String xml = (String) ((Map) out.get("session")).get("importPZXML");
		List<String> list = new ArrayList<String>();
		// The text before the first voucher element has no tran_type and is skipped.
		for (String v : xml.split("<voucher>")) {
			if (!v.contains("<tran_type>")) {
				continue;
			}
			StringBuilder sb = new StringBuilder(tag(v, "tran_type") + " " + tag(v, "date") + " " + tag(v, "remark") + ":");
			for (String e : v.split("<entry>")) {
				if (e.contains("<account_code>")) {
					// An empty or zero natural debit means a credit entry. Amounts keep their XML
					// text, so 1000.00 stays as written.
					String debit = tag(e, "natural_debit_currency");
					sb.append(" ").append(tag(e, "account_code")).append(debit.isEmpty() || new BigDecimal(debit).signum() == 0
							? " Cr " + tag(e, "natural_credit_currency") : " Dr " + debit);
				}
			}
			list.add(sb.toString());
		}
		return list;
	}

	/**
	 * Starts just past "<tag>", where the 2 covers the angle brackets, and reads to the first
	 * closing tag after it. It handles only the first occurrence and expects the tag to be
	 * present.
	 */
	static String tag(String s, String tag) {
		int i = s.indexOf("<" + tag + ">") + tag.length() + 2;
		return s.substring(i, s.indexOf("</" + tag + ">", i));
	}

	private Map<String, Object> make(String bills, Object... more) throws Exception {
		// Later pairs from "more" overwrite earlier keys in the request map, which is how a test
		// replaces the default logindate.
		List<Object> args = new ArrayList<Object>(Arrays.asList("bills", bills, "cSAVoucherType", "3", "logindate", "2026-03-04"));
		args.addAll(Arrays.asList(more));
		return run("a3Voucher", "split,make", args.toArray());
	}

	@Test
	public void splitMakeGivesEachBillKindItsVoucher() throws Exception {
		// With notMerge each bill gets its own voucher, but X1 and W1 each give two: a 1140 cost
		// voucher ahead of a 1130 revenue voucher. Totals balance, e.g. X1's 565.00 = 500.00 +
		// 65.00.
		Map<String, Object> out = make("P1/010#P2/013#X1/020#X2/023#I1/040#O1/050#J1/092#F1/081#F2/086#K1/082#K2/087#Q1/310#Q2/320#E1/340#W1/350",
				"methodOfMerge", "notMerge");
		assertEquals(Arrays.asList(
				"1130 2026-03-04 进货单生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00 A220201 Cr 1130.00",
				"1130 2026-03-04 受托代销进货单生成凭证: A1405 Dr 400.00 A1901 Cr 400.00",
				"1140 2026-03-04 销货单生成凭证: A6401 Dr 200.00 A6402 Dr 30.00 A1405 Cr 200.00 A1405 Cr 30.00",
				"1130 2026-03-04 销货单生成凭证: A112201 Dr 565.00 A6001 Cr 500.00 A22210102 Cr 65.00",
				"1130 2026-03-04 委托代销发货单生成凭证: A6401 Dr 240.00 A1405 Cr 240.00",
				"1130 2026-03-04 其他入库单生成凭证: A1405 Dr 320.00 A1901 Cr 320.00",
				"1130 2026-03-04 其他出库单生成凭证: A6401 Dr 80.00 A1405 Cr 80.00",
				"1130 2026-03-04 成本调整单生成凭证: A1405 Dr 50.00 A1901 Cr 50.00",
				"1130 2026-03-04 其他应付单生成凭证: A6602 Dr 300.00 A2202 Cr 300.00",
				"1130 2026-03-04 其他应收单生成凭证: A112201 Dr 120.00 A2241 Cr 120.00",
				"1130 2026-03-04 付款单生成凭证: A220202 Dr 700.00 A1002 Cr 700.00",
				"1130 2026-03-04 收款单生成凭证: A1002 Dr 565.00 A112201 Cr 565.00",
				"1130 2026-03-04 其它收入单生成凭证: A1002 Dr 60.00 A6602 Cr 60.00",
				"1130 2026-03-04 其它支出单生成凭证: A6602 Dr 45.00 A1002 Cr 45.00",
				"1130 2026-03-04 受托代销结算单生成凭证: A1901 Dr 400.00 A22210101 Dr 52.00 A220202 Cr 452.00",
				"1140 2026-03-04 委托代销结算单生成凭证: A6401 Dr 240.00 A1405 Cr 240.00",
				"1130 2026-03-04 委托代销结算单生成凭证: A112201 Dr 406.80 A6001 Cr 360.00 A22210102 Cr 46.80"), vouchers(out));
		// The first command is expected to carry importXML. The XML records each bill with its
		// timestamp and type, plus items such as the supplier.
		assertTrue(((List) out.get("commands")).get(0).toString().contains("importXML"));
		String xml = (String) ((Map) out.get("session")).get("importPZXML");
		assertTrue(xml.contains("<bill timeStamp=\"T1\" type=\"010\">P1</bill>"));
		assertTrue(xml.contains("<item name=\"cSupGUID\">S1</item>"));
		// Renaming P1's code changes the abstract, so the code is read from the bill on each run.
		db.update("update ST_StkRecord set cVouCode = ? where cGUID = ?", new Object[] { "JH-annulled", "P1" });
		assertTrue(((String) ((Map) make("P1/010").get("session")).get("importPZXML")).contains("<abstract>JH-annulled</abstract>"));
	}

	@Test
	public void mergeMethodsMergeTheSidesAskedFor() throws Exception {
		String bills = "P1/010#I1/040#J1/092";
		// Merging both sides sums lines per account: A1405 debit 1000 + 320 + 50 = 1370 and A1901
		// credit 320 + 50 = 370. A22210101 and A220201 come from P1 alone.
		assertEquals(Collections.singletonList("1130 2026-03-04 所有类型单据汇总生成凭证: A1405 Dr 1370.00 A22210101 Dr 130.00"
				+ " A220201 Cr 1130.00 A1901 Cr 370.00"),
				vouchers(make(bills, "methodOfMerge", "allKinds", "whoNeedMerge", Arrays.asList("debit", "credit"))));
		// Merging only the credit side leaves the three A1405 debits separate, while the A1901
		// credits are still summed to 370.
		assertEquals(Collections.singletonList("1130 2026-03-04 所有类型单据汇总生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00"
				+ " A1405 Dr 320.00 A1405 Dr 50.00 A220201 Cr 1130.00 A1901 Cr 370.00"),
				vouchers(make(bills, "methodOfMerge", "allKinds", "whoNeedMerge", Arrays.asList("credit"))));
		// eachKind keeps one voucher per bill kind, merged within that kind.
		assertEquals(Arrays.asList("1130 2026-03-04 进货单汇总生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00 A220201 Cr 1130.00",
				"1130 2026-03-04 其他入库单汇总生成凭证: A1405 Dr 320.00 A1901 Cr 320.00",
				"1130 2026-03-04 成本调整单汇总生成凭证: A1405 Dr 50.00 A1901 Cr 50.00"),
				vouchers(make(bills, "methodOfMerge", "eachKind", "whoNeedMerge", Arrays.asList("debit"))));
		db.update("update CO_TVType set cRemark = '' where cTranTypeGUID = ?", new Object[] { "040" });
		// A blank remark for type 040 still yields one merged voucher.
		assertEquals(1, vouchers(make(bills, "methodOfMerge", "allKinds", "whoNeedMerge", Arrays.asList("debit", "credit"))).size());
		try {
			// A merge method with no configured handler stops the run with a MsgException naming
			// the method.
			make(bills, "methodOfMerge", "byDay");
			fail();
		} catch (MsgException e) {
			assertEquals("在数据汇总阶段的'byDay'的数据处理类未配置！", e.getMessage());
		}
	}

	@Test
	public void salesMergePairsTheTwoVouchersOfABill() throws Exception {
		// With saVoucherMerge 0, X1's cost and revenue halves come out as one 1150 voucher, cost
		// lines first, while P1 keeps 1130. The iTranType widget shows 1150.
		Map<String, Object> out = make("X1/020#P1/010", "saVoucherMerge", "0", "methodOfMerge", "notMerge");
		assertEquals(Arrays.asList("1130 2026-03-04 进货单生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00 A220201 Cr 1130.00",
				"1150 2026-03-04 销货单生成凭证: A6401 Dr 200.00 A6402 Dr 30.00 A112201 Dr 565.00 A1405 Cr 200.00 A1405 Cr 30.00"
						+ " A6001 Cr 500.00 A22210102 Cr 65.00"), vouchers(out));
		assertEquals("1150", ((Map) out.get("widgets")).get("iTranType"));
	}

	@Test
	public void billsThatCannotMakeAVoucherStopTheBatch() throws Exception {
		// One bill already holding a voucher makes the whole batch fail, rather than making P1
		// alone.
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R1", "X1", "V1", "1130" });
		try {
			make("P1/010#X1/020");
			fail();
		} catch (MsgException e) {
			assertEquals(" ● 该单据已生成了凭证！;", e.getMessage());
		}
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("cGUID", "NOPE");
		row.put("SYSNAME", "进货单");
		row.put("cVouCode", "JH-999");
		try {
			// make on a grid row whose bill does not exist reports the bill by its cVouCode
			// together with the reason.
			run("a3Voucher", "make", "grid", Arrays.asList(row));
			fail();
		} catch (MsgException e) {
			assertEquals("以下单据不能制作凭证：\n单据（JH-999）：单据不存在！", e.getMessage());
		}
		try {
			// An empty grid fails with a CodeException rather than a MsgException.
			run("a3Voucher", "make", "grid", new ArrayList<Object>());
			fail();
		} catch (com.meltavan.platform.exception.CodeException e) {
			assertEquals("没有可生成凭证的单据！", e.getMessage());
		}
	}

	@Test
	public void foreignCurrencyAccountGetsItsAmountByTheRate() throws Exception {
		db.update("update AP_APVoucher set cAcctGUID = ? where cGUID = ?", new Object[] { "A100201", "F1" });
		db.update("update AP_MiscPay set cSettleTypeGUID = ? where cGUID = ?", new Object[] { "CASH", "Q2" });
		db.update("update AP_AcctSetLine set cSettleAcctGUID = ? where cCurrentType = ?", new Object[] { "A100202", "基本设置" });
		// The expected fragments fix element order and tab indentation, so a change in XML layout
		// also fails these checks. The HKD rate is written as 0.125, which is 1/8, while the USD
		// rate keeps eight decimals.
		String xml = (String) ((Map) make("F1/081#Q2/320").get("session")).get("importPZXML");
		// 美元：300 / 8；港币(/)：45 * 8
		assertTrue(xml, xml.contains("<account_code>A100201</account_code>\n\t\t\t\t<currency>USD</currency>\n\t\t\t\t"
				+ "<exchange_rate2>8.00000000</exchange_rate2>\n\t\t\t\t<natural_debit_currency>300.00</natural_debit_currency>\n\t\t\t\t"
				+ "<natural_credit_currency></natural_credit_currency>\n\t\t\t\t<primary_debit_amount>37.5</primary_debit_amount>"));
		assertTrue(xml, xml.contains("<currency>HKD</currency>\n\t\t\t\t<exchange_rate2>0.125</exchange_rate2>\n\t\t\t\t"
				+ "<natural_debit_currency></natural_debit_currency>\n\t\t\t\t<natural_credit_currency>45.00</natural_credit_currency>\n\t\t\t\t"
				+ "<primary_debit_amount></primary_debit_amount>\n\t\t\t\t<primary_credit_amount>360.0</primary_credit_amount>"));
	}

	@Test
	public void voucherDateIsTheLatestOfLoginBillAndPeriodStart() throws Exception {
		// Login 2026-03-04 is used as is. A login of 2026-02-01 gives 2026-03-02 instead, and a
		// period starting 2026-03-10 beats both.
		assertEquals("1130 2026-03-04 进货单生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00 A220201 Cr 1130.00", vouchers(make("P1/010")).get(0));
		assertTrue(vouchers(make("P1/010", "logindate", "2026-02-01")).get(0).startsWith("1130 2026-03-02 "));
		db.update("update GL_Period set dBeginDate = ?", new Object[] { "2026-03-10" });
		assertTrue(vouchers(make("P1/010")).get(0).startsWith("1130 2026-03-10 "));
		// With no accounting period at all, the date cannot be set and the batch fails.
		db.update("delete from GL_Period", new Object[0]);
		try {
			make("P1/010");
			fail();
		} catch (MsgException e) {
			assertEquals("以下单据不能制作凭证：\n单据（JH-001）：总账未设置会计期间，不能确定凭证日期！", e.getMessage());
		}
	}

	@Test
	public void voucherValidatorActs() {
		// X1 gets a voucher so the validator fires for each action.
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R1", "X1", "V1", "1130" });
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("cGUID", "X1");
		// Each action is expected to make doBeforeAction return false, and only throw may raise a
		// MsgException instead. Only sendMsg puts msg on the bus, and only alert adds one form
		// message.
		for (String action : new String[] { "sendMsg", "alert", "throw", "return" }) {
			AbstractForm form = new AbstractForm();
			DataMsgBus bus = new DataMsgBus(form, request);
			GLVoucherValidPlugin plugin = new GLVoucherValidPlugin();
			plugin.setValue("action", action);
			plugin.setValue("return", "true");
			try {
				assertEquals(false, plugin.doBeforeAction(bus));
			} catch (MsgException e) {
				assertEquals("throw:该单据已生成了凭证！", action + ":" + e.getMessage());
			}
			assertEquals(action, "sendMsg".equals(action) ? "该单据已生成了凭证！" : null, bus.getValue("msg"));
			assertEquals(action, "alert".equals(action) ? 1 : 0, form.getMessages().size());
		}
		GLVoucherValidPlugin passWhenMade = new GLVoucherValidPlugin();
		// With howPassed set to exist, the same bill with a voucher passes.
		passWhenMade.setValue("howPassed", "exist");
		assertTrue(passWhenMade.doBeforeAction(new DataMsgBus(new AbstractForm(), request)));
	}

	@Test
	public void billVoucherAnswers() throws Exception {
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R1", "X1", "V1", "1130" });
		// A null return means the check passes and the text "false" means it fails; for example,
		// exists fails for NOPE and passes for K2.
		assertEquals("V1", run("billVoucher", "voucher", "cGUID", "X1").get("return"));
		assertEquals(null, run("billVoucher", "voucher", "cGUID", "P1").get("return"));
		assertEquals("true", run("billVoucher", "hasVoucher", "cGUID", "X1").get("return"));
		assertEquals(null, run("billVoucher", "hasVoucher", "cGUID", "P1").get("return"));
		assertEquals("false", run("billVoucher", "exists", "cGUID", "NOPE").get("return"));
		assertEquals(null, run("billVoucher", "exists", "cGUID", "K2").get("return"));
		// 审核规则：未审核的收款单不通过，应收选项不要求审核时通过
		assertEquals(null, run("billVoucher", "audited", "cGUID", "K1").get("return"));
		assertEquals("false", run("billVoucher", "audited", "cGUID", "K2").get("return"));
		db.update("insert into SYS_Preference values(?, ?)", new Object[] { "AR_AuditControl", "n" });
		assertEquals(null, run("billVoucher", "audited", "cGUID", "K2").get("return"));
	}

	@Test
	public void advanceOffsetMakesAVoucherOnlyWhenTheOptionAllows() throws Exception {
		Object[] request = { "cFlag", "AP", "cVouTypeName", "预付冲应付" };
		try {
			// Without AP_AdvBalanceVoucher, the AP advance offset fails with a CodeException
			// naming the option.
			run("billVoucher", "advance", request);
			fail();
		} catch (com.meltavan.platform.exception.CodeException e) {
			assertEquals("未设置应付选项：预付冲应付是否生成凭证！", e.getMessage());
		}
		db.update("insert into SYS_Preference values(?, ?), (?, ?)", new Object[] { "AP_AdvBalanceVoucher", "n", "AR_AdvBalanceVoucher", "y" });
		Map<String, Object> out = run("billVoucher", "advance", request);
		// With n, the action returns Boolean false and a message. AR with y, and other voucher
		// type names, return null.
		assertEquals(false, out.get("return"));
		assertEquals("预付冲应付不生成凭证！", out.get("msg"));
		assertEquals(null, run("billVoucher", "advance", "cFlag", "AR", "cVouTypeName", "预收冲应收").get("return"));
		assertEquals(null, run("billVoucher", "advance", "cFlag", "AP", "cVouTypeName", "付款单").get("return"));
	}

	@Test
	public void canGoOnWhenTheOtherHalfHasNoAmount() throws Exception {
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R1", "X1", "V1", "1130" });
		Object[] request = { "cGUID", "X1", "cSAVoucherType", "3", "billType", "020" };
		// While X1's stock lines carry amounts, the check returns null. With zero amounts or no
		// lines it returns "false", and a second relation row with transaction type 1140 makes it
		// null again.
		assertEquals(null, run("a3Voucher", "canGoOn", request).get("return"));
		db.update("update ST_StkRecordLine set iAMT = 0 where cHeadGUID = ?", new Object[] { "X1" });
		assertEquals("false", run("a3Voucher", "canGoOn", request).get("return"));
		db.update("delete from ST_StkRecordLine where cHeadGUID = ?", new Object[] { "X1" });
		assertEquals("false", run("a3Voucher", "canGoOn", request).get("return"));
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R2", "X1", "V2", "1140" });
		assertEquals(null, run("a3Voucher", "canGoOn", request).get("return"));
	}

	@Test
	public void singleBillVoucherRunsItsValidatorsFirst() throws Exception {
		Map<String, Object> out = run("billVoucher", "make", "cGUID", "P1", "cVouType", "010", "SYSNAME", "进货单",
				"cVouTypeName", "进货单", "cSysType", "AP", "logindate", "2026-03-04");
		// P1 uses the login date, while K1's voucher is dated 2026-03-12, later than the login
		// 2026-03-04, in line with the latest-date rule.
		assertEquals(Collections.singletonList("1130 2026-03-04 进货单生成凭证: A1405 Dr 1000.00 A22210101 Dr 130.00 A220201 Cr 1130.00"),
				vouchers(out));
		assertEquals(Collections.singletonList("1130 2026-03-12 付款单生成凭证: A220202 Dr 700.00 A1002 Cr 700.00"),
				vouchers(run("billVoucher", "make", "cGUID", "K1", "cVouType", "082", "SYSNAME", "付款单", "cVouTypeName", "付款单",
						"logindate", "2026-03-04")));
		// The first command is expected to carry ly=AP for cSysType AP.
		assertTrue(((List) out.get("commands")).get(0).toString().contains("ly=AP"));
		try {
			run("billVoucher", "make", "cGUID", "NOPE", "cVouType", "010", "SYSNAME", "进货单", "cVouTypeName", "进货单");
			fail();
		} catch (com.meltavan.platform.exception.CodeException e) {
			assertEquals("单据不存在！", e.getMessage());
		}
		db.update("insert into CO_RelationMain values(?, ?, ?, ?)", new Object[] { "R1", "P1", "V1", "1130" });
		try {
			// Once P1 has a relation row, the validator stops make with a MsgException even though
			// cVouType is not given.
			run("billVoucher", "make", "cGUID", "P1", "SYSNAME", "进货单");
			fail();
		} catch (MsgException e) {
			assertEquals("该单据已生成了凭证！", e.getMessage());
		}
	}
}
