/*
 * Base for definition wrappers that keep one fastjson JSONObject and read or write it in place.
 * Getters return a default when a key or container is missing: "" for strings, false for booleans
 * and 0 for ints. The *Add helpers insert an empty child array, object or string when it is absent
 * and return it. Subclasses can then write into nested data, and the change shows up in the parent
 * object.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class JSONDefinitionBase implements Serializable {
	private JSONObject json;
	protected JSONDefinitionBase(JSONObject json) {
		this.json = json;
	}
	protected JSONDefinitionBase(Object json) {
		// Throws ClassCastException when the value is not a JSONObject.
		this.json = (JSONObject) json;
	}

	protected void chgJson(JSONObject json) {
		this.json = json;
	}
	protected JSONObject getJson() {
		return json;
	}

	/**
	 * toJSONString and the other helpers dereference json, so callers holding a wrapper built from
	 * null can check this first.
	 */
	public boolean isNull() {
		return json==null;
	}

	public JSONObject getJsonCopy() {
		// Serializes and reparses, so the copy shares no nested objects with the wrapped JSON and
		// edits to it do not reach this wrapper.
		return JSON.parseObject(toJSONString());
	}
	public String toJSONString() {
		return json.toJSONString();
	}
	public String getDataString() {
		return json.toJSONString();
	}
	
	protected void put(String key, Object value) {
		json.put(key, value);
	}
	
	protected JSONArray getJSONArray(String key) {
		return json.getJSONArray(key);
	}
	protected JSONArray getJSONArrAdd(String key) {
		JSONArray arr = getJSONArray(key);
		if (arr == null) {
			arr = new JSONArray();
			put(key, arr);
		}
		return arr;
	}
	
	protected JSONObject getJSONObject(String key) {
		return json.getJSONObject(key);
	}
	protected JSONObject getJSONObjAdd(String key) {
		JSONObject obj = getJSONObject(key);
		if (obj == null) {
			obj = new JSONObject();
			put(key, obj);
		}
		return obj;
	}
	
	protected JSONArray getJSONArrAdd(JSONObject obj, String key) {
		JSONArray arr = obj.getJSONArray(key);
		if (arr == null) {
			arr = new JSONArray();
			obj.put(key, arr);
		}
		return arr;
	}
	protected JSONObject getJSONObjAdd(JSONObject obj, String key) {
		JSONObject child = obj.getJSONObject(key);
		if (child == null) {
			child = new JSONObject();
			obj.put(key, child);
		}
		return child;
	}
	
	protected String getString(JSONObject obj, String key) {
		return getString(obj, key, "");
	}
	
	protected String getString(String key) {
		return getString(key, "");
	}
	protected String getString(String key, String defaultValue) {
		return getString(json, key, defaultValue);
	}
	private String getString(JSONObject obj, String key, String defaultValue) {
		// A null container or a missing key gives the default, so getString(obj, key) on an absent
		// child returns "".
		if (obj == null) return defaultValue;
		String value = obj.getString(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}
	protected String getStringAdd(String key) {
		// Unlike getString, a missing key is written back as "" before returning, so the key
		// exists afterwards.
		String value = json.getString(key);
		if (value == null) {
			json.put(key, "");
			return "";
		}
		return value;
	}

	protected boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}	
	protected boolean getBooleanValue(String key, boolean defaultValue) {
		return getBooleanValue(json, key, defaultValue);
	}	
	protected boolean getBooleanValue(JSONObject obj, String key) {
		return getBooleanValue(obj, key, false);
	}
	private boolean getBooleanValue(JSONObject obj, String key, boolean defaultValue) {
		Boolean value = obj.getBoolean(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}
	
	protected int getIntValue(String key) {
		return getIntValue(key, 0);
	}
	protected int getIntValue(String key, int defaultValue) {
		return getIntValue(json, key, defaultValue);
	}
	protected int getIntValue(JSONObject obj, String key) {
		return getIntValue(obj, key, 0);
	}
	private int getIntValue(JSONObject obj, String key, int defaultValue) {
		Integer value = obj.getInteger(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}
	
	protected void setRuleToObj(JSONObject obj, String id, String script, String text) {
		// Writes a rule as the id, script and text keys, overwriting any existing values.
		obj.put("id", id);
		obj.put("script", script);
		obj.put("text", text);
	}
	protected void remove(String key) {
		if (json.containsKey(key)) {
			json.remove(key);
		}
	}
}
