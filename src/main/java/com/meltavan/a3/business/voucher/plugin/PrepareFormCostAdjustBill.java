/*
 * Builds one accounting voucher from a cost adjustment bill. doPrepareVoucher loads the bill
 * header from IA_Adjust using the first incoming row's cGUID, then fills the voucher header from
 * it and from the caller's DataMsgBus. The incoming rows are split into a debit group and a credit
 * group, and each row becomes one voucher entry, all debits before all credits. The header map
 * main is shared across both loops: each row's material and store are written into it before
 * AuxiliaryUtil copies auxiliary data onto that row's entry.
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
 * note：成本调整单生成凭证
 */
public class PrepareFormCostAdjustBill extends Plugin implements PrepareVoucher {

    @Override
    public void setValue(String name, String value) {
    }

    /**
     * Expects a non-empty row list whose first row carries cGUID and SYSNAME; an empty list throws
     * at get(0) before any lookup. It always returns a list holding exactly one voucher map.
     */
    public List<Map<String, Object>> doPrepareVoucher(List<Map> codeVouchEntry, DataMsgBus dataMsgBus) {
        List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
        String tablePK = (String) CollectionUtil.getValue(codeVouchEntry.get(0), "cGUID");
        Map main = ApUtil.loadMain("IA_Adjust", "cGUID", tablePK);
        // Stops with a coded exception when no header is found, since the voucher's date, stamp
        // and references all come from the header.
        if (main == null || main.isEmpty()) {
            throw new CodeException("ap.voucher.noExist");
        }
        Map<String, Object> voucher = new HashMap<String, Object>();
        TranVouchUtil.setVoucherType(voucher, "092");
        voucher.put("iTranType", "1130");
        voucher.put("cCreatorGUID", dataMsgBus.getString("user"));
        voucher.put("cCreatorName", dataMsgBus.getString("userName"));
        VouchUtil.setVouDate(voucher, CollectionUtil.getDate(main, "dVouDate"));
        voucher.put("iAffix", main.get("iAffix"));
        voucher.put("sysName", codeVouchEntry.get(0).get("SYSNAME"));
        voucher.put("cRemark", "\u6210\u672c\u8c03\u6574\u5355\u751f\u6210\u51ed\u8bc1");
        voucher.put("cSysType", "SC");
        // Links the voucher to the source bill by key and header timestamp; cTimeStamp must be
        // present, or toString throws.
        VoucherUtil.setBills(tablePK, main.get("cTimeStamp").toString(), "092", voucher);
        List<Map> debitList = new ArrayList<Map>();
        List<Map> creditList = new ArrayList<Map>();
        // A row counts as a debit only when iDebitAMT is nonzero, and every other row, including
        // one with both amounts zero, goes to credits. For rows A (debit 50), B (debit 0, credit
        // 50) and C (both 0), debitList is [A] and creditList is [B, C].
        for (Map entry : codeVouchEntry) {
            BigDecimal iDebitAMT = ApUtil.getBigDecimal(entry.get("iDebitAMT"));
            if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0) {
                debitList.add(entry);
            } else {
                creditList.add(entry);
            }
        }
        List<Map> entries = new ArrayList<Map>();
        for (Map value : debitList) {
            Map vouchEntry = new HashMap();
            vouchEntry.put("cSummary", value.get("cRemark"));
            vouchEntry.put("cAcctGUID", value.get("cAccountGUID"));
            /**
             * 添加汇率
             */
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(value.get("cAccountGUID"), vouchEntry);
            // The foreign and local debit amounts are both set from the same source value, so no
            // currency conversion happens here.
            vouchEntry.put("iDebitAMT_F", value.get("iDebitAMT"));
            vouchEntry.put("iDebitAMT", value.get("iDebitAMT"));
            vouchEntry.put("iDebitQTY", value.get("iDebitQTY"));
            // Unit price is amount over quantity and is skipped when quantity is zero, so there is
            // no division by zero; debit 120 over quantity 4 gives 30.
            if (ApUtil.getBigDecimal(value.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
                vouchEntry.put("iUnitPrice", ApUtil.division(value.get("iDebitAMT"), value.get("iDebitQTY")));
            }
            vouchEntry.put("cSettleTypeGUID", value.get("cSettleTypeGUID"));
            vouchEntry.put("cSettleNo", main.get("cOrgCode"));
            vouchEntry.put("cTranNo", main.get("cVouCode"));
            vouchEntry.put("dTranDate", main.get("dVouDate"));
            // main is overwritten for each row so that AuxiliaryUtil sees this row's material and
            // store; after both loops, main holds the last row's values.
            main.put("cMateGUID", value.get("cMatGUID"));
            main.put("cStorGUID", value.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(main, vouchEntry);
            entries.add(vouchEntry);
        }
        for (Map value : creditList) {
            Map vouchEntry = new HashMap();
            vouchEntry.put("cSummary", value.get("cRemark"));
            vouchEntry.put("cAcctGUID", value.get("cAccountGUID"));
            /**
             * 添加汇率
             */
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(value.get("cAccountGUID"), vouchEntry);
            vouchEntry.put("iCreditAMT_F", value.get("iCreditAMT"));
            vouchEntry.put("iCreditAMT", value.get("iCreditAMT"));
            vouchEntry.put("iCreditQTY", value.get("iCreditQTY"));
            // The credit side uses the same zero-quantity guard, with credit amount over credit
            // quantity.
            if (ApUtil.getBigDecimal(value.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
                vouchEntry.put("iUnitPrice", ApUtil.division(value.get("iCreditAMT"), value.get("iCreditQTY")));
            }
            vouchEntry.put("cSettleTypeGUID", value.get("cSettleTypeGUID"));
            vouchEntry.put("cSettleNo", main.get("cOrgCode"));
            vouchEntry.put("cTranNo", main.get("cVouCode"));
            vouchEntry.put("dTranDate", main.get("dVouDate"));
            main.put("cMateGUID", value.get("cMatGUID"));
            main.put("cStorGUID", value.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(main, vouchEntry);
            entries.add(vouchEntry);
        }
        voucher.put("entries", entries);
        vouchers.add(voucher);
        return vouchers;
    }

    /**
     * The plugin's name is its description, which is stored by Plugin.
     */
    public String getName() {
        return this.getDesp();
    }

    public void setName(String name) {
        this.setDesp(name);
    }
}
