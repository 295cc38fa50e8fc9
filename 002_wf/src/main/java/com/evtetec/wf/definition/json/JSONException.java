/*
 * Maps a node exception definition onto six string keys of a JSON object: name, code, msg, user,
 * dealType and deal. Each getter returns "" for a missing key through the base class. Each setter
 * overwrites the key in the wrapped object, so changes are visible to anything sharing that JSON.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.node.INodeException;

public class JSONException  extends JSONDefinitionBase  implements INodeException {
	public JSONException(JSONObject json) {
		super(json);
	}
	public JSONException(Object json) {
		super(json);
	}

	/** 异常名称	*/
	public String getExceptionName() {
		return getString("name");
	}
	public void setExceptionName(String name) {
		put("name", name);
	}
	
	/** code	*/
	public String getExceptionCode() {
		return getString("code");
	}
	public void setExceptionCode(String code) {
		put("code", code);
	}

	/** 异常描述	*/
	public String getExceptionMsg(){
		return getString("msg");
	}
	public void setExceptionMsg(String msg) {
		put("msg", msg);
	}

	/** 人员	*/
	public String getExceptionSendUser() {		
		return getString("user");
	}
	public void setExceptionSendUser(String user) {
		put("user", user);
	}

	/** 处理规则	*/
	public String getExceptionDealType() {
		return getString("dealType");
	}
	public void setExceptionDealType(String type) {
		put("dealType", type);
	}

	/** 处理方法*/
	public String getExceptionDeal() {
		return getString("deal");
	}
	public void setExceptionDeal(String deal) {
		put("deal", deal);
	}
}
