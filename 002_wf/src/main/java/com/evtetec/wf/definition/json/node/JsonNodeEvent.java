/*
 * Adds event settings to a node. All of them live inside the node's "special" object returned by
 * getNodeSpical: an event class, a timer (date, cycle, retry flag, count, timer class),
 * message-trigger fields and a signal parameter and class. Because this class extends the merger
 * variant, one node JSON can carry merger and event data side by side within "special". The timer,
 * message and signal keys match those JsonNodeStartMode uses, but there they sit under
 * "startMode", so the two sets never collide.
 */
package com.evtetec.wf.definition.json.node;

import com.alibaba.fastjson.JSONObject;

public class JsonNodeEvent extends JsonNodeMerger {

	public JsonNodeEvent(JSONObject json) {
		super(json);
	}

	public JsonNodeEvent(Object json) {
		super(json);
	}

	public String getEventClassName() {
		return this.getString(this.getNodeSpical(),"eventClassName");
	}
	
	public void setEventClassName(String className){
		getNodeSpical().put("eventClassName",className);
	}
	
	/**
	 * Reads "timeDate", the key that setEventTime writes despite the different method name.
	 */
	public String getEventTimeDate() {
		return this.getString(this.getNodeSpical(),"timeDate");
	}
	
	public void setEventTime(String date){
		getNodeSpical().put("timeDate",date);
	}
	public String getEventTimeCycle(){
		return this.getString(this.getNodeSpical(),"timeCycle");
	}
	
	public void setEventTimeCycle(String cycle){
		getNodeSpical().put("timeCycle",cycle);
	}
	/**
	 * The retry flag is stored as any int and reads true only when it equals 1; for example 2 or
	 * -1 read back as false.
	 */
	public boolean getEventTimeRetry(){
		return (1==this.getIntValue(this.getNodeSpical(),"timeRetry"));
	}
	
	public void setEventTimeRetry(int retry){
		getNodeSpical().put("timeRetry",retry);
	}
	/**
	 * This "num" lives in "special" and is separate from the "num" kept under "limit" by
	 * JsonNodeBase.
	 */
	public int getEventNum(){
		return this.getIntValue(this.getNodeSpical(),"num");

	}
	public void setEventNum(int num){
		getNodeSpical().put("num",num);

	}
	
	public String getEventTimeClass(){
		return this.getString(this.getNodeSpical(),"timeClassName");
	}
	
	public void setEventTimeClass(String className){
		getNodeSpical().put("timeClassName",className);
	}
	
	
	/**
	 * The message-trigger fields, type through class, are plain strings stored side by side under
	 * "special" with the "msg" prefix.
	 */
	public String getEventTriggerMessageType(){
		return this.getString(this.getNodeSpical(),"msgType");
	}
	
	public void setEventTriggerMessageType(String type){
		getNodeSpical().put("msgType",type);
	}
	
	public String getEventTriggerMessageID(){
		return this.getString(this.getNodeSpical(),"msgId");
	}
	
	public void setEventTriggerMessageID(String  id){
		getNodeSpical().put("msgId",id);
	}
	
	public String getEventTriggerMessageName(){
		return this.getString(this.getNodeSpical(),"msgName");
	}
	
	public void setEventTriggerMessageName(String name){
		getNodeSpical().put("msgName",name);
	}
	
	public String getEventTriggerMessageFrom(){
		return this.getString(this.getNodeSpical(),"msgFrom");
	}
	
	public void setEventTriggerMessageFrom(String from){
		getNodeSpical().put("msgFrom",from);
	}
	
	public String getEventTriggerMessageTo(){
		return this.getString(this.getNodeSpical(),"msgTo");
	}
	
	public void setEventTriggerMessageTo(String to){
		getNodeSpical().put("msgTo",to);
	}
	
	public String getEventTriggerMessagePara(){
		return this.getString(this.getNodeSpical(),"msgPara");
	}
	
	public void setEventTriggerMessagePara(String para){
		getNodeSpical().put("msgPara",para);
	}

	public String getEventTriggerMessageClass(){
		return this.getString(this.getNodeSpical(),"msgClass");
	}
	
	public void setEventTriggerMessageClass(String className){
		getNodeSpical().put("msgClass",className);
	}
	
	/**
	 * The signal parameter and class use the keys "signalPara" and "signalClass" inside "special".
	 */
	public String getEventSignalPara(){
		return 	this.getString(this.getNodeSpical(),"signalPara");
	}
	public void setEventSignalPara(String para){
		getNodeSpical().put("signalPara",para);
	}
	public String getEventSignalClass(){
		return 	this.getString(this.getNodeSpical(),"signalClass");
	}
	public void setEventSignalClass(String className){
		getNodeSpical().put("signalClass",className);
	}

}
