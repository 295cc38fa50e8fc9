/*
 * Handles a timed event-node job. It loads the node's active 'node-event' trigger and, if the
 * event submit reports result 100, runs the trigger's interface class as a rule on the current
 * node and running data. A passing rule submits the event node, and a failing rule closes the
 * track as HZWFSYSTEM. finish then counts the try and may end the trigger.
 */
package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.action.event.ExecuteEventSubmit;
import com.evtetec.wf.entity.db.DBNodeTaskTrigger;
import com.evtetec.wf.rule.common.RuleUtil;

import java.util.Map;

/**
 * 定时事件节点:到时执行节点的定时类(规则,空为通过),通过后提交事件节点;不通过时按重试次数再试.
 */
public class EventNodeTaskExe extends TaskTriggerExe {
	private static final EventNodeTaskExe INSTANCE = new EventNodeTaskExe();

	public static EventNodeTaskExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		DBNodeTaskTrigger tr = getTrigger(para, "node-event", identifier);
		if (tr == null) {
			return false;
		}
		ExecuteEventSubmit submit = new ExecuteEventSubmit(tr.getWorkid(), tr.getTrackid(), tr.getNodeid(), identifier);
		IWorkResult wr = submit.getWorkResult();
		boolean ok = false;
		// Any other result leaves ok false, so the try counts as failed without running the rule.
		if (wr.getResult() == 100) {
			try {
				ok = RuleUtil.executeRule(tr.getInterfaceClass(), wr.getCurFlowNode(), wr.getRunningdata());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ok) {
				ok = submit.excuteSubmit() == 0;
			} else {
				WorkflowFactory.getWorkflowOperator().close(tr.getWorkid(), tr.getTrackid(), "HZWFSYSTEM");
			}
		}
		return finish(bean, tr, ok, para.get("modeNum"), identifier);
	}
}
