/* Stand-in for the web platform's class com.meltavan.platform.view.AbstractForm: records what plug-ins send back to the page. */
package com.meltavan.platform.view;

import com.meltavan.platform.view.command.JsCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbstractForm {

	private Object returnValue;
	private final Map<String, Object> widgets = new LinkedHashMap<String, Object>();
	private final List<String> messages = new ArrayList<String>();
	private final List<String> commands = new ArrayList<String>();
	private String state;

	public void setReturn(Object value) {
		this.returnValue = value;
	}

	public Object getReturn() {
		return returnValue;
	}

	public void updateWidgetValue(String widget, Object value) {
		widgets.put(widget, value);
	}

	public Map<String, Object> getWidgets() {
		return widgets;
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public void sendCommand(JsCommand command) {
		commands.addAll(command.getSentences());
	}

	public List<String> getCommands() {
		return commands;
	}

	public void setStateToShow(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
