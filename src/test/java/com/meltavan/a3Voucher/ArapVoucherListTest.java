/*
 * Exercises the arapVoucherList form against the seeded in-memory database. It checks which
 * payable and receivable bills are offered for voucher making under the audit preferences and the
 * voucher filters. It also calls the date and IN-condition query plugins on a hand-built message
 * bus, and the quantity and type helpers directly.
 */
package com.meltavan.a3Voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltavan.a3Voucher.plugin.AppendINConditionPlugin;
import com.meltavan.a3Voucher.plugin.DatetimeFilterPlugin;
import com.meltavan.a3Voucher.util.QuantityUtil;
import com.meltavan.a3Voucher.util.TranVouchUtil;
import com.meltavan.a3Voucher.util.VouchUtil;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ArapVoucherListTest extends HostTestBase {

	/**
	 * JUnit runs the base class's reset before this method, so these rows land on top of the
	 * scripted data. F3 is unaudited and tied to unaudited voucher V2; F4 is audited and tied to
	 * audited voucher V1.
	 */
	@Before
	public void vouchers() {
		db.update("insert into AP_APVoucher(cGUID, cFlag, cVouCode, cSupGUID, iAMT, iAuditStatus) values"
				+ " ('F3', 'AP', 'YF-002', 'S1', 10, 0), ('F4', 'AP', 'YF-003', 'S1', 20, 1)", new Object[0]);
		db.update("insert into GL_Voucher(cGUID, cCode, iAuditStatus) values ('V1', 'J-1', 1), ('V2', 'J-2', 0)", new Object[0]);
		db.update("insert into CO_RelationMain values ('R1', 'F4', 'V1', '1130'), ('R2', 'F3', 'V2', '1130')", new Object[0]);
	}

	/**
	 * Keeps the output order of "rows", so the assertions check ordering as well as membership.
	 */
	private List<String> codes(Map<String, Object> out) {
		List<String> codes = new ArrayList<String>();
		for (Map row : (List<Map>) out.get("rows")) {
			codes.add((String) row.get("cVouCode"));
		}
		return codes;
	}

	@Test
	public void selectAllListsBillsWithoutVoucherAuditedWhenTheOptionAsks() throws Exception {
		db.update("insert into SYS_Preference values ('AP_AuditControl', 'y'), ('AP_AdvBalanceVoucher', 'y'),"
				+ " ('AR_AuditControl', 'n'), ('AR_AdvBalanceVoucher', 'n')", new Object[0]);
		// F3 and F4 already carry relation rows, and payment K1 is set unaudited here. With
		// AP_AuditControl y, the AP list is then expected to hold YF-001 alone.
		db.update("update AP_Payment set iAuditStatus = 0 where cGUID = 'K1'", new Object[0]);
		assertEquals(Arrays.asList("YF-001"), codes(run("arapVoucherList", "selectAll,list", "cFlag", "AP")));
		assertEquals(Arrays.asList("YS-001", "SK-001"), codes(run("arapVoucherList", "selectAllAR,list", "cFlag", "AR")));
		// Without the AP_AuditControl row, selectAll is expected to fail with a CodeException
		// naming the unset option.
		db.update("delete from SYS_Preference where cCode = 'AP_AuditControl'", new Object[0]);
		try {
			run("arapVoucherList", "selectAll,list", "cFlag", "AP");
			fail();
		} catch (CodeException e) {
			assertEquals("未设置应付选项：审核后才能生成凭证！", e.getMessage());
		}
	}

	@Test
	public void listFiltersByRecordedVoucherAndVoucherAuditStatus() throws Exception {
		assertEquals(Arrays.asList("YF-001", "YF-002", "YF-003", "FK-001"), codes(run("arapVoucherList", "list", "cFlag", "AP")));
		// iRecordedVoucher splits on the relation rows: 0 keeps bills with none, and 1 keeps F3
		// and F4 from the setup.
		assertEquals(Arrays.asList("YF-001", "FK-001"), codes(run("arapVoucherList", "list", "cFlag", "AP", "iRecordedVoucher", "0")));
		assertEquals(Arrays.asList("YF-002", "YF-003"), codes(run("arapVoucherList", "list", "cFlag", "AP", "iRecordedVoucher", "1")));
		// The audit filter reads the linked GL voucher. 1 keeps only F4 (voucher V1), while 0
		// keeps F3, whose V2 is unaudited, together with the bills that have no voucher.
		assertEquals(Arrays.asList("YF-003"), codes(run("arapVoucherList", "list", "cFlag", "AP", "GL_Voucher.iAuditStatus", "1")));
		assertEquals(Arrays.asList("YF-001", "YF-002", "FK-001"),
				codes(run("arapVoucherList", "list", "cFlag", "AP", "GL_Voucher.iAuditStatus", "0")));
	}

	@Test
	public void dateBoundsCoverWholeDaysAndInConditionsTakeListsOrText() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("dVouDateLower", "2026-03-02");
		values.put("dVouDateUpper", "2026-03-05");
		values.put("cBusTypeString", "B01,B02");
		DataMsgBus bus = new DataMsgBus(new AbstractForm(), values);
		DatetimeFilterPlugin dates = new DatetimeFilterPlugin();
		dates.setValue("include", "dVouDateLower;dVouDateUpper");
		// doFilter returns an empty string and rewrites the bounds in the bus. The lower date
		// becomes 00:00:00 and the upper 23:59:59, so the whole last day is included.
		assertEquals("", dates.doFilter(bus));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("2026-03-02 00:00:00", f.format(bus.getDate("dVouDateLower")));
		assertEquals("2026-03-05 23:59:59", f.format(bus.getDate("dVouDateUpper")));
		bus.send("cVouType", Arrays.asList("010", "0'20"));
		AppendINConditionPlugin in = new AppendINConditionPlugin();
		// cVouType comes as a list and cBusType as comma text. Each value is quoted with inner
		// quotes doubled, and the conditions are appended in the order the "in" setting names
		// them.
		in.setValue("in", "cVouType;cBusType");
		assertEquals("select 1 and cVouType in ('010','0''20') and cBusType in ('B01','B02')",
				in.doBeforeQuery(new SqlInfo("select 1"), bus).getRawSql());
	}

	@Test
	public void helpersAnswerFromTheDatabase() {
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("cAcctGUID", "A1405");
		entry.put("iDebitAMT_F", new BigDecimal("120"));
		// Debit 120 with BTL and 24 is expected to give quantity 2.00 and unit price 60.00; 2.00 ×
		// 60.00 = 120 matches the amount.
		QuantityUtil.setDebitQuantity(entry, "BTL", 24);
		assertEquals(new BigDecimal("2.00"), entry.get("iDebitQTY"));
		assertEquals(new BigDecimal("60.00"), entry.get("iUnitPrice"));
		QuantityUtil.setDebitQuantity(entry, "KG", 5);
		assertEquals(new BigDecimal("2.00"), entry.get("iDebitQTY"));
		assertEquals("1130", VouchUtil.getTranType("1130"));
		assertEquals("VT1", VouchUtil.getVoucherType("记"));
		// Unknown codes raise a CodeException with the code in brackets, for both transaction and
		// system transaction types.
		try {
			VouchUtil.getTranType("8888");
			fail();
		} catch (CodeException e) {
			assertEquals("交易类型[8888]不存在！", e.getMessage());
		}
		try {
			TranVouchUtil.setSysTranType(new HashMap<String, Object>(), "9001");
			fail();
		} catch (CodeException e) {
			assertEquals("系统交易类型[9001]不存在！", e.getMessage());
		}
	}
}
