package com.evtetec.wf.core.node.base;

/**
 * 结束节点(类型100,101)的处理基类
 */
public abstract class NodeEnd extends NodeBase {
}
