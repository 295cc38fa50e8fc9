package com.evtetec.wf.core.node.base;

/**
 * 交互节点(类型210)的处理基类
 */
public abstract class NodeMutual extends NodeBase {
}
