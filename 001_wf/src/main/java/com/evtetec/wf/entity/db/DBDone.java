/*
 * Holds one TW_HZ_DONE row, which records the form, form buttons and field authority a user had at
 * a node of a work and track. getSQL hands the seven properties to putSaveRow, and getListDone
 * reads such rows back, using the JSON snapshot before the database.
 */
package com.evtetec.wf.entity.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.tools.AccessUtil;

/**
 * 已办记录 (TW_HZ_DONE): the form, buttons and field authority a user had when done at a node.
 */
public class DBDone extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String nodeid;
	private String userid;
	private String formid;
	private String formbutton;
	private String fieldauthid;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Arguments follow the column list from WORKID onward, and ID is not passed here, so a new
		// property must take matching positions in both.
		putSaveRow(saveMap, "TW_HZ_DONE", "ID,WORKID,TRACKID,NODEID,USERID,FORMID,FORMBUTTON,FIELDAUTHID",
				workid, trackid, nodeid, userid, formid, formbutton, fieldauthid);
	}

	/**
	 * The user's done records at the node, from json["DBDone"] when present, else from the table; never null.
	 */
	public static List<DBDone> getListDone(JSONObject json, String workid, String userid, String nodeid, String identifier) {
		// findInJson is asked for DBDone entries matching all three pairs. Any non-null result,
		// even an empty list, is returned without a query; only null falls through to the SELECT
		// with the same three values.
		List<DBDone> lst = findInJson(json, DBDone.class, "workid", workid, "userid", userid, "nodeid", nodeid);
		return lst != null ? lst : AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_DONE WHERE WORKID=? AND USERID=? AND NODEID=?",
				Arrays.asList(workid, userid, nodeid), DBDone.class, identifier);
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getFormbutton() {
		return formbutton;
	}

	public void setFormbutton(String formbutton) {
		this.formbutton = formbutton;
	}

	public String getFieldauthid() {
		return fieldauthid;
	}

	public void setFieldauthid(String fieldauthid) {
		this.fieldauthid = fieldauthid;
	}
}
