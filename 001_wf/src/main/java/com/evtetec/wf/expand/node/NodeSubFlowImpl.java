/*
 * Sub-flow node that marks the current track ended and returns true.
 */
package com.evtetec.wf.expand.node;

import com.evtetec.wf.core.node.base.NodeSubFlow;

/**
 * 子流程点处理
 */
public class NodeSubFlowImpl extends NodeSubFlow {
	
	/**
	 * 简单的处理，设置为结束，那就可以自动提交
	 */
	public boolean doCurNode() {
		getRunningData().getCurTrack().setEnd(true);
		return true;
	}
}
