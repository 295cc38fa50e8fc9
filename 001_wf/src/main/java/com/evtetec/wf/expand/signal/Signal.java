/*
 * Serializable carrier for one signal's data, passed by SignalListenerUtil into SignalObservable
 * and wrapped by SignalProcessRunable; it holds only fields with plain getters and setters, with
 * no logic or validation.
 */
package com.evtetec.wf.expand.signal;

import java.io.Serializable;

/**
 * 信号类
 */
public class Signal implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes signals serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;	
	
	private String signalId;		//信号编号
	private String signalName;		//信号名称
	/**
	 * This is the only field with a default: a new Signal reports type "1" until setSignalType is
	 * called, as SignalListenerUtil.main does with "0".
	 */
	private String signalType = "1";	//信号类型
	private String result;			//信号结果
	/**
	 * Typed as Object, so any payload fits; because the class is Serializable, serializing a
	 * Signal fails if this content is not serializable.
	 */
	private Object signalContent;   //信号内容
	private String doWithClass;   //信号处理类
	private String signalPara;		//信号参数
	private String signalForm;		//发送信号方
	private String signalTo;		//接收信号方
	private String identifier;	//信号标识符

	public String getSignalId() {
		return signalId;
	}
	public void setSignalId(String signalId) {
		this.signalId = signalId;
	}
	public String getSignalName() {
		return signalName;
	}
	public void setSignalName(String signalName) {
		this.signalName = signalName;
	}
	public String getSignalType() {
		return signalType;
	}
	public void setSignalType(String signalType) {
		this.signalType = signalType;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public Object getSignalContent() {
		return signalContent;
	}
	public void setSignalContent(Object signalContent) {
		this.signalContent = signalContent;
	}
	public String getDoWithClass() {
		return doWithClass;
	}
	public void setDoWithClass(String doWithClass) {
		this.doWithClass = doWithClass;
	}
	public String getSignalPara() {
		return signalPara;
	}
	public void setSignalPara(String signalPara) {
		this.signalPara = signalPara;
	}
	public String getSignalForm() {
		return signalForm;
	}
	public void setSignalForm(String signalForm) {
		this.signalForm = signalForm;
	}
	public String getSignalTo() {
		return signalTo;
	}
	public void setSignalTo(String signalTo) {
		this.signalTo = signalTo;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
}
