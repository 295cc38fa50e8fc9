/*
 * Flow variable listed by IXmlFlowInfo.getAllVar; its type is an int code, while its length and
 * initial value are strings.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

/**
 * <p>Title: IXmlFlowVar</p>
 * <p>Description: 变量</p>
 * */
public interface IXmlFlowVar extends IXmlBase{
	
	
	
	public int getVarType();
	public String getVarFrom();
	public String getVarId();
	public String getVarName();
	public String getLength();
	public String getDescription();
	public String getInitialValue();
	
	
	
}
