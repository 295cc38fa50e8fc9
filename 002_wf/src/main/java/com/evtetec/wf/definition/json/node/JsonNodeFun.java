/*
 * Concrete node type that adds nothing of its own and inherits every accessor of the node
 * hierarchy up to start mode.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;

public class JsonNodeFun extends JsonNodeStartMode {

	public JsonNodeFun(JSONObject json) {
		super(json);
	}

	public JsonNodeFun(Object json) {
		super(json);
	}

}
