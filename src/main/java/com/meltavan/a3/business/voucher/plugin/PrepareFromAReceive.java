/*
 * Builds a single accounting voucher for a receipt bill. It loads the bill header from AP_Payment
 * using the cGUID of the first input row, and refuses a header that is missing or already carries
 * a cInvGUID. The voucher header is filled from the bill header and from the caller's user data in
 * msgBus. Exactly one debit entry and one credit entry are then built from the input rows. The
 * voucher is returned as the only element of a list; getName and setName share the plugin
 * description.
 */
package com.meltavan.a3.business.voucher.plugin;

import com.meltavan.a3Voucher.plugin.PrepareVoucher;
import com.meltavan.a3Voucher.util.AuxiliaryUtil;
import com.meltavan.a3Voucher.util.CollectionUtil;
import com.meltavan.a3Voucher.util.CurrencyExchangeRateUtil;
import com.meltavan.a3Voucher.util.TranVouchUtil;
import com.meltavan.a3Voucher.util.VouchUtil;
import com.meltavan.a3Voucher.util.VoucherUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成收款的凭证
 */
public class PrepareFromAReceive extends Plugin implements PrepareVoucher {

	/**
	 * Does nothing, so any configuration value passed to this plugin is dropped.
	 */
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public List<Map<String, Object>> doPrepareVoucher(List<Map> billinfos, DataMsgBus msgBus) {

		 List<Map<String, Object>> vouchers = new ArrayList<>();
		 // Only the first row supplies the bill GUID and SYSNAME, so billinfos must hold at least
		 // one row or get(0) throws IndexOutOfBoundsException.
		 String cBillGUID=CollectionUtil.getString(billinfos.get(0), "cGUID");
		 String tableName="AP_Payment";
		 //单据所有信息
		 Map<String,Object> allbillinfo = ApUtil.loadMain(tableName,"cGUID",cBillGUID);
		 // A null or empty header means the bill was not found, and the method throws before
		 // building anything.
		 if(allbillinfo == null || allbillinfo.isEmpty()){
			 throw new CodeException("ap.voucher.noExist");
		 }else if(allbillinfo.get("cInvGUID") != null){
			 throw new CodeException("ap.voucher.ReceiveNow");
		 }else{
			 Map<String, Object> voucher = new HashMap<String, Object>();
			 // 设置凭证类型
			 TranVouchUtil.setSysVoucherType(voucher, "087");
			 // 固定流程
			 voucher.put("iTranType","1130");
			 // 设置凭证制单人信息
			 voucher.put("cCreatorGUID", msgBus.getString("user"));
			 voucher.put("cCreatorName", msgBus.getString("userName"));
			 //设置凭证日期
			 VouchUtil.setVouDate(voucher, CollectionUtil.getDate(allbillinfo,"dVouDate"));
			 //设置附单号
			 voucher.put("iAffix",allbillinfo.get("iAffix"));
			 voucher.put("cRemark","收款单生成凭证");
			 //设置是哪个产品生成的
			 voucher.put("sysName", billinfos.get(0).get("SYSNAME"));
			 voucher.put("cSysType", "SC");
			 //披露的单据
			 VoucherUtil.setBills(cBillGUID,allbillinfo.get("cTimeStamp").toString(),"087",voucher);
			 //设置明细信息
			 Map<String,Object> leftLine = ApUtil.getBigDecimal(billinfos.get(0).get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0 ? 
					  billinfos.get(0) : billinfos.get(1);
			 // The debit line above is row 0 if its iDebitAMT is nonzero, and row 1 otherwise;
			 // this credit line is picked the same way by iCreditAMT. For example, row 0 with
			 // debit 100 and credit 0 gives debit from row 0 and credit from row 1, so a second
			 // row must exist. If row 0 has both amounts nonzero, both entries read row 0.
			 Map<String,Object> rightLine = ApUtil.getBigDecimal(billinfos.get(0).get("iCreditAMT")).compareTo(BigDecimal.ZERO) != 0 ? 
					  billinfos.get(0) : billinfos.get(1);
			 // Always receives two entries, debit first and then credit, whatever the order of the
			 // input rows.
			 List<Map<String,Object>> entries = new ArrayList<>();
			 Map<String,Object> debitEntry = new HashMap<String,Object>();
			 debitEntry.put("cSummary", leftLine.get("cRemark"));
			 debitEntry.put("cAcctGUID",leftLine.get("cAccountGUID"));
			 // 设置汇率
			 CurrencyExchangeRateUtil.setCurrencyExchangeRate(leftLine.get("cAccountGUID"),debitEntry);
			 // 设置原币金额
			 debitEntry.put("iDebitAMT_F", leftLine.get("iDebitAMT"));
			 // 设置本币金额
			 debitEntry.put("iDebitAMT", leftLine.get("iDebitAMT"));
			 // 设置数量
			 debitEntry.put("iDebitQTY", leftLine.get("iDebitQTY"));
			 // The quantity is checked for zero first, so ApUtil.division is only called with a
			 // nonzero quantity.
			 if(ApUtil.getBigDecimal(leftLine.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0){
				 // 设置单价
				 debitEntry.put("iUnitPrice", ApUtil.division(leftLine.get("iDebitAMT"),leftLine.get("iDebitQTY")));
			 }
			 //结算方式
			 debitEntry.put("cSettleTypeGUID", leftLine.get("cSettleTypeGUID"));
			 // The settlement number comes from the header's cOrgCode, not from the line, so both
			 // entries carry the same value.
			 debitEntry.put("cSettleNo", allbillinfo.get("cOrgCode"));
			 // 设置关联单据
			 debitEntry.put("cTranNo", allbillinfo.get("cVouCode"));
			 // 设置日期
			 debitEntry.put("dTranDate", allbillinfo.get("dVouDate"));
			 // 设置辅助核算
			 AuxiliaryUtil.setAuxiliary(allbillinfo, debitEntry,AuxiliaryUtil.relation("cCustGUID","cSupGUID"));
			 // Customer and supplier auxiliaries are mapped through the cCustGUID and cSupGUID
			 // relation before this point.
			 entries.add(debitEntry);
			 // 添加分录2
			 Map<String,Object> creditEntry = new HashMap<String,Object>();
			 creditEntry.put("cSummary", rightLine.get("cRemark"));
			 // On the credit side the local amount is taken from the header's iPayAMT, while the
			 // original amount and the unit price both use the line's iCreditAMT.
			 creditEntry.put("cAcctGUID",rightLine.get("cAccountGUID"));
			 // 设置汇率
			 CurrencyExchangeRateUtil.setCurrencyExchangeRate(rightLine.get("cAccountGUID"),creditEntry);
			 // 设置原币金额
			 creditEntry.put("iCreditAMT_F", rightLine.get("iCreditAMT"));
			 // 设置本币金额
			 creditEntry.put("iCreditAMT", allbillinfo.get("iPayAMT"));
			 // 设置数量
			 creditEntry.put("iCreditQTY", rightLine.get("iCreditQTY"));
			 // Uses the same nonzero guard as the debit side before dividing the credit amount by
			 // the quantity.
			 if(ApUtil.getBigDecimal(rightLine.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0){
				 // 设置单价
				 creditEntry.put("iUnitPrice", ApUtil.division(rightLine.get("iCreditAMT"),rightLine.get("iCreditQTY")));
			 }
			 //结算方式
			 creditEntry.put("cSettleTypeGUID", allbillinfo.get("cSettleTypeGUID"));
			 // Unlike the debit entry, whose settlement type comes from the line, the credit
			 // entry's cSettleTypeGUID above comes from the header.
			 creditEntry.put("cSettleNo", allbillinfo.get("cOrgCode"));
			 // 设置关联单据
			 creditEntry.put("cTranNo", allbillinfo.get("cVouCode"));
			 // 设置日期
			 creditEntry.put("dTranDate", allbillinfo.get("dVouDate"));
			 // 设置辅助核算
			 AuxiliaryUtil.setAuxiliary(allbillinfo, creditEntry,AuxiliaryUtil.relation("cCustGUID","cSupGUID"));
			 entries.add(creditEntry);
			 voucher.put("entries", entries);
			 vouchers.add(voucher);
			  // The returned list always holds exactly one voucher.
			  return vouchers;
		 }
	}


	@Override
	public String getName() {
		// Returns the description that setName stores, so the two calls work as a get/set pair.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		// Stores the name as the plugin description, which getName then reads back.
		this.setDesp(name);
	}

   
}
