/*
 * Turns the posting rows of one stock record from ST_StkRecord into a single accounting voucher.
 * doPrepareVoucher loads the header record named by the first row's cGUID and fills the voucher
 * header from it and from msgBus. It then calls setEntries, which splits the rows by side and
 * stores one entry per row under "entries". The loaded header map is passed to setEntries and is
 * written to there for each row.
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

public class PrepareFromSA_CSDispatchBill extends Plugin implements PrepareVoucher {
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> doPrepareVoucher(List<Map> datas, DataMsgBus msgBus) {
        // Only the first row supplies the bill id and SYSNAME, so datas must be non-empty, and
        // every row is taken to belong to that bill; an empty list fails here with
        // IndexOutOfBoundsException.
        String dispatchGuid = (String) CollectionUtil.getValue(datas.get(0), "cGUID");
        Map<String, Object> dispatchMap = ApUtil.loadMain("ST_StkRecord", "cGUID", dispatchGuid);
        if (com.meltavan.platform.util.CollectionUtil.isBlankMap(dispatchMap)) {
            // A missing or blank header stops the preparation with this message key, so no voucher
            // with empty header fields is produced.
            throw new CodeException("ap.voucher.noExist");
        }

        Map<String, Object> vouchMap = new HashMap<>();
        // cBillType and cTimeStamp are read with toString, so a header lacking either throws
        // NullPointerException.
        TranVouchUtil.setVoucherType(vouchMap, dispatchMap.get("cBillType").toString());
        vouchMap.put("iTranType", "1130");
        vouchMap.put("cCreatorGUID", msgBus.getString("user"));
        vouchMap.put("cCreatorName", msgBus.getString("userName"));
        VouchUtil.setVouDate(vouchMap, CollectionUtil.getDate(dispatchMap, "dDate"));
        vouchMap.put("iAffix", dispatchMap.get("iAffix"));
        vouchMap.put("sysName", datas.get(0).get("SYSNAME"));
        vouchMap.put("cSysType", "SC");
        vouchMap.put("cRemark", RemarkUtil.getRemark(dispatchMap.get("cBillType")));
        VoucherUtil.setBills(dispatchGuid, dispatchMap.get("cTimeStamp").toString(),
                dispatchMap.get("cBillType").toString(), vouchMap);
        setEntries(datas, vouchMap, dispatchMap);

        List<Map<String, Object>> vouchs = new ArrayList<>();
        vouchs.add(vouchMap);
        return vouchs;
    }

    @SuppressWarnings("unchecked")
    private void setEntries(List<Map> datas, Map<String, Object> vouchMap, Map dispatchMap) {
        List<Map<String, Object>> vouchEntryList = new ArrayList<>();
        List<Map> debitList = new ArrayList<>();
        List<Map> creditList = new ArrayList<>();
        // 分借贷方
        for (Map m : datas) {
            // Only a non-zero iDebitAMT makes a row a debit. A row with zero on both sides becomes
            // a zero credit entry, and a row with both sides non-zero yields only a debit entry.
            if (ApUtil.getBigDecimal(m.get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0) {
                debitList.add(m);
            } else {
                creditList.add(m);
            }
        }
        for (Map m : debitList) {
            Map<String, Object> map = new HashMap<>();
            map.put("cSummary", m.get("cRemark"));
            map.put("cAcctGUID", m.get("cAccountGUID"));
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(m.get("cAccountGUID"), map);

            // The same amount goes into both iDebitAMT_F and iDebitAMT; no rate is applied to it
            // here.
            map.put("iDebitAMT_F", m.get("iDebitAMT"));
            map.put("iDebitAMT", m.get("iDebitAMT"));
            map.put("iDebitQTY", m.get("iDebitQTY"));
            if (ApUtil.getBigDecimal(m.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
                // Unit price is derived only for a non-zero quantity: amount 150 with quantity 3
                // gives 50, while quantity 0 leaves iUnitPrice unset instead of dividing by zero.
                map.put("iUnitPrice", ApUtil.division(m.get("iDebitAMT"), m.get("iDebitQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", dispatchMap.get("cOrgCode"));
            map.put("cTranNo", dispatchMap.get("cVouCode"));
            map.put("dTranDate", dispatchMap.get("dDate"));
            // The row's material and store are copied into the header map just before setAuxiliary
            // reads that map, so each entry gets its own row's values; afterwards the header holds
            // the last row's values.
            dispatchMap.put("cMateGUID", m.get("cMatGUID"));
            dispatchMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(dispatchMap, map);

            vouchEntryList.add(map);
        }
        for (Map m : creditList) {
            Map<String, Object> map = new HashMap<>();
            map.put("cSummary", m.get("cRemark"));
            map.put("cAcctGUID", m.get("cAccountGUID"));
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(m.get("cAccountGUID"), map);

            map.put("iCreditAMT_F", m.get("iCreditAMT"));
            map.put("iCreditAMT", m.get("iCreditAMT"));
            map.put("iCreditQTY", m.get("iCreditQTY"));
            if (ApUtil.getBigDecimal(m.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
                map.put("iUnitPrice", ApUtil.division(m.get("iCreditAMT"), m.get("iCreditQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", dispatchMap.get("cOrgCode"));
            map.put("cTranNo", dispatchMap.get("cVouCode"));
            map.put("dTranDate", dispatchMap.get("dDate"));
            dispatchMap.put("cMateGUID", m.get("cMatGUID"));
            dispatchMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(dispatchMap, map);

            vouchEntryList.add(map);
        }
        vouchMap.put("entries", vouchEntryList);
    }

    @Override
    public String getName() {
        // The name is kept as the inherited description, so getName returns what setName last
        // stored.
        return getDesp();
    }

    @Override
    public void setName(String s) {
        setDesp(s);
    }

    /**
     * Settings passed here are ignored.
     */
    @Override
    public void setValue(String key, String value) {
    }
}
