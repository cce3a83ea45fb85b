/*
 * Maps a comma-separated list of remark codes to their display names and returns the joined names
 * as the form's return value. It runs one lookup query per code.
 */
package com.meltavan.a3Voucher.setting.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 生成凭证设置-改变备注项的选择，获取需要显示的备注项名称
 */
public class GetMappedRemarkNamesPlugin extends Plugin implements SubmitListener {

	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus datas) {
		form.setReturn(getMappedRemarkNamesByCodes(datas
				.getString("codes")));
	}

	/**
	 * 根据备注项代码获取备注项名称
	 */
	public String getMappedRemarkNamesByCodes(String codes) {
		// A null or empty codes string returns null without querying.
		if (null == codes || "".equals(codes)) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (String code : codes.split(",")) {
			sb.append(getRemarkNameByRemarkCode(code)).append(",");
		}
		// Drops the trailing comma. For example, codes "A,B" build "nameA,nameB," and return
		// "nameA,nameB".
		return sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * 根据备注项代码获取备注项名称
	 */
	private String getRemarkNameByRemarkCode(String remarkCode) {
		DbSvr db = DbSvr.getDbService(null);
		return db.getStringResult(LocalData.GETNAMESQL,
				new Object[] { remarkCode });
	}

	private class LocalData {
		final static String GETNAMESQL = "select cRemarkColumnName from GL_VoucherRemark where cRemarkColumnCode=?";
	}

}
