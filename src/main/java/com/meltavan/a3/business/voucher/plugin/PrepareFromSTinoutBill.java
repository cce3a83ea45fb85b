/*
 * Produces one accounting voucher from the posting rows of an other-inbound or other-outbound
 * stock record loaded from ST_StkRecord. All the work happens in doPrepareVoucher. It loads the
 * header by the first row's cGUID and fills the voucher header. It then splits the rows into debit
 * and credit and builds one entry per row, debits first. The loaded header map is updated for each
 * row before the auxiliary fields are filled from it.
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

public class PrepareFromSTinoutBill extends Plugin implements PrepareVoucher {
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> doPrepareVoucher(List<Map> datas, DataMsgBus msgBus) {
        List<Map<String, Object>> vouchs = new ArrayList<>();
        // datas must be non-empty; the bill id and SYSNAME come from its first row only.
        String inoutBillGuid = (String) CollectionUtil.getValue(datas.get(0), "cGUID");
        Map<String, Object> inoutBillMap = ApUtil.loadMain("ST_StkRecord", "cGUID", inoutBillGuid);
        // A null or empty lookup stops the preparation with this message key.
        if (inoutBillMap == null || inoutBillMap.isEmpty()) {
            throw new CodeException("ap.voucher.noExist");
        }

        Map<String, Object> vouchMap = new HashMap<>();
        // cBillType and cTimeStamp are read with toString, so a header lacking either throws
        // NullPointerException.
        TranVouchUtil.setVoucherType(vouchMap, inoutBillMap.get("cBillType").toString());
        vouchMap.put("iTranType", "1130");
        vouchMap.put("cCreatorGUID", msgBus.getString("user"));
        vouchMap.put("cCreatorName", msgBus.getString("userName"));
        VouchUtil.setVouDate(vouchMap, CollectionUtil.getDate(inoutBillMap, "dDate"));
        vouchMap.put("iAffix", inoutBillMap.get("iAffix"));
        vouchMap.put("sysName", datas.get(0).get("SYSNAME"));
        // A cBillType equal to "040" selects the inbound remark; any other value, including a
        // missing one, selects the outbound remark.
        vouchMap.put("cRemark", "040".equals(inoutBillMap.get("cBillType")) ? "其他入库单生成凭证" : "其他出库单生成凭证");
        vouchMap.put("cSysType", "SC");
        VoucherUtil.setBills(inoutBillGuid, inoutBillMap.get("cTimeStamp").toString(),
                inoutBillMap.get("cBillType").toString(), vouchMap);
        List<Map> debitList = new ArrayList<>();
        List<Map> creditList = new ArrayList<>();
        // 分借贷方
        for (Map m : datas) {
            // Only a non-zero iDebitAMT makes a row a debit. Zero on both sides gives a zero
            // credit entry, and both sides non-zero gives only a debit entry.
            if (ApUtil.getBigDecimal(m.get("iDebitAMT")).compareTo(BigDecimal.ZERO) != 0) {
                debitList.add(m);
            } else {
                creditList.add(m);
            }
        }

        List<Map<String, Object>> vouchEntryList = new ArrayList<>();
        for (Map m : debitList) {
            Map<String, Object> map = new HashMap<>();
            map.put("cSummary", m.get("cRemark"));
            map.put("cAcctGUID", m.get("cAccountGUID"));
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(m.get("cAccountGUID"), map);

            // The amount is stored under both the _F key and the plain key unchanged.
            map.put("iDebitAMT_F", m.get("iDebitAMT"));
            map.put("iDebitAMT", m.get("iDebitAMT"));
            map.put("iDebitQTY", m.get("iDebitQTY"));
            // Unit price is derived only for a non-zero quantity: amount 150 with quantity 3 gives
            // 50, while 0 leaves iUnitPrice unset.
            if (ApUtil.getBigDecimal(m.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
                map.put("iUnitPrice", ApUtil.division(m.get("iDebitAMT"), m.get("iDebitQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", inoutBillMap.get("cOrgCode"));
            map.put("cTranNo", inoutBillMap.get("cVouCode"));
            map.put("dTranDate", inoutBillMap.get("dDate"));
            // The row's material is written into the header map before setAuxiliary reads it, so
            // each entry gets its own row's material.
            inoutBillMap.put("cMateGUID", m.get("cMatGUID"));
            inoutBillMap.put("cStorGUID", inoutBillMap.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(inoutBillMap, map);

            vouchEntryList.add(map);
        }
        for (Map m : creditList) {
            Map<String, Object> map = new HashMap<>();
            map.put("cSummary", m.get("cRemark"));
            map.put("cAcctGUID", m.get("cAccountGUID"));
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(m.get("cAccountGUID"), map);

            // Credit entries repeat the debit steps with the credit keys and come after all debit
            // entries.
            map.put("iCreditAMT_F", m.get("iCreditAMT"));
            map.put("iCreditAMT", m.get("iCreditAMT"));
            map.put("iCreditQTY", m.get("iCreditQTY"));
            if (ApUtil.getBigDecimal(m.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
                map.put("iUnitPrice", ApUtil.division(m.get("iCreditAMT"), m.get("iCreditQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", inoutBillMap.get("cOrgCode"));
            map.put("cTranNo", inoutBillMap.get("cVouCode"));
            map.put("dTranDate", inoutBillMap.get("dDate"));
            inoutBillMap.put("cMateGUID", m.get("cMatGUID"));
            inoutBillMap.put("cStorGUID", inoutBillMap.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(inoutBillMap, map);

            vouchEntryList.add(map);
        }
        vouchMap.put("entries", vouchEntryList);

        // Exactly one voucher is returned per stock record.
        vouchs.add(vouchMap);
        return vouchs;
    }

    @Override
    public String getName() {
        // The name is kept as the inherited description.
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
