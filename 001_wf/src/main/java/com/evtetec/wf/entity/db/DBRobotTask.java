/*
 * Holds one TW_HZ_ROBOT_TASK row naming a work, track, node and class with a status. The protected
 * getSQL adds its statements to a caller's save map. The public no-argument getSQL makes a fresh
 * map, fills it the same way and returns it, so a task's statements can be had without an existing
 * map.
 */
package com.evtetec.wf.entity.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动提交任务 (TW_HZ_ROBOT_TASK).
 */
public class DBRobotTask extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String nodeid;
	private String classname;
	private String status;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// ID is not passed; the five values follow the columns from WORKID on.
		putSaveRow(saveMap, "TW_HZ_ROBOT_TASK", "ID,WORKID,TRACKID,NODEID,CLASSNAME,STATUS",
				workid, trackid, nodeid, classname, status);
	}

	/**
	 * A new save map holding this task's statements.
	 */
	public Map<String, List<Object>> getSQL() {
		// A LinkedHashMap keeps the statements in the order getSQL adds them.
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		getSQL(saveMap);
		return saveMap;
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

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
