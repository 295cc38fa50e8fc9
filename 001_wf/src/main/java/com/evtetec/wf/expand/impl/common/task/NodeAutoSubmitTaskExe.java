/*
 * Runs an automatic submit for the workid, trackid and nodeid named in the job parameters, then
 * marks the matching TW_HZ_ROBOT_TASK row with the Task_Execute status. The status update only
 * happens after a zero submit result, and the method returns the result of that update.
 */
package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.action.robot.ExcuteAutoSubmit;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动提交任务:以系统用户提交节点(自动节点、子流程结束后的主流程),成功后标记自动提交记录为已执行.
 */
public class NodeAutoSubmitTaskExe {
	private static final NodeAutoSubmitTaskExe INSTANCE = new NodeAutoSubmitTaskExe();
	private static final String DONE_SQL = "UPDATE TW_HZ_ROBOT_TASK SET STATUS=? WHERE WORKID=? AND TRACKID=? AND NODEID=?";

	public static NodeAutoSubmitTaskExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		String workid = para.get("workid");
		String trackid = para.get("trackid");
		String nodeid = para.get("nodeid");
		// Any non-zero submit result returns false and leaves the robot task row unchanged.
		if (new ExcuteAutoSubmit().excuteSubmit(workid, trackid, nodeid, identifier) != 0) {
			return false;
		}
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// The parameter order must match the placeholders of DONE_SQL: status first, then the
		// three keys.
		saveMap.put(DONE_SQL, new ArrayList<Object>(Arrays.asList(String.valueOf(StaticVarExtend.Task_Execute), workid, trackid, nodeid)));
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
	}
}
