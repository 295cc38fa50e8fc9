/*
 * Holds one TW_HZ_SIGNAL_TRIGGER row: the flow, work, track and node that wait, and the signal's
 * type, id, name, sender, receiver, parameters, class and content, plus a status. getSQL saves the
 * thirteen properties and the inherited version through putSaveRow. Its layout mirrors the message
 * trigger, with one added class property.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 信号触发 (TW_HZ_SIGNAL_TRIGGER): a node or flow start waiting for a signal.
 */
public class DBNodeSignalTrigger extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String flowid;
	private String workid;
	private String trackid;
	private String nodeid;
	private String signalType;
	private String signalId;
	private String signalName;
	private String signalFrom;
	private String signalTo;
	private String signalPara;
	/**
	 * Saved to SIGNAL_CLASS; the message trigger has no counterpart to this property.
	 */
	private String signalClass;
	private String signalContent;
	private String status;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Fifteen columns against fourteen values: ID is not passed, camel-case properties map to
		// underscored columns, and VERSION from getVersion must stay last.
		putSaveRow(saveMap, "TW_HZ_SIGNAL_TRIGGER", "ID,FLOWID,WORKID,TRACKID,NODEID,SIGNAL_TYPE,SIGNAL_ID,SIGNAL_NAME,SIGNAL_FROM,SIGNAL_TO,SIGNAL_PARA,SIGNAL_CLASS,SIGNAL_CONTENT,STATUS,VERSION",
				flowid, workid, trackid, nodeid, signalType, signalId, signalName, signalFrom, signalTo, signalPara, signalClass,
				signalContent, status, Integer.valueOf(getVersion()));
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

	public String getSignalType() {
		return signalType;
	}

	public void setSignalType(String signalType) {
		this.signalType = signalType;
	}

	public String getSignalId() {
		return signalId;
	}

	public void setSignalId(String signalId) {
		this.signalId = signalId;
	}

	public String getSignalName() {
		return signalName;
	}

	public void setSignalName(String signalName) {
		this.signalName = signalName;
	}

	public String getSignalFrom() {
		return signalFrom;
	}

	public void setSignalFrom(String signalFrom) {
		this.signalFrom = signalFrom;
	}

	public String getSignalTo() {
		return signalTo;
	}

	public void setSignalTo(String signalTo) {
		this.signalTo = signalTo;
	}

	public String getSignalPara() {
		return signalPara;
	}

	public void setSignalPara(String signalPara) {
		this.signalPara = signalPara;
	}

	public String getSignalClass() {
		return signalClass;
	}

	public void setSignalClass(String signalClass) {
		this.signalClass = signalClass;
	}

	public String getSignalContent() {
		return signalContent;
	}

	public void setSignalContent(String signalContent) {
		this.signalContent = signalContent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
