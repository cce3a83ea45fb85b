package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 * @Description : 记账参数<br />
 * 1、获取分录<br />
 * 2、记账参数<br />
 * 3、记账<br />
 */
public interface PrepareVoucher {

	/**
	 * 生成要记账的分录信息
	 * @param grid
	 * @param dataMsgBus
	 * @return
	 */
	List<Map<String,Object>> doPrepareVoucher(List<Map> grid, DataMsgBus dataMsgBus);
	
	/**
	 * 初始化设置名称
	 * @param name
	 */
	void setName(String name);
	
	/**
	 * 获取名称
	 * @return
	 */
	String getName();

}
