/*
 * Describes a node at run time, either the current node being handled or a successor found by
 * routing, with its result code, message, selection state, origin router and initialised handlers.
 */
package com.evtetec.wf.core.node;

import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.entity.user.INodeUser;

import java.util.List;

/**
 * 运行时节点:当前节点的处理类,或路由计算出的后续节点
 */
public interface INextNode {

	/**
	 * 当前节点:0成功,9中断;后续节点:0就绪,1无后续节点,2需选择节点,3无办理人且不能跳过,4需选择办理人
	 */
	int getInitResult();

	String getBackMsg();

	IFlowNode getFlowNode();

	String getNodeid();

	String getNodename();

	/**
	 * selectedUsers的键前缀(keyid-Author),与DBTrack._getKeyid()一致
	 */
	String getKeyid();

	boolean isSelected();

	/**
	 * In NodeBase this is the node id, plus "~" and the router id when the node was reached
	 * through a router.
	 */
	String getSelectedIdStr();

	INodeRouter getFromXmlRouter();

	void setNoActive();

	boolean isActive();

	List<INodeUser> getListUserByNodeInit();
}
