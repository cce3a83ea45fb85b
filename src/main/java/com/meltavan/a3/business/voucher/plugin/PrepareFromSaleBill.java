/*
 * Builds up to two accounting vouchers from the posting rows of one sales stock record loaded from
 * ST_StkRecord. doPrepareVoucher loads the header by the first row's cGUID and splits the rows
 * into two groups on their voucherType flag. It calls generateSingleVoucher for each non-empty
 * group, then adds the transaction type, creator and output voucherType. Each entry takes its
 * settle number from its own row's cPayNoteNub. The shared header map is written to while entries
 * are built.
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

public class PrepareFromSaleBill extends Plugin implements PrepareVoucher {
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> doPrepareVoucher(List<Map> datas, DataMsgBus msgBus) {
        List<Map<String, Object>> vouchs = new ArrayList<>();
        // datas must be non-empty because the bill id comes from its first row.
        String saleBillGuid = (String) CollectionUtil.getValue(datas.get(0), "cGUID");
        Map<String, Object> saleBillMap = ApUtil.loadMain("ST_StkRecord", "cGUID", saleBillGuid);
        if (saleBillMap == null || saleBillMap.isEmpty()) {
            throw new CodeException("ap.voucher.noExist");
        }
        List<Map> vouchary1 = new ArrayList<>();
        List<Map> vouchary2 = new ArrayList<>();
        for (Map m : datas) {
            // The flag is read with toString, so every row must carry voucherType or a
            // NullPointerException is thrown. Rows flagged "1" form the second group and all
            // others the first.
            if ("1".equals(m.get("voucherType").toString())) {
                vouchary2.add(m);
            } else {
                vouchary1.add(m);
            }
        }

        // An empty group yields no voucher, so the list holds zero, one or two vouchers, with the
        // first group's voucher first.
        if (!vouchary1.isEmpty()) {
            Map<String, Object> vouchMap = generateSingleVoucher(saleBillMap, vouchary1, msgBus);
            vouchMap.put("iTranType", "1140");
            vouchMap.put("cCreatorGUID", msgBus.getString("user"));
            vouchMap.put("cCreatorName", msgBus.getString("userName"));
            // The first group is tagged "1" with transaction "1140", while the second, built from
            // rows flagged "1", is tagged "2" with "1130".
            vouchMap.put("voucherType", "1");
            vouchs.add(vouchMap);
        }
        if (!vouchary2.isEmpty()) {
            Map<String, Object> vouchMap = generateSingleVoucher(saleBillMap, vouchary2, msgBus);
            vouchMap.put("iTranType", "1130");
            vouchMap.put("cCreatorGUID", msgBus.getString("user"));
            vouchMap.put("cCreatorName", msgBus.getString("userName"));
            vouchMap.put("voucherType", "2");
            vouchs.add(vouchMap);
        }
        return vouchs;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> generateSingleVoucher(Map saleBillMap, List<Map> voucharys,
                                                      DataMsgBus msgBus) {
        Map<String, Object> vouchMap = new HashMap<>();
        String saleBillGuid = saleBillMap.get("cGUID").toString();
        // SYSNAME is taken from the group's first row and must be present. It also builds the
        // remark: "X" gives "X" followed by the fixed suffix.
        String sysName = voucharys.get(0).get("SYSNAME").toString();
        TranVouchUtil.setVoucherType(vouchMap, saleBillMap.get("cBillType").toString());
        VouchUtil.setVouDate(vouchMap, CollectionUtil.getDate(saleBillMap, "dDate"));

        vouchMap.put("iAffix", saleBillMap.get("iAffix"));
        vouchMap.put("sysName", sysName);
        vouchMap.put("cRemark", sysName + "生成凭证");
        vouchMap.put("cSysType", "SC");
        // The bill type passed here is the header's own cBillType.
        VoucherUtil.setBills(saleBillGuid, saleBillMap.get("cTimeStamp").toString(),
                saleBillMap.get("cBillType").toString(), vouchMap);
        List<Map> debitList = new ArrayList<>();
        List<Map> creditList = new ArrayList<>();
        // 分借贷方
        for (Map m : voucharys) {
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
            // Unit price is amount over quantity only when the quantity is non-zero: 150 over 3
            // gives 50, and 0 leaves it unset.
            if (ApUtil.getBigDecimal(m.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
                map.put("iUnitPrice", ApUtil.division(m.get("iDebitAMT"), m.get("iDebitQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            // The settle number comes from the row's cPayNoteNub, so entries of one voucher can
            // carry different numbers.
            map.put("cSettleNo", m.get("cPayNoteNub"));
            map.put("cTranNo", saleBillMap.get("cVouCode"));
            map.put("dTranDate", saleBillMap.get("dDate"));
            // The row's material and store overwrite the header map's keys before setAuxiliary
            // reads it. The second group's call starts from the first group's last values.
            saleBillMap.put("cMateGUID", m.get("cMatGUID"));
            saleBillMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(saleBillMap, map);
            vouchEntryList.add(map);
        }
        for (Map m : creditList) {
            Map<String, Object> map = new HashMap<>();
            map.put("cSummary", m.get("cRemark"));
            map.put("cAcctGUID", m.get("cAccountGUID"));
            CurrencyExchangeRateUtil.setCurrencyExchangeRate(m.get("cAccountGUID"), map);

            // Credit entries mirror the debit steps with credit keys and are appended after all
            // debits.
            map.put("iCreditAMT_F", m.get("iCreditAMT"));
            map.put("iCreditAMT", m.get("iCreditAMT"));
            map.put("iCreditQTY", m.get("iCreditQTY"));
            if (ApUtil.getBigDecimal(m.get("iCreditQTY")).compareTo(BigDecimal.ZERO) != 0) {
                map.put("iUnitPrice", ApUtil.division(m.get("iCreditAMT"), m.get("iCreditQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", m.get("cPayNoteNub"));
            map.put("cTranNo", saleBillMap.get("cVouCode"));
            map.put("dTranDate", saleBillMap.get("dDate"));
            saleBillMap.put("cMateGUID", m.get("cMatGUID"));
            saleBillMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(saleBillMap, map);
            vouchEntryList.add(map);
        }
        vouchMap.put("entries", vouchEntryList);
        // The creator, transaction type and voucherType are added by the caller after this
        // returns.
        return vouchMap;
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

    @Override
    public void setValue(String key, String value) {
    }
}
