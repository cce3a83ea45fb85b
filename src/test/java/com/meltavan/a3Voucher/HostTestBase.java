/*
 * Gives each test a freshly rebuilt H2 in-memory database loaded from schema.sql and data.sql. It
 * runs form actions through Host.run with a request built from key/value pairs.
 */
package com.meltavan.a3Voucher;

import com.meltavan.platform.Host;
import com.meltavan.platform.db.DbSvr;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;

/**
 * 每个用例前重建内存库并装入测试数据，经forms.xml运行动作
 */
public abstract class HostTestBase {

	static {
		// Set in the static block so the URL is in place before the db field is initialised.
		System.setProperty("dbsvr.url", "jdbc:h2:mem:a3test");
	}

	protected DbSvr db = DbSvr.getDbService(null);

	@Before
	public void resetDatabase() {
		db.update("DROP ALL OBJECTS", new Object[0]);
		db.update("RUNSCRIPT FROM 'classpath:schema.sql'", new Object[0]);
		db.update("RUNSCRIPT FROM 'classpath:data.sql'", new Object[0]);
	}

	protected Map<String, Object> run(String form, String actions, Object... keyValues) throws Exception {
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Host.run(form, actions, request);
	}
}
