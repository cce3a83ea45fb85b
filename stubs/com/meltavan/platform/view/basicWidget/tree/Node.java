/* Stand-in for the web platform's class com.meltavan.platform.view.basicWidget.tree.Node: one node of a tree widget. */
package com.meltavan.platform.view.basicWidget.tree;

public class Node {

	private final String id;
	private final String label;
	private final String icon;
	private final boolean leaf;
	private final Object data;

	public Node(String id, String label, String icon, boolean leaf, Object data) {
		this.id = id;
		this.label = label;
		this.icon = icon;
		this.leaf = leaf;
		this.data = data;
	}
}
