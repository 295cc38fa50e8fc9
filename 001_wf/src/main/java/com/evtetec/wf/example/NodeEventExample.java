/*
 * Example node event rule that prints the node name from parameter paraXmlNode, followed by
 * parameter eventType, then returns true.
 */
package com.evtetec.wf.example;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.definition.pub.IFlowNode;

/**
 * 节点事件处理
 */
public class NodeEventExample extends BaseRuleImpl implements IBaseRule{

	@Override
	public boolean executeRule() {
		IFlowNode pxn = (IFlowNode) this.getParameter("paraXmlNode");
		System.out.println("节点["+pxn.getNodename()+"]"+this.getParameter("eventType"));
		return true;
	}

}
