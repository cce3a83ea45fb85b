/* Stand-in for the web platform's class com.meltavan.platform.view.command.JsCommand: script sent to the browser. */
package com.meltavan.platform.view.command;

import java.util.ArrayList;
import java.util.List;

public class JsCommand {

	private final List<String> sentences = new ArrayList<String>();

	public void addCommandSentence(String sentence) {
		sentences.add(sentence);
	}

	public List<String> getSentences() {
		return sentences;
	}
}
