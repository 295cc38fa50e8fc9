/*
 * End node whose current-node step returns true without changing anything.
 */
package com.evtetec.wf.expand.node;

import com.evtetec.wf.core.node.base.NodeEnd;

/**
 * 结束节点处理
 */
public class NodeEndImpl extends NodeEnd {
	
	public boolean doCurNode() {
		return true;
	}
}
