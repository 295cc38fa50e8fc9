package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;

/**
 * 权责 (TW_HZ_WORKAUTH): one principal's right (status) on one track node. Saving (getSQL): an empty status deletes
 * the row; a row without an id (null) and without an old status is inserted as new; a row marked "LIYS" without an
 * old status changes the status of every row of the same user, track and node; a row without an id but with an old
 * status changes the status of the rows of the same user, track and node that have the old status; a row with an
 * id is written whole. The old status is the one the row had before the first setStatus after loading, unless
 * setOldStatus gives it. A row marked not to add (setAddNew(false)) only records a change and is not saved.
 */
public class DBWorkAuth extends AuthUserImpl implements Cloneable {
	private static final long serialVersionUID = 1L;
	private static final String TABLE = "TW_HZ_WORKAUTH";
	private String id;
	private int version;
	private String workid;
	private String trackid;
	private String nodeid;
	private String status;
	private int nodenum;
	private int authNo;
	private String isclaim;
	private String oldStatus;
	private boolean oldStatusSet;
	private boolean addNew = true;
	private boolean clearJson = true;// mirror the change into the result JSON

	public void getSQL(Map<String, List<Object>> saveMap, JSONObject json) {
		if (!addNew) {
			return;
		}
		String authId = getAuthId();
		if (authId != null && (authId.indexOf('_') != -1 || authId.indexOf('/') != -1 || authId.indexOf('#') != -1)) {
			// a typed auth string ("U_a/D_d#agent") is saved as its parts, as DBTodo does
			AuthUserImpl u = AuthUserImpl.getAuthUserByStr(authId);
			setAuthId(u.getAuthId());
			setSubjectionId("-null-".equals(u.getSubjectionId()) ? getSubjectionId() : u.getSubjectionId());
			setSubjectionType("-null-".equals(u.getSubjectionType()) ? getSubjectionType() : u.getSubjectionType());
			setAgentId("-null-".equals(u.getAgentId()) ? getAgentId() : u.getAgentId());
		}
		boolean noId = id == null || "LIYS".equals(id);
		JSONArray arr = json == null || !clearJson ? null : json.getJSONArray("DBWorkAuth");
		if (isNull(status) && !noId) {
			BaseEntity.putRow(saveMap, "DELETE FROM " + TABLE + " WHERE ID=?", id);
			BaseEntity.removeFromJson(json, "DBWorkAuth", "id", id);
		} else if (isNull(status)) {
			where(saveMap, "DELETE FROM " + TABLE, null);
			BaseEntity.removeFromJson(arr == null ? null : json, "DBWorkAuth", keys(oldStatus));
		} else if (!noId || isNull(oldStatus) && id == null) {
			id = noId ? UUIDFun.getUnid() : id;
			BaseEntity.putRow(saveMap, "DELETE FROM " + TABLE + " WHERE ID=?", id);
			BaseEntity.putRow(saveMap, "INSERT INTO " + TABLE + "(ID,WORKID,TRACKID,NODEID,AUTH_ID,SUBJECTION_ID,SUBJECTION_TYPE,AGENT_ID,AUTH_TYPE,"
					+ "STATUS,NODENUM,AUTH_NO,ISCLAIM,VERSION) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", id, workid, trackid, nodeid, getAuthId(),
					getSubjectionId(), getSubjectionType(), getAgentId(), getAuthType(), status, Integer.valueOf(nodenum), Integer.valueOf(authNo),
					isclaim, Integer.valueOf(version));
			if (arr != null) {
				arr.removeIf(o -> id.equals(((JSONObject) JSON.toJSON(o)).getString("id")));
				arr.add(JSON.toJSON(this));
			}
		} else {
			// "LIYS" without an old status: every row of this user, track and node
			String[] k = isNull(oldStatus) ? Arrays.copyOf(keys(null), 8) : keys(oldStatus);
			if (isNull(oldStatus)) {
				BaseEntity.getParaList(saveMap, "UPDATE " + TABLE + " SET STATUS=? WHERE TRACKID=? AND NODEID=? AND AUTH_ID=? AND SUBJECTION_ID=?")
						.add(Arrays.asList(status, trackid, nodeid, getAuthId(), getSubjectionId()));
			} else {
				where(saveMap, "UPDATE " + TABLE + " SET STATUS=?", status);
			}
			for (int i = 0; arr != null && i < arr.size(); i++) {
				if (BaseEntity.matches(arr.getJSONObject(i), k)) {
					arr.getJSONObject(i).put("status", status);
				}
			}
		}
		oldStatus = null;// saved: the next change starts from the saved status
		oldStatusSet = false;
	}

	/**
	 * Queues sql for the rows of this user, track and node with the old status; value (if any) is the new status.
	 */
	private void where(Map<String, List<Object>> saveMap, String sql, String value) {
		List<Object> row = new ArrayList<Object>(Arrays.asList(trackid, nodeid, getAuthId(), getSubjectionId(), oldStatus));
		if (value != null) {
			row.add(0, value);
		}
		BaseEntity.getParaList(saveMap, sql + " WHERE TRACKID=? AND NODEID=? AND AUTH_ID=? AND SUBJECTION_ID=? AND STATUS=?").add(row);
	}

	private String[] keys(String st) {
		return new String[] { "trackid", trackid, "nodeid", nodeid, "authId", getAuthId(), "subjectionId", getSubjectionId(), "status", st };
	}

	/**
	 * Deletes this user's rows of the track and node that have the status or the old status.
	 */
	public void getDelSQLForException(Map<String, List<Object>> saveMap, JSONObject json) {
		BaseEntity.getParaList(saveMap, "DELETE FROM " + TABLE + " WHERE TRACKID=? AND NODEID=? AND AUTH_ID=? AND (STATUS=? OR STATUS=?)")
				.add(Arrays.asList(trackid, nodeid, getAuthId(), status, oldStatus));
		for (String st : new String[] { status, oldStatus }) {
			BaseEntity.removeFromJson(json, "DBWorkAuth", "trackid", trackid, "nodeid", nodeid, "authId", getAuthId(), "status", st);
		}
	}

	/**
	 * Turns this user's entries of the track and node in json["DBWorkAuth"] from the old status to the status.
	 */
	public void updateJson(Map<String, List<Object>> saveMap, JSONObject json, String tenantid) {
		JSONArray arr = json == null ? null : json.getJSONArray("DBWorkAuth");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			if (BaseEntity.matches(arr.getJSONObject(i), "trackid", trackid, "nodeid", nodeid, "authId", getAuthId(), "status", oldStatus)) {
				arr.getJSONObject(i).put("status", status);
			}
		}
	}

	/**
	 * The id the role check by auth id uses; a row without a user ("-null-") is checked by its subjection instead.
	 */
	public String checkId() {
		return getAuthId();
	}

	public DBWorkAuth cloneAuth() {
		try {
			return (DBWorkAuth) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isNull(String s) {
		return s == null || s.isEmpty();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		if (!oldStatusSet && this.status != null) {
			oldStatus = this.status;
			oldStatusSet = true;
		}
		this.status = status;
	}

	public String _getOldStatus() {
		return oldStatus;
	}

	public void setOldStatus(String oldStatus) {
		this.oldStatus = oldStatus;
		this.oldStatusSet = true;
	}

	public boolean _isAddNew() {
		return addNew;
	}

	public void setAddNew(boolean addNew) {
		this.addNew = addNew;
	}

	public void _setClearJson(boolean clearJson) {
		this.clearJson = clearJson;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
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

	public int getNodenum() {
		return nodenum;
	}

	public void setNodenum(int nodenum) {
		this.nodenum = nodenum;
	}

	public int getAuthNo() {
		return authNo;
	}

	public void setAuthNo(int authNo) {
		this.authNo = authNo;
	}

	public String getIsclaim() {
		return isclaim;
	}

	public void setIsclaim(String isclaim) {
		this.isclaim = isclaim;
	}

}
