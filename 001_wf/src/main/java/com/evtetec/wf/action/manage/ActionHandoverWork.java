package com.evtetec.wf.action.manage;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收工作移交(WorkflowManager.receiveHandoverWork,变量"handover"):当前轨迹上原办理人的Author授权与待办转给新办理人;
 * 原办理人保留权限(preservepermissions不为"0")时改为传阅(CReader),否则删除.移交记录转入TW_HZ_HANDOVERWORK_SUCCESS
 */
public class ActionHandoverWork extends BaseAction implements ICustomAction {
	/**
	 * Set by execute and read again in actionBeforeSaveToDB.
	 */
	private DBHandover handover;

	@Override
	public boolean execute(ITaskNode curTaskNode) {
		setActionname("Magr_Msg0001", "工作移交");
		handover = (DBHandover) paraBean.getOtherPara().get("handover");
		AuthUserImpl oldUser = new AuthUserImpl();
		oldUser.setAuthId(handover.getOlduser());
		oldUser.setSubjectionId(handover.getOldsubjection());
		// '0' empties the old status; any other value, null included, keeps a CReader right.
		String oldStatus = "0".equals(handover.getPreservepermissions()) ? "" : "CReader";
		List<DBWorkAuth> changed = new ArrayList<DBWorkAuth>();
		List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth auth : getXAuthList("Author")) {
			// Rows are matched on both the old user and the old subjection.
			if (!oldUser.equalsAuth(auth)) {
				continue;
			}
			// A new row is made for each matched row, so two matched rows give two new Author
			// rows.
			DBWorkAuth newAuth = AuthUserImpl.getAuthUserByStr(handover.getNewuserid()).copyToWorkAuth();
			newAuth.setWorkid(auth.getWorkid());
			newAuth.setTrackid(auth.getTrackid());
			newAuth.setNodeid(auth.getNodeid());
			newAuth.setNodenum(auth.getNodenum());
			newAuth.setAuthNo(auth.getAuthNo());
			// The version is the work's current version, not the old row's.
			newAuth.setVersion(getWork().getVersion());
			newAuth.setStatus("Author");
			newAuth.setOldStatus("");
			newAuths.add(newAuth);
			auth.setStatus(oldStatus);
			changed.add(auth);
			if (oldStatus.isEmpty()) {
				// 删除的授权不经chgCurNodeAuth改待办,其待办在此删除
				DBChgTodo todo = new DBChgTodo();
				todo.setWorkid(auth.getWorkid());
				todo.setTrackid(auth.getTrackid());
				todo.setNodeid(auth.getNodeid());
				todo.setAuthId(auth.getAuthId());
				todo.setSubjectionId(auth.getSubjectionId());
				todo.setStatus("Author");
				todoLst.add(todo);
			}
		}
		if (changed.isEmpty()) {
			// Code 9 when the old user has no Author row on this track; no rights are changed.
			result = 9;
			msg = pubInfo.getInfo("Magr_Msg0005", "移交人在当前环节没有待办");
		} else {
			activeTrackAction(getCurTrackid(), newAuths);
			// Old rows come before new ones in the list given to runningdata.
			changed.addAll(newAuths);
			runningdata.setCurAuthToMap(changed);
			memoBuffer.append(pubInfo.getInfo("Magr_Msg0002", "移交给[|name|]").replace("|name|", handover.getNewname()));
			msg = pubInfo.getInfo("Magr_Msg0006", "工作移交成功");
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}

	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		makeSendInfoByCurAuthList(auths);
		return true;
	}

	public Map<String, List<Object>> actionForTask() {
		return null;
	}

	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		actionBefore(saveMap);
		// 同一轨迹上其他未接收的移交保留(actionBefore按提交处理会删除它们)
		saveMap.remove("DELETE FROM TW_HZ_HANDOVERWORK WHERE WORKID=? AND TRACKID=? AND STATUS=?");
		// Only this handover's pending row is deleted.
		BaseEntity.getParaList(saveMap, "DELETE FROM TW_HZ_HANDOVERWORK WHERE ID=?").add(Arrays.asList(handover.getId()));
		// The success row stores status '1' and the current time.
		BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_HANDOVERWORK_SUCCESS(ID,WORKID,TRACKID,OLDUSER,OLDNAME,OLDSUBJECTION,OLDSUBJECTIONTYPE,"
				+ "NEWUSER,NEWUSERID,NEWNAME,STATUS,PRESERVEPERMISSIONS,SAVETIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)").add(Arrays.asList(handover.getId(),
				handover.getWorkid(), handover.getTrackid(), handover.getOlduser(), handover.getOldname(), handover.getOldsubjection(),
				handover.getOldsubjectiontype(), handover.getNewuser(), handover.getNewuserid(), handover.getNewname(), "1",
				handover.getPreservepermissions(), DateUtil.getNow()));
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
