/*
 * Builds SQL batches for instance maintenance without running them. The batches cover deleting an
 * instance, reverting it to a saved version, and copying or moving it between run tables and
 * archive tables whose names carry a suffix. Each method appends rows through add, which puts one
 * parameter row into the list that BaseEntity.getParaList returns for that SQL text, so repeated
 * statements collect several rows. updateInstance is the only method that saves, through
 * FlowDBJsonUtil.saveInstance.
 */
package com.evtetec.wf.core.management;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.config.AuthEnum;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.definition.FlowDBJsonUtil;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实例的管理:删除、恢复到历史版本、按流程定义更新、运行表与归档表(表名加后缀)之间复制
 */
public class InstanceManagement {
	// 按WORKID记录实例数据的表(实例表按ID)
	private static final String[] WORK_TABLES = { "TW_HZ_INSTANCE_XML", "TW_HZ_INSTANCE_VER", "TW_HZ_JSON", "TW_HZ_JSON_VER", "TW_HZ_TRACK",
			"TW_HZ_TRACK_END", "TW_HZ_TRACK_VER", "TW_HZ_TRACK_XML", "TW_HZ_TRACK_XML_VER", "TW_HZ_WORKAUTH", "TW_HZ_WORKLIST", "TW_HZ_LOG",
			"TW_HZ_LOG_END", "TW_HZ_TASK", "TW_HZ_TASK_LOG", "TW_HZ_HUIQIAN_RECORD", "TW_HZ_HUIQIAN_RECORD_VER", "TW_HZ_EXTERIOR_USER",
			"TW_HZ_ROBOT_EVENT" };
	// 有归档表(表名+后缀)的表与其实例键
	private static final String[][] END_TABLES = { { "TW_HZ_INSTANCE", "ID" }, { "TW_HZ_TRACK", "WORKID" }, { "TW_HZ_LOG", "WORKID" } };
	// 结束的实例所在归档表(结束表)的后缀
	public static final String END_SUFFIX = "_END";

	/**
	 * 实例恢复到version版本时的SQL:取该版本保存时的快照(TW_HZ_JSON_VER)重写实例、轨迹、授权与流程变量,删除其后的版本与之后
	 * 发出的待办,其余待办的状态随授权恢复;没有该版本时为null
	 */
	public static Map<String, List<Object>> getRevertToTheSpecifiedVersionSQLMap(String workid, int version, String identifier) {
		// The snapshot of the given version is read; an absent version yields null, and nothing is
		// queued.
		List<List<Object>> r = AccessUtil.getInstance().getMultiList("SELECT JSONDATA FROM TW_HZ_JSON_VER WHERE WORKID=? AND VERSION=?",
				Arrays.asList(workid, version), identifier);
		if (r.isEmpty()) {
			return null;
		}
		// The snapshot JSON holds "work", "tracks", "trackJson" (track documents keyed by track
		// id), "auths" and "flowVar".
		JSONObject data = JSON.parseObject((String) r.get(0).get(0));
		Map<String, List<Object>> m = new LinkedHashMap<String, List<Object>>();
		// The current rows of these tables are deleted before the snapshot rows below are
		// inserted, so nothing from later versions is left behind.
		for (String table : new String[] { "TW_HZ_TRACK", "TW_HZ_TRACK_XML", "TW_HZ_WORKAUTH", "TW_HZ_JSON" }) {
			add(m, "DELETE FROM " + table + " WHERE WORKID=?", workid);
		}
		// Example with version 3: snapshots 4 and up are deleted while 3 is kept, and worklist
		// rows with WORKVER 3 and up are deleted.
		add(m, "DELETE FROM TW_HZ_JSON_VER WHERE WORKID=? AND VERSION>?", workid, version);
		add(m, "DELETE FROM TW_HZ_WORKLIST WHERE WORKID=? AND WORKVER>=?", workid, version);
		// The work entity writes its own row SQL into the same map.
		data.getObject("work", DBWork.class).getSQL(m, null);
		JSONObject trackJson = data.getJSONObject("trackJson");
		for (DBTrack track : data.getJSONArray("tracks").toJavaList(DBTrack.class)) {
			// Each track gets back the document stored under its id in the snapshot.
			track._setTrackJson(new TrackJson(trackJson.getString(track.getId())));
			track.getSQL(m, null);
		}
		for (DBWorkAuth auth : data.getJSONArray("auths").toJavaList(DBWorkAuth.class)) {
			auth.setId(null);
			auth.getSQL(m, null);
			// Only statuses whose number is above zero rewrite the matching worklist row, both
			// status and status number.
			int no = AuthEnum.getStatusNo(auth.getStatus());
			if (no > 0) {
				add(m, "UPDATE TW_HZ_WORKLIST SET STATUS=?,STATUS_NO=? WHERE WORKID=? AND TRACKID=? AND NODEID=? AND AUTH_ID=? AND SUBJECTION_ID=?",
						auth.getStatus(), no, workid, auth.getTrackid(), auth.getNodeid(), auth.getAuthId(), auth.getSubjectionId());
			}
		}
		// The variables are wrapped under "flowVar", the shape OpenInstance.load reads back from
		// TW_HZ_JSON.
		JSONObject flowVar = new JSONObject();
		flowVar.put("flowVar", data.getJSONObject("flowVar"));
		add(m, "INSERT INTO TW_HZ_JSON(ID,WORKID,VERSION,JSONDATA) VALUES(?,?,?,?)", workid, workid, version, flowVar.toJSONString());
		return m;
	}

	/**
	 * 删除实例的SQL(可对多个实例依次调用)
	 */
	public static void getDeleteInstanceSQL(String workid, Map<String, List<Object>> saveMap) {
		// The instance row is keyed by ID and is deleted from both the run table and the "_END"
		// archive; the other tables are keyed by WORKID.
		add(saveMap, "DELETE FROM TW_HZ_INSTANCE WHERE ID=?", workid);
		add(saveMap, "DELETE FROM TW_HZ_INSTANCE_END WHERE ID=?", workid);
		for (String table : WORK_TABLES) {
			add(saveMap, "DELETE FROM " + table + " WHERE WORKID=?", workid);
		}
	}

	/**
	 * 实例改用其流程当前启用的定义,并记录日志
	 */
	public static boolean updateInstance(String workid, String tenantid, String identifier) {
		DBWork work = DBWork.getWorkById(null, workid, identifier);
		// The current definition of the instance's flow is fetched with an empty version as
		// RobotUser; a missing instance or definition returns false.
		IFlowInfo flow = work == null ? null : new FlowDefinitionUtil("RobotUser", "").getFlowInfo(work.getFlowid(), "", identifier);
		if (flow == null) {
			return false;
		}
		// The work row takes the new definition's version and data text.
		work.setFlowver(flow.getVersion());
		work.setWorkxml(flow.getDataString());
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		work.getSQL(saveMap, null);
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		Map<String, String> para = new HashMap<String, String>();
		para.put("workid", workid);
		para.put("identifier", identifier);
		para.put("actionname", pubInfo.getInfo("Xml_Msg0001", "更新实例的流程定义数据"));
		para.put("actionUserid", "RobotUser");
		para.put("actionUsername", pubInfo.getInfo("Manager_Log_Username", "系统管理员"));
		// The log row goes into the same map as the work row, so saveInstance writes both and its
		// result is returned.
		StaticFunExtend.getActionCommon().makeDbLogForMgr(para).getSQL(saveMap);
		return FlowDBJsonUtil.saveInstance(work, saveMap, tenantid, identifier);
	}

	/**
	 * 归档表(后缀suffix)中的实例复制回运行表,并从归档表删除
	 */
	public static void getCopyEndToRunningSQL(String workid, String suffix, Map<String, List<Object>> saveMap) {
		// With suffix "_END", rows move from TW_HZ_TRACK_END back into TW_HZ_TRACK and the same
		// for the other END_TABLES, then the archive rows are deleted.
		copy(workid, suffix, "", saveMap);
		for (String[] t : END_TABLES) {
			add(saveMap, "DELETE FROM " + t[0] + suffix + " WHERE " + t[1] + "=?", workid);
		}
	}

	/**
	 * 运行表中的实例复制到归档表(后缀suffix),运行表中的数据保留
	 */
	public static void getCopyRunningToEndSQL(String workid, String suffix, Map<String, List<Object>> saveMap) {
		copy(workid, "", suffix, saveMap);
	}

	/**
	 * 运行表中的实例移到归档表(后缀suffix),并从运行表删除
	 */
	public static void getMoveRunningToEndSQL(String workid, String suffix, Map<String, List<Object>> saveMap) {
		// The copy statements are queued before the deletes, so the run rows are read before they
		// are removed.
		getCopyRunningToEndSQL(workid, suffix, saveMap);
		for (String[] t : END_TABLES) {
			add(saveMap, "DELETE FROM " + t[0] + " WHERE " + t[1] + "=?", workid);
		}
	}

	private static void copy(String workid, String from, String to, Map<String, List<Object>> saveMap) {
		// Target rows are deleted first so that repeating a copy does not duplicate rows; INSERT …
		// SELECT * needs the source and target tables to have the same columns in the same order.
		for (String[] t : END_TABLES) {
			add(saveMap, "DELETE FROM " + t[0] + to + " WHERE " + t[1] + "=?", workid);
			add(saveMap, "INSERT INTO " + t[0] + to + " SELECT * FROM " + t[0] + from + " WHERE " + t[1] + "=?", workid);
		}
	}

	private static void add(Map<String, List<Object>> saveMap, String sql, Object... row) {
		BaseEntity.getParaList(saveMap, sql).add(Arrays.asList(row));
	}
}
