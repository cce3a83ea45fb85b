/*
 * Widens date range bounds on the message bus. Each configured key with "lower"/"Lower" in it is
 * moved to midnight, and each with "upper"/"Upper" to 23:59:59.999 of the same day. doFilter
 * returns "", so this plugin adds no SQL text of its own; it only rewrites the bus values that
 * later filters read.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.plugin.CustomFilterPlugin;

import java.util.Calendar;
import java.util.Date;

/**
 * @Description : 日期范围过滤插件，把下限调整为当天零点，上限调整为当天23:59:59
 */
public class DatetimeFilterPlugin extends Plugin implements CustomFilterPlugin {

	/**
	 * Must be set through setValue("include") before doFilter runs, which loops over it directly.
	 */
	private String[] include = null;

	public void setValue(String key, String value) {
		if ("include".equals(key)) {
			this.include = CsUtil.splitString(value);
		}
	}

	public String doFilter(DataMsgBus dataMsgBus) {
		for (int i = 0; i < this.include.length; i++) {
			//下限为lower结尾的字段，然后需要对其设置时间成为一天的开始时时分秒，即零点零时零分
			if(this.include[i].indexOf( "lower") > 0){
				setLowerDate(this.include[i],dataMsgBus);
			}else if(this.include[i].indexOf( "Lower") > 0){
				setLowerDate(this.include[i],dataMsgBus);
			}else if(this.include[i].indexOf( "upper") > 0){
				setUpperDate(this.include[i],dataMsgBus);
			}else if(this.include[i].indexOf( "Upper") > 0){
				setUpperDate(this.include[i],dataMsgBus);
			}
		}
		return "";
	}

	/**
	 * 把Lower部份,转换成该日期的起始时间,即0:0:0
	 * @param key
	 * @param dataMsgBus
	 */
	private void setLowerDate(String key, DataMsgBus dataMsgBus) {
		Date d = dataMsgBus.getDate(key);
		// A missing date is left untouched rather than defaulted.
		if(d == null){
			return ;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		dataMsgBus.send(key, c.getTime());
	}

	/**
	 * 把Upper部份,转换成该日期的最后时间,即23:59:59.999
	 * @param key
	 * @param dataMsgBus
	 */
	private void setUpperDate(String key, DataMsgBus dataMsgBus) {
		Date d = dataMsgBus.getDate(key);
		if(d == null){
			return ;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		dataMsgBus.send(key, c.getTime());
	}

	@Override
	public String[] usedProperties() {
		// Declares no used properties by returning null.
		return null;
	}

}
