/*
 * Reminds the current node's handlers without moving the flow. execute builds one notice for each
 * Author row and each configured send type. actionBeforeSaveToDB writes only those notices, and
 * actionForTask raises the task's reminder counter for the current track. actionAfterSaveToDB then
 * starts sending with the notices' message template ids.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.action.common.MemoryOperator;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.pool.XMLTodoPub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 催办:给当前节点的办理人按其通知方式(未设置时为Todo)各发一条催办通知,时限任务的已催办次数加1.流程不流转.
 */
public class ActionReMsg extends BaseAction implements ICustomAction {

	@Override
	public boolean execute(ITaskNode taskNode) {
		setActionname("ReMsg_Msg0005", "催办");
		// The work version is not raised, since the flow stays where it is.
		runningdata.setAddVersion(false);
		runningdata.setUpdateTask(true);
		IFlowNode node = getCurFlowNode();
		DBTrack track = getCurTrack();
		String sendTypes = getSendType(node, "Author", paraBean);
		if (StringUtilExtend.isNull(sendTypes)) {
			sendTypes = "Todo";
		}
		DBTodo todo = makeDefaultDBTodo();
		// Index 1 of the node limit is the time and index 0 is its type.
		int[] nodelimit = node.getNodeLimit();
		todo._setLimit_time(String.valueOf(nodelimit[1]));
		todo._setLimit_type(String.valueOf(nodelimit[0]));
		todo.setTrackid(track.getId());
		todo.setNodeid(track.getNodeid());
		todo.setNodename(track.getNodename());
		todo.setStatus("");
		for (DBWorkAuth auth : getXAuthList("Author")) {
			// Both '|' and ';' separate types, so 'A|B' gives two notices per handler; empty
			// pieces, as in 'A;;B', are skipped.
			for (String type : sendTypes.replaceAll("\\|", ";").split(";")) {
				if (type.isEmpty()) {
					continue;
				}
				// Each notice is a copy of the template, so per-handler fields don't overwrite
				// each other; 2 handlers with 2 types give 4 notices.
				DBTodo notice = todo.copy();
				notice.setAuthId(auth._getFullNameWithAgent());
				notice._setOtherstatus(type);
				notice.setTitle(paraBean.getActionname() + ":"
						+ ac.getTodoTitle(track.getId(), node, runningdata, type, "Author"));
				todoLst.add(notice);
			}
		}
		msg = pubInfo.getInfo("ReMsg_Msg0001", "催办成功");
		memoBuffer.append(msg);
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(0);
		return true;
	}

	/** 已催办次数加1 */
	public Map<String, List<Object>> actionForTask() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		List<Object> para = new ArrayList<Object>();
		para.add(getCurTrackid());
		// One statement raises REDONENUM by 1 for the current track's task.
		saveMap.put("UPDATE TW_HZ_TASK SET REDONENUM=REDONENUM+1 WHERE TRACKID=?", para);
		return saveMap;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}

	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	/** 只保存通知(不用actionBefore:催办不删除未接收的交接) */
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		for (DBTodo notice : todoLst) {
			notice.getSQL(saveMap, runningdata.getResultJson());
		}
		// The cached values of this work are cleared once the statements are built.
		MemoryOperator.clearValueByKey(getWorkid());
		return saveMap;
	}

	public void actionAfterSaveToDB() {
		List<String> tmpIds = new ArrayList<String>();
		for (DBTodo notice : todoLst) {
			// Message template ids from all notices go to a single send thread.
			tmpIds.addAll(notice._getMsgTmpIdList());
		}
		XMLTodoPub.startThread(getWorkid(), tmpIds, getIdentifier());
	}

	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		return true;
	}
}
