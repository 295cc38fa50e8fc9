/*
 * Mutual-circulation node. Its change rules map the current user's role to Done, and map other
 * holders of that role and SecondAuthor to CReader.
 */
package com.evtetec.wf.expand.node;

import com.evtetec.wf.core.node.base.NodeMutual;

/**
 * 互相传阅处理
 */
public class NodeMutualImpl extends NodeMutual {
	
	/**
	 * 互相传阅,修改状态规则
	 */
	public void setChangeRule() {
		setChangeRule(getRunningData().getCurUser().getAuthName(), "Done");
		// 就需要清除其他角色状态--其他的再次传阅,暂时不考虑复杂的情况
		setOtherChangeRule(getRunningData().getCurUser().getAuthName(), "CReader");
		setOtherChangeRule("SecondAuthor", "CReader");
	}
}
