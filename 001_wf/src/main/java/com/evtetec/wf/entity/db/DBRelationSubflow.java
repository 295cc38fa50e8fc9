/*
 * Holds one TWR_HZ_SUBFLOW row linking a parent work's track and node to a sub work and its flow,
 * with waitreturn and an end flag. getSQL saves the row with the inherited version. The two static
 * lookups read relations by sub work, or by parent track and node. checkSubFlowIsAllEnd asks the
 * table whether the other sub works of the same parent node have ended.
 */
package com.evtetec.wf.entity.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.tools.AccessUtil;

/**
 * 子流程关联 (TWR_HZ_SUBFLOW): parent work/track/node -> sub work; waitreturn "0" none, "1" todo to the parent, "2" auto submit of the parent.
 */
public class DBRelationSubflow extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String workid;
	private String trackid;
	private String nodeid;
	private String subworkid;
	private String subflowid;
	private String waitreturn;
	private String subflowend;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Nine columns against eight values: ID is not passed, and VERSION from getVersion must
		// stay last.
		putSaveRow(saveMap, "TWR_HZ_SUBFLOW", "ID,WORKID,TRACKID,NODEID,SUBWORKID,SUBFLOWID,WAITRETURN,SUBFLOWEND,VERSION",
				workid, trackid, nodeid, subworkid, subflowid, waitreturn, subflowend, Integer.valueOf(getVersion()));
	}

	public static DBRelationSubflow getRelationBySubworkid(String subworkid, String identifier) {
		List<DBRelationSubflow> lst = AccessUtil.getInstance().getMultiObject("SELECT * FROM TWR_HZ_SUBFLOW WHERE SUBWORKID=?", Arrays.asList(subworkid),
				DBRelationSubflow.class, identifier);
		// Returns only the first row when several share the sub work id; with no ORDER BY, their
		// order is the database's. No rows gives null.
		return lst.isEmpty() ? null : lst.get(0);
	}

	public static List<DBRelationSubflow> getListByTrackidAndNodeid(JSONObject json, String trackid, String nodeid, String identifier) {
		// JSON entries win whenever findInJson returns a list, empty or not. Both paths filter on
		// track and node only, not on workid.
		List<DBRelationSubflow> lst = findInJson(json, DBRelationSubflow.class, "trackid", trackid, "nodeid", nodeid);
		return lst != null ? lst : AccessUtil.getInstance().getMultiObject("SELECT * FROM TWR_HZ_SUBFLOW WHERE TRACKID=? AND NODEID=?",
				Arrays.asList(trackid, nodeid), DBRelationSubflow.class, identifier);
	}

	/**
	 * Whether every sub work started from the same parent node has ended; this relation counts as ended (its end is
	 * being saved with the call).
	 */
	public boolean checkSubFlowIsAllEnd(String identifier) {
		// Counts rows of the same work, track and node, other than this one, whose SUBFLOWEND is
		// not "1". Example: with three relations for one node whose ends are "1" (this one), "1"
		// and "0", one row is counted, so the result is false.
		return AccessUtil.getInstance().getRsCount("SELECT ID FROM TWR_HZ_SUBFLOW WHERE WORKID=? AND TRACKID=? AND NODEID=? AND ID<>? AND SUBFLOWEND<>?",
				Arrays.asList(workid, trackid, nodeid, getId(), "1"), identifier) == 0;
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

	public String getSubworkid() {
		return subworkid;
	}

	public void setSubworkid(String subworkid) {
		this.subworkid = subworkid;
	}

	public String getSubflowid() {
		return subflowid;
	}

	public void setSubflowid(String subflowid) {
		this.subflowid = subflowid;
	}

	public String getWaitreturn() {
		return waitreturn;
	}

	public void setWaitreturn(String waitreturn) {
		this.waitreturn = waitreturn;
	}

	public String getSubflowend() {
		return subflowend;
	}

	public void setSubflowend(String subflowend) {
		this.subflowend = subflowend;
	}
}
