/*
 * Combines a list of voucher maps into one voucher map. doMerge walks each voucher, adds up
 * iAffix, keeps a shared cVouTypeGUID, gathers the bills, and sends each entry to the debit or
 * credit EntriesMerge. The debitNeedMerge and creditNeedMerge flags decide whether entries are
 * merged or just appended. Callers set the vouchers and flags before calling doMerge.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VouchersMergeManager {
    private List<Map> vouchers = null;//待合并凭证
    private boolean debitNeedMerge = false;//是否合并借方
    private boolean creditNeedMerge = false;//是否合并贷方
    private EntriesMerge debit = new EntriesMerge();
    private EntriesMerge credit = new EntriesMerge();
    /**
     * Running sum of every voucher's iAffix. doMerge adds to it and nothing here resets it.
     */
    private int iAffix=0;
    private String cVouTypeGUID = null;
    private List<Map<String,String>> bills=new ArrayList<>();

    public Map<String, Object> doMerge() {
        // With no voucher list there is nothing to merge, so null is returned instead of a map.
        if (vouchers == null) {
            return null;
        }

        for (Map voucher : vouchers) {
            iAffix += ApUtil.getNumber(voucher.get("iAffix")).intValue();
            // A value set through setCVouTypeGUID is kept as the starting value that later
            // vouchers are compared with.
            if (cVouTypeGUID == null) {
                cVouTypeGUID =(String) ApUtil.getValue(voucher.get("cVouTypeGUID"));
            } else {
                // Once two vouchers differ, the field stays empty for good. For example, A, A, B
                // gives "", and so does A, B, A.
                if (!"".equals(cVouTypeGUID) && !cVouTypeGUID.equals( voucher.get("cVouTypeGUID"))) {
                    cVouTypeGUID = "";
                }
            }
            Object oBills=voucher.get("bills");
            // A voucher's bills may be a list or a single map. Any other type is skipped.
            if(oBills instanceof List){
                bills.addAll( (List)oBills );
            }else if(oBills instanceof  Map){
                bills.add( (Map)oBills );
            }
            List<Map> entries = CollectionUtil.getList(voucher, "entries", new ArrayList<>());
            for (Map entry : entries) {
                double iDebitAMT = ApUtil.getNumber(entry.get("iDebitAMT")).doubleValue();
                double iCreditAMT = ApUtil.getNumber(entry.get("iCreditAMT")).doubleValue();
                // Debit is tested first, so an entry with both amounts nonzero counts as debit. An
                // entry with both amounts zero is dropped.
                if (iDebitAMT != 0) {
                    if (this.getDebitNeedMerge()) {
                        debit.merge(entry);
                    } else {
                        debit.add(entry);
                    }
                } else if (iCreditAMT != 0) {
                    if (this.getCreditNeedMerge()) {
                        credit.merge(entry);
                    } else {
                        credit.add(entry);
                    }
                }
            }
        }
        Map retMap = new HashMap();
        retMap.put("iAffix", iAffix);
        // iTranType comes from the first voucher only.
        retMap.put("iTranType", vouchers.get(0).get("iTranType"));
        retMap.put("cVouTypeGUID", cVouTypeGUID);
        retMap.put("entries", getEntries());
        retMap.put("bills",bills);
        return retMap;
    }

    public List<Map> getEntries() {
        // The list holds debit entries first, then credit entries.
        List retList = debit.getEntries();
        retList.addAll(credit.getEntries());
        return retList;
    }

    public EntriesMerge getCredit() {
        return credit;
    }

    public EntriesMerge getDebit() {
        return debit;
    }

    public int getIAffix() {
        return iAffix;
    }

    public List<Map> getVouchers() {
        return this.vouchers;
    }

    public void setVouchers(List<Map> vouchers) {
        this.vouchers = vouchers;
    }

    public boolean getCreditNeedMerge() {
        return creditNeedMerge;
    }

    public void setCreditNeedMerge(boolean creditNeedMerge) {
        this.creditNeedMerge = creditNeedMerge;
    }

    public boolean getDebitNeedMerge() {
        return debitNeedMerge;
    }

    public void setDebitNeedMerge(boolean debitNeedMerge) {
        this.debitNeedMerge = debitNeedMerge;
    }

    public String getCVouTypeGUID() {
        return this.cVouTypeGUID;
    }

    public void setCVouTypeGUID(String cVouTypeGUID) {
        this.cVouTypeGUID = cVouTypeGUID;
    }
}
