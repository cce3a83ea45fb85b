/*
 * Builds up to two accounting vouchers from the posting rows of one settlement bill loaded from
 * SA_CSSettleBill. doPrepareVoucher loads the header by the first row's cGUID and splits the rows
 * into two groups on their voucherType flag. It then calls generateSingleVoucher once per
 * non-empty group, which fills the header and entries from the bill and that group. The caller
 * then adds the transaction type, creator and output voucherType. Both calls share the same bill
 * map, which entry building writes to.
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

public class PrepareFromSA_CSSettleBill extends Plugin implements PrepareVoucher {
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> doPrepareVoucher(List<Map> datas, DataMsgBus msgBus) {
        List<Map<String, Object>> vouchs = new ArrayList<>();
        // datas must be non-empty because the bill id comes from its first row; the remaining rows
        // are assumed to belong to the same bill.
        String settleBillGuid = (String) CollectionUtil.getValue(datas.get(0), "cGUID");
        Map<String, Object> settleBillMap = ApUtil.loadMain("SA_CSSettleBill", "cGUID", settleBillGuid);
        if (com.meltavan.platform.util.CollectionUtil.isBlankMap(settleBillMap)) {
            throw new CodeException("ap.voucher.noExist");
        }

        List<Map> vouchary1 = new ArrayList<>();
        List<Map> vouchary2 = new ArrayList<>();
        for (Map m : datas) {
            // A row whose flag is "1" goes to the second group. Any other value, including a
            // missing flag, goes to the first group, because equals on the literal tolerates null.
            if ("1".equals(m.get("voucherType"))) {
                vouchary2.add(m);
            } else {
                vouchary1.add(m);
            }
        }

        // An empty group yields no voucher, so the list holds zero, one or two vouchers, with the
        // first group's voucher first.
        if (!vouchary1.isEmpty()) {
            Map<String, Object> vouchMap = generateSingleVoucher(settleBillMap, vouchary1, msgBus);
            vouchMap.put("iTranType", "1140");
            vouchMap.put("cCreatorGUID", msgBus.getString("user"));
            vouchMap.put("cCreatorName", msgBus.getString("userName"));
            // The first group is tagged type "1" with transaction "1140", while the second group,
            // built from rows flagged "1", is tagged "2" with transaction "1130".
            vouchMap.put("voucherType", "1");

            vouchs.add(vouchMap);
        }
        if (!vouchary2.isEmpty()) {
            Map<String, Object> vouchMap = generateSingleVoucher(settleBillMap, vouchary2, msgBus);
            vouchMap.put("iTranType", "1130");
            vouchMap.put("cCreatorGUID", msgBus.getString("user"));
            vouchMap.put("cCreatorName", msgBus.getString("userName"));
            vouchMap.put("voucherType", "2");

            vouchs.add(vouchMap);
        }
        return vouchs;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> generateSingleVoucher(Map settleBillMap, List<Map> voucharys,
                                                      DataMsgBus msgBus) {
        Map<String, Object> vouchMap = new HashMap<>();
        // cGUID, cBillType, cTimeStamp and the group's first SYSNAME are read with toString, so
        // any of them missing throws NullPointerException.
        String settleBillGuid = settleBillMap.get("cGUID").toString();
        // SYSNAME is taken from the group's first row only and also builds the remark: a SYSNAME
        // of "X" gives "X" followed by the fixed suffix.
        String sysName = voucharys.get(0).get("SYSNAME").toString();
        TranVouchUtil.setVoucherType(vouchMap, settleBillMap.get("cBillType").toString());
        VouchUtil.setVouDate(vouchMap, CollectionUtil.getDate(settleBillMap, "dDate"));
        vouchMap.put("iAffix", settleBillMap.get("iAffix"));
        vouchMap.put("sysName", sysName);
        vouchMap.put("cSysType", "SC");
        vouchMap.put("cRemark", sysName + "生成凭证");
        // A fixed bill-type code is passed here, while the header's cBillType still decides the
        // voucher type set above.
        VoucherUtil.setBills(settleBillGuid, settleBillMap.get("cTimeStamp").toString(), "350", vouchMap);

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
            if (ApUtil.getBigDecimal(m.get("iDebitQTY")).compareTo(BigDecimal.ZERO) != 0) {
                // Unit price is amount over quantity only when the quantity is non-zero: 150 over
                // 3 gives 50, and 0 leaves iUnitPrice unset.
                map.put("iUnitPrice", ApUtil.division(m.get("iDebitAMT"), m.get("iDebitQTY")));
            }
            map.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
            map.put("cSettleNo", settleBillMap.get("cOrgCode"));
            map.put("cTranNo", settleBillMap.get("cVouCode"));
            map.put("dTranDate", settleBillMap.get("dDate"));
            // The row's material and store overwrite the bill map's keys before setAuxiliary reads
            // it. The second group's call therefore starts from whatever the first group's last
            // row left there.
            settleBillMap.put("cMateGUID", m.get("cMatGUID"));
            settleBillMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(settleBillMap, map);

            vouchEntryList.add(map);
        }
        // Credit entries repeat the debit steps with the credit keys and are appended after every
        // debit entry.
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
            map.put("cSettleNo", settleBillMap.get("cOrgCode"));
            map.put("cTranNo", settleBillMap.get("cVouCode"));
            map.put("dTranDate", settleBillMap.get("dDate"));
            settleBillMap.put("cMateGUID", m.get("cMatGUID"));
            settleBillMap.put("cStorGUID", m.get("cStoreGUID"));
            AuxiliaryUtil.setAuxiliary(settleBillMap, map);

            vouchEntryList.add(map);
        }
        vouchMap.put("entries", vouchEntryList);
        // The creator, transaction type and voucherType keys are still missing here; the caller
        // adds them after this returns.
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
