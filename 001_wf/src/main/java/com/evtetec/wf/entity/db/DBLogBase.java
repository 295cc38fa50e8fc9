/*
 * Holds one TW_HZ_LOG entry describing an action on a work at a node. It records who acted and
 * when, the action code and name, comments, timing values, the work title, the track, an end flag
 * and the next node ids. All twenty properties are strings, accessed through plain getters and
 * setters, and getSQL hands them to putSaveRow in column order. Unlike the flow, trigger and
 * subflow entities in this package, the log row has no VERSION column.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 流程处理日志 (TW_HZ_LOG)
 */
public class DBLogBase extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String flowid;
	private String flowname;
	private String workid;
	private String nodeid;
	private String nodename;
	private String userid;
	private String username;
	private String actiontime;
	private String action;
	private String comments;
	/**
	 * The timing values are kept as the strings the caller supplies; nothing in this class parses
	 * or checks them.
	 */
	private String dotime;
	private String dotimemin;
	private String limittime;
	private String title;
	private String sxcomments;
	private String trackid;
	private String actionname;
	/**
	 * isover is a string flag saved exactly as set, not a boolean.
	 */
	private String isover;
	private String nextnodeids;
	private String memo;

	/**
	 * Delete by id and insert, one row each, so several logs share the two statements.
	 */
	@Override
	public void getSQL(Map<String, List<Object>> saveMap) {
		// The list has twenty-one columns and twenty values: ID is not among the arguments, and
		// each value sits one position before its column. A new property must therefore go into
		// both lists at matching places.
		putSaveRow(saveMap, "TW_HZ_LOG", "ID,FLOWID,FLOWNAME,WORKID,NODEID,NODENAME,USERID,USERNAME,ACTIONTIME,ACTION,COMMENTS,DOTIME,DOTIMEMIN,LIMITTIME,TITLE,SXCOMMENTS,TRACKID,ACTIONNAME,ISOVER,NEXTNODEIDS,MEMO",
				flowid, flowname, workid, nodeid, nodename, userid, username, actiontime, action, comments, dotime, dotimemin, limittime, title,
				sxcomments, trackid, actionname, isover, nextnodeids, memo);
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getActiontime() {
		return actiontime;
	}

	public void setActiontime(String actiontime) {
		this.actiontime = actiontime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDotime() {
		return dotime;
	}

	public void setDotime(String dotime) {
		this.dotime = dotime;
	}

	public String getDotimemin() {
		return dotimemin;
	}

	public void setDotimemin(String dotimemin) {
		this.dotimemin = dotimemin;
	}

	public String getLimittime() {
		return limittime;
	}

	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSxcomments() {
		return sxcomments;
	}

	public void setSxcomments(String sxcomments) {
		this.sxcomments = sxcomments;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public String getIsover() {
		return isover;
	}

	public void setIsover(String isover) {
		this.isover = isover;
	}

	public String getNextnodeids() {
		return nextnodeids;
	}

	public void setNextnodeids(String nextnodeids) {
		this.nextnodeids = nextnodeids;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
