/*
 * Maps an event definition to the JSON keys id, name, className and type, with missing keys read
 * as "". The script accessors use the className key, so getScript returns whatever class name is
 * stored there.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeEvent;

public class JSONEvent extends JSONDefinitionBase  implements INodeEvent {	
	public JSONEvent(JSONObject json) {
		super(json);
	}
	public JSONEvent(Object json) {
		super(json);
	}

	/** 事件ID	*/
	public String getEventid() {
		return getString("id");
	}
	public void setEventid(String id) {
		put("id", id);
	}

	/** 事件名称	*/
	public String getEventname(){
		return getString("name");
	}
	public void setEventname(String name) {
		put("name", name);
	}

	/** 脚本语句	*/
	public String getScript(){
		return getString("className");
	}
	public void setScript(String className) {
		put("className", className);
	}
	
	/** 执行类型	*/
	public String getDoType(){
		return getString("type");
	}
	public void setDoType(String type) {
		put("type", type);
	}
}
