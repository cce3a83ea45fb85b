/* Stand-in for the web platform's class com.meltavan.platform.core.SqlPlugin: a plug-in that works with SQL. */
package com.meltavan.platform.core;

public abstract class SqlPlugin extends Plugin {
}
