/*
 * Handles an assisting submit that stays on the current node. Each SecondAuthor auth that matches
 * the current user is set to DoneSecond and registered. Result 0 and a success message are always
 * reported, whatever executeEventSave returns. Save statements come only from the base pre-save
 * step.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 协办提交类，不离开节点
 * 
 */
public class ActionSubmitNotLeave extends BaseAction implements ICustomAction {

	// 执行
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("SecondSubmit");// 功能码
		setActionname("Submit_Msg6001", "协办提交");
		List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
		String authname = "SecondAuthor";
		// A user without a SecondAuthor auth still succeeds, with an empty auth list registered.
		List<DBWorkAuth> auths = getXAuthList(authname);// 获取协办权限
		if (CollectionUtil.isListNotEmpty(auths)) {
			int n = auths.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth a = auths.get(i);
				if (a.equalsRunUser(getCurUser())) {
					a.setStatus("DoneSecond");// 设置权限的状态DoneSecond
					newAuths.add(a);
				}
			}
		}
		runningdata.setCurAuthToMap(newAuths);
		result = 0;
		msg = pubInfo.getInfo("Submit_Msg6002",
				"协办提交成功（不离开节点）");
		// The event class result is ignored, so a false return does not stop the submit.
		executeEventSave();// 执行事件类
		memoBuffer.append(msg);
		runningdata.setBackMsg(msg); // 消息内容
		runningdata.setResultCode(result); // 结果代码
		return true;
	}

	public Map<String, List<Object>> actionForTask(){
		return null;
	}
	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
		
	}

	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();

		actionBefore(saveMap);

		return saveMap;
	}
	
	@Override
	public void actionAfterSaveToDB() {

	}

	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)){
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
}
