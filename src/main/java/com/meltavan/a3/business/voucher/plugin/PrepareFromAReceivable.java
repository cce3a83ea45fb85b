/*
 * Builds one two-entry voucher, a debit line then a credit line, from a receivable bill whose
 * header is loaded from Ap_ApVoucher by the first row's cGUID. doPrepareVoucher rejects a missing
 * header and a header whose iInitFlag is 1. It fills the voucher header through setSysVoucherType
 * and from the caller's DataMsgBus. It then draws the debit and credit lines from the first two
 * incoming rows, and both lines get auxiliary data from the header through a relation between
 * cCustGUID and cSupGUID.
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
 * note：其他应收单生成凭证
 */
public class PrepareFromAReceivable extends Plugin implements PrepareVoucher {
    @Override
    public void setValue(String name, String value) { 
    }

    /**
     * Only the first two rows are read. If the first row lacks a nonzero amount on either side,
     * get(1) requires a second row.
     */
    public List<Map<String, Object>> doPrepareVoucher(List<Map> codeVouchEntry, DataMsgBus dataMsgBus) {
        List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
        String tablePK = (String) CollectionUtil.getValue(codeVouchEntry.get(0), "cGUID");
        Map main = ApUtil.loadMain("Ap_ApVoucher", "cGUID", tablePK);
        if (main == null || main.isEmpty())
            throw new CodeException("ap.voucher.noExist");
        // A header with iInitFlag equal to 1 is refused with its own error code before any voucher
        // field is set.
        if (CollectionUtil.getNumber(main, "iInitFlag").intValue() == 1) {
            throw new CodeException("ap.voucher.iInitFlag");
        }
        Map<String, Object> voucher = new HashMap<String, Object>();
        // Sets the voucher type through setSysVoucherType, with code 086, which is also passed to
        // setBills below.
        TranVouchUtil.setSysVoucherType(voucher, "086");
        voucher.put("iTranType", "1130");
        voucher.put("cCreatorGUID", dataMsgBus.getString("user"));
        voucher.put("cCreatorName", dataMsgBus.getString("userName"));
        VouchUtil.setVouDate(voucher, CollectionUtil.getDate(main, "dVouDate"));
        voucher.put("iAffix", main.get("iAffix"));
        voucher.put("sysName", codeVouchEntry.get(0).get("SYSNAME"));
        voucher.put("cRemark", "\u5176\u4ed6\u5e94\u6536\u5355\u751f\u6210\u51ed\u8bc1");
        voucher.put("cSysType", "SC");
        VoucherUtil.setBills(tablePK, main.get("cTimeStamp").toString(), "086", voucher);
        Map upEntry = null;
        Map downEntry = null;
        // Row 0 feeds the debit line when its iDebitAMT is nonzero, otherwise row 1 does. The
        // credit side follows the same rule on iCreditAMT. If row0 has debit 60 and credit 60, it
        // feeds both lines and row 1 is never touched.
        if (ApUtil.getBigDecimal(codeVouchEntry.get(0).get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0)
            upEntry = codeVouchEntry.get(0);
        else
            upEntry = codeVouchEntry.get(1);
        if (ApUtil.getBigDecimal(codeVouchEntry.get(0).get("iCreditAMT")).compareTo(BigDecimal.ZERO) != 0)
            downEntry = codeVouchEntry.get(0);
        else
            downEntry = codeVouchEntry.get(1);
        List<Map> entries = new ArrayList<Map>();
        Map vouchEntry = new HashMap();
        vouchEntry.put("cSummary", upEntry.get("cRemark"));
        vouchEntry.put("cAcctGUID", upEntry.get("cAccountGUID"));
        // 添加汇率
        CurrencyExchangeRateUtil.setCurrencyExchangeRate(upEntry.get("cAccountGUID"), vouchEntry);
        // The debit amount is copied unchanged into both the foreign and the local amount.
        vouchEntry.put("iDebitAMT_F", upEntry.get("iDebitAMT"));
        vouchEntry.put("iDebitAMT", upEntry.get("iDebitAMT"));
        vouchEntry.put("iDebitQTY", upEntry.get("iDebitQTY"));
        // Unit price is amount over quantity and is set only for a nonzero quantity; 90 over
        // quantity 3 gives 30.
        if (ApUtil.getBigDecimal(upEntry.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
            vouchEntry.put("iUnitPrice", ApUtil.division(upEntry.get("iDebitAMT"), upEntry.get("iDebitQTY")));
        }
        vouchEntry.put("cSettleTypeGUID", upEntry.get("cSettleTypeGUID"));
        vouchEntry.put("cSettleNo", main.get("cOrgCode"));
        vouchEntry.put("cTranNo", main.get("cVouCode"));
        vouchEntry.put("dTranDate", main.get("dVouDate"));
        // Passes AuxiliaryUtil a relation built from cCustGUID and cSupGUID together with the
        // header; how the pair is applied is decided inside AuxiliaryUtil.
        AuxiliaryUtil.setAuxiliary(main, vouchEntry, AuxiliaryUtil.relation("cCustGUID", "cSupGUID"));
        entries.add(vouchEntry);
        // A fresh map is required, because the debit line map is already held in entries.
        vouchEntry = new HashMap();
        vouchEntry.put("cSummary", downEntry.get("cRemark"));
        vouchEntry.put("cAcctGUID", downEntry.get("cAccountGUID"));
        // 添加汇率
        CurrencyExchangeRateUtil.setCurrencyExchangeRate(downEntry.get("cAccountGUID"), vouchEntry);
        vouchEntry.put("iCreditAMT_F", downEntry.get("iCreditAMT"));
        vouchEntry.put("iCreditAMT", downEntry.get("iCreditAMT"));
        vouchEntry.put("iCreditQTY", downEntry.get("iCreditQTY"));
        // The credit side uses the same zero-quantity guard, with credit amount and credit
        // quantity.
        if (ApUtil.getBigDecimal(downEntry.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
            vouchEntry.put("iUnitPrice", ApUtil.division(downEntry.get("iCreditAMT"), downEntry.get("iCreditQTY")));
        }
        vouchEntry.put("cSettleTypeGUID", downEntry.get("cSettleTypeGUID"));
        vouchEntry.put("cSettleNo", main.get("cOrgCode"));
        vouchEntry.put("cTranNo", main.get("cVouCode"));
        vouchEntry.put("dTranDate", main.get("dVouDate"));
        AuxiliaryUtil.setAuxiliary(main, vouchEntry, AuxiliaryUtil.relation("cCustGUID", "cSupGUID"));
        entries.add(vouchEntry);
        voucher.put("entries", entries);
        vouchers.add(voucher);
        return vouchers;
    }

    public String getName() {
        return this.getDesp();
    }

    public void setName(String name) {
        this.setDesp(name);
    }
}
