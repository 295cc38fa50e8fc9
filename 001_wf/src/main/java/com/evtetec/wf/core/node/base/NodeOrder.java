package com.evtetec.wf.core.node.base;

/**
 * 顺签节点(类型25,50)的处理基类
 */
public abstract class NodeOrder extends NodeBase {
}
