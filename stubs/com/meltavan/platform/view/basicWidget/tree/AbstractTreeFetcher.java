/* Stand-in for the web platform's class com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher: gives a tree's nodes. */
package com.meltavan.platform.view.basicWidget.tree;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;

public abstract class AbstractTreeFetcher extends Plugin {

	protected abstract List<Node> getSubNode(DataMsgBus msgBus, String parentId);

	/** 平台展开节点时调用 */
	public List<Node> fetch(DataMsgBus msgBus, String parentId) {
		return getSubNode(msgBus, parentId);
	}
}
