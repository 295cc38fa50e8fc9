/*
 * Holds one TW_HZ_MSG_TRIGGER row: the flow, work, track and node that wait, the message's type,
 * id, name, sender, receiver, parameters and content, and a status. getSQL saves the twelve
 * properties and the inherited version through putSaveRow. The rest of the class is plain getters
 * and setters.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 消息触发 (TW_HZ_MSG_TRIGGER): a node or flow start waiting for a message.
 */
public class DBNodeMessageTrigger extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String flowid;
	private String workid;
	private String trackid;
	private String nodeid;
	/**
	 * Camel-case properties go to underscored columns, so messageType is saved as MESSAGE_TYPE.
	 * This mapping is written out in the column list, not derived.
	 */
	private String messageType;
	private String messageId;
	private String messageName;
	private String messageFrom;
	private String messageTo;
	private String messagePara;
	private String messageContent;
	private String status;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Fourteen columns against thirteen values: ID is not passed, and VERSION, taken from
		// getVersion, must stay last to meet the final argument.
		putSaveRow(saveMap, "TW_HZ_MSG_TRIGGER", "ID,FLOWID,WORKID,TRACKID,NODEID,MESSAGE_TYPE,MESSAGE_ID,MESSAGE_NAME,MESSAGE_FROM,MESSAGE_TO,MESSAGE_PARA,MESSAGE_CONTENT,STATUS,VERSION",
				flowid, workid, trackid, nodeid, messageType, messageId, messageName, messageFrom, messageTo, messagePara, messageContent,
				status, Integer.valueOf(getVersion()));
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public String getMessageTo() {
		return messageTo;
	}

	public void setMessageTo(String messageTo) {
		this.messageTo = messageTo;
	}

	public String getMessagePara() {
		return messagePara;
	}

	public void setMessagePara(String messagePara) {
		this.messagePara = messagePara;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
