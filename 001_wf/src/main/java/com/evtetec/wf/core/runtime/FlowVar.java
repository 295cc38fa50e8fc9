/*
 * Holds a process instance's flow variables in an insertion-ordered string map; getAllFlowVarMap
 * hands out that live map, so edits through it and through setValue are seen by every holder.
 */
package com.evtetec.wf.core.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实例的流程变量,与 InitData.getFlowVarMap() 是同一个Map
 */
public class FlowVar {
	private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public Map<String, String> getAllFlowVarMap() {
		return map;
	}

	public String getValue(String key) {
		return map.get(key);
	}

	public void setValue(String key, String value) {
		map.put(key, value);
	}
}
