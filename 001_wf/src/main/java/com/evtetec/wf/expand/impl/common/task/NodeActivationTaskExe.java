/*
 * Handles a timed activation job. It loads the node's active 'node-activation' trigger and asks
 * the shared action helper to activate the track with the trigger's interface class. finish then
 * records the try, removing the trigger and its job on success or once modeNum tries are used.
 */
package com.evtetec.wf.expand.impl.common.task;

import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.entity.db.DBNodeTaskTrigger;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.Map;

/**
 * 定时激活节点:到时激活未激活的节点(节点启动方式为定时),失败时按重试次数再试.
 */
public class NodeActivationTaskExe extends TaskTriggerExe {
	private static final NodeActivationTaskExe INSTANCE = new NodeActivationTaskExe();

	public static NodeActivationTaskExe getInstance() {
		return INSTANCE;
	}

	public boolean execute(JobBean bean, Map<String, String> para, String identifier) {
		DBNodeTaskTrigger tr = getTrigger(para, "node-activation", identifier);
		// No matching trigger means nothing waits any more; false is returned without touching the
		// try count.
		if (tr == null) {
			return false;
		}
		boolean ok = StaticFunExtend.getActionCommon().activeTrigger(tr.getWorkid(), tr.getTrackid(), "定时激活",
				tr.getInterfaceClass(), identifier);
		return finish(bean, tr, ok, para.get("modeNum"), identifier);
	}
}
