/* Stand-in for the web platform's class com.meltavan.platform.exception.CodeException: an error named by a message code. */
package com.meltavan.platform.exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public class CodeException extends RuntimeException {

	private static Properties messages;

	public CodeException(String code) {
		this(code, new String[0]);
	}

	public CodeException(String code, String[] args) {
		super(text(code, args));
	}

	/** 模块的消息文件 messages.properties（UTF-8）；未知编码给出编码本身 */
	private static String text(String code, String[] args) {
		String pattern = load().getProperty(String.valueOf(code));
		if (pattern == null) {
			return code;
		}
		return MessageFormat.format(pattern.replace("'", "''"), (Object[]) args);
	}

	private static synchronized Properties load() {
		if (messages == null) {
			messages = new Properties();
			try (InputStream in = CodeException.class.getResourceAsStream("/messages.properties")) {
				if (in != null) {
					messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return messages;
	}
}
