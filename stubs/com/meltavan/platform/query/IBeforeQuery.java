/* Stand-in for the web platform's interface com.meltavan.platform.query.IBeforeQuery: shapes a list's SQL before it runs. */
package com.meltavan.platform.query;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeQuery {

	SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus dataMsgBus);
}
