/*
 * Maps a swimlane block of the workflow map onto its JSON: id, name, lane type, lane count, and
 * per-lane names and widths, each under a fixed key. Lane names and widths can only be written
 * here and are stored as arrays under "laneName" and "laneWidth".
 */
package com.evtetec.wf.definition.json.map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;
import com.evtetec.wf.definition.pub.map.IMapSwimlane;

public class JsonMapSwimlane extends JSONDefinitionBase implements IMapSwimlane {


	public JsonMapSwimlane(JSONObject json) {
		super(json);
	}

	public JsonMapSwimlane(Object json) {
		super(json);
	}

	@Override
	public String getId() {
		return this.getString("id");
	}

	@Override
	public void setId(String id) {
		put("id",id);
	}

	@Override
	public String getName() {
		return this.getString("name");
	}

	@Override
	public void setName(String name) {
		put("name",name);
	}

	/**
	 * The key is "laneType" with a capital T, unlike the method names.
	 */
	@Override
	public int getLanetype() {
		return this.getIntValue("laneType");
	}

	@Override
	public void setLanetype(int lanetype) {
		put("laneType",lanetype);
	}

	@Override
	public int getLaneNum() {
		return this.getIntValue("laneNum");
	}

	/**
	 * setLanNum writes "laneNum", the same key getLaneNum reads.
	 */
	@Override
	public void setLanNum(int num) {
		put("laneNum",num);

	}

	@Override
	public void setLaneName(String[] names) {
		put("laneName",names);
	}

	@Override
	public void setLaneWidth(int[] widths) {
		put("laneWidth",widths);

	}

}
