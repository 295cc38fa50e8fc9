package com.evtetec.wf.core.node.base;

/**
 * 多人会签节点(类型20)的处理基类
 */
public abstract class NodeMulti extends NodeBase {
}
