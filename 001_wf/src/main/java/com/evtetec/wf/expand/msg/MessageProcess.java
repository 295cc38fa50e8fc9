/*
 * receiveMessage selects the active triggers for the message id whose parameter is empty or equal
 * to the given one, and dispatches each. flowStart triggers go to FlowStartMessage and all others
 * to a new MessageProcess. execute activates the track for 'node-activation' and otherwise submits
 * the event node. It then deletes the trigger on success and logs the result through
 * addTriggerLog, all in one save.
 */
package com.evtetec.wf.expand.msg;

import com.evtetec.wf.action.event.ExecuteEventSubmit;
import com.evtetec.wf.entity.db.DBNodeMessageTrigger;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息处理:到达的消息(编号和参数,由传递消息的一方交来)与有效的消息触发器(TW_HZ_MSG_TRIGGER)匹配.
 * flowStart 经 FlowStartMessage 启动流程;节点的触发器让等待的实例继续(node-event 提交事件节点,
 * node-activation 激活节点),成功后删除;每个都记入 TW_HZ_MSG_TRIGGER_LOG.
 */
public class MessageProcess extends FlowProBase {
	// A trigger without a parameter takes every message of its id.
	private static final String SELECT_SQL = "SELECT * FROM TW_HZ_MSG_TRIGGER WHERE STATUS='1' AND MESSAGE_ID=? AND "
			+ "(MESSAGE_PARA IS NULL OR MESSAGE_PARA='' OR MESSAGE_PARA=?)";

	/**
	 * 接收消息
	 *
	 * @return 处理成功的触发器个数
	 */
	public static int receiveMessage(String messageId, String messagePara, String identifier) {
		List<Object> para = new ArrayList<Object>(2);
		para.add(messageId);
		para.add(messagePara);
		// Each trigger is handled on its own, so a false result from one does not stop the rest.
		List<DBNodeMessageTrigger> triggers = AccessUtil.getInstance().getMultiObject(SELECT_SQL, para,
				DBNodeMessageTrigger.class, identifier);
		int done = 0;
		for (DBNodeMessageTrigger tr : triggers) {
			boolean ok = "flowStart".equals(tr.getMessageType()) ? new FlowStartMessage().execute(tr, identifier)
					: new MessageProcess().execute(tr, identifier);
			if (ok) {
				done++;
			}
		}
		return done;
	}

	/**
	 * 节点的消息触发器:激活节点或提交事件节点
	 */
	public boolean execute(DBNodeMessageTrigger tr, String dataIdentifier) {
		// Stored in the inherited field because addTriggerLog reads it for the save.
		identifier = dataIdentifier;
		boolean ok;
		if ("node-activation".equals(tr.getMessageType())) {
			ok = StaticFunExtend.getActionCommon().activeTrigger(tr.getWorkid(), tr.getTrackid(), "消息激活", null, identifier);
		} else {
			ok = new ExecuteEventSubmit(tr.getWorkid(), tr.getTrackid(), tr.getNodeid(), identifier).excuteSubmit() == 0;
		}
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		if (ok) {
			List<Object> id = new ArrayList<Object>(1);
			id.add(tr.getId());
			// A failed trigger stays active, so the next matching message tries it again; the log
			// row is written either way.
			saveMap.put("DELETE FROM TW_HZ_MSG_TRIGGER WHERE ID=?", id);
		}
		addTriggerLog(tr, saveMap, ok);
		return ok;
	}
}
