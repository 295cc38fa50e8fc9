/*
 * One node of a flow graph: identity and type, entry and leave rules, start-mode and event trigger
 * settings, merge behaviour, sub-flows, participants, forms and events. Outgoing links are
 * IXmlRouter objects, each exposing a node id. Walking getRouters or getAllToRouters and resolving
 * those ids through IXmlFlowInfo.getNodeById moves along the graph. Setters let editing code move
 * the node, clear or delete routers, and mark it dynamic.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

import java.util.List;

public interface IXmlNode extends IXmlBase {
	
    public String getNodeid();
    public String getNodename();
    public int getNodetype();
    public String getNodeGroup();
 // 1单选   2复选框  3单选下拉框   4复选下拉框     默认1
    public int getNextSelectType();
    public String getNodeClassName();
    public String getEntryRulesClassName();
    public String getEntryRulesStrpit();
    
    public String getLeaveRulesClassName();
    public String getLeaveRulesScript();
    /**
     * Limits come back as a bare int array, as IXmlFlowInfo.getLimitSet does for the whole flow.
     */
    public int[] getNodeLimit();
    public String getNodeMemo();
    
    /**
     * Start-mode values form three groups, timer, trigger message and signal, each with its own
     * handler class name; the event settings below mirror this layout.
     */
    public String  getStartModeType();
    public String  getStartModeTimeDate();
    public String  getStartModeTimeCycle();
    public boolean getStartModeRetry();
    public int     getStartModeNum();
    public String  getStartModeClass();
    
    public String getStartModeTriggerMessageType();
    public String getStartModeTriggerMessageID();
    public String getStartModeTriggerMessageName();
    public String getStartModeTriggerMessageFrom();
    public String getStartModeTriggerMessageTo();
    public String getStartModeTriggerMessagePara();
    public String getStartModeTriggerMessageClass();
    
    public String   getStartModeSignalPara();
    public String  getStartModeSignalClass();
    
//    实际为  事件类
    public String getEventClassName();
    
//    实际为 触发器类
    public String  getEventTimeDate();
    public String  getEventTimeCycle();
    public boolean getEventTimeRetry();
    public int     getEventNum();
    public String  getEventTimeClass();
    
    public String getEventTriggerMessageType();
    public String getEventTriggerMessageID();
    public String getEventTriggerMessageName();
    public String getEventTriggerMessageFrom();
    public String getEventTriggerMessageTo();
    public String getEventTriggerMessagePara();
    public String getEventTriggerMessageClass();
    
    public String   getEventSignalPara();
    public String  getEventSignalClass();
    
    //合并节点处理规则
    /**
     * 所有可能到达的路径
     * */
    public boolean isMergeAllMaybeReachNode();
	/**合并节点流转模式:
	 *  1 所有 
	 *  2 至少  
	 *  3 超过百分比 
	 * 0 表示不设置
	 * */
	public int getMergerLeaveType();
	/**当流转类型为百分比时,允许值为1~100*/
	public String getMergerLeaveParameter();
	/**合并节点激活模式
	 *  1 所有分支到达  
	 *  2 至少  
	 *  3 超过百分比 
	 * 0 表示不设置
	 * */
	public int getMergerActiveType();
    
	/**当流转类型为百分比时,允许值为1~100*/
	public String getMergerActiveParameter();
	/**合并节点激活后取消其他激活或未激活的分支 */
	public boolean cancelOtherBranchAfterMergerActivated();
	/**合并节点流转后取消其他激活或未激活的分支 */
	public boolean cancelOtherBranchWhenMergerLeave();
	/**合并节点完成后如未激活, 后续分支允许继续到达并提交 */
	public boolean allowSubmitAgainAfterMergerSubmitted();
	/**合并节点完成后重新激活 , 可以选择参与人 */
	public boolean allowReSelectAuthorAfterReActive();
    
	public String getGrabFlag(); 
	
	public int getAsyn();
	
	public boolean getEditLock();
	
	public int getDoPassType();
	
	public String getDoPassParameter();
	
    public String  getProgressivelyClassName();
    public String  getRobotClassName();
    public String  getClusterClassName();
    public String getClusterUrl();
    public String  getInteractiveClassName();
    public String getGateWayClass();
    public String getGateWayRule();
	public String getRejectOtherBranch();   //自动退回到其他分支：返回节点id
	
	/**
	 * getRouters and getAllToRouters both return router lists; getToRouter and deleteToRouter look
	 * up or drop one router by key.
	 */
	public <T> List<IXmlRouter> getRouters();
	public <T> List<IXmlRouter> getAllToRouters();
	
	public IXmlRouter getToRouter(String key);
	
	/**
	 * Participant settings are keyed: getParticipantsControl and getParticipantsUser each take a
	 * key, and getParticipantsUserList returns the user entries as a list.
	 */
	public IXmlControl getParticipantsControl(String key);
	/**取子流程是否等待*/
	public boolean getSubFlowWait();
	/**取子流程是否为多例*/
	public boolean getSubFlowMuilt();
	/**取子流程列表*/
	public <T> List<IXMLSubFlowInfo> getSubFlowList();
	public IXmlUser getParticipantsUser(String key);
	public <T> List<IXmlUser> getParticipantsUserList();
	
	public <T> List<IXmlEvent> getAllEvents();
	
	public IXmlEvent getNodeEvent(String key);
	
    public <T> List<IXmlException> getExceptions();

    public <T> List<IXmlNodePara> getAllNodePara();
    
	public boolean deleteToRouter(String key);
	
	public void clearRouter();
	
	/**
	 * Sets the x and y that getNodePosition returns as a two-element array.
	 */
	public void setNodePosition(int x,int y);
	
	public void setDynamic(boolean b);
	/**
	 * Takes the copied node as an Object, pairing with IXmlFlowInfo.getCopyNode, which also takes
	 * its node id as an Object.
	 */
	public void setMapNodeSubFromCopyNode(Object copyNode);
	/**
	 * 取节点位置, 0:x, 1:y,
	 * */
	public int[] getNodePosition();
	
}
