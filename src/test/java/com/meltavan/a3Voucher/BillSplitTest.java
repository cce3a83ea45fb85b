/*
 * Drives the a3Voucher list and split actions and checks the entry rows that split produces for
 * each bill kind: owner bill, account type, side, amount and account. It also checks split
 * ordering by a saved grid format, split by sales voucher category, and AcctUtil's fallbacks from
 * specific settings to broader ones.
 */
package com.meltavan.a3Voucher;

import static org.junit.Assert.assertEquals;

import com.meltavan.a3Voucher.util.AcctUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BillSplitTest extends HostTestBase {

	/** 每行：单据 科目类型 借/贷 金额 科目 */
	static List<String> entries(Map<String, Object> out) {
		List<String> rows = new ArrayList<String>();
		for (Map row : (List<Map>) ((Map) out.get("widgets")).get("grid")) {
			// A nonzero debit marks a debit row; otherwise the credit is printed, so a row with
			// both sides zero shows as "Cr 0". stripTrailingZeros turns 1000.00 into 1000 and
			// 406.80 into 406.8.
			BigDecimal debit = new BigDecimal(row.get("iDebitAMT").toString());
			rows.add(row.get("cGUID") + " " + row.get("cAccountType")
					+ (debit.signum() != 0 ? " Dr " + debit.stripTrailingZeros().toPlainString()
							: " Cr " + new BigDecimal(row.get("iCreditAMT").toString()).stripTrailingZeros().toPlainString())
					+ " " + row.get("cAccountGUID"));
		}
		return rows;
	}

	@Test
	public void listFiltersByTypeDateAndCodeRange() throws Exception {
		// Lower code "JH" sorts before "JH-001", and upper "XH-001" equals a bill code, so both
		// bills fall inside the range.
		Map<String, Object> out = run("a3Voucher", "list", "cVouType", Arrays.asList("010", "020", "030", "082"),
				"dVouDateLower", "2026-03-02", "dVouDateUpper", "2026-03-12", "cVouCodeLower", "JH", "cVouCodeUpper", "XH-001");
		List<String> codes = new ArrayList<String>();
		for (Map row : (List<Map>) out.get("rows")) {
			codes.add(row.get("cVouCode") + " " + row.get("SYSNAME"));
		}
		assertEquals(Arrays.asList("JH-001 进货单", "XH-001 销货单"), codes);
	}

	@Test
	public void splitGivesEachKindItsEntriesAndAccounts() throws Exception {
		// Each bill is "cGUID/type", joined by '#'. With cSAVoucherType 3, a sales bill yields
		// both its receivable, revenue and tax rows and its cost and stock rows. Each side
		// balances, e.g. P1 1000 + 130 = 1130 and W1 360 + 46.8 = 406.8.
		Map<String, Object> out = run("a3Voucher", "split", "cSAVoucherType", "3",
				"bills", "P1/010#P2/013#X1/020#X2/023#I1/040#O1/050#J1/092#F1/081#F2/086#K1/082#K2/087#Q1/310#Q2/320#E1/340#W1/350");
		assertEquals(Arrays.asList(
				"P1 1 Dr 1000 A1405", "P1 2 Dr 130 A22210101", "P1 4 Cr 1130 A220201",
				"P2 1 Dr 400 A1405", "P2 6 Cr 400 A1901",
				"X1 5 Dr 565 A112201", "X1 5 Cr 0 A112201", "X1 7 Cr 500 A6001", "X1 7 Cr 0 A6001",
				"X1 2 Cr 65 A22210102", "X1 2 Cr 0 A22210102",
				// 第二行出库金额为零：取账务调整(30080)的对方科目
				"X1 6 Dr 200 A6401", "X1 6 Dr 30 A6402", "X1 1 Cr 200 A1405", "X1 1 Cr 30 A1405",
				"X2 6 Dr 240 A6401", "X2 1 Cr 240 A1405",
				"I1 1 Dr 320 A1405", "I1 6 Cr 320 A1901", "O1 6 Dr 80 A6401", "O1 1 Cr 80 A1405",
				"J1 1 Dr 50 A1405", "J1 6 Cr 50 A1901",
				// 081/086先取单据上的科目
				"F1 6 Dr 300 A6602", "F1 4 Cr 300 A2202", "F2 5 Dr 120 A112201", "F2 6 Cr 120 A2241",
				"K1 4 Dr 700 A220202", "K1 3 Cr 700 A1002", "K2 3 Dr 565 A1002", "K2 5 Cr 565 A112201",
				"Q1 3 Dr 60 A1002", "Q1 8 Cr 60 A6602", "Q2 8 Dr 45 A6602", "Q2 3 Cr 45 A1002",
				"E1 6 Dr 400 A1901", "E1 2 Dr 52 A22210101", "E1 4 Cr 452 A220202",
				"W1 5 Dr 406.8 A112201", "W1 7 Cr 360 A6001", "W1 2 Cr 46.8 A22210102", "W1 6 Dr 240 A6401", "W1 1 Cr 240 A1405"),
				entries(out));
		// Split also fills in the account name and the account type name; type 1 reads 存货.
		Map first = ((List<Map>) ((Map) out.get("widgets")).get("grid")).get(0);
		assertEquals("库存商品", first.get("cAccountName"));
		assertEquals("存货", first.get("cAccountTypeName"));
	}

	@Test
	public void splitByCategoryTakesRevenueOrCostRowsAndSetsTranType() throws Exception {
		// Category 2 keeps only W1's cost rows and sets the iTranType widget to 1140.
		Map<String, Object> out = run("a3Voucher", "split", "cSAVoucherType", "2", "bills", "W1/350");
		assertEquals(Arrays.asList("W1 6 Dr 240 A6401", "W1 1 Cr 240 A1405"), entries(out));
		assertEquals("1140", ((Map) out.get("widgets")).get("iTranType"));
	}

	@Test
	public void splitByMakeTypeTakesTheListedBillsInTheSavedOrder() throws Exception {
		// The descending cVouCode sort stored for the list config form is applied, so O1 comes out
		// ahead of P1.
		db.update("insert into SYS_GridFormat values(?, ?, ?, ?)",
				new Object[] { "business_a3scm_a3Voucher_list_config_form", "cVouCode", 1, "desc" });
		Map<String, Object> out = run("a3Voucher", "split", "makeType", "all", "cVouType", Arrays.asList("010", "030", "050"));
		assertEquals(Arrays.asList("O1 6 Dr 80 A6401", "O1 1 Cr 80 A1405", "P1 1 Dr 1000 A1405", "P1 2 Dr 130 A22210101",
				"P1 4 Cr 1130 A220201"), entries(out));
	}

	@Test
	public void acctUtilClimbsClassesAndAreasThenFallsBackToBasic() {
		// S2 has its own payable account and S3 falls back to A2202. A null currency yields an
		// empty string rather than null.
		assertEquals("A220202", AcctUtil.getApAcct("S2", "RMB"));
		assertEquals("A2202", AcctUtil.getApAcct("S3", "RMB"));
		assertEquals("", AcctUtil.getApAcct("S1", null));
		// 物品类别向上取；外币科目对本位币无效，继续向上
		db.update("insert into AP_AcctSetLine(cGUID, cCurrentType, cCurrentGUID, cSalAcctGUID) values(?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "L6", "物品类别", "MC1", "A6402", "L7", "物品类别", "MC2", "A100201" });
		assertEquals("A6402", AcctUtil.getSalAcct("M1"));
		// Once the item itself has a row, that row takes precedence over its classes.
		db.update("insert into AP_AcctSetLine(cGUID, cCurrentType, cCurrentGUID, cSalAcctGUID) values(?, ?, ?, ?)",
				new Object[] { "L8", "物品", "M1", "A6401" });
		assertEquals("A6401", AcctUtil.getSalAcct("M1"));
	}
}
