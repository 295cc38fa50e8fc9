package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.action.base.SubflowEnd;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交:当前节点处理完成后按路由离开到下一节点,或在多人节点中完成自己的部分.
 */
public class ActionSubmit extends BaseForTask implements ICustomAction,
		IActionForStartSubFlow {
	/**
	 * 支持子流程实例结束
	 */
	private SubflowEnd subflowEnd = null;

	/**
	 * 设置功能名和操作名,子类(启动流程、内部提交)覆盖.
	 */
	protected void setFunnameToRunningdata() {
		runningdata.setFunname("Submit");
		setActionname("Submit_Msg0001", "提交");
	}

	@Override
	public boolean execute(ITaskNode curTaskNode) {
		setFunnameToRunningdata();
		initNextNodePara();
		INextNode curNode = curTaskNode.getCurNode();
		if (curTaskNode.doCurNode()) {
			curTaskNode.leaveByRouter(nextNodeList, selectedUsers);
			// A non-zero code from the router aborts the submit with the router's message.
			if (runningdata.getResultCode() != 0) {
				msg = runningdata.getBackMsg();
				return false;
			}
			result = curNode.getInitResult();
			msg = curNode.getBackMsg();
			List<INextNode> nextNodes = curTaskNode.getGNextNodes();
			if (result == 0) {
				// Sets 0 with the success message, or 1/2/3/4 when a node or handler is still to choose.
				doWithNextNodeResult(true);
				if (result == 0 && executeEventSave()) {
					runningdata.setUpdateTask(true);
					runningdata.getInitData().setFormids(
							ac.setFormIdsByRunningdata(getCurFlowNode(), getCurUser()));
					memoBuffer.append(pubInfo.getInfo("Submit_Msg0002", "提交到节点"));
					for (INextNode n : nextNodes) {
						doMemoFromSelected(n);
					}
				}
			}
			if (CollectionUtil.isListNotEmpty(nextNodes)) {
				resultBean.setNextNodes(nextNodes);
			}
		} else if (curNode.getInitResult() != 0) {
			// The node handler refused the submit (init result 9).
			runningdata.setResultCode(curNode.getInitResult());
			runningdata.setBackMsg(curNode.getBackMsg());
			return false;
		} else {
			// The node waits for its other handlers; only this user's share is done.
			result = 0;
			msg = pubInfo.getInfo("Action_Msg0004", "提交成功");
			executeEventSave();
		}
		// The node handler (doCurNode) has already turned the user's own rows to Done. Leaving the
		// draft state: Goto, Pause and Stop accept the instance from now on.
		if (result == 0 && !isNotSaveToDB && isnewdoc < 2
				&& !"autofirst".equals(runningdata.getFunname())) {
			isNewDoc("2");
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}

	public Map<String, List<Object>> actionForTask() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		if (isNotSaveToDB) {
			return saveMap;
		}
		// At the flow end the parent instance is told and the task rows of the work are deleted.
		if (runningdata.isFlowEnd()) {
			subflowEnd = new SubflowEnd(this);
			if (!subflowEnd.doWithSubFlowEnd()) {
				runningdata.setResultCode(9);
				return null;
			}
			DBTask.delSQLByWorkid(saveMap, runningdata.getResultJson(), getWorkid());
			return saveMap;
		}
		actionForTask(saveMap);
		for (DBTrack t : runningdata.getNextTrackList()) {
			createTaskObj(null, t, saveMap);
		}
		return saveMap;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}

	/**
	 * 召回时以下办理权变为阅读权.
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
		if (!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)) {
			return null;
		}
		if (subflowEnd != null && !subflowEnd.mainInstanceContinue(saveMap, getTaskLists())) {
			return null;
		}
		sendTodo();
		actionBefore(saveMap);
		actionBeforeForSubFlow(saveMap);
		return saveMap;
	}

	@Override
	public void actionAfterSaveToDB() {
		if (isNotSaveToDB) {
			return;
		}
		actionStartTodoThread();
		actionAfterForSubFlow();
		super.actionAfterSaveToDB();
	}

	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}

	@Override
	protected void sendTodo() {
		sendTodoForSelectedUsers();
	}
}
