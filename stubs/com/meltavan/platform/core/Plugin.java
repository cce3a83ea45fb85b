/* Stand-in for the web platform's class com.meltavan.platform.core.Plugin: the base of every plug-in. */
package com.meltavan.platform.core;

public abstract class Plugin {

	private String desp;

	/** 平台按表单配置逐项设置插件参数 */
	public abstract void setValue(String name, String value);

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}
}
