/*
 * Wraps a map node's JSON (id, name, type, position, size and an optional sub-flow) as typed
 * accessors, each reading or writing one top-level key through the inherited base methods.
 * Geometry is kept as the separate ints "x", "y", "width" and "height". A sub-flow can be
 * referenced by "subflowId" or held whole as a JSONObject under "subflow".
 */
package com.evtetec.wf.definition.json.map;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;
import com.evtetec.wf.definition.pub.map.IMapNode;

public class JsonMapNode extends JSONDefinitionBase implements IMapNode {

	public JsonMapNode(JSONObject json) {
		super(json);
	}

	public JsonMapNode(Object json) {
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

	@Override
	public int getNodeType() {
		return this.getIntValue("nodeType");
	}

	@Override
	public void setNodeType(int nodetype) {
		put("nodeType",nodetype);
	}

	@Override
	public int getSub() {
		return this.getIntValue("sub");
	}

	@Override
	public void setSub(int sub) {
		put("sub",sub);
	}

	@Override
	public int getX() {
		return this.getIntValue("x");
	}

	@Override
	public void setX(int x) {
		put("x",x);
	}

	@Override
	public int getY() {
		return this.getIntValue("y");
	}

	@Override
	public void setY(int y) {
		put("y",y);
	}

	@Override
	public int getWidth() {
		return this.getIntValue("width");
	}

	@Override
	public void setWidth(int width) {
		put("width",width);
	}

	/**
	 * The getter is spelled getHeigth by the interface but reads the same "height" key that
	 * setHeight writes, so the pair stays consistent.
	 */
	@Override
	public int getHeigth() {
		return this.getIntValue("height");
	}

	@Override
	public void setHeight(int height) {
		put("height",height);
	}

	@Override
	public String getSubflowId() {
		return this.getString("subflowId");
	}

	@Override
	public void setSubflowId(String subflowId) {
		put("subflowId",subflowId);
	}

	@Override
	public JSONObject getSubflow() {
		return this.getJSONObject("subflow");
	}

	/**
	 * The whole sub-flow object is stored as one value under "subflow", and getSubflow reads back
	 * what is under that key.
	 */
	@Override
	public void setSubflow(JSONObject subflow) {
		put("subflow",subflow);
	}


}
