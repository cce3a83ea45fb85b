/* Stand-in for the web platform's class com.meltavan.platform.keygen.SimpleKey: makes primary keys. */
package com.meltavan.platform.keygen;

import java.util.UUID;

public class SimpleKey {

	private static final SimpleKey INSTANCE = new SimpleKey();

	public static SimpleKey getInstance() {
		return INSTANCE;
	}

	public String genKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String genKey(Object ignored) {
		return genKey();
	}
}
