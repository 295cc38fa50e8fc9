/*
 * Views one entry of a track's nodes array; its users are records keyed by authType and fromType,
 * each holding plan and current ids. Lookups wrap the stored JSON in place, so a returned
 * TrackUserJson edits the track document.
 */
package com.evtetec.wf.core.track.json.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹上一个节点的记录:各权责的计划与当前办理人
 */
public class TrackNodeJson implements ITrackNodeJson {

	private final JSONObject node;

	TrackNodeJson(JSONObject node) {
		this.node = node;
	}

	public String getNodeid() {
		return node.getString("nodeid");
	}

	public ITrackUserJson getTrackUserImpl(String authType) {
		// Looks up the record whose fromType is empty.
		return getTrackUserImpl(authType, "");
	}

	/**
	 * 某权责的全部记录(各fromType)
	 */
	public List<ITrackUserJson> getTrackUsers(String status) {
		List<ITrackUserJson> lst = new ArrayList<ITrackUserJson>();
		JSONArray users = node.getJSONArray("users");
		for (int i = 0, n = users.size(); i < n; i++) {
			// Returns every fromType for status as live records and never creates one.
			if (status.equals(users.getJSONObject(i).getString("authType"))) {
				lst.add(new TrackUserJson(users.getJSONObject(i)));
			}
		}
		return lst;
	}

	/**
	 * 记录不存在时新建一条空记录,以便之后的设置能保存
	 */
	public TrackUserJson getTrackUserImpl(String status, String fromType) {
		JSONArray users = node.getJSONArray("users");
		for (int i = 0, n = users.size(); i < n; i++) {
			JSONObject u = users.getJSONObject(i);
			if (status.equals(u.getString("authType")) && fromType.equals(u.getString("fromType"))) {
				return new TrackUserJson(u);
			}
		}
		// Because a missing pair is appended, even a pure read changes the stored JSON.
		JSONObject u = new JSONObject();
		u.put("authType", status);
		u.put("fromType", fromType);
		u.put("planId", "");
		u.put("nowId", "");
		users.add(u);
		return new TrackUserJson(u);
	}
}
