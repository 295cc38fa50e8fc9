/*
 * Exposes one flow variable stored as a JSON object through IFlowVar, as paired getters and
 * setters over fixed keys. JSONFlowDeclaration builds these from the "vars" map, and stores them
 * back keyed by getVarId.
 */
package com.evtetec.wf.definition.json;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.pub.info.IFlowVar;

public class JSONFlowVar extends JSONDefinitionBase implements IFlowVar {

	public JSONFlowVar(Object json) {
		super(json);
	}
	
	public JSONFlowVar(JSONObject json) {
		super(json);
	}
	
	@Override
	public String getVarId() {
		return this.getString("varId");
        
	}
	
	@Override
	public String getVarName() {
		return this.getString("varName");
	}
	
	@Override
	public int getVarType() {
		return this.getIntValue("varType");
	}
	
	@Override
	public String getVarFrom() {
		return this.getString("varFrom");
	}
	
	/**
	 * The initial value is kept under "initValue", the length under "len" and the description
	 * under "memo".
	 */
	@Override
	public String getInitialValue() {
		return this.getString("initValue");
	}
	
	@Override
	public String getLength() {
		return this.getString("len");
	}
	
	@Override
	public String getDescription() {
		return this.getString("memo");
	}
	
	public void setVarId(String varId) {
		this.put("varId", varId);
	}
	
	public void setVarName(String varName) {
		this.put("varName", varName);
	}
	
	/**
	 * The type is stored as an int and read back with getIntValue.
	 */
	public void setVarType(int varType) {
		this.put("varType",varType);
	}
	
	public void setVarFrom(String varFrom) {
		this.put("varFrom",varFrom);
	}
	
	public void setInitialValue(String value) {
		this.put("initValue", value);
	}
	
	public void setLength(String len) {
		this.put("len", len);
	}
	
	public void setDescription(String memo) {
		this.put("memo", memo);
	}
}
