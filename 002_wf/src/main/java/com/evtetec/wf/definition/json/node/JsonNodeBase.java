/*
 * Holds the fields common to all node definitions. Identity, type, group, next-step selection,
 * implementing class and memo sit at top level, and the nested objects "entry", "leave" and
 * "limit" are reached through the inherited getJSONObjAdd. Entry and leave rules each hold a
 * "className" and a "script". The script side is written only through setRuleToObj, with an id,
 * script and text together. Subclasses add their own nested sections in the same way. The
 * constructors are protected, so only subclasses create instances.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.definition.json.JSONDefinitionBase;

public class JsonNodeBase extends JSONDefinitionBase {

	
	protected JsonNodeBase(JSONObject json) {
		super(json);
	}
	
	protected JsonNodeBase(Object json) {
		super(json);
	}
	
	public String getNodeid(){
		return this.getString("id");
	}
	
	public void setNodeid(String id){
		put("id",id);
	}

	public String getNodename() {
		return this.getString("name");
	}
	
	public void setNodename(String name){
		put("name",name);
	}

	public int getNodetype() {
		return this.getIntValue("nodeType");
	}

	public void setNodetype(int nodetype){
		put("nodeType",nodetype);
	}
	
	public String getNodeGroup() {
		return this.getString("group");
	}

	public void setNodeGroup(String group){
		put("group",group);
	}
	
	public int getNextSelectType() {
		return this.getIntValue("nxtSelType");
	}

	public void setNextSelectType(int nxtSelType) {
		put("nxtSelType",nxtSelType);
	}
	public String getNodeClassName() {
		return this.getString("className");
	}
	
	public void setNodeClassName(String className) {
		put("className",className);
	}

	/**
	 * Reads "className" inside the "entry" object, the same object that setEntryRuleClassName
	 * writes into.
	 */
	public String getEntryRulesClassName() {
		return this.getString(getJSONObjAdd("entry"),"className");
	}
	
	public void setEntryRuleClassName(String className) {
		getJSONObjAdd("entry").put("className",className);
	}

	/**
	 * Reads the "script" key of "entry"; setEntryRulesScript fills this object through
	 * setRuleToObj rather than by putting the script directly.
	 */
	public String getEntryRulesStrpit() {
		return this.getString(getJSONObjAdd("entry"),"script");
	}
	public void setEntryRulesScript(String id,String script,String text) {
		setRuleToObj(getJSONObjAdd("entry"),id,script,text);
	}
	public String getLeaveRulesClassName() {
		return this.getString(getJSONObjAdd("leave"),"className");
	}
	
	public void setLeaveRulesClassName(String className) {
		getJSONObjAdd("leave").put("className",className);
	}
	public String getLeaveRulesScript() {
		return this.getString(getJSONObjAdd("leave"),"script");
	}
	public void setLeaveRulesScript(String id,String script,String text) {
		setRuleToObj(getJSONObjAdd("leave"),id,script,text);
	}
	
	/**
	 * The result always has five slots in a fixed order: lType, lDate, wDate, num, overDo. This
	 * order must match the indexes setNodeLimit reads.
	 */
	public int[] getNodeLimit() {
		JSONObject limit = getJSONObjAdd("limit");
		int[] result = new int[5];
		result[0] = this.getIntValue(limit, "lType");
		result[1] = this.getIntValue(limit, "lDate");
		result[2] = this.getIntValue(limit, "wDate");
		result[3] = this.getIntValue(limit, "num");
		result[4] = this.getIntValue(limit, "overDo");
		return result;
	}
	/**
	 * The array needs at least four entries, or an ArrayIndexOutOfBoundsException is thrown; the
	 * fifth, overDo, is optional. For example {-3,5,-1,2} stores lType 0, lDate 5, wDate 0, num 2
	 * and overDo 0.
	 */
	public void setNodeLimit(int[] limits) {
		int lType = limits[0];
		int lDate = limits[1];
		int wDate = limits[2];
		int num = limits[3];
		int overDo =0;
		// overDo is taken only when the length is exactly five; a six-entry array leaves it at 0.
		if(limits.length == 5){
			overDo = limits[4];
		}
		JSONObject limit = getJSONObjAdd("limit");
		// Negative values are clamped to 0 before storing, so the limit object never holds a
		// negative value.
		if(wDate < 0)wDate = 0;
		if(lType < 0)lType = 0;
		if(lDate < 0)lDate = 0;
		if(num < 0)num = 0;
		if(overDo < 0)overDo = 0;
		limit.put("lType", lType);
		limit.put("lDate", lDate);
		limit.put("wDate", wDate);
		limit.put("num", num);
		limit.put("overDo", overDo);
	}
	
	public String getNodeMemo() {
		return this.getString("memo");
	}
	
	public void setNodeMemo(String memo){
		put("memo",memo);
	}
	


}
