/*
 * Builds one voucher for an other-income or other-expense bill that is loaded from AP_MiscPay by
 * the cGUID of the first row. The header's cFlag selects the case: "AR" gives voucher and bill
 * type 310 with the income remark, and any other value, including null, gives 320 with the expense
 * remark. The partner ID is placed under the supplier, customer or employee key according to
 * iPartnerType. Input rows are split by debit amount into debit and credit lists, and one entry is
 * built per row, debit entries first. Before each auxiliary call, the partner keys are written
 * into the loaded header map.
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
 * 生成 其它收入单、其它支出单 的凭证
 */
public class PrepareFromCarriageBill extends Plugin implements PrepareVoucher {

	/**
	 * Does nothing, so this plugin accepts no configuration values.
	 */
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public List<Map<String, Object>> doPrepareVoucher(List<Map> billinfos, DataMsgBus msgBus) {

		 List<Map<String, Object>> vouchers = new ArrayList<>();
		 // The cast throws ClassCastException if cGUID holds something other than a String.
		 String cBillGUID=(String) CollectionUtil.getValue(billinfos.get(0), "cGUID");
		 String tableName="AP_MiscPay";
		 //单据所有信息
		 Map<String,Object> allbillinfo = ApUtil.loadMain(tableName,"cGUID",cBillGUID);
		 // A null or empty header skips to the final else branch and throws ap.voucher.noExist.
		 if(allbillinfo != null && !allbillinfo.isEmpty()){
			 
			 // Both the type and the code are converted with toString when present and left null
			 // when absent.
			 String icustSupEmpType = allbillinfo.get("iPartnerType")==null?null:allbillinfo.get("iPartnerType").toString();
			 String cCode = allbillinfo.get("cPartnerID")==null?null:allbillinfo.get("cPartnerID").toString();
			 String cSupCode=null,cCustCode=null,cEmpCode=null;
			 // "0" selects supplier, "1" customer and "2" employee. For example, type "1" with
			 // partner ID C01 sets only cCustCode to C01. Any other type, or null, leaves all
			 // three codes null.
			 if("0".equals(icustSupEmpType)){
				 cSupCode = cCode;
			 }else if("1".equals(icustSupEmpType)){
				 cCustCode = cCode;
			 }else if("2".equals(icustSupEmpType)){
				 cEmpCode = cCode;
			 }
			 
			 Map<String, Object> voucher = new HashMap<String, Object>();
			 // 设置凭证类型
			 TranVouchUtil.setVoucherType(voucher, "AR".equals(allbillinfo.get("cFlag"))?"310":"320");
			 // 固定流程
			 voucher.put("iTranType","1130");
			 // 设置凭证制单人信息
			 voucher.put("cCreatorGUID", msgBus.getString("user"));
			 voucher.put("cCreatorName", msgBus.getString("userName"));
			 //设置凭证日期
			 VouchUtil.setVouDate(voucher, CollectionUtil.getDate(allbillinfo,"dVouDate"));
			 //设置附单号
			 voucher.put("iAffix",allbillinfo.get("iAffix"));
			 //设置是哪个产品生成的
			 voucher.put("sysName", billinfos.get(0).get("SYSNAME"));
			 // cFlag is compared with "AR" in three places, and all three must agree for the type,
			 // remark and disclosed bill to match.
			 voucher.put("cRemark", "AR".equals(allbillinfo.get("cFlag"))?"其它收入单生成凭证":"其它支出单生成凭证");
			 voucher.put("cSysType", "SC");
			 //披露的单据
			 VoucherUtil.setBills(cBillGUID,allbillinfo.get("cTimeStamp").toString()
					 ,"AR".equals(allbillinfo.get("cFlag"))?"310":"320",voucher);
			 //设置明细信息
			 List<Map<String,Object>> leftRows = new ArrayList();
			 List<Map<String,Object>> rightRows = new ArrayList();
			 
			 // A row with a nonzero iDebitAMT goes to the debit list. Every other row goes to the
			 // credit list, including one where both amounts are zero or null, so it becomes a
			 // credit entry. Input order is kept within each list.
			 for (Map<String, Object> map : billinfos) {
				  if(ApUtil.getBigDecimal(map.get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0 ){
					  leftRows.add(map);
				  }else{
					  rightRows.add(map);
				  }
			}
			 // Debit entries are added before credit entries, so the output order can differ from
			 // the input order.
			 List<Map<String,Object>> entries = new ArrayList<>();
			 for (Map<String, Object> map : leftRows) {
				 Map<String,Object> entry = new HashMap<String,Object>();
				 entry.put("cSummary", map.get("cRemark"));
				 entry.put("cAcctGUID",map.get("cAccountGUID"));
				 // 设置汇率
				 CurrencyExchangeRateUtil.setCurrencyExchangeRate(map.get("cAccountGUID"),entry);
				 // 设置原币金额
				 entry.put("iDebitAMT_F", map.get("iDebitAMT"));
				 // 设置本币金额
				 entry.put("iDebitAMT", map.get("iDebitAMT"));
				 // 设置数量
				 entry.put("iDebitQTY", map.get("iDebitQTY"));
				 // The unit price is only set when the quantity is nonzero, which keeps a zero
				 // quantity out of ApUtil.division.
				 if(ApUtil.getBigDecimal(map.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0){
					 // 设置单价
					 entry.put("iUnitPrice", ApUtil.division(map.get("iDebitAMT"),map.get("iDebitQTY")));
				 }
				 //结算方式
				 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
				 // The settlement number and transaction number come from the header, so they are
				 // the same on every entry.
				 entry.put("cSettleNo", allbillinfo.get("cOrgCode"));
				 entry.put("cTranNo", allbillinfo.get("cVouCode"));
				 // 设置日期
				 entry.put("dTranDate", allbillinfo.get("dVouDate"));
		     	// 设置辅助核算
				 allbillinfo.put("cSupGUID", cSupCode);
				 allbillinfo.put("cCustGUID", cCustCode);
				 allbillinfo.put("cEmpGUID", cEmpCode);
				 // The three partner keys are written into the shared header just before this
				 // call, overwriting whatever the loaded header held under those keys. This call
				 // passes no relation, unlike the receipt plugin.
				 AuxiliaryUtil.setAuxiliary(allbillinfo, entry);
				 entries.add(entry);
			}
			 for (Map<String, Object> map : rightRows) {
						Map<String,Object> entry = new HashMap<String,Object>();
						 entry.put("cSummary", map.get("cRemark"));
						 entry.put("cAcctGUID",map.get("cAccountGUID"));
						 // 设置汇率
						 CurrencyExchangeRateUtil.setCurrencyExchangeRate(map.get("cAccountGUID"),entry);
						 // 设置原币金额
						 entry.put("iCreditAMT_F", map.get("iCreditAMT"));
						 // 设置本币金额
						 entry.put("iCreditAMT", map.get("iCreditAMT"));
						 // 设置数量
						 entry.put("iCreditQTY", map.get("iCreditQTY"));
						 // The credit side uses the same zero-quantity guard before dividing
						 // amount by quantity.
						 if(ApUtil.getBigDecimal(map.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0){
							 // 设置单价
							 entry.put("iUnitPrice", ApUtil.division(map.get("iCreditAMT"),map.get("iCreditQTY")));
						 }
						 //结算方式
						 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
						 entry.put("cSettleNo", allbillinfo.get("cOrgCode"));
						 entry.put("cTranNo", allbillinfo.get("cVouCode"));
						 // 设置日期
						 entry.put("dTranDate", allbillinfo.get("dVouDate"));
				     	// 设置辅助核算
					 allbillinfo.put("cSupGUID", cSupCode);
					 allbillinfo.put("cCustGUID", cCustCode);
					 allbillinfo.put("cEmpGUID", cEmpCode);
						 // Same auxiliary step as the debit loop, and it depends on the partner
						 // keys having been put into allbillinfo first.
						 AuxiliaryUtil.setAuxiliary(allbillinfo, entry);
						 entries.add(entry);
			}
			 voucher.put("entries", entries);
			 vouchers.add(voucher);
			  // If every row is a credit row, entries holds only credit entries; an empty
			  // billinfos fails earlier at get(0).
			  return vouchers;
		 }else{
			 throw new CodeException("ap.voucher.noExist");
		 }
	}


	@Override
	public String getName() {
		// Reads back the description that setName stored.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		// The name is kept as the plugin description.
		this.setDesp(name);
	}

}
