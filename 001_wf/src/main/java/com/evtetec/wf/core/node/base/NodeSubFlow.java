package com.evtetec.wf.core.node.base;

/**
 * 子流程节点(类型60)的处理基类
 */
public abstract class NodeSubFlow extends NodeBase {
}
