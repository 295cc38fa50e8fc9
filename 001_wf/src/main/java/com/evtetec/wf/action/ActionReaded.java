package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已阅:当前用户在当前节点的知会(Reader)权变为已阅(Readed),其待阅todo一并改为已阅.
 */
public class ActionReaded extends BaseAction implements ICustomAction {

	@Override
	public boolean execute(ITaskNode taskNode) {
		runningdata.setFunname("Readed");
		setActionname("Readed_Msg0001", "已阅");
		List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();
		// isAuto is false here because the user chose to mark as read.
		doReaded(runningdata, getCurUser(), false, auths, todoLst);
		// With no changed rights the map is left as is, yet the success message is still returned.
		if (!auths.isEmpty()) {
			runningdata.setCurAuthToMap(auths);
		}
		msg = pubInfo.getInfo("Readed_Msg0002", "已阅成功");
		memoBuffer.append(msg);
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(0);
		return true;
	}

	/**
	 * 把用户的知会权改为已阅,只填充两个列表,由调用者保存.
	 * 个人的Reader权直接改为Readed;部门、群组等的Reader权(authId为-null-)为用户另加一条同一隶属的Readed权.
	 *
	 * @param isAuto 打开时自动已阅为true,用户操作为false
	 */
	public static void doReaded(RunningData rd, IRunUser curUser, boolean isAuto,
			List<DBWorkAuth> singleAuths, List<DBTodo> todoLst) {
		DBTrack track = rd.getCurTrack();
		// New rows are added to this list too, so two -null- Reader rows with the same subjection
		// yield only one Readed row.
		List<DBWorkAuth> readed = rd.getXAuthListForGet("Readed");
		for (DBWorkAuth auth : rd.getXAuthListForGet("Reader")) {
			// A personal row is changed in place and not copied.
			if (auth.equalsRunUser(curUser)) {
				auth.setStatus("Readed");
				singleAuths.add(auth);
			} else if ("-null-".equals(auth.getAuthId()) && curUser.isRole(auth.getSubjectionId())
					&& !hasReaded(readed, curUser, auth.getSubjectionId())) {
				DBWorkAuth own = new DBWorkAuth();
				own.setAuthId(curUser.getUserid());
				own.setAuthType("U");
				own.setSubjectionId(auth.getSubjectionId());
				own.setSubjectionType(auth.getSubjectionType());
				own.setWorkid(auth.getWorkid());
				own.setTrackid(auth.getTrackid());
				own.setNodeid(auth.getNodeid());
				own.setNodenum(auth.getNodenum());
				own.setVersion(auth.getVersion());
				own.setStatus("Readed");
				own.setOldStatus("");
				singleAuths.add(own);
				readed.add(own);
			}
		}
		if (singleAuths.isEmpty()) {
			return;
		}
		DBChgTodo todo = new DBChgTodo();
		todo.setWorkid(track.getWorkid());
		todo._setWhere_and_trackid_equals(track.getId());
		todo._setWhere_and_authId_equals(curUser.getUserid());
		todo._setWhere_and_status_equals("Reader");
		todo._setStatus("Readed");
		todo._setDotime(DateUtil.getNow());
		todo._setTitle(StaticFunExtend.getActionCommon().getTodoTitle(track.getId(),
				rd.getCurFlowNode(), rd, "Read", "Readed"));
		todoLst.add(todo);
	}

	/**
	 * True when the user already has a Readed row for the given subjection.
	 */
	private static boolean hasReaded(List<DBWorkAuth> readed, IRunUser curUser, String subjectionId) {
		for (DBWorkAuth a : readed) {
			if (a.equalsRunUser(curUser) && subjectionId.equals(a.getSubjectionId())) {
				return true;
			}
		}
		return false;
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
		actionBefore(saveMap);
		return saveMap;
	}

	public void actionAfterSaveToDB() {
		if (!isNotSaveToDB) {
			actionStartTodoThread();
		}
	}

	/** 待阅todo已在doReaded中改为已阅 */
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		return true;
	}
}
