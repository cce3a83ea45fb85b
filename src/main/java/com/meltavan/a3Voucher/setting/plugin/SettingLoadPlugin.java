/*
 * Loads a settings form by delegating to a new platform SqlLoadPlugin. That plugin is configured
 * with the main and sub SQL ids and the grid name from setValue, and has view updating turned on.
 */
package com.meltavan.a3Voucher.setting.plugin;

import com.meltavan.platform.bill.SqlLoadPlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 设置界面的加载数据插件
 */
public class SettingLoadPlugin extends Plugin implements SubmitListener,
		FormCreateListener {

	private String mainSqlid = "";
	private String subSqlid = "";
	private String gridName = "";

	@Override
	public void setValue(String key, String value) {
		if ("mainSqlid".equals(key)) {
			mainSqlid = value;
		} else if ("subSqlid".equals(key)) {
			subSqlid = value;
		} else if ("gridName".equals(key)) {
			gridName = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus datas) {
		SqlLoadPlugin plugin = new SqlLoadPlugin();
		plugin.setMainSqlId(mainSqlid);
		plugin.setSubSqlId(subSqlid);
		plugin.setList(gridName);
		plugin.setUpdateView(true);
		plugin.doSubmitAction(form, datas);
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus datas) {
		// Form creation runs the same load as a submit, so the settings are filled as soon as the
		// form opens.
		doSubmitAction(form, datas);
	}

}
