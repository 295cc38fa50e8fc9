/*
 * Saves and looks up instance rows. getSQL queues one TW_HZ_INSTANCE row with the version kept by
 * the base class and leaves workxml out of its columns. getMaxVersionByWorkid reads the highest
 * version from one of two version tables chosen by configuration. getWorkById prefers the result
 * JSON and falls back to the table.
 */
package com.evtetec.wf.entity.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.tools.AccessUtil;

/**
 * 流程实例 (TW_HZ_INSTANCE); workxml is the instance's copy of the definition, saved apart (TW_HZ_INSTANCE_XML).
 */
public class DBWork extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String flowid;
	private String flowname;
	private int flowver;
	private String title;
	private String creator;
	private String starttime;
	private String parentworkid;
	private String workxml;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// ID leads the column list but not the values; the remaining values follow the column
		// order.
		putSaveRow(saveMap, "TW_HZ_INSTANCE", "ID,FLOWID,FLOWNAME,FLOWVER,TITLE,CREATOR,STARTTIME,PARENTWORKID,VERSION", flowid, flowname,
				Integer.valueOf(flowver), title, creator, starttime, parentworkid, Integer.valueOf(getVersion()));
	}

	/**
	 * Highest saved version of the instance (the version table HZResourceBundle.isVerUseJson chooses), 0 if none.
	 */
	public static int getMaxVersionByWorkid(String workid, String identifier) {
		// Only the table name is joined into the SQL, and it comes from this fixed choice; workid
		// stays a bound parameter.
		String table = HZResourceBundle.getInstance().isVerUseJson() ? "TW_HZ_JSON_VER" : "TW_HZ_INSTANCE_VER";
		List<List<Object>> r = AccessUtil.getInstance().getMultiList("SELECT MAX(VERSION) FROM " + table + " WHERE WORKID=?",
				Arrays.asList(workid), identifier);
		// MAX over no matching rows returns one row holding NULL, so both an empty result and a
		// null cell give 0. The cell is read as Number, so any numeric type the query returns is
		// accepted. Example: saved versions 1, 2 and 3 give 3.
		return r.isEmpty() || r.get(0).get(0) == null ? 0 : ((Number) r.get(0).get(0)).intValue();
	}

	/**
	 * The instance from json["DBWork"] when present, else from the table; null when none.
	 */
	public static DBWork getWorkById(JSONObject json, String workid, String identifier) {
		// A non-null list from the JSON is used even when empty, which then yields null without a
		// database read.
		List<DBWork> lst = findInJson(json, DBWork.class, "id", workid);
		if (lst == null) {
			lst = AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_INSTANCE WHERE ID=?", Arrays.asList(workid), DBWork.class, identifier);
		}
		return lst.isEmpty() ? null : lst.get(0);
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

	public int getFlowver() {
		return flowver;
	}

	public void setFlowver(int flowver) {
		this.flowver = flowver;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getParentworkid() {
		return parentworkid;
	}

	public void setParentworkid(String parentworkid) {
		this.parentworkid = parentworkid;
	}

	public String getWorkxml() {
		return workxml;
	}

	public void setWorkxml(String workxml) {
		this.workxml = workxml;
	}

}
