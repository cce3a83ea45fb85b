/*
 * Saves edited settings rows back into the configured sub table and then writes a log entry. It
 * issues one update statement per grid row through Crud and the default DbSvr.
 */
package com.meltavan.a3Voucher.setting.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面的保存数据插件
 */
public class SettingSavePlugin extends Plugin implements SubmitListener {

	private String mainTable = "";
	private String subTable = "";
	private String gridName = "";

	@Override
	public void setValue(String name, String value) {
		if ("mainTable".equals(name)) {
			mainTable = value;
		} else if ("subTable".equals(name)) {
			subTable = value;
		} else if ("gridName".equals(name)) {
			gridName = value;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus datas) {
		List<Map<String, String>> params = (List<Map<String, String>>) datas
				.getList(gridName);
		Crud crud = new Crud(subTable);
		DbSvr db = DbSvr.getDbService(null);// 用默认dbsvr
		for (Map<String, String> param : params) {
			// 去除不处理的字段
			param.remove("GRID_COLUMNNUM");
			// The grid bookkeeping columns and the display-only cRemarkName are removed first, so
			// they appear in neither the condition nor the values.
			param.remove("GRID_ROWID");
			param.remove("cRemarkName");
			// 去除不作为条件的字段，构造更新条件
			Map<String, String> cparam = new HashMap<String, String>(param);
			cparam.remove("cVouTypeGUID");
			cparam.remove("cTranTypeGUID");
			cparam.remove("cRemark");
			crud.defineCondition(cparam);
			crud.defineValue(param);
			db.execute(crud.getUpdateEso());
		}
		// 更新生成凭证设置
		datas.log("更新生成凭证设置");
	}

}
