/*
 * Supplies the child nodes of the payable account settings tree. Each call reads the setting types
 * from a named query and turns every row into a file node. The node's id and label come from the
 * row's cCode and cName. The call then sends the root id and label to the message bus, and
 * parentId is not consulted.
 */
package com.meltavan.a3.business.voucher.acctSetting.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//应付科目读取
public class ApAcctSetTreeFetcher extends AbstractTreeFetcher {
	public void setValue(String id, String value){

	}
	
	protected List<Node> getSubNode(DataMsgBus msgBus, String parentId) {
		List<Node>nodes = new ArrayList<Node>();
		
		DbSvr dbSvr = (DbSvr)Context.getBean("dbsvr");
		String sqlId = "a3_ap_common.ApAcctSetType";
		List typeList = dbSvr.queryForList(sqlId, msgBus);
		// A null or empty result yields one blank node and returns before the root id and label
		// are sent.
		if(typeList == null || typeList.isEmpty()){//无类型时返回一个空节点
			nodes.add(new Node("","","",true,null));
			return nodes;
		}
		
		for(Iterator fit = typeList.iterator(); fit.hasNext();){
			Map row = (Map)fit.next();
			String cCode = (String)ApUtil.getValue(row.get("cCode"));
			String cName = (String)ApUtil.getValue(row.get("cName"));
			nodes.add(new Node(cCode, cName, "file", true, new String[]{cCode, cName}));
		}
		
		msgBus.send("rootId", "000000");
		msgBus.send("rootLabel", "AP");
		
		return nodes;
	}
}
