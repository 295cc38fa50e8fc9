/*
 * Form used by a flow, fetched from IXmlFlowInfo by key or listed whole; it gives names, ids,
 * data, type, group, version and a main-form flag.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

/**
 * <p>Title: IXmlFlowForm</p>
 * <p>Description: 流程定义中引用的表单</p>
 * */
public interface IXmlFlowForm extends IXmlBase {
	
	public String getFormname();
	public String getFormid();
	public String getTableid();
	public String getFormdata();
	public String getFormtype();
	public String getFormgroup();
	public boolean getIsmain();
	public String getVersion();
}
