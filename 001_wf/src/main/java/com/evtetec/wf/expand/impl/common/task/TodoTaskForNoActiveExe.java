package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.tools.AccessUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 轨迹激活后发送其排队未发的通知.
 */
public class TodoTaskForNoActiveExe {
	private static final TodoTaskForNoActiveExe INSTANCE = new TodoTaskForNoActiveExe();
	private static final String SELECT_SQL = "SELECT * FROM TW_HZ_TEMPTODO T WHERE WORKID=? AND TRACKID=?" + TodoTaskExe.NOT_SENT;

	public static TodoTaskForNoActiveExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		List<Map<String, Object>> rows = AccessUtil.getInstance().getMultiMap(SELECT_SQL,
				Arrays.asList(para.get("workid"), para.get("trackid")), identifier);
		// Succeeds only when every selected row was sent and recorded; with no rows, 0 equals 0
		// and the result is true.
		return TodoTaskExe.send(rows, identifier) == rows.size();
	}
}
