package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 签收:把部门、群组等的办理权(authId为-null-)领取为当前用户自己的办理权.
 */
public class ActionClaim extends BaseAction implements ICustomAction {

	/** 签收的办理权 */
	private DBWorkAuth ownAuth = null;

	/**
	 * 一次性签收:签收后其他人不能再签收.
	 */
	public boolean isOneTimeClaim() {
		// Returning true makes execute clear the group row; a subclass returning false would leave
		// it open to further claims.
		return true;
	}

	@Override
	public boolean execute(ITaskNode taskNode) {
		runningdata.setFunname("Claim");
		setActionname("Claim_Msg0001", "签收");
		DBWorkAuth groupAuth = null;
		for (DBWorkAuth a : getXAuthList("Author")) {
			// Only the first matching row is claimed, even if the user holds several of the roles.
			if ("-null-".equals(a.getAuthId()) && getCurUser().isRole(a.getSubjectionId())) {
				groupAuth = a;
				break;
			}
		}
		if (groupAuth == null) {
			runningdata.setBackMsg(pubInfo.getInfo("Claim_Msg0002", "没有可以签收的工作"));
			// Result code 9 marks that there is nothing to claim; execute still returns true.
			runningdata.setResultCode(9);
			return true;
		}
		List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();
		ownAuth = new DBWorkAuth();
		ownAuth.setAuthId(getCurUserid());
		ownAuth.setAuthType("U");
		ownAuth.setSubjectionId(groupAuth.getSubjectionId());
		ownAuth.setSubjectionType(groupAuth.getSubjectionType());
		ownAuth.setWorkid(groupAuth.getWorkid());
		ownAuth.setTrackid(groupAuth.getTrackid());
		ownAuth.setNodeid(groupAuth.getNodeid());
		ownAuth.setNodenum(groupAuth.getNodenum());
		// AuthNo, node and version are copied so the personal row takes the group row's place on
		// the node.
		ownAuth.setAuthNo(groupAuth.getAuthNo());
		ownAuth.setVersion(groupAuth.getVersion());
		ownAuth.setIsclaim("1");
		ownAuth.setStatus("Author");
		ownAuth.setOldStatus("");
		auths.add(ownAuth);
		if (isOneTimeClaim()) {
			// The group row and its todo go, so nobody else can claim it.
			groupAuth.setStatus("");
			// The group row goes into the same list with an empty status, so it is saved together
			// with the new row.
			auths.add(groupAuth);
			DBChgTodo dTodo = new DBChgTodo();
			dTodo.setWorkid(getWorkid());
			dTodo._setWhere_and_trackid_equals(groupAuth.getTrackid());
			dTodo._setWhere_and_nodeid_equals(groupAuth.getNodeid());
			dTodo._setWhere_and_authId_equals("-null-");
			dTodo._setWhere_and_status_equals("Author");
			dTodo.setSubjectionId(groupAuth.getSubjectionId());
			todoLst.add(dTodo);
		}
		runningdata.setCurAuthToMap(auths);
		runningdata.setUpdateTask(true);
		// On a failed event save, the values left in msg and result are returned.
		if (!executeEventSave()) {
			runningdata.setBackMsg(msg);
			runningdata.setResultCode(result);
			return true;
		}
		msg = pubInfo.getInfo("Claim_Msg0003", "签收成功");
		memoBuffer.append(msg);
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(0);
		return true;
	}

	public Map<String, List<Object>> actionForTask() {
		return null;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}

	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		sendTodo();
		actionBefore(saveMap);
		return saveMap;
	}

	public void actionAfterSaveToDB() {
		if (!isNotSaveToDB) {
			actionStartTodoThread();
		}
	}

	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}

	/** 签收人的个人待办 */
	@Override
	protected void sendTodo() {
		DBTodo todo = makeDefaultDBTodo();
		makeSendInfoForNewAuth(todo, ownAuth._getFullNameWithAgent(), "Author", "Todo",
				getSendType(getCurFlowNode(), "Author", paraBean), getCurTrack(), getCurFlowNode());
	}
}
