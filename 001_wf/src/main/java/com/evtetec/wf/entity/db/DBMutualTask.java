/*
 * Holds one TW_HZ_MUTUAL row naming a work, a track, a server and a class, together with a status
 * and a sort number. getSQL saves six of the seven properties. transClassname has a getter and
 * setter but no column, so it exists only while the object is in memory.
 */
package com.evtetec.wf.entity.db;

import java.util.List;
import java.util.Map;

/**
 * 互认任务 (TW_HZ_MUTUAL): instance data to push to a peer system; transClassname is runtime only.
 */
public class DBMutualTask extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String servername;
	private String classname;
	private String transClassname;
	private String status;
	/**
	 * Stored as an int, so an unset sort number saves as 0; getSQL boxes it.
	 */
	private int sortnum;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		putSaveRow(saveMap, "TW_HZ_MUTUAL", "ID,WORKID,TRACKID,SERVERNAME,CLASSNAME,STATUS,SORTNUM",
				workid, trackid, servername, classname, status, Integer.valueOf(sortnum));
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

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getTransClassname() {
		return transClassname;
	}

	public void setTransClassname(String transClassname) {
		this.transClassname = transClassname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getSortnum() {
		return sortnum;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}
}
