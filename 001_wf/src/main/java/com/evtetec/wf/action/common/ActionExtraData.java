/*
 * Prepares the side effects for each node that follows the current task node when a work item
 * moves on. Each next node goes to a handler chosen by its type: the handlers start subflows,
 * queue auto-submit or timer tasks through the plugin task interface, send signals, register
 * message or signal triggers, or run an interactive rule. Handlers do not touch the database
 * directly. They collect SQL entries in LinkedHashMaps and pass them to RunningData through
 * putSQLToDataMap, while task beans go into the action's task list and started subflows into its
 * subflow lists. A node marked inactive by setNextNodesNoActive is what makes
 * doWithNextNodesExtraData add an activation trigger for it. A handler that returns false stops
 * the walk and leaves its error text in RunningData's back message.
 */
package com.evtetec.wf.action.common;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.action.base.StartSubflow;
import com.evtetec.wf.api.common.SerializableUtil;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBMutualTask;
import com.evtetec.wf.entity.db.DBNodeMessageTrigger;
import com.evtetec.wf.entity.db.DBNodeSignalTrigger;
import com.evtetec.wf.entity.db.DBNodeTaskTrigger;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBRobotTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.signal.Signal;
import com.evtetec.wf.expand.signal.SignalListenerUtil;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 处理客户自定义扩展处理的并且返回非数据库操作的对象
 */
public class ActionExtraData {
	private static ActionExtraData ac = null;

	private ActionExtraData() {
	}

	/**
	 * Returns ac when it is set and otherwise a new instance; the class holds no instance fields,
	 * so every instance behaves the same.
	 */
	public static ActionExtraData getInstance() {
		if(null == ac)
			return new ActionExtraData();
		return ac;
	}

	/**
	 * Marks next nodes with start mode 1, 2 or 3 as inactive; null, empty or "0" is skipped.
	 * Example: "2" parses to 2, which is inside 1..3, so the node is set inactive, while "4"
	 * parses but stays active. A non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setNextNodesNoActive(RunningData runningdata) {
		List<INextNode> nextNodes = runningdata.getCurTaskNode().getGNextNodes();
		runningdata.putMsgToConsole("[msg]do with next node entry type start.");
		if (CollectionUtil.isListNotEmpty(nextNodes)) {
			IFlowNode xmlNode = null;
			for (INextNode nextNode : nextNodes) {
				xmlNode = nextNode.getFlowNode();
				String startModeType = xmlNode.getStartModeType();
				if (StringUtilExtend.isNull(startModeType) || "0".equals(startModeType))
					continue;
				int type = Integer.parseInt(startModeType);
				if (type > 0 && type < 4)
					nextNode.setNoActive();
			}
		} else
			runningdata.putMsgToConsole("[msg]do with next node entry type end.startModeType is null.");
		runningdata.putMsgToConsole("[msg]do with next node entry type end.");
	}

	/**
	 * 处理客户自定义扩展处理的并且返回数据库操作的对象
	 * 
	 * @param action
	 * @return
	 */
	public boolean doWithNextNodesExtraData(IActionForStartSubFlow action) {
		// The running data, message source and task list come from the action, and every handler
		// appends to these same objects, so entries queued before a failure stay in them.
		RunningData runningdata = action.getRunningData();
		PubInfo pubInfo = action.getPubInfo();
		List<Object> taskLists = action.getTaskLists();
		
		List<INextNode> nextNodes = runningdata.getCurTaskNode().getGNextNodes();
		runningdata.putMsgToConsole("[msg]do with next node entry type start.");
		// Stays true when there are no next nodes, or when an active node's type matches no
		// handler.
		boolean result = true ;
		if (CollectionUtil.isListNotEmpty(nextNodes)) {
			for(INextNode node : nextNodes){
				int nodetype = node.getFlowNode().getNodetype();
				// Each matching branch overwrites result; a node whose type matches none keeps the
				// previous value, which is true because a false value would already have ended the
				// loop.
				if(StaticFunExtend.getActionCommon().isAutoNode(nodetype)){
					result = nextNode_Robot(node.getFlowNode(),runningdata, pubInfo,taskLists);
				}else if(StaticFunExtend.getActionCommon().isEventNode(nodetype)){
					result = nextNode_Event(node.getFlowNode(),runningdata, pubInfo,taskLists);
				}else if (nodetype == NodeTypeEnum.Node_Sub) {
					result = nextNode_Subflow(node.getFlowNode(),action);
				}else if (nodetype == NodeTypeEnum.Node_Mutual) {
					//交互节点发布服务
					result = nextNode_Mutual(node.getFlowNode(),action);
				}

				// Stops at the first failed handler, so later nodes are not processed and the
				// handler's back message is kept.
				if(!result){
					break;
				}
				
				//未激活的节点
				if(!node.isActive()){
					// An inactive node also gets an activation task, message trigger or signal
					// trigger for its start mode, after its type handler has run.
					result = nodeNotActiveForAddTask(node.getFlowNode(),runningdata, pubInfo,taskLists);
				}
				
				if(!result){
					break;
				}
			}
		} else
			runningdata.putMsgToConsole("[msg]do with next node entry type end.startModeType is null.");
		runningdata.putMsgToConsole("[msg]do with next node entry type end.");
		return result;
	}
	
	
	/**
	 * 处理子流程节点
	 * @param nextNode
	 * @param action
	 * @return
	 */
	private boolean nextNode_Subflow(IFlowNode nextNode,IActionForStartSubFlow action) {
		RunningData runningdata = action.getRunningData();
		PubInfo pubInfo = action.getPubInfo();
		List<Object> taskLists = action.getTaskLists();
		List<RunningData> subRunningdatas = action.getSubRunningdatas();
		List<DBRelationSubflow> subflowWorks = action.getSubflowWorks();
		// Each entry is one subflow to start from this node, and each may be started once per
		// selected author.
		List<INodeSubflow> allSubFlowList = nextNode.getSubFlowList(); // 得到该节点下的所有子流程
		List<String> subworkidLst = new ArrayList<String>();
		// An empty subflow list fails before any track lookup or start.
		if (allSubFlowList.isEmpty()) {
			runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0050", "子流程节点未设置子流程."));
			return false;
		}
		// The next node's track id becomes the parent track of every subflow started here.
		DBTrack track = getTrackIdByNodeId(nextNode.getNodeid(),runningdata);
		boolean isMuilt = nextNode.getSubFlowMuilt();
		// One StartSubflow object serves every subflow and author; only the author is changed
		// between starts.
		StartSubflow subflow = new StartSubflow(runningdata, pubInfo, nextNode, track.getId());
		INodeSubflow subFlowInfo;
		int n = allSubFlowList.size();
		for (int i = 0; i < n; i++) {
			subFlowInfo = allSubFlowList.get(i);
			// Selected users are keyed by subflow id as a semicolon-separated string. For example
			// "a;b" starts this subflow twice, once with author a and once with author b.
			String allAuthors = action.getSelectedUsers().get(subFlowInfo.getSubFlowId());
			if (StringUtilExtend.isNotNull(allAuthors)) {
				String authors[] = allAuthors.split(";");
				// When multiple starts are not allowed, exactly one author is required. "a;b" sets
				// result code 9 and clears the sub running data and relation rows collected for
				// earlier subflows.
				if (!isMuilt && authors.length != 1) {
					runningdata.setResultCode(9);
					runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0012", "子流程不允许启动多个时,不能选择多个办理人"));
					subRunningdatas.clear();
					subflowWorks.clear();
					return false;
				}
				for (String author : authors) {
					subflow.setAuthor(author);
					// A failed start clears both action lists, so none of the subflows started so
					// far are kept in them.
					if (!startSubAction(subflow, subFlowInfo, subworkidLst, action)) {
						subRunningdatas.clear();
						subflowWorks.clear();
						return false;
					}
				}

				// Removed only after all its authors have started; a failure above returns first
				// and leaves the entry in the map.
				action.getSelectedUsers().remove(subFlowInfo.getSubFlowId());// 处理完成就移除了
			} else {
				// With no selection there is one start with an empty author; if that start returns
				// code 4, the message says the subflow's first node has no known handler.
				subflow.setAuthor("");
				if (!startSubAction(subflow, subFlowInfo, subworkidLst, action)) {
					subRunningdatas.clear();
					subflowWorks.clear();
					return false;
				}
			}
		}

		// Validation runs only after all subflows have started: the node needs exactly one
		// outgoing route, and the target of that route needs a usable author setting.
		boolean result = checkNextNode(nextNode, runningdata, pubInfo);// 验证后续节点是否通过
		if (!result) {
			subRunningdatas.clear();
			subflowWorks.clear();
			return false;
		}
		// When the parent does not wait for its subflows, an auto-submit task is queued for this
		// node right away, as for an automatic node.
		boolean wait = nextNode.getSubFlowWait();
		if (!wait) {
			if(!nextNode_Robot(nextNode, runningdata, pubInfo, taskLists)){
				subRunningdatas.clear();
				subflowWorks.clear();
				return false;
			}
		}
		return true;
	}

	/**
	 * 把设置的办理人组合串
	 * 
	 * @param xmluser
	 * @return
	 */
	private String getUserFromOrg(INodeAuthUser xmluser) {
		// Builds the participant string from five fields in the order person, dept, group, role
		// and position, with '|' turned into ';'. Example: person "u1|u2" and role "r1" give
		// "U_u1;U_u2;/R_r1;". A dept value that already holds '_' is copied without the D_ prefix.
		// When all fields are empty the result is "", which checkNextNode treats as no author set.
		StringBuilder sb = new StringBuilder(2000);
		String tmpUser = xmluser.getPerson();
		String u[] = null;
		// A null field would throw NullPointerException on length(), so every getter must return
		// at least an empty string.
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			u = tmpUser.split(";");
			for (int k = 0; k < u.length; k++) {
				sb.append("U");
				sb.append("_");
				sb.append(u[k]);
				sb.append(";");
			}
		}

		tmpUser = xmluser.getDept();
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			u = tmpUser.split(";");
			for (int k = 0; k < u.length; k++) {
				// Every entry after the person part starts with '/', even when person is empty;
				// dept "d1" alone gives "/D_d1;".
				sb.append("/");
				if (u[k].indexOf("_") == -1) {
					sb.append("D");
					sb.append("_");
				}
				sb.append(u[k]);
				sb.append(";");
			}
		}

		tmpUser = xmluser.getGroup();
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			u = tmpUser.split(";");
			for (int k = 0; k < u.length; k++) {
				sb.append("/");
				sb.append("G");
				sb.append("_");
				sb.append(u[k]);
				sb.append(";");
			}
		}

		tmpUser = xmluser.getRole();
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			u = tmpUser.split(";");
			for (int k = 0; k < u.length; k++) {
				sb.append("/");
				sb.append("R");
				sb.append("_");
				sb.append(u[k]);
				sb.append(";");
			}
		}

		tmpUser = xmluser.getPosition();
		if (tmpUser.length() != 0) {
			tmpUser = tmpUser.replaceAll("\\|", ";");
			u = tmpUser.split(";");
			for (int k = 0; k < u.length; k++) {
				sb.append("/");
				sb.append("P");
				sb.append("_");
				sb.append(u[k]);
				sb.append(";");
			}
		}
		return sb.toString();

	}

	private boolean startSubAction(StartSubflow subflow, INodeSubflow subFlowInfo, List<String> subworkidLst,IActionForStartSubFlow action) {
		RunningData runningdata = action.getRunningData();
		PubInfo pubInfo = action.getPubInfo();
		List<RunningData> subRunningdatas = action.getSubRunningdatas();
		List<DBRelationSubflow> subflowWorks = action.getSubflowWorks();
		
		// Result 100 means success and 4 means the first node's handler is unknown. Any other
		// result reports the callee's own message with the subflow id as a prefix.
		IWorkResult wr = subflow.startAndSaveFlow(subFlowInfo);
		if(wr == null){
			runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0052", "子流程id为空,启动失败."));
			return false;
		}
		if (wr.getResult() == 100) {
			// On success the work id, the sub running data and the parent-child relation row are
			// appended together.
			subworkidLst.add(wr.getWorkid());
			subRunningdatas.add(wr.getRunningdata());
			subflowWorks.add(subflow.getDBRelationSubflow());
			return true;
		} else if (wr.getResult() == 4) {
			runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0010", "子流程[|flowname|]第一个节点的办理人未知").replace("|flowname|", subFlowInfo.getSubFlowName()));
			return false;
		}else {
			runningdata.setBackMsg("["+subFlowInfo.getSubFlowId()+"]"+wr.getBackMsg());
			return false;
		}
	}

	/**
	 * 处理自动节点
	 * @param node
	 * @param runningdata
	 * @param pubInfo
	 * @param taskLists
	 */
	private boolean nextNode_Robot(IFlowNode node,RunningData runningdata,PubInfo pubInfo, List<Object> taskLists) {
		// Queues an auto-submit task for the node. It builds the parameters from the work and the
		// node's track, writes a robot-task row through addMainSubmitTaskForSubEnd, then passes
		// the SQL to RunningData and the task bean to taskLists.
		String nodeid = node.getNodeid();
		DBTrack track = getTrackIdByNodeId(nodeid,runningdata);
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		Map<String,String> para = new HashMap<String, String>();
		para.put("flowname", runningdata.getWork().getFlowname());
		para.put("nodename", node.getNodename());
		para.put("nodeid", nodeid);
		para.put("workid", runningdata.getWork().getId());
		para.put("version", String.valueOf((runningdata.getWork().getVersion())));
		para.put("trackid", track.getId());
		para.put("tenantid", runningdata.getInitData().getTenantid());
		para.put("identifier", runningdata.getInitData().getFlowIdentifier());
		Object task = addMainSubmitTaskForSubEnd(saveMap,para);
		// When the bean is null, saveMap is never passed on, so the robot-task row is not written
		// either.
		if(null == task){
			runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0051","定时任务创建失败"));
			return false;
		}else{
			setMapToRunningdata(saveMap, runningdata);
			taskLists.add(task);
		}
		return true;
	}
	
	/**
	 * 自动提交任务
	 * @param saveMap
	 * @param para
	 * @return
	 */
	public Object addMainSubmitTaskForSubEnd(Map<String, List<Object>> saveMap,Map<String, String> para){
		// Only nodeid, workid and trackid are read here; the other keys go through to the task
		// interface unchanged.
		String nodeid = para.get("nodeid");
		String workid = para.get("workid");
		String trackid = para.get("trackid");
		DBRobotTask rTask = new DBRobotTask();
		rTask.setId(StaticFunExtend.getUnid());
		rTask.setStatus("0");
		rTask.setClassname("");
		rTask.setNodeid(nodeid);
		rTask.setWorkid(workid);
		rTask.setTrackid(trackid);
		// The robot-task SQL is placed in saveMap before the task interface runs, so
		// makeTaskBeanForAutoSubmit receives a map that already holds it.
		saveMap.putAll(rTask.getSQL());
		ITaskInterface ti = PluginsUtil.getSingleInstance().getTaskInterface();
		// Adds the job class name to the caller's para map, so the caller's map is changed by this
		// call.
		para.put("jbClassName", "com.evtetec.wf.third.hz.task.adapter.NodeAutoSubmitTask");
		return ti.makeTaskBeanForAutoSubmit(saveMap,para);
	}
	
	/**
	 * 处理事件节点
	 * @param node
	 * @param runningdata
	 * @param pubInfo
	 * @param taskLists
	 */
	private boolean nextNode_Event(IFlowNode node,RunningData runningdata,PubInfo pubInfo,List<Object> taskLists) {
		ITaskInterface ti = PluginsUtil.getSingleInstance().getTaskInterface();
		String nodeid = node.getNodeid();
		int nodetype = node.getNodetype();
		DBTrack track = getTrackIdByNodeId(nodeid,runningdata);
		DBWork work = runningdata.getWork();
		// Types not listed fall to the default case, which does nothing, and the method still
		// returns true.
		switch(nodetype){
		case NodeTypeEnum.Node_Event_Signal_Throw:
			Signal signal = new Signal();
			// The signal parameter holds a flow variable name; a non-empty name is replaced by
			// that variable's value, which is null when the variable is absent.
			String flowpara = node.getEventSignalPara();
			if(StringUtilExtend.isNotNull(flowpara)){
				Map<String,String> flowVarmap = runningdata.getInitData().getFlowVarMap();
				flowpara = flowVarmap.get(flowpara);
			}
			signal.setSignalPara(flowpara);
			signal.setIdentifier(runningdata.getInitData().getFlowIdentifier());
			// The signal is sent immediately. If the task created next fails, the method returns
			// false, but the signal has already gone out.
			SignalListenerUtil.sendSignal(signal);
			// 发送信号后继续创建自动提交任务
		case NodeTypeEnum.Node_Event_Intermediate:
			// Reached directly for intermediate events and by fall-through after a thrown signal;
			// both cases queue an auto-submit task with the event submit job class.
			Map<String,List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			Map<String,String> para = new HashMap<String, String>();
			para.put("flowname", runningdata.getWork().getFlowname());
			para.put("nodename", node.getNodename());
			para.put("nodeid", node.getNodeid());
			para.put("workid", runningdata.getWork().getId());
			para.put("version", String.valueOf((runningdata.getWork().getVersion())));
			para.put("trackid", track.getId());
			para.put("tenantid", runningdata.getInitData().getTenantid());
			para.put("identifier", runningdata.getInitData().getFlowIdentifier());
			para.put("jbClassName","com.evtetec.wf.third.hz.task.adapter.NodeEventSubmitTask");
			Object task = ti.makeTaskBeanForAutoSubmit(saveMap,para);
			if(null == task){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0051","定时任务创建失败"));
				return false;
			}else{
				setMapToRunningdata(saveMap, runningdata);
				taskLists.add(task);
			}
			break;
		case NodeTypeEnum.Node_Event_Timer:
			Map<String,List<Object>> saveMap0 = new LinkedHashMap<String, List<Object>>();
			// makeTaskBean may put its own SQL into saveMap0. The trigger row is added to the same
			// map, so both reach RunningData together, and neither is added when the task is null.
			Object task0 = ti.makeTaskBean(runningdata, node, saveMap0, track);
			if(null == task0){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0051","定时任务创建失败"));
				return false;
			}else{
				taskLists.add(task0);
			}
			// A timer event also records a node-event task trigger with execution count 0 and the
			// node's event time class.
			DBNodeTaskTrigger e=new DBNodeTaskTrigger();
			e.setId(StaticFunExtend.getUnid());
			e.setTriggerType("node-event");
			e.setExecnum(0);
			e.setTrackid(track.getId());
			e.setWorkid(work.getId());
			// Timer node-event triggers store the current work version, whereas the activation
			// triggers below store the version plus one.
			e.setVersion(work.getVersion());
			e.setNodeid(nodeid);
			e.setInterfaceClass(node.getEventTimeClass());
			e.setStatus("1");
			e.getSQL(saveMap0, runningdata.getResultJson());
			setMapToRunningdata(saveMap0, runningdata);
			break;
		case NodeTypeEnum.Node_Event_Message:
			// A message event only registers a waiting trigger row; no task bean is created, so
			// taskLists is not changed.
			DBNodeMessageTrigger mtMsg=new DBNodeMessageTrigger();
			mtMsg.setId(StaticFunExtend.getUnid());
			// The whole init data map is serialized and stored as the message content.
			mtMsg.setMessageContent(SerializableUtil.objectToString(runningdata.getInitData().getHashMap()));
			mtMsg.setMessageFrom("");
			mtMsg.setMessageName(node.getStartModeTriggerMessageName());
			mtMsg.setMessageId(node.getStartModeTriggerMessageID());
			String msgpara = node.getStartModeTriggerMessagePara();
			if(StringUtilExtend.isNotNull(msgpara)){
				Map<String, String> flowVarmap = runningdata.getInitData().getFlowVarMap();
				msgpara = flowVarmap.get(msgpara);
			}
			mtMsg.setMessagePara(msgpara);
			mtMsg.setMessageTo("");
			mtMsg.setMessageType("node-event");
			mtMsg.setNodeid(nodeid);
			mtMsg.setTrackid(track.getId());
			mtMsg.setWorkid(work.getId());
			mtMsg.setFlowid(work.getFlowid());
			mtMsg.setVersion(work.getVersion());
			mtMsg.setStatus("1");
			Map<String,List<Object>> saveMap1 = new LinkedHashMap<String, List<Object>>();
			mtMsg.getSQL(saveMap1, runningdata.getResultJson());
			for(Entry<String, List<Object>> en : saveMap1.entrySet()){
				runningdata.putSQLToDataMap(en.getKey(), en.getValue());
			}
			break;
		case NodeTypeEnum.Node_Event_Signal_Catch:
			// A catching signal event registers a trigger row typed node-event with the node's
			// event class and no task bean.
			DBNodeSignalTrigger mtSignal=new DBNodeSignalTrigger();
			mtSignal.setId(StaticFunExtend.getUnid());
			mtSignal.setSignalContent(SerializableUtil.objectToString(runningdata.getInitData().getHashMap()));
			mtSignal.setSignalFrom("");
			mtSignal.setSignalName("");
			mtSignal.setSignalId("");
			mtSignal.setSignalClass(node.getEventClassName());
			String eventpara = node.getEventSignalPara();
			if(StringUtilExtend.isNotNull(eventpara)){
				Map<String, String> flowVarmap = runningdata.getInitData().getFlowVarMap();
				eventpara = flowVarmap.get(eventpara);
			}
			mtSignal.setSignalPara(eventpara);
			mtSignal.setSignalTo("");
			mtSignal.setSignalType("node-event");
			mtSignal.setNodeid(nodeid);
			mtSignal.setTrackid(track.getId());
			mtSignal.setWorkid(work.getId());
			mtSignal.setFlowid(work.getFlowid());
			// This row stores work version plus one, while the message event row above stores the
			// current version.
			mtSignal.setVersion(work.getVersion()+1);
			mtSignal.setStatus("1");
			Map<String,List<Object>> saveMap2 = new LinkedHashMap<String, List<Object>>();
			mtSignal.getSQL(saveMap2, runningdata.getResultJson());
			for(Entry<String, List<Object>> en : saveMap2.entrySet()){
				runningdata.putSQLToDataMap(en.getKey(), en.getValue());
			}
			break;
		default:
			;
		}
		return true;
	}
	
	/**
	 * 处理交互节点
	 * @param nextNode
	 * @param action
	 * @return
	 */
	
	private boolean nextNode_Mutual(IFlowNode nextNode,IActionForStartSubFlow action) {
		RunningData runningdata = action.getRunningData();
		PubInfo pubInfo = action.getPubInfo();
		List<Object> taskLists = action.getTaskLists();
		// With no interactive class, a node that has a cluster URL gets a remote mutual task and
		// returns without route validation or an auto-submit task; otherwise only the route check
		// runs before the auto-submit task.
		String interactiveClassName = nextNode.getInteractiveClassName();
		boolean result;
		if(CStrUtil.isNull(interactiveClassName)){
			if(!CStrUtil.isNull(nextNode.getClusterUrl())){
				nextNode_Mutual_Cluster(nextNode,runningdata,action.getMutualLists());
				return true;
			}
			result = checkNextNode(nextNode, runningdata, pubInfo);
			if(!result){
				return false;
			}
		}else{
			result = checkNextNode(nextNode, runningdata, pubInfo);// 验证后续节点
			if(!result){
				return false;
			}
			//取接口对象
			IBaseRule ruleObj = (IBaseRule) InterfaceFactory.getNewInterface(interactiveClassName);
			if(ruleObj == null){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0054", "交互处理类初始化失败!|classname|").replace("|classname|", interactiveClassName));
				return false;
			}
			// Before executeRule runs, the rule receives the running data as parameters, together
			// with the work id, the next node's track id and the flow identifier.
			ruleObj.setRunningData(runningdata);
			ruleObj.setParameter("workid", runningdata.getWork().getId());
			DBTrack track = getTrackIdByNodeId(nextNode.getNodeid(),runningdata);
			ruleObj.setParameter("nxtTrackid", track.getId());
			ruleObj.setParameter("identifier", runningdata.getInitData().getFlowIdentifier());
			result = ruleObj.executeRule();
			//服务调用处理
			if(!result){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0055", "交互处理失败!"));
				return false;
			}else{
				// A rule that reports IsCluster "1" supplies its own DBMutualTask, which is queued
				// in place of an auto-submit task.
				String isCluster = (String)ruleObj.getResult("IsCluster");
				if("1".equals(isCluster)){
					DBMutualTask sTask = (DBMutualTask)ruleObj.getResult("DBMutualTask");
					action.getMutualLists().add(sTask);
					return true;
				}
			}
		}	
		// Local interactive nodes finish by queuing an auto-submit task, as automatic nodes do.
		if(!nextNode_Robot(nextNode, runningdata, pubInfo, taskLists)){
			return false;
		}
		return true;
	}
	private void nextNode_Mutual_Cluster(IFlowNode node, RunningData runningdata,List<DBMutualTask> mutualLists) {
		// Builds a pending mutual task for the server at the node's cluster URL, with sort number
		// 1 and status "0". The object goes into mutualLists and its SQL into RunningData.
		DBMutualTask sTask = new DBMutualTask();
		sTask.setId(StaticFunExtend.getUnid());
		sTask.setSortnum(1);
		sTask.setServername(node.getClusterUrl());
		sTask.setClassname(node.getClusterClassName());
		sTask.setWorkid(runningdata.getWork().getId());
		sTask.setStatus("0");
		DBTrack track = getTrackIdByNodeId(node.getNodeid(),runningdata);
		sTask.setTrackid(track.getId());
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		sTask.getSQL(saveMap, runningdata.getResultJson());
		mutualLists.add(sTask);
		setMapToRunningdata(saveMap, runningdata);
	}
	
	
	/**
	 * 检查后续节点设置是否合法
	 * 
	 * @param nextNode
	 * @param runningdata
	 * @param pubInfo
	 * @return
	 */
	private boolean checkNextNode(IFlowNode nextNode, RunningData runningdata,PubInfo pubInfo) {
		// 验证后续节点是否唯一及其办理人设置
		List<INodeRouter> routers = nextNode.getAllToRouters();
		// Exactly one outgoing route is required; zero routes or several set result code 9 and a
		// message that names the node.
		int size = routers.size();
		if (size == 0) {
			runningdata.setResultCode(9);
			runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0013", "节点[|nodename|]缺少后续节点").replace("|nodename|", nextNode.getNodename()));
			return false;
		}
		if (size > 1) {
			runningdata.setResultCode(9);
			runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0014", "节点[|nodename|]后续节点不唯一").replace("|nodename|", nextNode.getNodename()));
			return false;
		}
		INodeRouter router = routers.get(0);
		IFlowNode xmlNode = runningdata.getInstanceDefinition().getFlowinfo().getNodeById(router.getNodeid());
		int nxtNodeType = xmlNode.getNodetype();
		// Types below 30, and progressive nodes, are checked for authors; every other type goes to
		// checkNextNode_Special.
		if (nxtNodeType < 30 || nxtNodeType == NodeTypeEnum.Node_Progressively) {
			INodeAuthUser xmluser = xmlNode.getParticipantsUser("Author"); // 得到该参与者Id
			// This is the target node's flattened Author setting; an empty string means no person,
			// dept, group, role or position was set.
			String tmpUser = getUserFromOrg(xmluser);
			if ( "".equals(tmpUser)) {
				runningdata.setResultCode(9);
				runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0016", "后续节点[|nodename|]未设置办理人").replace("|nodename|", router.getNodename()));
				return false;
			}
			List<AuthUserImpl> listUser = AuthUserImpl.getAuthUserList(tmpUser);
			// Single and progressive targets fail when the list from getAuthUserList does not have
			// exactly one entry.
			if ((nxtNodeType == NodeTypeEnum.Node_Single || nxtNodeType==NodeTypeEnum.Node_Progressively) && listUser.size() != 1) {
				runningdata.setResultCode(9);
				runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0017", "后续节点[|nodename|]为单一办理,设置的办理人多于一个.").replace("|nodename|", router.getNodename()));
				return false;
			}
		} else {
			return checkNextNode_Special(xmlNode,router, runningdata,pubInfo);
		}
		return true;
	}

	/**
	 * 特殊节点验证合法性
	 * 
	 * @param xmlNode
	 * @param router
	 * @param runningdata
	 * @param pubInfo
	 */
	private boolean checkNextNode_Special(IFlowNode xmlNode,
			INodeRouter router, RunningData runningdata,PubInfo pubInfo) {
		// Only merge and split gateways are rejected; every other type that reaches here passes.
		int nxtNodeType = xmlNode.getNodetype();
		if (nxtNodeType == NodeTypeEnum.Node_GateWay_Merge || nxtNodeType == NodeTypeEnum.Node_GateWay_Split) {
			runningdata.setResultCode(9);
			runningdata.setBackMsg(pubInfo.getInfo("SubFlow_Msg0015", "后续节点[|nodename|]类型不符合要求.(只能是单人或者多人节点)").replace("|nodename|", router.getNodename()));
			return false;
		}
		return true;
	}

	private void setMapToRunningdata(Map<String, List<Object>> map,RunningData runningdata){
		// Copies each SQL entry into RunningData in the map's iteration order, which for the
		// LinkedHashMaps used here is insertion order; an empty map adds nothing.
		if(CollectionUtil.isMapNotEmpty(map)){
			for(Entry<String, List<Object>> entry : map.entrySet()){
				runningdata.putSQLToDataMap(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * 未激活节点
	 * @param xmlNode
	 * @param runningdata
	 * @param pubInfo
	 * @param taskLists
	 * @return
	 */
	private boolean nodeNotActiveForAddTask(IFlowNode xmlNode,RunningData runningdata,PubInfo pubInfo,List<Object> taskLists){
		// Records how an inactive node will be activated later: "1" means a scheduled task plus a
		// task trigger, "2" a message trigger and "3" a signal trigger. Any other value adds
		// nothing and still returns true.
		String startModeType = xmlNode.getStartModeType();
		String nodeid = xmlNode.getNodeid();
		DBTrack track = getTrackIdByNodeId(nodeid,runningdata);
		if ("1".equals(startModeType)) {
			// The trigger row is written only after the task has been created, so a failed
			// scheduler call leaves no trigger row.
			if(!addActivationTask(xmlNode,track,runningdata, taskLists)){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0051","定时任务创建失败"));
				return false;
			}
			addNodeTriggerRecord(xmlNode,track,runningdata);
		}else if ("2".equals(startModeType)) {
			DBNodeMessageTrigger mt = new DBNodeMessageTrigger();
			mt.setId(StaticFunExtend.getUnid());
			mt.setMessageContent(SerializableUtil.objectToString(runningdata.getInitData().getHashMap()));
			mt.setMessageFrom("");
			mt.setMessageName(xmlNode.getStartModeTriggerMessageName());
			mt.setMessageId(xmlNode.getStartModeTriggerMessageID());
			String para = xmlNode.getStartModeTriggerMessagePara();
			if (StringUtilExtend.isNotNull(para)){
				Map<String, String> flowVarmap = runningdata.getInitData().getFlowVarMap();
				para = flowVarmap.get(para);
			}
			mt.setMessagePara(para);
			// Unlike the message event case, the recipient comes from the node's trigger setting
			// and the row is typed node-activation.
			mt.setMessageTo(xmlNode.getStartModeTriggerMessageTo());
			mt.setMessageType("node-activation");
			mt.setNodeid(nodeid);
			DBWork work = runningdata.getWork();
			mt.setTrackid(track.getId());
			mt.setWorkid(work.getId());
			mt.setFlowid(work.getFlowid());
			// Activation triggers are stored against the next work version.
			mt.setVersion(work.getVersion()+1);
			mt.setStatus("1");
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			mt.getSQL(saveMap, runningdata.getResultJson());
			for (Entry<String, List<Object>> en : saveMap.entrySet()) {
				runningdata.putSQLToDataMap(en.getKey(),en.getValue());
			}
		}else if ("3".equals(startModeType)) {
			DBNodeSignalTrigger mt = new DBNodeSignalTrigger();
			mt.setId(StaticFunExtend.getUnid());
			mt.setSignalContent(SerializableUtil.objectToString(runningdata.getInitData().getHashMap()));
			mt.setSignalFrom("");
			mt.setSignalName("signalname");
			// Each signal trigger gets a newly generated id as its signal id.
			mt.setSignalId(StaticFunExtend.getUnid());
			String para = xmlNode.getEventSignalPara();
			if (StringUtilExtend.isNotNull(para)){
				Map<String, String> flowVarmap = runningdata.getInitData().getFlowVarMap();
				para = flowVarmap.get(para);
			}
			mt.setSignalPara(para);
			mt.setSignalClass(xmlNode.getEventClassName());
			mt.setSignalTo("");
			mt.setSignalType("node-activation");
			mt.setNodeid(nodeid);
			mt.setStatus("1");
			DBWork work = runningdata.getWork();
			mt.setTrackid(track.getId());
			mt.setWorkid(work.getId());
			mt.setFlowid(work.getFlowid());
			mt.setVersion(work.getVersion()+1);
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			mt.getSQL(saveMap, runningdata.getResultJson());
			for (Entry<String, List<Object>> en : saveMap.entrySet()) {
				runningdata.putSQLToDataMap(en.getKey(),en.getValue());
			}
		}
		
		
		return true;
	}
	/**
	 * 保存触发器数据
	 * @param node
	 * @param track
	 * @param runningdata
	 */
	private void addNodeTriggerRecord(IFlowNode node,DBTrack track,RunningData runningdata){
		// Records a node-activation task trigger with zero executions, the node's start-mode class
		// as the interface class, and work version plus one.
		DBNodeTaskTrigger e=new DBNodeTaskTrigger();
		e.setId(StaticFunExtend.getUnid());
		e.setTriggerType("node-activation");
		e.setExecnum(0);
		e.setWorkid(runningdata.getWork().getId());
		e.setTrackid(track.getId());
		e.setNodeid(node.getNodeid());
		e.setInterfaceClass(node.getStartModeClass());
		e.setVersion(runningdata.getWork().getVersion()+1);
		e.setStatus("1");
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		e.getSQL(saveMap, runningdata.getResultJson());
		for(Entry<String, List<Object>> en : saveMap.entrySet()){
			runningdata.putSQLToDataMap(en.getKey(), en.getValue());
		}
	}
	/**
	 * 与调度平台对接如果成功返回true
	 * @param node
	 * @param track
	 * @param runningdata
	 * @param taskLists
	 */
	private boolean addActivationTask(IFlowNode node,DBTrack track,RunningData runningdata,List<Object> taskLists){
		// Builds the scheduled task from the node; the bean and any SQL that makeTaskBean put in
		// saveMap are kept only when the bean is non-null.
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		ITaskInterface ti = PluginsUtil.getSingleInstance().getTaskInterface();
		Object task = ti.makeTaskBean(runningdata, node, saveMap, track);
		if(null != task){
			taskLists.add(task);
			if(!saveMap.isEmpty())
			for(Entry<String, List<Object>> en : saveMap.entrySet()){
				runningdata.putSQLToDataMap(en.getKey(), en.getValue());
			}
			return true;
		}else{
			return false;
		}
	}
	private DBTrack getTrackIdByNodeId(String nodeid,RunningData runningdata){
		// Returns the first next track whose node id matches. When the list is empty or nothing
		// matches, it falls back to the current track.
		List<DBTrack> trackInfos = runningdata.getNextTrackList();
		if (CollectionUtil.isListNotEmpty(trackInfos)) {
			for(DBTrack t : trackInfos){
				if(t.getNodeid().equals(nodeid)){
					return t;
				}
			}
		}
		return runningdata.getCurTrack();
	}
	/**
	 * Merges subMap into mainMap by key: a new key takes the sub list itself, and an existing key
	 * gets the sub values appended to its list. Example: main {a:[1]} and sub {a:[2], b:[3]} give
	 * {a:[1,2], b:[3]}, where b's list is the same object as in subMap.
	 */
	public void putSubMapToMainMap(Map<String,List<Object>> mainMap,Map<String,List<Object>> subMap){
		Iterator<Entry<String, List<Object>>> iter = subMap.entrySet().iterator();
		Entry<String, List<Object>> entry;
		while(iter.hasNext()){
			entry = iter.next();
			String key = entry.getKey();
			List<Object> value = entry.getValue();
			
			List<Object> oldValue= mainMap.get(key);
			if(oldValue==null){
				mainMap.put(key, value);
			}else{
				oldValue.addAll(value);
			}
		}
	}
	
}
