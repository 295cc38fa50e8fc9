/*
 * Exposes planId, nowId and fromType of one user record; only the two ids can be changed. The
 * constructor is package-private, so instances come from this package, as in TrackNodeJson.
 */
package com.evtetec.wf.core.track.json.impl;

import com.alibaba.fastjson.JSONObject;

/**
 * 一类办理人的记录,写入直接修改所属的轨迹文档
 */
public class TrackUserJson implements ITrackUserJson {

	private final JSONObject user;

	TrackUserJson(JSONObject user) {
		this.user = user;
	}

	public String getPlanId() {
		return user.getString("planId");
	}

	public void setPlanId(String planId) {
		user.put("planId", planId);
	}

	public String getNowId() {
		return user.getString("nowId");
	}

	public void setNowId(String nowId) {
		user.put("nowId", nowId);
	}

	public String getFromType() {
		return user.getString("fromType");
	}
}
