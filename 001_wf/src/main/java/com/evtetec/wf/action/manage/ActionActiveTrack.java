package com.evtetec.wf.action.manage;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWorkAuth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 激活未激活的轨迹(节点启动方式为定时/消息/信号,由ActionCommon.activeTrigger经WorkflowManager.activeTrack调用):
 * 节点的激活类(变量"interfaceClass",一个IBaseRule)通过时轨迹激活,其办理人收到待办;轨迹已激活时结果为280
 */
public class ActionActiveTrack extends BaseAction implements ICustomAction {
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		setActionname("Active_Msg0001", "激活");
		// The rule class name comes from the action's extra parameters.
		Object rule = InterfaceFactory.getNewInterface((String) paraBean.getOtherPara().get("interfaceClass"));
		if (getCurTrack().getActive() == 1) {
			result = 280;
			msg = pubInfo.getInfo("Active_Msg0002", "环节已激活");
		} else if (rule instanceof IBaseRule && !runRule((IBaseRule) rule)) {
			result = 9;
			msg = pubInfo.getInfo("Active_Msg0003", "激活条件未满足");
		} else {
			getCurTrack().setActive(1);
			// 未激活时已写的待办激活(其保留的通知由ActionCommon.activeTrigger发出),没有待办的办理人(如串行节点)新发待办
			DBChgTodo chg = new DBChgTodo();
			chg.setWorkid(getWorkid());
			chg.setTrackid(getCurTrackid());
			chg._setIsactive("1");
			chg._setTrackactive("1");
			todoLst.add(chg);
			List<DBTodo> todos = DBTodo.getTodoListByTrackid(runningdata.getResultJson(), getCurTrackid(), getIdentifier());
			List<DBWorkAuth> noTodo = new ArrayList<DBWorkAuth>();
			for (DBWorkAuth a : getXAuthList("Author")) {
				if (todos.stream().noneMatch(t -> "Author".equals(t.getStatus()) && a.getAuthId().equals(t.getAuthId()))) {
					noTodo.add(a);
				}
			}
			activeTrackAction(getCurTrackid(), noTodo);
			msg = pubInfo.getInfo("Active_Msg0004", "激活成功");
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}

	private boolean runRule(IBaseRule rule) {
		// The rule is given runningdata before executeRule runs.
		rule.setRunningData(runningdata);
		return rule.executeRule();
	}

	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		return true;
	}

	public Map<String, List<Object>> actionForTask() {
		return null;
	}

	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		actionBefore(saveMap);
		return saveMap;
	}

	public void actionAfterSaveToDB() {
		actionStartTodoThread();
	}

	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}
}
