/*
 * Holds one to-do row of TW_HZ_TASK and turns it into SQL for a caller-owned saveMap keyed by
 * statement text. getSQL queues a delete and re-insert of this task by id. The static helpers
 * queue deletes by work or track and, through getTasks, load tasks from a JSON payload or else
 * from the table. Lookups and deletes take the same lower-case field names. Each delete also calls
 * removeFromJson on the JSON under "DBTask".
 */
package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.tools.AccessUtil;

/**
 * 流程待办信息对象
 */
public class DBTask extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String flowid;// 流程标识
	private String flowname;// 流程名称
	private String workid;// 流程实例标识
	private String nodeid;// 节点标识
	private String nodename;// 节点名称
	private String receivetime;// 接收时间
	private String starttime;// 创建时间
	/**
	 * These limit and warning counts start at 0 and are written as 0 when never set.
	 */
	private int nodelimitdate = 0;// 待办超时期限
	private String nodelimittype;// 超时计算类型
	private String nodelimittime;// 待办超时到期时间
	private int waringdate = 0;// 预警设置
	private String waringtype;// 预警时间类型
	private int flowlimitdate = 0;// 流程超时期限
	private String flowlimittype;// 流程超时计算类型
	private String flowlimittime;// 流程超时到期时间
	private int dooverpass;// 此待办是否可一键办结
	private int remsgnum;// 接受信息数量
	private int redonenum;// 已办数量 //冗余字段用户更新待办列表
	private int status;// 待办状态
	private int flowstatus;// 流程状态
	private int nodetype;// 0：正常任务，1：会签任务
	private String title;// 流程标题
	private String trackid;
	/**
	 * Table name used by every statement and query in this class.
	 */
	private static String tableName = "TW_HZ_TASK";

	@Override
	public void getSQL(Map<String, List<Object>> saveMap) {
		StringBuilder sb = new StringBuilder(500);
		List<Object> dlst = new ArrayList<Object>();
		// The id is inlined with a null parameter list. A second getSQL for the same id produces
		// the same two keys and replaces both entries instead of adding rows.
		saveMap.put("DELETE FROM " + tableName + " WHERE ID='" + this.getId() + "'", null);
		// ID goes in as a quoted literal; the other 23 columns are placeholders, filled from dlst
		// below in the same order.
		sb.append("INSERT INTO " + tableName + " (ID, ")
				.append("FLOWID,FLOWNAME,WORKID,NODEID,NODENAME,").append("RECEIVETIME,STARTTIME,NODELIMITDATE,NODELIMITTYPE,NODELIMITTIME,")
				.append("WARINGDATE,WARINGTYPE,FLOWLIMITDATE,FLOWLIMITTYPE,FLOWLIMITTIME,")
				.append("DOOVERPASS,REMSGNUM,REDONENUM,STATUS,FLOWSTATUS,")
				.append("NODETYPE,TITLE,TRACKID)")
				.append(" VALUES ('").append(this.getId()).append("',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

		// The order here must follow the column list above exactly; the int fields are boxed.
		dlst.add(flowid);
		dlst.add(flowname);
		dlst.add(workid);
		dlst.add(nodeid);
		dlst.add(nodename);
		dlst.add(receivetime);
		dlst.add(starttime);
		dlst.add(new Integer(nodelimitdate));
		dlst.add(nodelimittype);
		dlst.add(nodelimittime);
		dlst.add(new Integer(waringdate));
		dlst.add(waringtype);
		dlst.add(new Integer(flowlimitdate));
		dlst.add(flowlimittype);
		dlst.add(flowlimittime);
		dlst.add(new Integer(dooverpass));
		dlst.add(new Integer(remsgnum));
		dlst.add(new Integer(redonenum));
		dlst.add(new Integer(status));
		dlst.add(new Integer(flowstatus));
		dlst.add(new Integer(nodetype));
		dlst.add(title);
		dlst.add(trackid);
		saveMap.put(sb.toString(), dlst);
	}

	/**
	 * para must be [workid, trackid] in that order; because the key is fixed, a later call
	 * replaces the earlier para rather than adding to it.
	 */
	public static void getDelSQL(Map<String, List<Object>> saveMap, List<Object> para) {
		saveMap.put("DELETE FROM " + tableName + " WHERE WORKID=? AND TRACKID=?", para);
	}

	/**
	 * The task of the track, from json["DBTask"] when present, else from the table; null when none.
	 */
	public static DBTask getTaskByTrackid(JSONObject json, String trackid, String identifier) {
		// When several tasks share the track, only the first in list order is returned.
		List<DBTask> lst = getTasks(json, "trackid", trackid, identifier);
		return lst.isEmpty() ? null : lst.get(0);
	}

	public static List<DBTask> getTaskLstByWorkid(JSONObject json, String workid, String identifier) {
		return getTasks(json, "workid", workid, identifier);
	}

	/**
	 * A non-null list from findInJson is used even when empty, so the table is queried only when
	 * it returns null. field becomes the column after upper-casing ("trackid" → TRACKID), while
	 * value is bound as a parameter.
	 */
	private static List<DBTask> getTasks(JSONObject json, String field, String value, String identifier) {
		List<DBTask> lst = findInJson(json, DBTask.class, field, value);
		return lst != null ? lst : AccessUtil.getInstance().getMultiObject("SELECT * FROM " + tableName + " WHERE " + field.toUpperCase() + "=?",
				Arrays.asList(value), DBTask.class, identifier);
	}

	/**
	 * The queued delete and the JSON pruning use the same field and value.
	 */
	public static void delSQLByTrackid(Map<String, List<Object>> saveMap, JSONObject json, String trackid) {
		putRow(saveMap, "DELETE FROM " + tableName + " WHERE TRACKID=?", trackid);
		removeFromJson(json, "DBTask", "trackid", trackid);
	}

	/**
	 * Same pairing as delSQLByTrackid, by work id.
	 */
	public static void delSQLByWorkid(Map<String, List<Object>> saveMap, JSONObject json, String workid) {
		putRow(saveMap, "DELETE FROM " + tableName + " WHERE WORKID=?", workid);
		removeFromJson(json, "DBTask", "workid", workid);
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

	public String getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(String receivetime) {
		this.receivetime = receivetime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public int getNodelimitdate() {
		return nodelimitdate;
	}

	public void setNodelimitdate(int nodelimitdate) {
		this.nodelimitdate = nodelimitdate;
	}

	public String getNodelimittype() {
		return nodelimittype;
	}

	public void setNodelimittype(String nodelimittype) {
		this.nodelimittype = nodelimittype;
	}

	public String getNodelimittime() {
		return nodelimittime;
	}

	public void setNodelimittime(String nodelimittime) {
		this.nodelimittime = nodelimittime;
	}

	public int getWaringdate() {
		return waringdate;
	}

	public void setWaringdate(int waringdate) {
		this.waringdate = waringdate;
	}

	public String getWaringtype() {
		return waringtype;
	}

	public void setWaringtype(String waringtype) {
		this.waringtype = waringtype;
	}

	public int getFlowlimitdate() {
		return flowlimitdate;
	}

	public void setFlowlimitdate(int flowlimitdate) {
		this.flowlimitdate = flowlimitdate;
	}

	public String getFlowlimittype() {
		return flowlimittype;
	}

	public void setFlowlimittype(String flowlimittype) {
		this.flowlimittype = flowlimittype;
	}

	public String getFlowlimittime() {
		return flowlimittime;
	}

	public void setFlowlimittime(String flowlimittime) {
		this.flowlimittime = flowlimittime;
	}

	public int getDooverpass() {
		return dooverpass;
	}

	public void setDooverpass(int dooverpass) {
		this.dooverpass = dooverpass;
	}

	public int getRemsgnum() {
		return remsgnum;
	}

	public void setRemsgnum(int remsgnum) {
		this.remsgnum = remsgnum;
	}

	public int getRedonenum() {
		return redonenum;
	}

	public void setRedonenum(int redonenum) {
		this.redonenum = redonenum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlowstatus() {
		return flowstatus;
	}

	public void setFlowstatus(int flowstatus) {
		this.flowstatus = flowstatus;
	}

	public int getNodetype() {
		return nodetype;
	}

	public void setNodetype(int nodetype) {
		this.nodetype = nodetype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

}
