package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.config.AuthEnum;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.tools.AccessUtil;

/**
 * 待办 (TW_HZ_WORKLIST). A todo with an empty status and an other-status (Mail, Msg, SMS, IM ...) is only a
 * notice, queued in TW_HZ_TEMPTODO for the todo sender.
 */
public class DBTodo extends BaseEntity implements Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Base query that the readers below extend with their WHERE clauses.
	 */
	public static String SelectFromTodo = "SELECT * FROM TW_HZ_WORKLIST";
	/**
	 * Fixed columns in the same order as the value list built in getSQL, starting after ID, whose
	 * value is not in that list. Keys of otherField are appended after WORKVER.
	 */
	private static final String COLUMNS = "ID,WORKID,FLOWID,FLOWNAME,TRACKID,NODEID,NODENAME,AUTH_ID,SUBJECTION_ID,SUBJECTION_TYPE,AGENT_ID,"
			+ "STATUS,STATUS_NO,TITLE,SENDUSERID,SENDUSERNAME,SENDSUBJECTIONID,SENDSUBJECTIONTYPE,SENDTIME,TRACKACTIVE,TRACKSTATUS,ISACTIVE,LIMITTIME,WORKVER";
	private String workid;
	private String flowid;
	private String flowname;
	private String trackid;
	private String nodeid;
	private String nodename;
	private String authId;
	private String subjectionId;
	private String subjectionType;
	private String agentId;
	private String status;
	private String title;
	private String senduserid;
	private String sendusername;
	private String sendsubjectionid;
	private String sendsubjectiontype;
	private String sendtime;
	private String trackactive;
	private String trackstatus;
	private String isactive;
	/**
	 * Written to TW_HZ_WORKLIST.LIMITTIME. It is separate from limitTime, which only goes to the
	 * notice row.
	 */
	private String limittime;
	private int workver;
	private String url;
	private String identifier;
	private String limitTime;// limit amount of the notice
	private String limitType;// limit unit of the notice
	/**
	 * Becomes SENDTYPE of the TW_HZ_TEMPTODO row; a non-empty value is what queues a notice.
	 */
	private String otherstatus;
	private LinkedHashMap<String, String> otherField;// extra TW_HZ_WORKLIST columns
	private List<String> msgTmpIdList = new ArrayList<String>();
	/**
	 * Only exposed through _getTmpSQLWhereAndPara here; copy gives every copy a fresh empty array.
	 */
	protected JSONArray tmpSQLWhereAndPara = new JSONArray();

	/**
	 * A todo row (auth strings such as "U_a/D_d#x" are split into user, subjection and agent) and/or a notice.
	 */
	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		if (getSQLPerPerson(saveMap, null)) {
			return;
		}
		// a plain user id without a subjection gets "-null-" for the missing parts, as its DBWorkAuth row has
		if (authId != null && (subjectionId == null || authId.indexOf('_') != -1 || authId.indexOf('/') != -1 || authId.indexOf('#') != -1)) {
			AuthUserImpl u = AuthUserImpl.getAuthUserByStr(authId);
			authId = u.getAuthId();
			subjectionId = u.getSubjectionId();
			subjectionType = u.getSubjectionType();
			// Example: "U_a/D_d#x" gives authId "a", subjectionId "d", subjectionType "D" and
			// agentId "x". Without '#' the parsed agent is "-null-", so the agent already set is
			// kept, while subjection id and type are overwritten even with "-null-".
			agentId = "-null-".equals(u.getAgentId()) ? agentId : u.getAgentId();
		}
		// STATUS_NO is derived from the status through AuthEnum.getStatusNo, so both columns come
		// from one value.
		if (status != null && !status.isEmpty()) {
			String cols = COLUMNS;
			List<Object> vals = new ArrayList<Object>(Arrays.asList(workid, flowid, flowname, trackid, nodeid, nodename, authId, subjectionId,
					subjectionType, agentId, status, Integer.valueOf(AuthEnum.getStatusNo(status)), title, senduserid, sendusername, sendsubjectionid,
					sendsubjectiontype, sendtime, trackactive, trackstatus, isactive, limittime, Integer.valueOf(workver)));
			// Because otherField is a LinkedHashMap, the appended column names and their values
			// keep the same order. Each key goes into the column list as written.
			if (otherField != null) {
				for (Map.Entry<String, String> e : otherField.entrySet()) {
					cols += "," + e.getKey();
					vals.add(e.getValue());
				}
			}
			putSaveRow(saveMap, "TW_HZ_WORKLIST", cols, vals.toArray());
		}
		if (otherstatus != null && !otherstatus.isEmpty()) {
			// A fresh id for each notice, also added to msgTmpIdList so the queued notices can be
			// read back through _getMsgTmpIdList.
			String tmpid = UUIDFun.getUnid();
			msgTmpIdList.add(tmpid);
			// The notice uses authId and subjectionId after the split above, and takes limitTime
			// and limitType rather than limittime.
			putRow(saveMap, "INSERT INTO TW_HZ_TEMPTODO(ID,WORKID,FLOWID,FLOWNAME,TRACKID,NODEID,NODENAME,AUTH_ID,SUBJECTION_ID,TITLE,URL,SENDTYPE,"
					+ "SENDUSERID,SENDUSERNAME,SENDTIME,LIMIT_TIME,LIMIT_TYPE,IDENTIFIER) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", tmpid, workid, flowid,
					flowname, trackid, nodeid, nodename, authId, subjectionId, title, url, otherstatus, senduserid, sendusername, sendtime, limitTime,
					limitType, identifier);
		}
	}

	/**
	 * Only todo rows are mirrored into json["DBTodo"], notices are not.
	 */
	@Override
	public void getSQL(Map<String, List<Object>> saveMap, JSONObject json) {
		if (getSQLPerPerson(saveMap, json)) {
			return;
		}
		// The plain overload repeats the split check, which is already false here, and then queues
		// the rows.
		getSQL(saveMap);
		if (status != null && !status.isEmpty()) {
			putToJson(json, "DBTodo");
		}
	}

	/**
	 * A todo for several people ("U_a;U_b") is saved as one row per person; false for a single person.
	 */
	private boolean getSQLPerPerson(Map<String, List<Object>> saveMap, JSONObject json) {
		// A single ';' is enough to split. For example, "U_a;U_b" makes two copies with authId
		// "U_a" and "U_b", each then reduced to "a" and "b" by getSQL. Empty pieces are skipped,
		// so "U_a;" makes one copy.
		if (authId == null || authId.indexOf(';') == -1) {
			return false;
		}
		for (String one : authId.split(";")) {
			if (one.trim().length() > 0) {
				DBTodo t = copy();
				t.setAuthId(one.trim());
				t.getSQL(saveMap, json);
				// The copy's notice ids are gathered here because copy gave it a list of its own.
				msgTmpIdList.addAll(t.msgTmpIdList);
			}
		}
		return true;
	}

	/**
	 * A copy with the runtime fields and no id, saved as a new row.
	 */
	public DBTodo copy() {
		try {
			DBTodo t = (DBTodo) clone();
			t.setId(null);
			t.msgTmpIdList = new ArrayList<String>();
			t.tmpSQLWhereAndPara = new JSONArray();
			return t;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A loaded todo of the parent instance becomes a new row (the caller sets its status and title).
	 */
	public void noticeParentWhenSubEnd() {
		setId(null);
	}

	/**
	 * Number of todo rows of this todo's track, node and status.
	 */
	public int _getCountFromDBTodo() {
		return AccessUtil.getInstance().getRsCount(SelectFromTodo + " WHERE TRACKID=? AND NODEID=? AND STATUS=?", Arrays.asList(trackid, nodeid, status),
				identifier);
	}

	public static List<DBTodo> getTodoListBySQL(String sql, List<Object> para, String identifier) {
		return AccessUtil.getInstance().getMultiObject(sql, para, DBTodo.class, identifier);
	}

	public static List<DBTodo> getTodoListByTrackid(JSONObject json, String trackid, String identifier) {
		// Only a null from findInJson leads to the table query; a non-null list, even an empty
		// one, is returned as it is.
		List<DBTodo> lst = findInJson(json, DBTodo.class, "trackid", trackid);
		return lst != null ? lst : getTodoListBySQL(SelectFromTodo + " WHERE TRACKID=?", Arrays.asList(trackid), identifier);
	}

	public static List<DBTodo> getTodoListByWorkid(JSONObject json, String workid, String identifier) {
		List<DBTodo> lst = findInJson(json, DBTodo.class, "workid", workid);
		return lst != null ? lst : getTodoListBySQL(SelectFromTodo + " WHERE WORKID=?", Arrays.asList(workid), identifier);
	}

	/**
	 * Undoes a cancel: the todos the cancel made inactive ("-1") become active again.
	 */
	public static void updateTodoForCancel(Map<String, List<Object>> saveMap, JSONObject json, String workid) {
		getParaList(saveMap, "UPDATE TW_HZ_WORKLIST SET ISACTIVE=? WHERE WORKID=? AND ISACTIVE=?").add(Arrays.asList("1", workid, "-1"));
		// The JSON copy is patched as well, so later reads through getTodoListByWorkid see the
		// restored flag.
		JSONArray arr = json == null ? null : json.getJSONArray("DBTodo");
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				if (matches(arr.getJSONObject(i), "workid", workid, "isactive", "-1")) {
					arr.getJSONObject(i).put("isactive", "1");
				}
			}
		}
	}

	public List<String> _getMsgTmpIdList() {
		return msgTmpIdList;
	}

	public JSONArray _getTmpSQLWhereAndPara() {
		return tmpSQLWhereAndPara;
	}

	public void _setUrl(String url) {
		this.url = url;
	}

	public void _setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String _getLimit_time() {
		return limitTime;
	}

	public void _setLimit_time(String limitTime) {
		this.limitTime = limitTime;
	}

	public String _getLimit_type() {
		return limitType;
	}

	public void _setLimit_type(String limitType) {
		this.limitType = limitType;
	}

	public void _setOtherstatus(String otherstatus) {
		this.otherstatus = otherstatus;
	}

	public void setOtherField(LinkedHashMap<String, String> otherField) {
		this.otherField = otherField;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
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

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getSubjectionId() {
		return subjectionId;
	}

	public void setSubjectionId(String subjectionId) {
		this.subjectionId = subjectionId;
	}

	public String getSubjectionType() {
		return subjectionType;
	}

	public void setSubjectionType(String subjectionType) {
		this.subjectionType = subjectionType;
	}

	// 没有代理人时为空串(AGENT_ID为NULL)
	public String getAgentId() {
		return agentId == null ? "" : agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}

	public String getSendusername() {
		return sendusername;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	public String getSendsubjectionid() {
		return sendsubjectionid;
	}

	public void setSendsubjectionid(String sendsubjectionid) {
		this.sendsubjectionid = sendsubjectionid;
	}

	public String getSendsubjectiontype() {
		return sendsubjectiontype;
	}

	public void setSendsubjectiontype(String sendsubjectiontype) {
		this.sendsubjectiontype = sendsubjectiontype;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getTrackactive() {
		return trackactive;
	}

	public void setTrackactive(String trackactive) {
		this.trackactive = trackactive;
	}

	public String getTrackstatus() {
		return trackstatus;
	}

	public void setTrackstatus(String trackstatus) {
		this.trackstatus = trackstatus;
	}

	public String getIsactive() {
		return isactive;
	}

	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}

	public String getLimittime() {
		return limittime;
	}

	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}

	public int getWorkver() {
		return workver;
	}

	public void setWorkver(int workver) {
		this.workver = workver;
	}

}
