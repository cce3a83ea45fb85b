/*
 * Runs on submit and decides whether a bill with voucher type "3" should get the configured return
 * value instead of going on. It looks up the bill's relation create type. It then sums the line
 * amount and cost from the table pair chosen by billType. It sets the form's return value when the
 * relevant sum is zero.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Map;

public class SABillCanGenGoOnValidPlugin extends Plugin implements
		IBeforeAction, SubmitListener {

	/**
	 * Scores each relation row of the bill (1130 as 1, 1140 as 2, anything else as 3) and adds the
	 * scores. So one 1130 row gives "1" and one 1140 row gives "2", while an 1130 row plus an 1140
	 * row give "3".
	 */
	final String GET_CREATETYPE_SQL = "select sum(case cCreateType when '1130' then 1 when '1140' then 2 else 3 end) from CO_RelationMain where cSMainID=? group by cSMainID";
	private String returnValue;
	@Override
	public void setValue(String name, String value) {
		if("return".equals(name)){
			returnValue = value;
		}
	}

	@Override
	public boolean doBeforeAction(DataMsgBus datas) {
		// Takes no part in the decision; it always returns false.
		return false;
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		String billGuid = msgBus.getString("cGUID");
		String voucherType = msgBus.getString("cSAVoucherType");
		String billType = msgBus.getString("billType");
		if(voucherType.equals("3")){
			String createType = dbsvr.getStringResult(GET_CREATETYPE_SQL, new Object[]{billGuid});
			// If there are no relation rows (null) or the total is "3", the form return is left
			// untouched.
			if(createType != null && !createType.equals("3")){
				boolean amountIsZero = false;
				boolean costIsZero = false;
				Map<String, Object> billRow = null;
				// Types 020, 022, 025 and 026 are summed from the stock-record tables and 350 from
				// the settle-bill tables.
				if("020,022,025,026".contains(billType)){
					billRow = dbsvr.getOneRecorder("select sum(iAMT) as iAMT, sum(iCost) as iCost from (select m.cguid,l.iAMT,l.iCost from ST_StkRecord m INNER JOIN ST_StkRecordLine l ON m.cGUID = l.cHeadGUID and m.cGUID=?) b group by b.cGUID"
							, new Object[]{billGuid});
				}else if("350".equals(billType)){
					billRow = dbsvr.getOneRecorder("select sum(iAMT) as iAMT, sum(iCost) as iCost from (select m.cguid,l.iAMT,l.iCost from SA_CSSettleBill m INNER JOIN SA_CSSettleBillLine l ON m.cGUID = l.cHeadGUID and m.cGUID=?) b group by b.cGUID"
							, new Object[]{billGuid});
				}else{
					// Any other bill type gets the configured return value at once, without
					// summing.
					form.setReturn(returnValue);
					return;
				}
				// A "1" result checks the summed amount, a "2" result the summed cost; either
				// being zero (a bill with no lines counts as zero) triggers the configured return.
				amountIsZero = createType.equals("1") && ApUtil.getBigDecimal(billRow == null ? null : billRow.get("iAMT")).signum() == 0;
				costIsZero = createType.equals("2") && ApUtil.getBigDecimal(billRow == null ? null : billRow.get("iCost")).signum() == 0;
				// 金额或成本为0时返回配置的结果
				if(amountIsZero || costIsZero){
					form.setReturn(returnValue);
				}
			}
			
		}
	}
}
