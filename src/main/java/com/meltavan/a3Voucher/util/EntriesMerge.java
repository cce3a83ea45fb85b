/*
 * Accumulates voucher entries. Each incoming entry is folded into the first held entry with the
 * same account, currency, debit-or-credit side, rate and auxiliary map, and appended otherwise.
 * The entries list is the shared state: add and merge return the live list, and clear swaps in a
 * new one, leaving lists returned earlier unchanged. canMerge and doMerge are protected and can be
 * overridden.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并分录
 *
 */
public class EntriesMerge {
	private List<Map> entries = new ArrayList<Map>();

	public List<Map> getEntries() {
		return entries;
	}

	public void clear() {
		entries=new ArrayList<Map>();
	}

	public int size() {
		if (entries == null) {
			return 0;
		}
		return entries.size();
	}

	public boolean isEmpty() {
		if (entries == null) {
			return true;
		}
		return entries.isEmpty();
	}

	public List<Map> add(Map<String, Object> m) {
		entries.add(m);
		return entries;
	}

	public List<Map> merge(Map<String, Object> m) {
		boolean isMerge = false;
		// Only the first matching entry absorbs m. In that case m itself is not stored, and its
		// amounts live on in the held entry.
		for (int i = 0; i < entries.size(); i++) {
			Map sourceMap = CollectionUtil.getMap(entries, i, new HashMap());
			if (canMerge(sourceMap, m)) {
				doMerge(sourceMap, m);
				isMerge = true;
				break;
			}
		}
		if (!isMerge) {
			entries.add(m);
		}
		return entries;
	}

	public List<Map> merge(List<Map<String, Object>> list) {
		for (Map entry : list) {
			merge(entry);
		}
		return entries;
	}

	protected boolean canMerge(Map sourceMap,
			Map mergeMap) {
		if (mergeMap.get("cAcctGUID") == null) {
			return false;
		}
		// Account and currency are compared as strings, with null read as "", so both values must
		// be strings for the cast.
		if (!((String) ApUtil.NVL(sourceMap.get("cAcctGUID"), "")).equals((String) ApUtil.NVL(mergeMap.get("cAcctGUID"), ""))) {
			return false;
		}
		if (!((String) ApUtil.NVL(sourceMap.get("cCurGUID"), "")).equals((String) ApUtil.NVL(mergeMap.get("cCurGUID"), ""))) {
			return false;
		}
		double sourceDebit = ApUtil.getNumber(sourceMap.get("iDebitAMT")).doubleValue();
		double mergeDebit = ApUtil.getNumber(mergeMap.get("iDebitAMT")).doubleValue();
		// The side test works like this: a held debit of 100 and an incoming debit of 0, a credit
		// line, do not merge. Two non-zero debits merge, and so do two zero debits.
		if (sourceDebit == 0 && mergeDebit != 0) {
			return false;
		}
		if (sourceDebit != 0 && mergeDebit == 0) {
			return false;
		}
		// 两汇率的值相等
		if (ApUtil.bigSub(sourceMap.get("iCurRate"), mergeMap.get("iCurRate")).signum() != 0) {
			return false;
		}
		Map sourceAuxiliary = (Map) ApUtil.getValue(sourceMap.get("auxiliary"));
		Map mergeAuxiliary = (Map) ApUtil.getValue(mergeMap.get("auxiliary"));
		if (sourceAuxiliary == null && mergeAuxiliary == null) {
			return true;
		}
		// A held entry without an auxiliary map never absorbs one that has it. In the reverse case
		// equals(null) is false. Two maps otherwise match when all their key-value pairs are
		// equal.
		if (sourceAuxiliary == null) {
			return false;
		}
		if (sourceAuxiliary.equals(mergeAuxiliary)) {
			return true;
		}
		return false;
	}

	/**
	 * Sums amounts, foreign amounts and quantities, then joins differing summaries with no
	 * separator (a missing one counts as ""). Collects both entries' bill lines.
	 */
	protected Map<String, Object> doMerge(Map<String, Object> sourceMap,
			Map<String, Object> mergeMap) {
		sourceMap.put("iDebitAMT", ApUtil.plug(sourceMap.get("iDebitAMT"),mergeMap.get("iDebitAMT")));
		sourceMap.put("iCreditAMT", ApUtil.plug(sourceMap.get("iCreditAMT"),mergeMap.get("iCreditAMT")));
		sourceMap.put("iDebitAMT_F", ApUtil.plug(sourceMap.get("iDebitAMT_F"),mergeMap.get("iDebitAMT_F")));
		sourceMap.put("iCreditAMT_F", ApUtil.plug(sourceMap.get("iCreditAMT_F"),mergeMap.get("iCreditAMT_F")));

		sourceMap.put("iDebitQTY", ApUtil.plug(sourceMap.get("iDebitQTY"),mergeMap.get("iDebitQTY")));
		sourceMap.put("iCreditQTY", ApUtil.plug(sourceMap.get("iCreditQTY"),mergeMap.get("iCreditQTY")));
		
		Object summary = ApUtil.NVL(sourceMap.get("cSummary"), ""), mergeSummary = ApUtil.NVL(mergeMap.get("cSummary"), "");
		if(!summary.equals(mergeSummary)){
			sourceMap.put("cSummary", summary.toString().concat(mergeSummary.toString()));
		}
		
		// When the held entry already has a billLines list, that same list object is extended in
		// place.
		List billLines = CollectionUtil.getList(sourceMap, "billLines", new ArrayList<Map>());
		billLines.addAll(CollectionUtil.getList(mergeMap, "billLines", new ArrayList<Map>()));
		sourceMap.put("billLines", billLines);
		return sourceMap;
	}
}
