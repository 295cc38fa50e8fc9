/*
 * Base for message handlers. A subclass sets identifier, then calls addTriggerLog with the
 * statements it has already queued, so the log row is saved in the same executeMultiUpdate call as
 * those statements.
 */
package com.evtetec.wf.expand.msg;

import com.evtetec.wf.entity.db.DBNodeMessageTrigger;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 消息处理基类:记录消息触发日志.
 */
public abstract class FlowProBase {
	private static final String LOG_SQL = "INSERT INTO TW_HZ_MSG_TRIGGER_LOG(LOGID,ID,FLOWID,WORKID,TRACKID,NODEID,MESSAGE_TYPE,MESSAGE_ID,"
			+ "MESSAGE_NAME,MESSAGE_FROM,MESSAGE_TO,MESSAGE_PARA,MESSAGE_CONTENT,STATUS,VERSION,RESULT,SAVETIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/** data source of the handled message */
	protected String identifier;

	/**
	 * Queues the log row of the trigger into saveMap and saves the map.
	 */
	protected void addTriggerLog(DBNodeMessageTrigger tr, Map<String, List<Object>> saveMap, boolean success) {
		// The map is keyed by SQL text, so one call adds one log row. With the LinkedHashMap that
		// MessageProcess passes, the log insert comes after its delete.
		saveMap.put(LOG_SQL, new ArrayList<Object>(Arrays.asList(StaticFunExtend.getUnid(), tr.getId(), tr.getFlowid(), tr.getWorkid(),
				tr.getTrackid(), tr.getNodeid(), tr.getMessageType(), tr.getMessageId(), tr.getMessageName(), tr.getMessageFrom(),
				tr.getMessageTo(), tr.getMessagePara(), tr.getMessageContent(), tr.getStatus(), tr.getVersion(), success ? "1" : "0",
				DateUtilExtend.getNow())));
		// identifier must be set before this call, because it selects the data source for the
		// save.
		AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
	}
}
