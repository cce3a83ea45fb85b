/*
 * Checks that searchParam returns 1 by default and 0 once the U3_CA_BillVoucher preference is
 * stored as n.
 */
package com.meltavan.a3Voucher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchParamTest extends HostTestBase {

	@Test
	public void searchParamIsOneUnlessPreferenceIsN() throws Exception {
		assertEquals(1, run("a3Voucher", "searchParam").get("return"));
		db.update("insert into SYS_Preference(cCode, realvalue) values(?, ?)", new Object[] { "U3_CA_BillVoucher", "n" });
		assertEquals(0, run("a3Voucher", "searchParam").get("return"));
	}
}
