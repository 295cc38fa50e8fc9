/*
 * Adds start-mode settings in a "startMode" object at the top level of the node JSON, fetched with
 * the one-argument getJSONObjAdd rather than under "special". It covers the type, a timer,
 * message-trigger fields and a signal parameter and class. Its keys mirror the event keys in
 * JsonNodeEvent; because the two sets live in different objects, a node can hold both without
 * overlap.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;

public class JsonNodeStartMode extends JsonNodeEvent {

	public JsonNodeStartMode(JSONObject json) {
		super(json);
	}
	public JsonNodeStartMode(Object json) {
		super(json);
	}

	private JSONObject getStartMode(){
		return getJSONObjAdd("startMode");
	}
	
	/**
	 * The type is written as an int by setStartModeType but read here through getString, so
	 * callers handle it as a String.
	 */
	public String getStartModeType() {
		return this.getString(getStartMode(),"type");
	}
	
	public void setStartModeType(int type){
		getStartMode().put("type",type);
	}
	
	public String getStartModeTimeDate() {
		return this.getString(getStartMode(),"timeDate");
	}
	public void setStartModeTimeDate(String date){
		getStartMode().put("timeDate",date);
	}
	public String getStartModeTimeCycle(){
		return this.getString(getStartMode(),"timeCycle");
	}
	public void setStartModeTimeCycle(String cycle){
		getStartMode().put("timeCycle",cycle);

	}
	/**
	 * The retry flag is stored as any int and reads true only for 1.
	 */
	public boolean getStartModeRetry(){
		return (1==this.getIntValue(getStartMode(),"timeRetry"));
	}
	public void setStartModeRetry(int retry){
		getStartMode().put("timeRetry",retry);
	}
	/**
	 * This "num" belongs to "startMode" and is independent of the event and limit counts with the
	 * same key name.
	 */
	public int getStartModeNum(){
		return this.getIntValue(getStartMode(),"num");
	}
	public void setStartModeNum(int num){
		getStartMode().put("num",num);
	}
	
	/**
	 * The timer class uses the key "timeClassName", matching the event timer's key in its own
	 * object.
	 */
	public String getStartModeClass(){
		return this.getString(getStartMode(),"timeClassName");
	}
	
	public void setStartModeClass(String className){
		getStartMode().put("timeClassName",className);
	}
	
	
	/**
	 * The message-trigger fields are plain strings stored under "startMode" with the "msg" prefix.
	 */
	public String getStartModeTriggerMessageType(){
		return this.getString(getStartMode(),"msgType");
	}
	
	public void setStartModeTriggerMessageType(String type){
		getStartMode().put("msgType",type);
	}
	
	public String getStartModeTriggerMessageID(){
		return this.getString(getStartMode(),"msgId");
	}
	
	public void setStartModeTriggerMessageID(String  id){
		getStartMode().put("msgId",id);
	}
	
	public String getStartModeTriggerMessageName(){
		return this.getString(getStartMode(),"msgName");
	}
	
	public void setStartModeTriggerMessageName(String name){
		getStartMode().put("msgName",name);
	}
	
	public String getStartModeTriggerMessageFrom(){
		return this.getString(getStartMode(),"msgFrom");
	}
	
	public void setStartModeTriggerMessageFrom(String from){
		getStartMode().put("msgFrom",from);
	}
	
	public String getStartModeTriggerMessageTo(){
		return this.getString(getStartMode(),"msgTo");
	}
	
	public void setStartModeTriggerMessageTo(String to){
		getStartMode().put("msgTo",to);
	}
	
	public String getStartModeTriggerMessagePara(){
		return this.getString(getStartMode(),"msgPara");
	}
	
	public void setStartModeTriggerMessagePara(String para){
		getStartMode().put("msgPara",para);
	}

	public String getStartModeTriggerMessageClass(){
		return this.getString(getStartMode(),"msgClass");
	}
	
	public void setStartModeTriggerMessageClass(String className){
		getStartMode().put("msgClass",className);
	}
	
	/**
	 * The signal parameter and class use "signalPara" and "signalClass" within "startMode".
	 */
	public String getStartModeSignalPara(){
		return 	this.getString(getStartMode(),"signalPara");
	}
	public void setStartModeSignalPara(String para){
		getStartMode().put("signalPara",para);
	}
	public String getStartModeSignalClass(){
		return 	this.getString(getStartMode(),"signalClass");
	}
	public void setStartModeSignalClass(String className){
		getStartMode().put("signalClass",className);
	}
}
