/*
 * Exposes a connection line of the workflow map as typed getters and setters over the JSON object
 * held by the inherited base, one key per property such as "from", "to", "x1" or "point". Each
 * setter writes through the inherited put, so changes go into that shared JSON and not into fields
 * of this class.
 */
package com.evtetec.wf.definition.json.map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;
import com.evtetec.wf.definition.pub.map.IMapLine;

public class JsonMapLine extends JSONDefinitionBase implements IMapLine {

	
	
	public JsonMapLine(JSONObject json) {
		super(json);
	}

	public JsonMapLine(Object json) {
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
	public int getLineType() {
		return this.getIntValue("lineType");
	}

	@Override
	public void setLineType(int linetype) {
		put("lineType",linetype);
	}

	@Override
	public int[] getPoint() {
		// The "point" array may hold numbers or numeric strings, so each element is converted by
		// parsing its string form; for example [10,"20"] yields {10,20}, while a non-numeric
		// element throws NumberFormatException.
		JSONArray pointArr = this.getJSONArray("point");
		int[] points = new int[pointArr.size()];
		int i=0;
		// The counter i fills the result in the array's iteration order, so coordinate order is
		// kept as stored.
		for(Object obj : pointArr){
			points[i++] = Integer.parseInt(obj.toString());
		}
		return points;
	}

	@Override
	public void setPoint(int[] point) {
		put("point",point);
	}

	@Override
	public String getFrom() {
		return this.getString("from");
	}

	@Override
	public void setFrom(String from) {
		put("from",from);
	}

	@Override
	public String getTo() {
		return this.getString("to");
	}

	@Override
	public void setTo(String to) {
		put("to",to);
	}

	@Override
	public int getX1() {
		return this.getIntValue("x1");
	}

	@Override
	public void setX1(int x1) {
		put("x1",x1);
	}

	@Override
	public int getY1() {
		return this.getIntValue("y1");
	}

	@Override
	public void setY1(int y1) {
		put("y1",y1);
	}

	@Override
	public int getX2() {
		return this.getIntValue("x2");
	}

	@Override
	public void setX2(int x2) {
		put("x2",x2);
	}

	@Override
	public int getY2() {
		return this.getIntValue("y2");
	}

	@Override
	public void setY2(int y2) {
		put("y2",y2);
	}

	/**
	 * The flag is stored only when true; false removes the key, so a line that is not dynamic
	 * carries no "dynamic" entry at all.
	 */
	@Override
	public void setDynamic(boolean dynamic) {
		if(dynamic)put("dynamic",dynamic);
		else this.remove("dynamic");
	}

}
