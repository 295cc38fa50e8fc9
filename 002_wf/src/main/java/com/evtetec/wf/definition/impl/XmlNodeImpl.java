/*
 * Presents one workflow node definition, held as an XML element by the base class, through
 * IFlowNode. Attributes and child texts are read on demand with XMLParseUtil, and numbers and
 * "1"-flags are converted on every call. Repeated sections such as events, sub-flows,
 * participants, exceptions, parameters and routers are wrapped one element at a time into their
 * own reader objects. The Event* getters delegate to the StartMode and event-class getters, so old
 * and new names read the same XML. The map-editing methods change nothing and return null, false
 * or an empty array.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.api.XMLControl;
import com.evtetec.wf.definition.api.XMLNodePara;
import com.evtetec.wf.definition.api.XMLToRouter;
import com.evtetec.wf.definition.api.XMLUser;
import com.evtetec.wf.definition.pub.IFlowMap;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.node.INodePara;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlNodeImpl extends XmlBaseImpl implements IFlowNode {
	public XmlNodeImpl(HZElement XML) {
		super(XML);
	}	
	
	public String getNodeid(){
		return XMLParseUtil.getAttribute(getXML(), "ID");		
	}
	
	public String getNodename(){
		return XMLParseUtil.getAttribute(getXML(), "Name");		
	}
	
	public int getNodetype(){
		// There is no default here. A missing or non-numeric Type makes parseInt throw
		// NumberFormatException, because parseInt(null) also throws it.
		return Integer.parseInt(
				XMLParseUtil.getAttribute(getXML(), 
						"Type"));				
	}
	
	public String getNodeGroup(){
		return XMLParseUtil.getAttribute(getXML(), 
				"Group");		
	}
		
	//0是同活动名称选择,1是手动选择,2是指定子流程名称，默认2
	public int getNextSelectType() {
		// The leading "2" is the default named in the comment above. A present but non-numeric
		// nxtType still throws NumberFormatException.
		return Integer.parseInt(
				XMLParseUtil.getAttribute("2", getXML(), "nxtType"));				
	}
	
	//0,同步活动 1，异步活动,默认0
	public int getAsyn() {
		return Integer.parseInt(
			XMLParseUtil.getAttribute("0", getXML(), "asyn"));				
	}
	
	//0,未抢单 1，已抢单
	public String getGrabFlag() {
		return XMLParseUtil.getAttribute("0", getXML(), "grab");				
	}
	
	//是否等待所有可达活动都触发完成才执行合并，而不仅仅是实际已触发的可达活动
	public boolean isMergeAllMaybeReachNode() {
		String type = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Type");
		// Only the exact text "1" returns true; an empty or null text gives false.
		return "1".equals(type);//1,所有可达分支都已触发并完成
	}
	
	//触发合并后的行为类型，ConstDef.xx系列
	public int getMergerActiveType() {
		String type = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Active/Type");			
		// An empty text maps to 0, so a node with no Merger/Active/Type is treated as type 0; "3"
		// parses to 3.
		if (type.length() == 0) return 0;		
		return Integer.parseInt(type);
	}
	
	//触发合并后的行为参数，Class/Script或Url/Script或TaskName
	public String getMergerActiveParameter() {
		return XMLParseUtil.getTextTrim(getXML(), "Merger/Active/Para");					
	}
	
	//触发合并后将删除其它分支，即停止其它分支上的活动再流转的功能。默认false不删除，0或空
	public boolean cancelOtherBranchAfterMergerActivated() {
		String cancel = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Active/Cancel");			
		if (cancel.length() == 0) return false;		
		// Empty means false. Otherwise the text is parsed, so "01" gives true, "2" gives false and
		// "yes" throws NumberFormatException.
		return Integer.parseInt(cancel) == 1;
	}
	
	//流转后若仍处于等待状态是否删除其它分支，默认false不删除，0或空
	public boolean cancelOtherBranchWhenMergerLeave() {
		String cancel = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Leave/Cancel");			
		if (cancel.length() == 0) return false;		
		// Uses the same empty-is-false, parsed-equals-1 rule as the Active/Cancel flag, but reads
		// the Leave branch.
		return Integer.parseInt(cancel) == 1;
	}
	
	//流转后若仍处于等待状态将触发另外的活动的类型，ConstDef.xx系列
	public int getMergerLeaveType() {
		String type = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Leave/Type");			
		if (type.length() == 0) return 0;		
		return Integer.parseInt(type);
	}
	
	//流转后若仍处于等待状态将触发另外的活动的参数，Class/Script或Url/Script或TaskName	
	public String getMergerLeaveParameter() {
		return XMLParseUtil.getTextTrim(getXML(), "Merger/Leave/Para");		
	}
	
	//流转后是否允许已提交环节再次提交，默认false不允许，0或空
	public boolean allowSubmitAgainAfterMergerSubmitted() {
		String submit = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Leave/Submit");			
		if (submit.length() == 0) return false;		
		// Parsed like the cancel flags: empty is false, and only a value that parses to 1 is true.
		return Integer.parseInt(submit) == 1;
	}	
	
	//再次激活后是否重新选择处理人，而不是直接由原处理人接受任务,默认false
	public boolean allowReSelectAuthorAfterReActive() {
		String reSel = XMLParseUtil.getTextTrim(getXML(), 
				"Merger/Leave/ReSelect");			
		if (reSel.length() == 0) return false;		
		return Integer.parseInt(reSel) == 1;
	}
	
	//lock为1时，表示点击收回或退回的时候，环节一定要处于编辑状态
	public boolean getEditLock() {
		String lock = XMLParseUtil.getAttribute(getXML(), "lock");
	    // Only the exact attribute value "1" enables the lock.
	    return lock.equals("1");
	}

	/**
	 * Returns five limit settings in a fixed index order that callers rely on: [0] LimitType, [1]
	 * LimitDate, [2] WaringDate, [3] ReMsgNum, [4] DoOverPass. The first four are LimitSet
	 * attributes with "0" as the default. For example, LimitType="1" LimitDate="3" and nothing
	 * else gives {1,3,0,0,0}.
	 */
	public int[] getNodeLimit(){		
		HZElement lXML = XMLParseUtil.getElement(getXML(), 
				"LimitSet");
		int[] result = new int[5];
		result[0] = Integer.parseInt(
				XMLParseUtil.getAttribute("0", lXML,
						"LimitType"));
		result[1] = Integer.parseInt(
				XMLParseUtil.getAttribute("0", lXML,
						"LimitDate"));
		result[2] = Integer.parseInt(
				XMLParseUtil.getAttribute("0", lXML,
						"WaringDate"));
		result[3] = Integer.parseInt(
				XMLParseUtil.getAttribute("0", lXML,
						"ReMsgNum"));
		//超期后跳过该环节，继续流转
		String doOverPass = XMLParseUtil.getText(lXML,
				"DoOverPass");
		
		// DoOverPass is child text rather than an attribute, so it gets its own null/empty check,
		// which maps to 0 before parsing.
		result[4] = Integer.parseInt(doOverPass == null || 
				doOverPass.length() == 0 ? "0" : doOverPass);//0.仅告警,1.自动流转			
		
		return result;
	}
	
	public String getNodeMemo(){
		return XMLParseUtil.getText(getXML(), "Memo");
	}
	
	public String getRobotClassName(){
		return XMLParseUtil.getText(getXML(), "RobotClassName");	
	}
	
	public String getEntryRulesClassName(){
		// The Java class name is stored in the EntryJavaClassName element, not in
		// EntryRulesClassName.
		return XMLParseUtil.getText(getXML(), "EntryJavaClassName");	
	}
	
	public String getEntryRulesStrpit(){
		// Returns the text of EntryRulesClassName, the same element whose id attribute
		// getEntryRulesId reads.
		return XMLParseUtil.getText(getXML(), "EntryRulesClassName");	
	}
	
	public String getEntryRulesId(){
		return XMLParseUtil.getAttribute(getXML(), "EntryRulesClassName", "id");	
	}
	
	public String getEntryRulesCN(){
		return XMLParseUtil.getText(getXML(), "EntryRulesClassNameCN");	
	}
	
	public String getLeaveRulesClassName(){
		return XMLParseUtil.getText(getXML(), "LeaveJavaClassName");	
	}
	
	public String getLeaveRulesScript() {
		// Reads the text of LeaveRulesClassName; the leave Java class name comes from
		// LeaveJavaClassName.
		return XMLParseUtil.getText(getXML(), "LeaveRulesClassName");
	}	
	
	
	// 离开规则的ID和中文名称
	public String getLeaveRulesId(){
		return XMLParseUtil.getAttribute(getXML(), "LeaveRulesClassName", "id");	
	}
	
	public String getLeaveRulesCN(){
		return XMLParseUtil.getText(getXML(), "LeaveRulesClassNameCN");	
	}
	
	public String getNodeClassName(){
		return XMLParseUtil.getAttribute(getXML(), "NodeClassName");	
	}
	
	public String getClusterClassName(){
		return XMLParseUtil.getText(getXML(), "Cluster/ClassName");	
	}
	
	public String getClusterUrl(){
		return XMLParseUtil.getText(getXML(), "Cluster/Url");	
	}
	
	public String getInteractiveClassName(){
	    return XMLParseUtil.getTextTrim(getXML(),"Interactive");
	}

	//流转执行后的活动状态设置
	public int getDoPassType(){
		String type = XMLParseUtil.getTextTrim(getXML(), 
				"DoPass/Type");
		// An empty DoPass/Type falls back to 3, unlike the Merger type getters, which fall back to
		// 0.
		if (type.length() == 0) return 3;//0.拒绝完成 1.完成 2.拒绝中 3.执行中 4.准备 5.等待定时器 6.等待事件 7.环节失败 8.等待自动触发
		return Integer.parseInt(type);
	}
	
	//流转执行后的活动状态参数
	public String getDoPassParameter() {
		return XMLParseUtil.getTextTrim(getXML(), "DoPass/Para");					
	}	
	
	//渐进执行活动的类名
	public String getProgressivelyClassName() {
		return XMLParseUtil.getText(getXML(), "ProgressivelyClassName");
	}	//流转处理类
	public String getDoPassClassName(){
		return XMLParseUtil.getText(getXML(), "PassClassName");
	}

	//流转环节自动提交处理人为自己
	public boolean getAutoPassCurUser(){
		String value = XMLParseUtil.getAttribute(getXML(),"AutoPassCurUser");
		// Only the exact value "1" counts as true, here and in getAutoPass and getAgentFlag.
		return value.equals("1");
	}
	public boolean getAutoPass(){
		String value = XMLParseUtil.getAttribute(getXML(),"AutoPass");
		return value.equals("1");
	}
	
	public boolean getAgentFlag(){
		String value = XMLParseUtil.getAttribute(getXML(),"AgentFlag");
		return value.equals("1");
	}
	
	/**
	 * Wraps each element listed under Events into an XmlEventImpl, in document order. A null list
	 * gives a new empty list instead of null.
	 */
	public List<INodeEvent> getAllEvents() {
		List<HZElement> events = XMLParseUtil.getElementList(getXML(),
				"Events");
		List<INodeEvent> result = new ArrayList<INodeEvent>();
		if (null == events) {
			return result;
		}
		int n = events.size();
		for (int i = 0; i < n; i++) {
			HZElement event = events.get(i);
			INodeEvent e = new XmlEventImpl(event);
			result.add(e);
		}
		return result;
	}
	
	//子流程是否等待 0否,1是
	public boolean getSubFlowWait() {
		// Reads the Wait attribute of the SubFlow element; only "1" is true.
		String value = XMLParseUtil.getAttribute(getXML(), "SubFlow",
				"Wait");
		return value.equals("1");
	}
	
	//子流程是否可以并发调用0否,1是
	public boolean getSubFlowMuilt() {
		String value = XMLParseUtil.getAttribute(getXML(), "SubFlow",
				"Mulit");
		return value.equals("1");
	}
	
	/**
	 * Each SubFlow/Flow element becomes an XmlSubFlowInfoImpl. size() is called directly, so this
	 * expects getElements to return a list, possibly empty, rather than null.
	 */
	public List<INodeSubflow> getSubFlowList() {
		List<HZElement> sXMLs = XMLParseUtil.getElements(getXML(),
				"SubFlow/Flow");
		List<INodeSubflow> result = new ArrayList<INodeSubflow>();
		
		int n = sXMLs.size();
		for (int i = 0; i < n; i++) {
			HZElement sXML = sXMLs.get(i);
			XmlSubFlowInfoImpl xmlSubFlowInfo = new XmlSubFlowInfoImpl(sXML);
			result.add(xmlSubFlowInfo);
		}
		return result;
	}

	public INodeAuthUser getParticipantsUser(String type){
		// 按类型取Participants下的参与者配置，没有时返回null
		HZElement authorXML = XMLParseUtil.getElement(getXML(),
				"Participants/" + type);
		if (authorXML == null) {
			return null;
		}
		return new XMLUser(authorXML);
	}

	/**
	 * Every element listed under Participants is wrapped as an XMLUser. There is no null check, so
	 * this expects a list back from getElementList.
	 */
	public List<INodeAuthUser> getParticipantsUserList(){
		List<HZElement> list = XMLParseUtil.getElementList(getXML(),
				"Participants");
		List<INodeAuthUser> result = new ArrayList<INodeAuthUser>();
		int n = list.size();
		for (int i=0; i<n; i++) {
			HZElement xml = list.get(i);
			INodeAuthUser user = new XMLUser(xml);
			result.add(user);
		}
		return result;
	}
	
	public INodeControl getParticipantsControl(String type) {
		// type must be non-null. "_DO" is appended unless it already occurs anywhere in the
		// string, so "X" becomes "X_DO" and "X_DO" stays as it is.
		if (type.indexOf("_DO") == -1) {
			type = type + "_DO";
		}
		
		// Unlike getParticipantsUser, the lookup path has no "Participants/" prefix.
		HZElement authorXML = XMLParseUtil.getElement(getXML(),type);
		if (authorXML == null) {
			return null;
		}

		return new XMLControl(authorXML);
	}
	
	public List<INodeControl> getParticipantsControlList(){
		// Fixed at null, not an empty list.
		return null;
	}
	
	public String getStartModeType(){
		// StartMode's type attribute defaults to "0". getFinishModeType applies the same default
		// to FinishMode.
		return XMLParseUtil.getAttribute("0",getXML(),"StartMode","type");
	}
	
	public String getStartModeTriggerMessageType() {
		return XMLParseUtil.getAttribute(getXML(), "StartMode/TriggerMessage", "type");
	}

	public String getStartModeTriggerMessageID() {
		return XMLParseUtil.getAttribute(getXML(), "StartMode/TriggerMessage", "id");
	}

	public String getStartModeTriggerMessageName() {
		return XMLParseUtil.getAttribute(getXML(), "StartMode/TriggerMessage", "name");
	}

	public String getStartModeTriggerMessageFrom() {
		return XMLParseUtil.getAttribute(getXML(), "StartMode/TriggerMessage",
				"msgfrom");
	}

	public String getStartModeTriggerMessageTo() {
		return XMLParseUtil.getAttribute(getXML(), "StartMode/TriggerMessage",
				"msgto");
	}

	public String getStartModeTriggerMessagePara() {
		// The start parameters sit inside TriggerMessage, while getFinishModeTriggerMessagePara
		// reads FinishMode/ActualParameters directly.
		return XMLParseUtil.getText(getXML(), "StartMode/TriggerMessage/ActualParameters");
	}

	public String getStartModeTriggerMessageClass(){
		return XMLParseUtil.getText(getXML(), "StartMode/MsgListener");
	}
	
	public boolean getStartModeRetry(){
		// Only the text "1" is true; null or any other text gives false.
		return "1".equals(XMLParseUtil.getText(getXML(), "StartMode/Retry"));
	}
	
	public String getStartModeTimeDate(){
		return XMLParseUtil.getText(getXML(), "StartMode/TimeDate");
	}
	
	public String getStartModeTimeCycle(){
		return XMLParseUtil.getText(getXML(), "StartMode/TimeCycle");
	}
	
	public int getStartModeNum(){
		String num = XMLParseUtil.getText(getXML(), "StartMode/RetryNum");
		// A null or empty RetryNum gives 0. Any other text is parsed and throws
		// NumberFormatException if it is not numeric.
		if(num == null || num.length() == 0){
			return 0;
		}
		return Integer.parseInt(num);
	}
	
	public String getStartModeClass(){
		return XMLParseUtil.getText(getXML(), "StartMode/RetryClass");
	}
	
	public String getFinishModeType() {
		return XMLParseUtil.getAttribute("0",getXML(),"FinishMode", "type");
	}

	public String getFinishModeTriggerMessageType() {
		return XMLParseUtil.getAttribute(getXML(), "FinishMode/TriggerMessage", "type");
	}

	public String getFinishModeTriggerMessageID() {
		return XMLParseUtil.getAttribute(getXML(), "FinishMode/TriggerMessage", "id");
	}

	public String getFinishModeTriggerMessageName() {
		return XMLParseUtil.getAttribute(getXML(), "FinishMode/TriggerMessage", "name");
	}

	public String getFinishModeTriggerMessageFrom() {
		return XMLParseUtil.getAttribute(getXML(), "FinishMode/TriggerMessage",
				"msgfrom");
	}

	public String getFinishModeTriggerMessageTo() {
		return XMLParseUtil.getAttribute(getXML(), "FinishMode/TriggerMessage",
				"msgto");
	}

	public String getFinishModeTriggerMessagePara() {
		return XMLParseUtil.getText(getXML(), "FinishMode/ActualParameters");
	}

	public String getFinishModeTriggerMessageClass() {
		return XMLParseUtil.getText(getXML(), "FinishMode/MsgListener");
	}

	public boolean getFinishModeRetry() {
		return "1".equals(XMLParseUtil.getText(getXML(), "FinishMode/Retry"));
	}

	public String getFinishModeTimeDate() {
		return XMLParseUtil.getText(getXML(), "FinishMode/TimeDate");
	}

	public String getFinishModeTimeCycle() {
		return XMLParseUtil.getText(getXML(), "FinishMode/TimeCycle");
	}

	public int getFinishModeNum() {
		String num = XMLParseUtil.getText(getXML(), "FinishMode/RetryNum");
		// Same rule as getStartModeNum: null or empty gives 0, otherwise the text is parsed.
		if (num == null || num.length() == 0) {
			return 0;
		}
		return Integer.parseInt(num);
	}

	public String getFinishModeClass() {
		return XMLParseUtil.getText(getXML(), "FinishMode/RetryClass");
	}
	
	public List<INodeException> getExceptions() {
		// Each Exceptions/Exception element is wrapped as XmlExceptionImpl; a null or empty lookup
		// gives a new empty list.
		List<HZElement> lst = XMLParseUtil.getElements(getXML(),"Exceptions/Exception");
		List<INodeException> result = new ArrayList<INodeException>();
		if (lst == null || lst.size() == 0) {
			return result;
		}

		int n = lst.size();
		for (int i = 0; i < n; i++) {
			HZElement r = lst.get(i);
			INodeException exception = new XmlExceptionImpl(r);
			result.add(exception);
		}
		return result;
	}
	
	public List<INodePara> getAllNodePara() {
		
		// Each element listed under Paras becomes an XMLNodePara; a null or empty list gives an
		// empty result.
		List<HZElement> paras = XMLParseUtil.getElementList(getXML(),
				"Paras");

		List<INodePara> result = new ArrayList<INodePara>();

		if (paras == null || paras.isEmpty()) {
			return result;
		}

		int n = paras.size();
		for (int i = 0; i < n; i++) {
			HZElement para = paras.get(i);
			INodePara nodePara = new XMLNodePara(para);
			result.add(nodePara);
		}

		return result;
	}
	
	public String getEventClassName() {
		return XMLParseUtil.getText(getXML(),"EventClassName");
	}
	
	public String getEventFlowVar(){
		return XMLParseUtil.getText(getXML(),"EventFlowVar");
	}
	
	public String getEventType(){
		return XMLParseUtil.getText(getXML(),"EventType");
	}
	
	public String getGateWayType(){
		return XMLParseUtil.getText(getXML(),"GatewayType");
	}
	
	public String getGateWayRule(){
		return XMLParseUtil.getText(getXML(),"GatewayClass");
	}
		
	// 网关规则的ID和中文名称
	public String getGateWayId(){
		return XMLParseUtil.getAttribute(getXML(),"GatewayClass", "id");
	}
	
	public String getGateWayCN(){
		return XMLParseUtil.getText(getXML(),"GatewayClassCN");
	}
	
	public String getGateWayClass(){
		// Reads the same EntryJavaClassName element as getEntryRulesClassName.
		return XMLParseUtil.getText(getXML(),"EntryJavaClassName");
	}
	
	public String getRejectOtherBranch(){
		return XMLParseUtil.getText(getXML(),"RejectOtherBranch");
	}
	
	public boolean getNextSelected(){
		// A missing nxtSelected defaults to "0", so only an explicit "1" is true.
		return  "1".equals(XMLParseUtil.getAttribute("0", getXML(),
				"nxtSelected"));
	}
		
	/*兼容前期存在的属性，放置到同一映射字段*/
	public String getStartModeSignalPara() {
		// Every getter from here to getEventSignalClass only delegates, so changing the XML path
		// of a StartMode or event-class getter also changes what these return.
		return getEventFlowVar();
	}

	public String getStartModeSignalClass() {
		return getEventClassName();
	}

	public String getEventTimeDate() {
		return getStartModeTimeDate();
	}

	public String getEventTimeCycle() {
		return getStartModeTimeCycle();
	}

	public boolean getEventTimeRetry() {
		return getStartModeRetry();
	}

	public int getEventNum() {
		return getStartModeNum();
	}

	public String getEventTimeClass(){
		return getStartModeClass();
	}
	
	public String getEventTriggerMessageType() {
		return getStartModeTriggerMessageType();
	}

	public String getEventTriggerMessageID() {
		return getStartModeTriggerMessageID();
	}

	public String getEventTriggerMessageName() {
		return getStartModeTriggerMessageName();
	}

	public String getEventTriggerMessageFrom() {
		return getStartModeTriggerMessageFrom();
	}

	public String getEventTriggerMessageTo() {
		return getStartModeTriggerMessageTo();
	}

	public String getEventTriggerMessagePara() {
		return getStartModeTriggerMessagePara();
	}

	public String getEventTriggerMessageClass(){
		return getStartModeTriggerMessageClass();
	}
		
	public String getEventSignalPara(){
		return getEventFlowVar();
	}
		
	public String getEventSignalClass(){
		return getEventClassName();
	}
		
	/**
	 * 按事件ID取环节事件
	 * 
	 * @return the event with the given id, or null if there is none
	 */
	public INodeEvent getNodeEvent(String eventid) {
		// A null or empty id returns null without searching the XML.
		if(eventid == null || eventid.length() == 0)
			return null;
		
		// Looks for an Event element whose ID attribute equals eventid. This path differs from the
		// Events list that getAllEvents reads.
		HZElement xEvent = XMLParseUtil.getElement(getXML(), "Event", 
				"ID", eventid);
		if (xEvent == null) {
			return null;
		}

		return new XmlEventImpl(xEvent);
	}
	
	public List<INodeRouter> getAllFromRouters() {
		// The search starts from the node's parent element, so the result depends on the node
		// being attached in a tree that contains WorkflowProcess/Transitions/ToRouter/Router.
		HZElement parentXML = XMLParseUtil.getParent(getXML());
		List<HZElement> lst = XMLParseUtil.getElements(parentXML,
				"WorkflowProcess/Transitions/ToRouter/Router");
		
		List<INodeRouter> result = new ArrayList<INodeRouter>();
		
		if (lst == null || lst.size() == 0) {
			return result;
		}

		String thisId = getNodeid();
		String nodeID = "";
		int n = lst.size();
		for (int i = 0; i < n; i++) {
			HZElement r = lst.get(i);
			nodeID = XMLParseUtil.getAttribute(r, "NodeID");
			// Keeps only routers whose NodeID equals this node's ID. For example, with routers
			// NodeID "N2" and "N3" and this node "N2", one router is returned.
			if (nodeID.equals(thisId)) {
				INodeRouter router = new XMLToRouter(r);
				result.add(router);
			}
		}

		return result;
	}
		
	public INodeRouter getToRouter(String id) {
		if(id == null || id.length() == 0)
			return null;
		
		// Unlike getAllFromRouters, this searches only this node's own Transitions/ToRouter for a
		// Router with a matching ID attribute; a null or empty id returns null first.
		HZElement pXML = XMLParseUtil.getElement(getXML(),
				"Transitions/ToRouter");
		HZElement newXML = XMLParseUtil.getElement(pXML, "Router", 
				"ID", id);
		if (newXML == null) {
			return null;
		}
		
		return new XMLToRouter(newXML);
	}

	// Map coords
	public void setNodePosition(int x, int y) {
	}

	/**
	 * Returns a zero-length array, so callers must not index into it; setNodePosition above stores
	 * nothing.
	 */
	public int[] getNodePosition() {
		return new int[0];
	}
	
	public boolean deleteToRouter(String id) {
		// Always false; nothing is removed from the XML.
		return false;
	}
	
	public List<INodeRouter> getRouters() {
		// Each element listed under Transitions/ToRouter becomes an XMLToRouter; size() is called
		// with no null check.
		List<HZElement> rXMLs = XMLParseUtil.getElementList(getXML(),
				"Transitions/ToRouter");
		List<INodeRouter> result = new ArrayList<INodeRouter>();
		int n = rXMLs.size();
		for (int i = 0; i < n; i++) {
			HZElement rXML = rXMLs.get(i);
			XMLToRouter e = new XMLToRouter(rXML);
			result.add(e);
		}
		return result;
	}
	
	public List<INodeRouter> getAllToRouters() {
		// Returns null rather than a list. This method and the ones below leave the XML element
		// and any flow map untouched.
		return null;
	}

	public INodeRouter addToRouter(String id) {
		return null;
	}

	public void clearRouter() {
		return;
	}

	public IFlowMap getFlowMap() {
		return null;
	}

	public void setFlowMap(IFlowMap flowMap) {
		return;
	}

	public void setDynamic(boolean isdynamic) {
		return;
	}
	
	public void setMapNodeSubFromCopyNode(Object copyNode) {

	}
}
