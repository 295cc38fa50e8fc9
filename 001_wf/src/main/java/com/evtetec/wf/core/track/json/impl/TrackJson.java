/*
 * Wraps the JSON of one track: trueRecord lists every node entered, snapshotRecords the path as
 * cut back by returns, and nodes holds one record per entry, alongside the predecessor and
 * successor ids and the saved statuses. addNode appends to trueRecord and nodes together, so a
 * node record's index matches its position in trueRecord. TrackNodeJson and TrackUserJson wrap
 * sub-objects of this same JSON, so writes through them show up in toString.
 */
package com.evtetec.wf.core.track.json.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 轨迹文档(TW_HZ_TRACK_XML),记录经过的节点、前后轨迹、保存的状态及每个节点的办理人
 */
public class TrackJson implements ITrackJson {

	private final JSONObject json;

	public TrackJson() {
		json = new JSONObject();
		json.put("preTrackid", "00");
		json.put("nxtTrackid", "");
		json.put("trueRecord", "");
		json.put("snapshotRecords", "");
		json.put("oldStatus", new JSONObject());
		json.put("nodes", new JSONArray());
	}

	public TrackJson(String text) {
		// The parsed text is used as is, and getters return null for missing keys.
		json = JSON.parseObject(text);
	}

	public String getTrueRecord() {
		return json.getString("trueRecord");
	}

	public String getSnapshotecords() {
		return json.getString("snapshotRecords");
	}

	public String getPreTrackid() {
		return json.getString("preTrackid");
	}

	public void setPreTrackid(String preTrackid) {
		json.put("preTrackid", preTrackid);
	}

	public String getNxtTrackid() {
		return json.getString("nxtTrackid");
	}

	public void setNxtTrackid(String nxtTrackid) {
		json.put("nxtTrackid", nxtTrackid);
	}

	/**
	 * 没有记录时视为正常状态110
	 */
	public int getOldStatus(int status) {
		// Keyed by the new status as text: setOldStatus(150, 120) then getOldStatus(150) gives
		// 120.
		Integer old = json.getJSONObject("oldStatus").getInteger(String.valueOf(status));
		return old == null ? 110 : old;
	}

	public void setOldStatus(int status, int oldStatus) {
		json.getJSONObject("oldStatus").put(String.valueOf(status), oldStatus);
	}

	/**
	 * 轨迹进入新节点,返回该节点的记录(序号为节点数-1)
	 */
	public TrackNodeJson addNode(String nodeid) {
		return addNode(nodeid, false);
	}

	/**
	 * 轨迹进入节点:实际经过的节点都记下(序号即nodenum);isBack为true(退回、拿回)时节点快照截到该节点最后一次出现处
	 */
	public TrackNodeJson addNode(String nodeid, boolean isBack) {
		String snapshot = getSnapshotecords();
		// Padding with ; matches whole ids only, and pos then equals the id's start in the raw
		// string: backing to B in "A;B;C;D" cuts the snapshot to "A;B", while trueRecord still
		// gains ";B".
		int pos = (";" + snapshot + ";").lastIndexOf(";" + nodeid + ";");
		if (isBack && pos != -1) {
			snapshot = snapshot.substring(0, Math.min(snapshot.length(), pos + nodeid.length()));
		} else {
			// Used for forward moves and for back moves to a node not in the snapshot.
			snapshot = join(snapshot, nodeid);
		}
		json.put("trueRecord", join(getTrueRecord(), nodeid));
		json.put("snapshotRecords", snapshot);
		// A new node record is appended even on a back move, keeping one record per trueRecord
		// entry.
		JSONObject node = new JSONObject();
		node.put("nodeid", nodeid);
		node.put("users", new JSONArray());
		json.getJSONArray("nodes").add(node);
		return new TrackNodeJson(node);
	}

	/**
	 * 当前(最后)节点的记录,没有节点时为空记录
	 */
	public TrackNodeJson getTrackNode() {
		// An empty nodes array gives index -1, which is answered with an empty record.
		return getTrackNode(json.getJSONArray("nodes").size() - 1);
	}

	/**
	 * 第num个节点的记录(与nodenum一致),不存在时为空记录
	 */
	public TrackNodeJson getTrackNode(int num) {
		JSONArray nodes = json.getJSONArray("nodes");
		// The empty record is not part of the document, so writes made to it are lost.
		if (num < 0 || num >= nodes.size()) {
			JSONObject node = new JSONObject();
			node.put("nodeid", "");
			node.put("users", new JSONArray());
			return new TrackNodeJson(node);
		}
		return new TrackNodeJson(nodes.getJSONObject(num));
	}

	private static String join(String list, String id) {
		return list == null || list.isEmpty() ? id : list + ";" + id;
	}

	@Override
	public String toString() {
		return json.toJSONString();
	}
}
