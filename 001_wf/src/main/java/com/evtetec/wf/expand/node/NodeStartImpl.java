package com.evtetec.wf.expand.node;

import com.evtetec.wf.core.node.base.NodeStart;

/**
 * 起始点处理
 */
public class NodeStartImpl extends NodeStart {
	
}
