/*
 * Contract for another module to take the grid rows with the form and bus and record vouchers,
 * returning a boolean.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 * @Description : 记账适配器,也可理解为provider,此接口一般由其它模块提供<br />
 * 1、获取各模块的态势数据，生成条目<br />
 * 2、记账参数<br />
 * 3、记账<br />
 */
public interface RecordVoucherAdaptor {

	boolean doRecordVoucher(List<Map> grid, AbstractForm form, DataMsgBus msgBus);
	
}
