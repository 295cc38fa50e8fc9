/*
 * Reads one node parameter element for INodePara: the name and id attributes, with the element's
 * own text as the initial value, each fetched from the wrapped element on every call.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodePara;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlNodeParaImpl extends XmlBaseImpl implements INodePara{

	public XmlNodeParaImpl(HZElement XML) {
		super(XML);
	}	

	public String getParaName() {
		return XMLParseUtil.getAttribute(getXML(),
				"name");
	}

	public String getParaId(){
		return XMLParseUtil.getAttribute(getXML(),
				"id");
	}
	
	public String getInitialValue() {
		return XMLParseUtil.getText(getXML());
	}

}
