/*
 * Builds one voucher for a purchase stock record that is loaded from ST_StkRecord by the cGUID of
 * the first row. The header's cBillType sets the voucher type, the disclosed bill type and the
 * remark through RemarkUtil. Both the voucher date and the entry dates come from dDate. Rows are
 * split by debit amount into debit and credit entries. Each row's material and store are written
 * into the shared header before its auxiliary call, and each entry's settlement number is the
 * row's cPayNoteNub.
 */
package com.meltavan.a3.business.voucher.plugin;

import com.meltavan.a3Voucher.plugin.PrepareVoucher;
import com.meltavan.a3Voucher.util.AuxiliaryUtil;
import com.meltavan.a3Voucher.util.CollectionUtil;
import com.meltavan.a3Voucher.util.CurrencyExchangeRateUtil;
import com.meltavan.a3Voucher.util.RemarkUtil;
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
 * 生成采购单据的凭证
 */
public class PrepareFromPurchaseBill extends Plugin implements PrepareVoucher {

	/**
	 * Empty, so configuration values are discarded.
	 */
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public List<Map<String, Object>> doPrepareVoucher(List<Map> billinfos, DataMsgBus msgBus) {


		 List<Map<String, Object>> vouchers = new ArrayList<>();
		 // Only row 0 supplies the GUID, and a non-String value there throws ClassCastException.
		 String cBillGUID=(String) CollectionUtil.getValue(billinfos.get(0), "cGUID");
		 String tableName = "ST_StkRecord";
		 //单据所有信息
		 Map<String,Object> allbillinfo = ApUtil.loadMain(tableName,"cGUID",cBillGUID);
		 // A null or empty header goes to the else branch, which throws ap.voucher.noExist.
		 if(!(allbillinfo == null || allbillinfo.isEmpty())){
			 Map<String, Object> voucher = new HashMap<String, Object>();
			 // 设置凭证类型
			 TranVouchUtil.setVoucherType(voucher, allbillinfo.get("cBillType").toString());
			 // 固定流程
			 voucher.put("iTranType","1130");
			 // 设置凭证制单人信息
			 voucher.put("cCreatorGUID", msgBus.getString("user"));
			 // The voucher date here is read from dDate, not from dVouDate as in the receipt and
			 // misc plugins.
			 voucher.put("cCreatorName", msgBus.getString("userName"));
			 //设置凭证日期
			 VouchUtil.setVouDate(voucher, CollectionUtil.getDate(allbillinfo,"dDate"));
			 //设置附单号
			 voucher.put("iAffix",allbillinfo.get("iAffix"));
			 //设置是哪个产品生成的
			 voucher.put("sysName", billinfos.get(0).get("SYSNAME"));
			 // The remark text depends only on cBillType.
			 voucher.put("cRemark", RemarkUtil.getRemark(allbillinfo.get("cBillType")));
			 voucher.put("cSysType", "SC");
			 //披露的单据
			 VoucherUtil.setBills(cBillGUID,allbillinfo.get("cTimeStamp").toString()
					 ,allbillinfo.get("cBillType").toString(),voucher);
			 
			 //设置明细信息
			 List<Map<String,Object>> leftRows = new ArrayList();
			 List<Map<String,Object>> rightRows = new ArrayList();
			 
			 for (Map<String, Object> map : billinfos) {
				  // A nonzero iDebitAMT marks a debit row; every other row, including one with
				  // all-zero amounts, is treated as a credit row.
				  if(ApUtil.getBigDecimal(map.get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0 ){
					  leftRows.add(map);
				  }else{
					  rightRows.add(map);
				  }
			}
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
				 // Division only happens for a nonzero quantity; otherwise no iUnitPrice key is
				 // added.
				 if(ApUtil.getBigDecimal(map.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0){
					 // 设置单价
					 entry.put("iUnitPrice", ApUtil.division(map.get("iDebitAMT"),map.get("iDebitQTY")));
				 }
				 //结算方式
				 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
				 // Unlike the other plugins, the settlement number comes from the row's
				 // cPayNoteNub, so it can differ between entries.
				 entry.put("cSettleNo", map.get("cPayNoteNub"));
				 entry.put("cTranNo", allbillinfo.get("cVouCode"));
				 // 设置日期
				 entry.put("dTranDate", allbillinfo.get("dDate"));
		     	// 设置辅助核算
				 allbillinfo.put("cMateGUID", map.get("cMatGUID"));
				 allbillinfo.put("cStorGUID", map.get("cStoreGUID"));
				 // Material and store are copied into the header just before this call, so their
				 // order must stay as it is for the entry to pick up this row's values.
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
						 // The credit side uses the same zero-quantity guard.
						 if(ApUtil.getBigDecimal(map.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0){
							 // 设置单价
							 entry.put("iUnitPrice", ApUtil.division(map.get("iCreditAMT"),map.get("iCreditQTY")));
						 }
						 //结算方式
						 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
						 // The credit side takes its settlement number from the row as well.
						 entry.put("cSettleNo", map.get("cPayNoteNub"));
						 entry.put("cTranNo", allbillinfo.get("cVouCode"));
						 // 设置日期
						 entry.put("dTranDate", allbillinfo.get("dDate"));
				     	// 设置辅助核算
						 allbillinfo.put("cMateGUID", map.get("cMatGUID"));
						 allbillinfo.put("cStorGUID", map.get("cStoreGUID"));
						 AuxiliaryUtil.setAuxiliary(allbillinfo, entry);
						 entries.add(entry);
			}
			 // All debit entries come before all credit entries in the stored list.
			 voucher.put("entries", entries);
			 vouchers.add(voucher);
			  return vouchers;
		 }else{
		     // Thrown when no header row matches the GUID.
		     throw new CodeException("ap.voucher.noExist");
		 }
	}


	@Override
	public String getName() {
		// Returns the description that setName stores.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		// Stores the name as the plugin description so getName can return it.
		this.setDesp(name);
	}

   
}
