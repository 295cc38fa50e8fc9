/*
 * Adds node-specific options held in the "special" sub-object. getNodeSpical fetches it through
 * getJSONObjAdd, and subclasses reuse it as their own storage. It covers a grab flag, an async
 * mode, an edit lock, a pass type and parameter, several handler class names and a cluster URL. A
 * "gateway" object nested one level deeper holds its own class name and script rule.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;

public class JsonNodeSpecial extends JsonNodeBase {

	public JsonNodeSpecial(JSONObject json) {
		super(json);
	}
	public JsonNodeSpecial(Object json) {
		super(json);
	}
	
	/**
	 * This is protected so the merger and event subclasses put their keys into this same object.
	 */
	protected JSONObject getNodeSpical(){
		return getJSONObjAdd("special");
	}
	
	public String getGrabFlag(){
		return this.getString(this.getNodeSpical(),"grab");
	}
	
	public void setGrabFlag(String grab){
		getNodeSpical().put("grab",grab);
	}
	
	public int getAsyn(){
		return this.getIntValue(this.getNodeSpical(),"asyn");
	}
	
	public void setAsyn(int asyn){
		getNodeSpical().put("asyn",asyn);
	}
	
	
	/**
	 * The lock is stored as an int and reads true only when it equals 1.
	 */
	public boolean getEditLock(){
		return (1 == this.getIntValue(this.getNodeSpical(),"lock"));	
	}
	
	public void setEditLock(int lock){
		getNodeSpical().put("lock",lock);
	}
	
	public int getDoPassType(){
		return this.getIntValue(this.getNodeSpical(),"passType");	
	}
	
	public void setDoPassType(int type){
		getNodeSpical().put("passType",type);
	}
	
	public String getDoPassParameter(){
		return this.getString(this.getNodeSpical(),"passPara");	
	}
	
	public void setDoPassParameter(String para){
		getNodeSpical().put("passPara",para);
	}
	
	public String getProgressivelyClassName(){
		return this.getString(this.getNodeSpical(),"progressivelyClassName");	
	}
	
	public void setProgressivelyClassName(String className){
		getNodeSpical().put("progressivelyClassName",className);
	}
	
	public String getRobotClassName(){
		return this.getString(this.getNodeSpical(),"robotClassName");	
	}
	
	public void setRobotClassName(String className){
		getNodeSpical().put("robotClassName",className);
	}
	
	public String getClusterClassName(){
		return this.getString(this.getNodeSpical(),"clusterClassName");	
	}
	
	public void setClusterClassName(String className){
		getNodeSpical().put("clusterClassName",className);
	}
	
	public String getClusterUrl(){
		return this.getString(this.getNodeSpical(),"clusterUrl");	
	}
	
	public void setClusterUrl(String url){
		getNodeSpical().put("clusterUrl",url);
	}
	
	/**
	 * The interactive class name is kept under "clusterInteractive", not under a key ending in
	 * className.
	 */
	public String getInteractiveClassName(){
		return this.getString(this.getNodeSpical(),"clusterInteractive");	
	}
	
	public void setInteractiveClassName(String className){
		getNodeSpical().put("clusterInteractive",className);
	}

	/**
	 * The gateway follows the same "className" and "script" pattern as the entry and leave rules
	 * in JsonNodeBase, one level below "special".
	 */
	private JSONObject getGatewayJson(){
		return getJSONObjAdd(this.getNodeSpical(),"gateway");	
	}
	
	public String getGateWayClass(){
		return this.getString(this.getGatewayJson(),"className");	
	}
	
	public void setGateWayClass(String className){
		 getGatewayJson().put("className",className);
	}
	
	public String getGateWayRule(){
		return this.getString(this.getGatewayJson(),"script");	
	}
	
	/**
	 * The rule is passed to setRuleToObj with its id and text rather than put directly, matching
	 * how entry and leave scripts are written.
	 */
	public void setGateWayRule(String id,String rule,String text){
		setRuleToObj(getGatewayJson(),id,rule,text);
	}
	

}
