/* Stand-in for the web platform's class com.meltavan.platform.view.DataMsgBus: the values of one request, its session and its form. */
package com.meltavan.platform.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataMsgBus {

	private static final ThreadLocal<DataMsgBus> CURRENT = new ThreadLocal<DataMsgBus>();

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> session = new HashMap<String, Object>();
	private final List<String> logs = new ArrayList<String>();
	private final AbstractForm form;

	/** 新建请求总线，并作为当前请求的总线 */
	public DataMsgBus(AbstractForm form, Map<String, Object> request) {
		this.form = form;
		if (request != null) {
			values.putAll(request);
		}
		CURRENT.set(this);
	}

	public static DataMsgBus getCurrBus() {
		return CURRENT.get();
	}

	public AbstractForm getForm() {
		return form;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		return value.toString();
	}

	/** 值不是列表时为null */
	public List getList(String key) {
		Object value = values.get(key);
		return value instanceof List ? (List) value : null;
	}

	/** 日期值或yyyy-MM-dd[ HH:mm:ss]文本 */
	public Date getDate(String key) {
		Object value = values.get(key);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + key + "=" + text);
		}
	}

	public void send(String key, Object value) {
		values.put(key, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object getInSession(String key) {
		return session.get(key);
	}

	public Map<String, Object> getSession() {
		return session;
	}

	/** 业务日志 */
	public void log(String text) {
		logs.add(text);
	}

	public List<String> getLogs() {
		return logs;
	}
}
