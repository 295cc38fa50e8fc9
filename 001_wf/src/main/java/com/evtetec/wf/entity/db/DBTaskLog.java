/*
 * Maps a task history record to the TW_HZ_TASK_LOG table and turns it into SQL for a
 * caller-supplied map. getSQL adds two entries keyed by statement text: a DELETE of the row with
 * this entity's ID, and an INSERT that writes all ten fields.
 */
package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* 描述：  待办任务历史记录表
 */
public class DBTaskLog extends BaseEntity{
	
	private static final long serialVersionUID = 1L; 
	
	private String workid; //工作id标识
	private String nodeid; //节点id标识
	private String nodename; //节点名称
	private String remsgdate; //发送时间
	private String remsgnode; //发送者节点名称
	private String sender; //发送者用户id
	private String receiver; //接收人信息
	private String memo; //回退意见
	private String title; //标题
	private String trackid; //当前轨迹id
	
	private static String tableName = "TW_HZ_TASK_LOG"; //表名

	protected void getSQL(Map<String, List<Object>> saveMap) {
		StringBuilder sb = new StringBuilder(500);
		List<Object> dlst = new ArrayList<Object>();
		
		// The DELETE is added with a null parameter list because its ID is written into the text
		// and it has no placeholders.
		saveMap.put("DELETE FROM " + tableName + " WHERE ID='" + getId() + "'", null);
		
		sb.append("INSERT INTO  " + tableName + " (ID,")
		.append("WORKID,NODEID,NODENAME,REMSGDATE,REMSGNODE,")
		.append("SENDER,RECEIVER,MEMO,TITLE,TRACKID) ")
		.append(" VALUES('").append(this.getId()).append("',?,?,?,?,?,?,?,?,?,?)");
		
		dlst.add(this.workid);
		dlst.add(this.nodeid);
		dlst.add(this.nodename);
		dlst.add(this.remsgdate);
		dlst.add(this.remsgnode);
		dlst.add(this.sender);
		dlst.add(this.receiver);
		dlst.add(this.memo);
		dlst.add(this.title);
		dlst.add(this.trackid);
		// Because the map is keyed by SQL text, a later entity with the same ID and the same
		// INSERT string would replace this entry's parameter list.
		saveMap.put(sb.toString(), dlst);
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

	public String getRemsgdate() {
		return remsgdate;
	}

	public void setRemsgdate(String remsgdate) {
		this.remsgdate = remsgdate;
	}

	public String getRemsgnode() {
		return remsgnode;
	}

	public void setRemsgnode(String remsgnode) {
		this.remsgnode = remsgnode;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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
