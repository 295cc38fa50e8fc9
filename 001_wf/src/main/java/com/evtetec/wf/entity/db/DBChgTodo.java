package com.evtetec.wf.entity.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.config.AuthEnum;

/**
 * A change of the todo rows (TW_HZ_WORKLIST) that match its conditions: the _setXxx values are written, with none
 * the rows are deleted. Conditions: the _setWhere_and_* calls and the plain workid, trackid, nodeid, authId,
 * subjectionId and status. The plain status is the new value instead when a _setWhere_and_status_* was given.
 */
public class DBChgTodo extends DBTodo {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> sets = new LinkedHashMap<String, Object>();// bean property -> new value
	private final Map<String, List<String>> wheres = new LinkedHashMap<String, List<String>>();// bean property -> any of
	private Map<String, Object> set;// the effective change, made by getSQL
	/**
	 * The conditions used by the last getSQL: each property maps to its accepted values, OR-ed
	 * within a property and AND-ed across properties.
	 */
	private Map<String, List<String>> where;

	@Override
	protected void getSQL(Map<String, List<Object>> saveMap) {
		// Copies are taken so each getSQL starts again from what callers set, and plain fields
		// never end up in sets or wheres.
		set = new LinkedHashMap<String, Object>(sets);
		where = new LinkedHashMap<String, List<String>>(wheres);
		// Property/value pairs are read two at a time. A non-null plain field adds a condition
		// only if no explicit condition exists on that property, because putIfAbsent keeps the
		// explicit one.
		String[] plain = { "workid", getWorkid(), "trackid", getTrackid(), "nodeid", getNodeid(), "authId", getAuthId(), "subjectionId",
				getSubjectionId() };
		for (int i = 0; i < plain.length; i += 2) {
			if (plain[i + 1] != null) {
				where.putIfAbsent(plain[i], Arrays.asList(plain[i + 1]));
			}
		}
		if (getStatus() != null) {
			// The check is against wheres, not where, so only an explicit status condition turns
			// the plain status into a new value; an explicit _setStatus still wins through
			// putIfAbsent.
			if (wheres.containsKey("status")) {
				set.putIfAbsent("status", getStatus());
			} else {
				where.put("status", Arrays.asList(getStatus()));
			}
		}
		// An empty set means delete. Example: title "x", plain workid "w1" and status "s" with no
		// status condition give UPDATE TW_HZ_WORKLIST SET TITLE=? WHERE (WORKID=?) AND (STATUS=?)
		// with the row [x, w1, s].
		StringBuilder sql = new StringBuilder(set.isEmpty() ? "DELETE FROM TW_HZ_WORKLIST" : "UPDATE TW_HZ_WORKLIST SET ");
		// Parameter order must match placeholder order: set values first, then the status number,
		// then the where values in loop order.
		List<Object> row = new ArrayList<Object>(set.values());
		int n = 0;
		for (String p : set.keySet()) {
			sql.append(n++ == 0 ? "" : ",").append(column(p)).append("=?");
		}
		// A new status is written together with its number from AuthEnum.getStatusNo, after the
		// other set columns.
		if (set.containsKey("status")) {
			sql.append(",STATUS_NO=?");
			row.add(Integer.valueOf(AuthEnum.getStatusNo((String) set.get("status"))));
		}
		n = 0;
		for (Map.Entry<String, List<String>> w : where.entrySet()) {
			sql.append(n++ == 0 ? " WHERE (" : " AND (");
			// A list of n values gives n placeholders joined by OR; for example, two statuses give
			// (STATUS=? OR STATUS=?).
			for (int i = 0; i < w.getValue().size(); i++) {
				sql.append(i == 0 ? "" : " OR ").append(column(w.getKey())).append("=?");
			}
			sql.append(")");
			row.addAll(w.getValue());
		}
		// The row is filed in saveMap under the SQL text, and the same text and row are also kept
		// as a {sql, para} object in tmpSQLWhereAndPara.
		getParaList(saveMap, sql.toString()).add(row);
		JSONObject o = new JSONObject();
		o.put("sql", sql.toString());
		o.put("para", row);
		tmpSQLWhereAndPara.add(o);
	}

	/**
	 * Applies the change to the matching entries of json["DBTodo"].
	 */
	@Override
	public void getSQL(Map<String, List<Object>> saveMap, JSONObject json) {
		// This call must come first because it rebuilds set and where, which the matching below
		// reads.
		getSQL(saveMap);
		JSONArray arr = json == null ? null : json.getJSONArray("DBTodo");
		// The loop walks backwards so that removing entry i does not shift entries not yet
		// visited; a null json or a missing array skips the loop.
		for (int i = arr == null ? -1 : arr.size() - 1; i >= 0; i--) {
			JSONObject jo = arr.getJSONObject(i);
			boolean hit = true;
			for (Map.Entry<String, List<String>> w : where.entrySet()) {
				// Entries are keyed by bean property names, like where. An entry matches only if
				// every condition's list contains its value, so an empty where matches every
				// entry.
				hit &= w.getValue().contains(jo.getString(w.getKey()));
			}
			if (hit && set.isEmpty()) {
				arr.remove(i);
			} else if (hit) {
				jo.putAll(set);
			}
		}
	}

	private static String column(String property) {
		// Puts an underscore before each capital and uppercases the result: authId becomes
		// AUTH_ID, subjectionId becomes SUBJECTION_ID, and title becomes TITLE.
		return property.replaceAll("([A-Z])", "_$1").toUpperCase();
	}

	public void _setTitle(String title) {
		sets.put("title", title);
	}

	/**
	 * Also makes getSQL write STATUS_NO derived from this value.
	 */
	public void _setStatus(String status) {
		sets.put("status", status);
	}

	public void _setIsactive(String isactive) {
		sets.put("isactive", isactive);
	}

	public void _setIsagent(String isagent) {
		sets.put("isagent", isagent);
	}

	public void _setTrackactive(String trackactive) {
		sets.put("trackactive", trackactive);
	}

	public void _setTrackstatus(String trackstatus) {
		sets.put("trackstatus", trackstatus);
	}

	public void _setDotime(String dotime) {
		sets.put("dotime", dotime);
	}

	public void _setSendtime(String sendtime) {
		sets.put("sendtime", sendtime);
	}

	public void _setWhere_and_trackid_equals(String trackid) {
		// Each _setWhere_and_*_equals call replaces any earlier condition on its property with a
		// one-value list.
		wheres.put("trackid", Arrays.asList(trackid));
	}

	public void _setWhere_and_status_equals(String status) {
		wheres.put("status", Arrays.asList(status));
	}

	public void _setWhere_and_nodeid_equals(String nodeid) {
		wheres.put("nodeid", Arrays.asList(nodeid));
	}

	public void _setWhere_and_senduserid_equals(String senduserid) {
		wheres.put("senduserid", Arrays.asList(senduserid));
	}

	public void _setWhere_and_authId_equals(String authId) {
		wheres.put("authId", Arrays.asList(authId));
	}

	/**
	 * Replaces any earlier status condition, including one from _setWhere_and_status_equals; the
	 * list reference is stored as given.
	 */
	public void _setWhere_and_status_or(List<String> status) {
		wheres.put("status", status);
	}
}
