/*
 * Stand-in for the web platform's request dispatch: reads the module's forms.xml, creates the plug-ins of a
 * form's action, fills a DataMsgBus from a JSON request and calls them, then prints what they gave back.
 *
 *     Host <form> <action>[,<action>...] [request.json]
 */
package com.meltavan.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;
import com.meltavan.u3Common.plugin.CustomFilterPlugin;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Host {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: Host <form> <action>[,<action>...] [request.json]");
			System.exit(1);
		}
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		if (args.length > 2) {
			try (Reader in = Files.newBufferedReader(Paths.get(args[2]), StandardCharsets.UTF_8)) {
				request = (Map<String, Object>) fromJson(JsonParser.parseReader(in));
			}
		}
		try {
			System.out.println(json().toJson(run(args[0], args[1], request)));
		} catch (MsgException | CodeException | IllegalArgumentException e) {
			System.out.println("error: " + e.getMessage());
			System.exit(1);
		}
	}

	/** 依次执行表单的各动作，共用一个总线；返回要打印的结果 */
	public static Map<String, Object> run(String formName, String actions, Map<String, Object> request) throws Exception {
		Element form = findForm(formName);
		AbstractForm abstractForm = new AbstractForm();
		DataMsgBus bus = new DataMsgBus(abstractForm, request);
		Object logindate = request.get("logindate");
		bus.getSession().put("logindate", logindate == null ? today() : bus.getDate("logindate"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String action : actions.split(",")) {
			dispatch(findAction(form, formName, action.trim()), abstractForm, bus, out);
			// 控件的新值随下一个请求回到总线
			bus.getValues().putAll(abstractForm.getWidgets());
		}
		Map<String, Object> session = new LinkedHashMap<String, Object>(bus.getSession());
		session.remove("logindate");
		out.put("return", abstractForm.getReturn());
		putIfAny(out, "widgets", abstractForm.getWidgets());
		putIfAny(out, "messages", abstractForm.getMessages());
		putIfAny(out, "commands", abstractForm.getCommands());
		putIfAny(out, "state", abstractForm.getState());
		putIfAny(out, "session", session);
		putIfAny(out, "msg", bus.getValue("msg"));
		putIfAny(out, "log", bus.getLogs());
		return out;
	}

	private static void dispatch(Element action, AbstractForm form, DataMsgBus bus, Map<String, Object> out) throws Exception {
		List<Object> plugins = new ArrayList<Object>();
		for (Element e : children(action, "plugin")) {
			plugins.add(create(e));
		}
		if (action.hasAttribute("sql")) {
			SqlInfo sqlInfo = SqlInfo.createWithId(action.getAttribute("sql"));
			for (Object filter : plugins) {
				if (filter instanceof IBeforeQuery) {
					sqlInfo = ((IBeforeQuery) filter).doBeforeQuery(sqlInfo, bus);
				}
				if (filter instanceof CustomFilterPlugin) {
					String condition = ((CustomFilterPlugin) filter).doFilter(bus);
					if (condition != null && !condition.isEmpty()) {
						sqlInfo = new SqlInfo(sqlInfo.getRawSql() + " and " + condition);
					}
				}
			}
			out.put("rows", DbSvr.getDbService(null).executeQuery(sqlInfo.getEso(bus)));
		} else if (plugins.size() == 1 && plugins.get(0) instanceof AbstractTreeFetcher) {
			out.put("nodes", ((AbstractTreeFetcher) plugins.get(0)).fetch(bus, bus.getString("parentId")));
		} else if (plugins.size() == 1 && plugins.get(0) instanceof SubmitListener) {
			((SubmitListener) plugins.get(0)).doSubmitAction(form, bus);
		} else {
			throw new IllegalArgumentException("Action " + action.getAttribute("name") + " has no plug-in to run");
		}
	}

	/** 先配置参数与名称，再挂入已配置好的子插件 */
	private static Object create(Element e) throws Exception {
		Object plugin = Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
		for (Element value : children(e, "value")) {
			((Plugin) plugin).setValue(value.getAttribute("name"), value.getTextContent());
		}
		if (e.hasAttribute("name")) {
			((Plugin) plugin).setDesp(e.getAttribute("name"));
		}
		for (Element child : children(e, "plugin")) {
			((ExtendPoint) plugin).mountPlugin(create(child));
		}
		return plugin;
	}

	private static Element findForm(String name) throws Exception {
		try (InputStream in = Host.class.getResourceAsStream("/forms.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Element form : children(root, "form")) {
				if (name.equals(form.getAttribute("name"))) {
					return form;
				}
			}
		}
		throw new IllegalArgumentException("Unknown form: " + name);
	}

	private static Element findAction(Element form, String formName, String name) {
		for (Element action : children(form, "action")) {
			if (name.equals(action.getAttribute("name"))) {
				return action;
			}
		}
		throw new IllegalArgumentException("Unknown action: " + name + " (form " + formName + ")");
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static void putIfAny(Map<String, Object> out, String key, Object value) {
		if (value != null && !(value instanceof Map && ((Map) value).isEmpty())
				&& !(value instanceof List && ((List) value).isEmpty())) {
			out.put(key, value);
		}
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** JSON转为Map、List、String、Boolean；整数保持整数 */
	private static Object fromJson(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				map.put(entry.getKey(), fromJson(entry.getValue()));
			}
			return map;
		}
		if (e.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : e.getAsJsonArray()) {
				list.add(fromJson(item));
			}
			return list;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			BigDecimal n = p.getAsBigDecimal();
			if (n.scale() <= 0 && n.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
				return n.intValueExact();
			}
			return n.scale() <= 0 ? (Object) n.longValueExact() : n;
		}
		return p.getAsString();
	}

	private static Gson json() {
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting()
				.registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (date, type, ctx) -> {
					String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
					return new JsonPrimitive(text.endsWith(" 00:00:00") ? text.substring(0, 10) : text);
				}).create();
	}
}
