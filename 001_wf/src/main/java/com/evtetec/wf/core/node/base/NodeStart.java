package com.evtetec.wf.core.node.base;

/**
 * 起始节点(类型0-3)的处理基类
 */
public abstract class NodeStart extends NodeBase {
}
