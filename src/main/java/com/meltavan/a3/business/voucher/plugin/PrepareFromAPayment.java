/*
 * Builds one two-entry voucher, a debit line then a credit line, from a payment whose header is
 * loaded from AP_Payment by the first row's cGUID. Before building, doPrepareVoucher refuses a
 * missing header and a header that carries cInvGUID. The voucher header is filled from the loaded
 * header and from the caller's DataMsgBus. The debit and credit lines are each drawn from one of
 * the first two incoming rows, and both share the header's reference fields and auxiliary data.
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
 * note：付款单生成凭证
 */
public class PrepareFromAPayment extends Plugin implements PrepareVoucher {

    @Override
    public void setValue(String name, String value) {
    }

    public List<Map<String, Object>> doPrepareVoucher(List<Map> codeVouchEntry, DataMsgBus dataMsgBus) {
        List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
        // Reads the key through getString rather than a cast; the first row must exist, or get(0)
        // throws.
        String tablePK = CollectionUtil.getString(codeVouchEntry.get(0), "cGUID");
        Map main = ApUtil.loadMain("AP_Payment", "cGUID", tablePK);
        if (main == null || main.isEmpty()) {
            throw new CodeException("ap.voucher.noExist");
        }
        // Any non-null cInvGUID on the header is refused with its own error code, so only headers
        // without it reach voucher building.
        if (main.get("cInvGUID") != null) {
            throw new CodeException("ap.voucher.PaymentNow");
        }
        Map<String, Object> voucher = new HashMap<String, Object>();
        TranVouchUtil.setVoucherType(voucher, "082");
        voucher.put("iTranType", "1130");
        voucher.put("cCreatorGUID", dataMsgBus.getString("user"));
        voucher.put("cCreatorName", dataMsgBus.getString("userName"));
        VouchUtil.setVouDate(voucher, CollectionUtil.getDate(main, "dVouDate"));
        voucher.put("iAffix", main.get("iAffix"));
        voucher.put("cRemark", "\u4ed8\u6b3e\u5355\u751f\u6210\u51ed\u8bc1");
        voucher.put("sysName", codeVouchEntry.get(0).get("SYSNAME"));
        voucher.put("cSysType", "SC");
        // Needs cTimeStamp on the header; a null value makes toString throw.
        VoucherUtil.setBills(tablePK, main.get("cTimeStamp").toString(), "082", voucher);
        Map upEntry = null;
        Map downEntry = null;
        // The debit source is row 0 if its iDebitAMT is nonzero, otherwise row 1; the credit
        // source is chosen the same way from iCreditAMT. For example, if row0 has debit 0 and
        // credit 80, and row1 has debit 80, then row1 feeds the debit line and row0 feeds the
        // credit line.
        if (ApUtil.getBigDecimal(codeVouchEntry.get(0).get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0) {
            upEntry = codeVouchEntry.get(0);
        } else {
            upEntry = codeVouchEntry.get(1);
        }
        if (ApUtil.getBigDecimal(codeVouchEntry.get(0).get("iCreditAMT")).compareTo(BigDecimal.ZERO) != 0) {
            downEntry = codeVouchEntry.get(0);
        } else {
            downEntry = codeVouchEntry.get(1);
        }
        List<Map> entries = new ArrayList<Map>();
        Map vouchEntry = new HashMap<String, Object>();
        vouchEntry.put("cSummary", upEntry.get("cRemark"));
        vouchEntry.put("cAcctGUID", upEntry.get("cAccountGUID"));
        CurrencyExchangeRateUtil.setCurrencyExchangeRate(upEntry.get("cAccountGUID"), vouchEntry);
        // Foreign and local debit amounts are set from the same source value with no conversion.
        vouchEntry.put("iDebitAMT_F", upEntry.get("iDebitAMT"));
        vouchEntry.put("iDebitAMT", upEntry.get("iDebitAMT"));
        vouchEntry.put("iDebitQTY", upEntry.get("iDebitQTY"));
        // The unit price is skipped when quantity is zero, to avoid dividing by zero.
        if (ApUtil.getBigDecimal(upEntry.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
            vouchEntry.put("iUnitPrice", ApUtil.division(upEntry.get("iDebitAMT"), upEntry.get("iDebitQTY")));
        }
        vouchEntry.put("cSettleTypeGUID", upEntry.get("cSettleTypeGUID"));
        vouchEntry.put("cSettleNo", main.get("cOrgCode"));
        vouchEntry.put("cTranNo", main.get("cVouCode"));
        vouchEntry.put("dTranDate", main.get("dVouDate"));
        AuxiliaryUtil.setAuxiliary(main, vouchEntry);
        entries.add(vouchEntry);
        // A new map keeps the credit line separate from the debit line that was already added.
        vouchEntry = new HashMap<String, Object>();
        vouchEntry.put("cSummary", downEntry.get("cRemark"));
        vouchEntry.put("cAcctGUID", downEntry.get("cAccountGUID"));
        CurrencyExchangeRateUtil.setCurrencyExchangeRate(downEntry.get("cAccountGUID"), vouchEntry);
        vouchEntry.put("iCreditAMT_F", downEntry.get("iCreditAMT"));
        vouchEntry.put("iCreditAMT", downEntry.get("iCreditAMT"));
        vouchEntry.put("iCreditQTY", downEntry.get("iCreditQTY"));
        if (ApUtil.getBigDecimal(downEntry.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
            vouchEntry.put("iUnitPrice", ApUtil.division(downEntry.get("iCreditAMT"), downEntry.get("iCreditQTY")));
        }
        vouchEntry.put("cSettleTypeGUID", downEntry.get("cSettleTypeGUID"));
        vouchEntry.put("cSettleNo", main.get("cOrgCode"));
        vouchEntry.put("cTranNo", main.get("cVouCode"));
        vouchEntry.put("dTranDate", main.get("dVouDate"));
        // Auxiliary data for both lines comes from the same header map.
        AuxiliaryUtil.setAuxiliary(main, vouchEntry);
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
