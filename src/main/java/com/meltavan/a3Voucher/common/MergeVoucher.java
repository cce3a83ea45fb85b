/*
 * Contract for strategies that turn a list of document vouchers into merged vouchers, with a
 * settable name identifying the strategy.
 */
package com.meltavan.a3Voucher.common;

import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public interface MergeVoucher {
	List<Map> doMergeVoucher(List<Map> vouchers,boolean isDebitNeedMerge,boolean isCreditNeedMerge,DataMsgBus dataMsgBus);
	void setName(String name);
	String getName();

}
