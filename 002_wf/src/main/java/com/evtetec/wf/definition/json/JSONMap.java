/*
 * Holds the layout part of a flow definition. This is a JSON object with two counters ("nodeNum",
 * "routeNum") and a "swimlane" object. It also has "nodes" and "lines" maps, each keyed by element
 * id. Lookups wrap stored entries in JsonMapNode or JsonMapLine views, and return null when the id
 * is absent. JSONFlowInfo uses the node counter to number copied nodes, and uses the lines to find
 * routers and predecessors.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.map.JsonMapLine;
import com.evtetec.wf.definition.json.map.JsonMapNode;
import com.evtetec.wf.definition.json.map.JsonMapSwimlane;
import com.evtetec.wf.definition.pub.IFlowMap;
import com.evtetec.wf.definition.pub.map.IMapLine;
import com.evtetec.wf.definition.pub.map.IMapSwimlane;

import java.util.ArrayList;
import java.util.List;

public class JSONMap extends JSONDefinitionBase implements IFlowMap {

	public JSONMap(JSONObject json) {
		super(json);
	}

	public JSONMap(Object json) {
		super(json);
	}

	@Override
	public String getFlowid() {
		return this.getString("flowId");
	}

	public void setFlowid(String flowId) {
		this.put("flowId", flowId);
	}

	@Override
	public String getFlowname() {
		return this.getString("flowName");
	}

	public void setFlowname(String flowname) {
		this.put("flowName", flowname);
	}

	/**
	 * Running node counter; getCopyNode in JSONFlowInfo increments it and takes the new value as
	 * the numeric part of the copy's id.
	 */
	@Override
	public int getNodeNum() {
		return this.getIntValue("nodeNum");
	}

	public void setNodeNum(int num) {
		this.put("nodeNum", num);
	}

	@Override
	public int getLineNum() {
		return this.getIntValue("routeNum");
	}

	public void setLineNum(int num) {
		this.put("routeNum", num);
	}

	private JSONObject getNodeJson() {
		return this.getJSONObjAdd("nodes");
	}

	public void setNodeJson(JSONObject nodeJson) {
		this.put("nodes", nodeJson);
	}

	private JSONObject getLineJson() {
		return this.getJSONObjAdd("lines");
	}

	public void setLineJson(JSONObject lineJson) {
		this.put("lines", lineJson);
	}

	/**
	 * A new wrapper is made on each call, over the same stored "swimlane" object.
	 */
	@Override
	public JsonMapSwimlane getSwimlane() {
		return new JsonMapSwimlane(this.getJSONObjAdd("swimlane"));
	}

	public void setSwimlane(IMapSwimlane swimlaneJson) {
		this.put("swimlane", ((JsonMapSwimlane) swimlaneJson).getJson());
	}

	public List<JsonMapLine> getAllLines() {
		List<JsonMapLine> lines = new ArrayList<JsonMapLine>();
		for (Object line : getLineJson().values()) {
			lines.add(new JsonMapLine(line));
		}
		return lines;
	}

	/**
	 * A null or empty list leaves the existing lines as they are; otherwise the whole "lines" map
	 * is replaced, keyed by each line's id. Every element must be a JsonMapLine.
	 */
	public void setAllLines(List<IMapLine> lines) {
		if (lines == null || lines.isEmpty()) {
			return;
		}
		JSONObject lineJson = new JSONObject();
		for (IMapLine line : lines) {
			lineJson.put(line.getId(), ((JsonMapLine) line).getJson());
		}
		this.setLineJson(lineJson);
	}

	@Override
	public JsonMapLine getLineById(String id) {
		JSONObject lineJson = this.getLineJson().getJSONObject(id);
		if (lineJson == null) {
			return null;
		}
		return new JsonMapLine(lineJson);
	}

	/**
	 * The id is written inside the entry as well, so its key and its "id" field match.
	 */
	public JsonMapLine addNewLine(String id) {
		JSONObject lineJson = this.getJSONObjAdd(this.getLineJson(), id);
		lineJson.put("id", id);
		return new JsonMapLine(lineJson);
	}

	/**
	 * An unknown id is ignored.
	 */
	@Override
	public void deleteLineById(String id) {
		JSONObject lineJson = getLineJson();
		if (lineJson.containsKey(id)) {
			lineJson.remove(id);
		}
	}

	@Override
	public JsonMapNode getNodeById(String id) {
		JSONObject nodeJson = this.getNodeJson().getJSONObject(id);
		if (nodeJson == null) {
			return null;
		}
		return new JsonMapNode(nodeJson);
	}

	/**
	 * As with addNewLine, the id is both the map key and the entry's "id" field.
	 */
	public JsonMapNode addNewNode(String id) {
		JSONObject nodeJson = this.getJSONObjAdd(this.getNodeJson(), id);
		nodeJson.put("id", id);
		return new JsonMapNode(nodeJson);
	}

	@Override
	public void deleteNodeByid(String id) {
		JSONObject nodeJson = getNodeJson();
		if (nodeJson.containsKey(id)) {
			nodeJson.remove(id);
		}
	}

}
