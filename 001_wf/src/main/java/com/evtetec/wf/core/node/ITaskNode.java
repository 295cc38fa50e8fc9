/*
 * Contract for handling the current node. doCurNode runs the node's handler and reports whether
 * the track may leave. One of the move methods then computes successors: route, jump, reject, take
 * back or reissue. getGNextNodes exposes the successors of the latest move.
 */
package com.evtetec.wf.core.node;

import com.evtetec.wf.definition.pub.IFlowNode;

import java.util.List;
import java.util.Map;

/**
 * 当前节点的运行容器:当前节点处理与路由
 */
public interface ITaskNode {

	INextNode getCurNode();

	/**
	 * 最近一次流转得到的后续节点(网关已解析)
	 */
	List<INextNode> getGNextNodes();

	/**
	 * 处理当前节点,true表示可以离开
	 */
	boolean doCurNode();

	void leaveByRouter(List<String> nextNodeList, Map<String, String> selectedUsers);

	void jumpToOtherNode(List<String> nextNodeList, Map<String, String> selectedUsers);

	void rejectToPrevNode(List<String> nextNodeList, Map<String, String> selectedUsers);

	void backToPrevNode(List<String> nextNodeList, Map<String, String> selectedUsers);

	void reissueRouters(List<String> nextNodeList, Map<String, String> selectedUsers);

	String getNodeid();

	String getNodename();

	IFlowNode getFlowNode();
}
