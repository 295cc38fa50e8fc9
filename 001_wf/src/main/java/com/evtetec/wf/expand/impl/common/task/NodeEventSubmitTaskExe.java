/*
 * Submits the event node named by the job's workid, trackid and nodeid parameters and reports
 * success when the submit returns 0. Unlike EventNodeTaskExe, it reads no trigger row and keeps no
 * try count.
 */
package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.action.event.ExecuteEventSubmit;

import java.util.Map;

/**
 * 事件节点提交任务:以系统用户提交事件节点.
 */
public class NodeEventSubmitTaskExe {
	private static final NodeEventSubmitTaskExe INSTANCE = new NodeEventSubmitTaskExe();

	public static NodeEventSubmitTaskExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		return new ExecuteEventSubmit(para.get("workid"), para.get("trackid"), para.get("nodeid"), identifier).excuteSubmit() == 0;
	}
}
