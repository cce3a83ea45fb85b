/*
 * Builds one voucher for a consignment settlement bill that is loaded from PU_CSESettleBill by the
 * cGUID of the first row. The header's cBillType serves as both the voucher type and the disclosed
 * bill type. Input rows are split by debit amount, and one entry is built per row, debit entries
 * first. Before each entry's auxiliary call, that row's material and store GUIDs are copied into
 * the shared header map.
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
 * 生成受托代销结算单的凭证
 */
public class PrepareFromPU_CSESettleBill extends Plugin implements PrepareVoucher {

	/**
	 * Ignores its arguments; no configuration is read.
	 */
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public List<Map<String, Object>> doPrepareVoucher(List<Map> billinfos, DataMsgBus msgBus) {

		 List<Map<String, Object>> vouchers = new ArrayList<>();
		 // Throws ClassCastException if the first row's cGUID is not a String.
		 String cBillGUID=(String) CollectionUtil.getValue(billinfos.get(0), "cGUID");
		 String tableName = "PU_CSESettleBill";
		 //单据所有信息
		 Map<String,Object> allbillinfo = ApUtil.loadMain(tableName,"cGUID",cBillGUID);
		 // The platform CollectionUtil is written out in full because the imported CollectionUtil
		 // is a different class of the same simple name.
		 if(com.meltavan.platform.util.CollectionUtil.isBlankMap(allbillinfo)){
		     throw new CodeException("ap.voucher.noExist");
		 }else{
			 Map<String, Object> voucher = new HashMap<String, Object>();
			 // 设置凭证类型
			 TranVouchUtil.setVoucherType(voucher, allbillinfo.get("cBillType").toString());
			 // 固定流程
			 voucher.put("iTranType","1130");
			 // 设置凭证制单人信息
			 voucher.put("cCreatorGUID", msgBus.getString("user"));
			 // cBillType and cTimeStamp are converted with toString, so a header missing either
			 // one throws NullPointerException at that point.
			 voucher.put("cCreatorName", msgBus.getString("userName"));
			 //设置凭证日期
			 VouchUtil.setVouDate(voucher, CollectionUtil.getDate(allbillinfo,"dVouDate"));
			 //设置附单号
			 voucher.put("iAffix",allbillinfo.get("iAffix"));
			 //设置是哪个产品生成的
			 voucher.put("sysName", billinfos.get(0).get("SYSNAME"));
			 // The remark is fixed text rather than being derived from the bill type.
			 voucher.put("cRemark", "受托代销结算单生成凭证");
			 voucher.put("cSysType", "SC");
			 //披露的单据
			 VoucherUtil.setBills(cBillGUID,allbillinfo.get("cTimeStamp").toString()
					 ,allbillinfo.get("cBillType").toString(),voucher);
			 //设置明细信息
			 List<Map<String,Object>> leftRows = new ArrayList();
			 List<Map<String,Object>> rightRows = new ArrayList();
			 
			 for (Map<String, Object> map : billinfos) {
				  // Rows with a nonzero iDebitAMT become debit entries, and all other rows become
				  // credit entries, keeping their input order within each side.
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
				 // The guard keeps a zero or missing quantity out of ApUtil.division, so no unit
				 // price is set for that entry.
				 if(ApUtil.getBigDecimal(map.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0){
					 // 设置单价
				 	 entry.put("iUnitPrice", ApUtil.division(map.get("iDebitAMT"),map.get("iDebitQTY")));
				 }
				 //结算方式
				 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
				 entry.put("cSettleNo", allbillinfo.get("cOrgCode"));
				 // The entry date comes from the header's dDate, while the voucher date is taken
				 // from dVouDate.
				 entry.put("cTranNo", allbillinfo.get("cVouCode"));
				 // 设置日期
				 entry.put("dTranDate", allbillinfo.get("dDate"));
		     	// 设置辅助核算
				 allbillinfo.put("cMateGUID", map.get("cMatGUID"));
				 allbillinfo.put("cStorGUID", map.get("cStoreGUID"));
				 // The row's cMatGUID and cStoreGUID are stored in the header under cMateGUID and
				 // cStorGUID just before this call, so each entry gets its own row's material and
				 // store. Moving the puts after the call would give each entry the previous row's
				 // values, and once the loop ends the header holds the last row's values.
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
						 // Same zero-quantity guard as the debit loop.
						 if(ApUtil.getBigDecimal(map.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0){
							 // 设置单价
						 	 entry.put("iUnitPrice", ApUtil.division(map.get("iCreditAMT"),map.get("iCreditQTY")));
						 }
						 //结算方式
						 entry.put("cSettleTypeGUID", map.get("cSettleTypeGUID"));
						 entry.put("cSettleNo", allbillinfo.get("cOrgCode"));
						 entry.put("cTranNo", allbillinfo.get("cVouCode"));
						 // 设置日期
						 entry.put("dTranDate", allbillinfo.get("dDate"));
				     	// 设置辅助核算
						 allbillinfo.put("cMateGUID", map.get("cMatGUID"));
						 allbillinfo.put("cStorGUID", map.get("cStoreGUID"));
						 // Relies on the material and store puts just above for this credit row.
						 AuxiliaryUtil.setAuxiliary(allbillinfo, entry);
						 entries.add(entry);
			}
			 voucher.put("entries", entries);
			 vouchers.add(voucher);
			  // A single voucher is returned, holding every row as one entry.
			  return vouchers;
		 }
	}


	@Override
	public String getName() {
		// Returns the description set through setName.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		// Saves the name as the plugin description.
		this.setDesp(name);
	}

   
}
