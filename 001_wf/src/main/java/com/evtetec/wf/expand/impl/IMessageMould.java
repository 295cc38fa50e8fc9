package com.evtetec.wf.expand.impl;

import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;

/**
 * 流程消息标题接口需要实现该接口
 */
public interface IMessageMould {
	
	/**
	 * 获得平台自动发送时的消息标题(如果需要平台自动发送，并且不是缺省时，使用该方法进行转换)
	 *
	 * @param title    原消息标题
	 * @param curNode  当前节点信息
	 * @param runData  工作运行对象信息
	 * @param userX    发送给的用户，可能有多个，以分号进行分隔
	 * @param authName 当前角色的标识，包括:Done,Author等
	 * @return 消息标题
	 */
	String getTodoTitle(String title, IFlowNode curNode, RunningData runData, String userX, String authName);
	
	/**
	 * 获得系统平台自动获取发送消息时，拟稿箱里面显示标题
	 * 这个标题主要是用来判断显示内容是否过长，是否隐藏数据进行处理的
	 *
	 * @param title   原消息标题
	 * @param runData 工作运行对象信息
	 * @param ruser   发送给的用户
	 * @return 显示标题
	 */
	String getTodoTitle(String title, RunningData runData, String ruser);
	
}
