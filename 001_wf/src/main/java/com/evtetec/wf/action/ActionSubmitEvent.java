package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.action.base.SubflowEnd;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件节点提交Action类
 */
public class ActionSubmitEvent extends BaseForTask implements ICustomAction,
		IActionForStartSubFlow {
 
	//定义子流程结束对象，只有子流程结束时才用到
	private SubflowEnd subflowEnd = null;
		
	/**
	 * 执行提交操作
	 */
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		// Function and action names are set first, so the rule class sees them through
		// runningdata.
		runningdata.setFunname("AutoSubmit");
		paraBean.setActionname(pubInfo.getInfo("Submit_Msg2001", "事件提交"));
		
		//这里处理当前事件节点中设置了执行接口类逻辑
		//先执行节点上设置的规则类,处理完后才进入下面的通用逻辑
		String className = curTaskNode.getCurNode().getFlowNode().getEventClassName();
		// The rule step is skipped entirely when the node names no event class, and routing
		// follows directly.
		if(StringUtilExtend.isNotNull(className)){
			try{
				// The LinkedHashMap keeps the rule's statements in the order the rule added them,
				// so they reach runningdata in that order.
				Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
				IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(className);
				br.setParameter("workParaBean", paraBean);
				br.setParameter("dbWork", getWork());
				br.setParameter("curUser", getCurUser());
				br.setParameter("dbTrack", getCurTrack());
				br.setParameter("saveMap", saveMap);
				br.setRunningData(runningdata);
				// A false from the rule ends the submit with the not-continue code, and nothing
				// the rule put in saveMap is kept.
				if(!br.executeRule()){
					//事件节点提交返回false,处理一些信息设置
					runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg2002", "事件节点执行类不允许继续."));
					runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
					return false;
				}
				if(!saveMap.isEmpty()){
					//把规则中的语句也加入runningdata,后面一并保存
					for (Map.Entry<String, List<Object>> entry : saveMap.entrySet()) {
						runningdata.putSQLToDataMap(entry.getKey(), entry.getValue());
					}
				}
			}catch(Exception e){
				// Any exception here, including a failed instantiation or cast of the class, is
				// looked up as code WFE_0020 among the node's exceptions. It is passed to
				// handleExceptionDelay, but that handler's result only goes to the console; the
				// submit returns false either way.
				INodeException exception= ac.getExceptionByCode(
						"WFE_0020",// 事件节点提交出现异常，不允许继续
						getCurFlowNode().getExceptions());
				boolean result = ac.handleExceptionDelay(exception, runningdata,
						getCurFlowNode());
				runningdata.putMsgToConsole("[msg]handle exception result:" + result);
				runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg2003", "事件节点接口类执行异常."));
				runningdata.setResultCode(StaticVarExtend.F_STATUS_AutoSubmit_Not_Continue);
				return false;
			}
		}
		//调用迁移
		if (curTaskNode.doCurNode()) {
			initNextNodePara();
			// curNode is captured before leaveByRouter; its init result and message decide the
			// outcome below.
			INextNode curNode = curTaskNode.getCurNode();// 迁移后得到的当前节点
			// Routing uses the nextNodeList and selectedUsers filled by initNextNodePara.
			runningdata.getCurTaskNode().leaveByRouter(nextNodeList,
					selectedUsers);
			int initResult = runningdata.getResultCode();
			// A nonzero code left by routing aborts with runningdata's own message, before any
			// auth is touched.
			if (initResult != 0) {
				initResult = runningdata.getResultCode();
				msg = runningdata.getBackMsg();
				return false;
			}
			result = curNode.getInitResult();
			msg = curNode.getBackMsg();
			List<INextNode> nextNodes = runningdata.getCurTaskNode()
					.getGNextNodes();
			// Code 0 goes on to next-node handling, code 4 becomes the select-author status, and
			// code 2 becomes the not-node status.
			if (result == 0) {
				doWithNextNodeResult(true);// 节点无误的处理
				// doWithNextNodeResult can change result, so it is tested again before success is
				// reported.
				if (result == 0) {
					msg = pubInfo.getInfo("Submit_Msg2004", "事件提交成功");
					// 事件类执行成功时，更新任务并设置formid
					if (executeEventSave()) {
						runningdata.setUpdateTask(true);
						runningdata.getInitData().setFormids( //设置formid
								ac.setFormIdsByRunningdata(getCurFlowNode(),
										getCurUser()));
						memoBuffer.append(pubInfo.getInfo("Submit_Msg2005", "事件提交到节点"));
						int n = nextNodes.size();
						for (int i = 0; i < n; i++) {
							doMemoAutoGet(nextNodes.get(i));// 批注的处理
						}
					}
				} else if (result == 4) {
					result = StaticVarExtend.F_STATUS_AutoSubmit_SelectAuthor;
				}
			} else if (result == 2) {
				result = StaticVarExtend.F_STATUS_AutoSubmit_Not_Node;
			}
			// Next nodes are handed to resultBean only when the list has entries.
			if (CollectionUtil.isListNotEmpty(nextNodes)) {
				resultBean.setNextNodes(nextNodes);
			}
		}
		// 当前处理人权限置为已办
		List<DBWorkAuth> auths = getXAuthList("Author");
		int n = auths.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth auth = auths.get(i);
			auth.setStatus("Done");
		}
		runningdata.setCurAuthToMap(auths);
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		// Returns true even when result holds a nonzero status; callers must read the result code.
		return true;
	}

	/**
	 * On flow end, a failed subflow end sets code 9 and returns null. A successful one returns
	 * only the statements that delete the work's tasks. Otherwise the template method fills the
	 * map, and one task object is created per next track.
	 */
	public Map<String, List<Object>> actionForTask(){
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		if (runningdata.isFlowEnd()) {
			subflowEnd = new SubflowEnd(this);
			if (!subflowEnd.doWithSubFlowEnd()) {
				runningdata.setResultCode(9);// 错误，子流程结束不成功
				return null;
			}
			DBTask.delSQLByWorkid(saveMap,runningdata.getResultJson(),runningdata.getWork().getId());
			return saveMap;
		}
		
		actionForTask(saveMap); // 模版接口方法
		
		int n = runningdata.getNextTrackList().size();
		for (int i = 0; i < n; i++) {
			DBTrack tTrack = runningdata.getNextTrackList().get(i);
			createTaskObj(null, tTrack,saveMap);
		}
		
		return saveMap;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}

	/**
	 * All four auth types map to CReader when a track is cancelled.
	 */
	public Map<String, String> getCancelTrackAuthRuleMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Author", "CReader");
		map.put("SecondAuthor", "CReader");
		map.put("StartHuiQianAuthor", "CReader");
		map.put("HuiQianAuthor", "CReader");
		return map;
	}


	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		
		//执行下一节点事件类对其扩展字段的处理
		if(!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)){
			return null;
		}
		
		// The main-flow check happens only when actionForTask created subflowEnd; a false result
		// pauses the save.
		if (subflowEnd != null && !subflowEnd.mainInstanceContinue(saveMap, getTaskLists())) { // 子流程结束时，查看主流程是否可以继续
			return null;// 暂停，直接返回
		}
		this.sendTodo();
		actionBefore(saveMap);
		actionBeforeForSubFlow(saveMap);
		
		return saveMap;
	}

	@Override
	public void actionAfterSaveToDB(){
		//判断非保存数据库的情况
		if (isNotSaveToDB) {
			return;
		}
		actionStartTodoThread();
		actionAfterForSubFlow();
		super.actionAfterSaveToDB();
	}

	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		// Send info is built only for a non-empty list; the method always returns true.
		if (CollectionUtil.isListNotEmpty(auths)){
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
	
	/**
	 * 发送待办
	 */
	@Override
	protected void sendTodo() {
		//发Todo
		sendTodoForSelectedUsers();
		
	}
	
}
