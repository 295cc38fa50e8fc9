/*
 * Read-only view of a sub-flow entry: its name, its id, and a parameter table held as nested
 * string lists.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

import java.util.List;

/**
 * <p>Title: IXMLSubFlowInfo</p>
 * <p>Description: 子流程</p>
 * */
public interface IXMLSubFlowInfo extends IXmlBase {
	public String getSubFlowName();
	public String getSubFlowId();
	public List<List<String>> getSubFlowParaList();
}
