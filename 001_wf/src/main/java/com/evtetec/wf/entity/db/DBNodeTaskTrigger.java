/*
 * Holds one TW_HZ_TASK_TRIGGER row for a node timer: the work, track and node, a trigger type, an
 * interface class, a status and an execution count. getSQL saves these seven properties with the
 * inherited version.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 定时触发 (TW_HZ_TASK_TRIGGER): a node's timer (node-event, node-activation).
 */
public class DBNodeTaskTrigger extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String nodeid;
	private String triggerType;
	private String interfaceClass;
	private String status;
	/**
	 * Stored as an int, so it saves as 0 when never set; getSQL boxes it.
	 */
	private int execnum;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Nine columns against eight values: ID is not passed, and VERSION stays last to meet
		// getVersion.
		putSaveRow(saveMap, "TW_HZ_TASK_TRIGGER", "ID,WORKID,TRACKID,NODEID,TRIGGER_TYPE,INTERFACE_CLASS,STATUS,EXECNUM,VERSION",
				workid, trackid, nodeid, triggerType, interfaceClass, status, Integer.valueOf(execnum), Integer.valueOf(getVersion()));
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

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public String getInterfaceClass() {
		return interfaceClass;
	}

	public void setInterfaceClass(String interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getExecnum() {
		return execnum;
	}

	public void setExecnum(int execnum) {
		this.execnum = execnum;
	}
}
