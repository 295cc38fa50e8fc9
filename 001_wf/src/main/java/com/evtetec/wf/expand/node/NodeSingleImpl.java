package com.evtetec.wf.expand.node;

import com.evtetec.wf.core.node.base.NodeBase;

/**
 * 单人及一般节点处理:自己的权责变为已办,其他办理人变为照阅
 */
public class NodeSingleImpl extends NodeBase {

}
