/*
 * Adds merge-point settings kept in a "merger" object nested inside the node's "special" object,
 * reached through the two-argument getJSONObjAdd with "special" as parent. Flags are stored as
 * ints and read back as true only when equal to 1. Leave behaviour and activation behaviour each
 * pair an int type with a string parameter.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;

public class JsonNodeMerger extends JsonNodeSpecial {

	public JsonNodeMerger(JSONObject json) {
		super(json);
	}

	public JsonNodeMerger(Object json) {
		super(json);
	}

	/**
	 * Resolves the special-then-merger path again on every call, so this class caches no state of
	 * its own.
	 */
	private JSONObject getMerger(){
		return getJSONObjAdd(this.getNodeSpical(),"merger");
	}
	
	/**
	 * Reads "mergerAll", the key written by setMergerAllMaybeReachNode despite the different verb
	 * in the two names.
	 */
	public boolean isMergeAllMaybeReachNode(){
		return (1==this.getIntValue(getMerger(),"mergerAll"));
	}
	
	public void setMergerAllMaybeReachNode(int mergerAll){
		getMerger().put("mergerAll",mergerAll);
	}
	
	public int getMergerLeaveType(){
		return this.getIntValue(getMerger(),"leaveType");
	}
	
	public void setMergerLeaveType(int type){
		getMerger().put("leaveType",type);
	}
	
	public String getMergerLeaveParameter(){
		return this.getString(getMerger(),"leavePara");
	}
	
	public void setMergerLeaveParameter(String para){
		getMerger().put("leavePara",para);
	}
	
	public int getMergerActiveType(){
		return this.getIntValue(getMerger(),"activeType");
	}
	
	public void setMergerActiveType(int type){
		getMerger().put("activeType",type);
	}
	
	public String getMergerActiveParameter(){
		return this.getString(getMerger(),"activePara");
	}
	
	public void setMergerActiveParameter(String para){
		getMerger().put("activePara",para);
	}
	
	/**
	 * Like the other flags here, this reads true only for 1; after
	 * setCancelOtherBranchAfterMergerActivated(2) it reads false.
	 */
	public boolean cancelOtherBranchAfterMergerActivated(){
		return (1==this.getIntValue(getMerger(),"cancelOther"));
	}
	
	public void setCancelOtherBranchAfterMergerActivated(int cancel){
		getMerger().put("cancelOther",cancel);
	}
	
	public boolean cancelOtherBranchWhenMergerLeave(){
		return (1==this.getIntValue(getMerger(),"leaveCancel"));
	}
	
	public void setCancelOtherBranchWhenMergerLeave(int cancel){
		getMerger().put("leaveCancel",cancel);
	}
	
	public boolean allowSubmitAgainAfterMergerSubmitted(){
		return (1==this.getIntValue(getMerger(),"submitAgain"));
	}
	
	public void setAllowSubmitAgainAfterMergerSubmitted(int again){
		getMerger().put("submitAgain",again);
	}
	
	public boolean allowReSelectAuthorAfterReActive(){
		return (1==this.getIntValue(getMerger(),"reSelect"));
	}
	
	public void setAllowReSelectAuthorAfterReActive(int resel){
		getMerger().put("reSelect",resel);
	}
}
