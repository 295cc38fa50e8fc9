package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.entity.db.DBNodeTaskTrigger;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Timer of a node (TW_HZ_TASK_TRIGGER): each run counts one try in EXECNUM and is logged; the trigger and
 * its job end when a try succeeds or modeNum tries are used up.
 */
abstract class TaskTriggerExe {
	private static final String SELECT_SQL = "SELECT * FROM TW_HZ_TASK_TRIGGER WHERE WORKID=? AND TRACKID=? AND NODEID=? AND TRIGGER_TYPE=? AND STATUS='1'";
	private static final String LOG_SQL = "INSERT INTO TW_HZ_TASK_TRIGGER_LOG(LOGID,ID,WORKID,TRACKID,NODEID,TRIGGER_TYPE,INTERFACE_CLASS,STATUS,"
			+ "EXECNUM,VERSION,RESULT,SAVETIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

	/** the waiting trigger of the job's node; null when the node has left it or it is paused */
	protected DBNodeTaskTrigger getTrigger(Map<String, String> para, String type, String identifier) {
		return AccessUtil.getInstance().getSingleObject(SELECT_SQL,
				Arrays.asList(para.get("workid"), para.get("trackid"), para.get("nodeid"), type), DBNodeTaskTrigger.class, identifier);
	}

	protected boolean finish(JobBean bean, DBNodeTaskTrigger tr, boolean success, String modeNum, String identifier) {
		tr.setExecnum(tr.getExecnum() + 1);
		boolean end = success || tr.getExecnum() >= (StringUtilExtend.isNull(modeNum) ? 0 : Integer.parseInt(modeNum.trim()));
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		if (end) {
			saveMap.put("DELETE FROM TW_HZ_TASK_TRIGGER WHERE ID=?", new ArrayList<Object>(Arrays.asList(tr.getId())));
		} else {
			saveMap.put("UPDATE TW_HZ_TASK_TRIGGER SET EXECNUM=? WHERE ID=?", new ArrayList<Object>(Arrays.asList(tr.getExecnum(), tr.getId())));
		}
		saveMap.put(LOG_SQL, new ArrayList<Object>(Arrays.asList(StaticFunExtend.getUnid(), tr.getId(), tr.getWorkid(), tr.getTrackid(),
				tr.getNodeid(), tr.getTriggerType(), tr.getInterfaceClass(), tr.getStatus(), tr.getExecnum(), tr.getVersion(),
				success ? "1" : "0", DateUtilExtend.getNow())));
		AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
		if (end) {
			PluginsUtil.getSingleInstance().getTaskInterface().remove(bean);
		}
		return success;
	}
}
