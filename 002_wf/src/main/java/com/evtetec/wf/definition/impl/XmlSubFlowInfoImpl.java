/*
 * Reads a sub-flow reference from an XML element: its ID and Name attributes, and its Para
 * children, each of which links a parent flow variable to a sub-flow variable.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlSubFlowInfoImpl extends XmlBaseImpl implements INodeSubflow {
	private static final long serialVersionUID = 1L;
	
	public XmlSubFlowInfoImpl(HZElement XML) {
		super(XML);
	}

	public String getSubFlowId() {
		return XMLParseUtil.getAttribute(getXML(), "ID");
	}

	public String getSubFlowName() {
		return XMLParseUtil.getAttribute(getXML(), "Name");
	}

	public List<List<String>> getSubFlowParaList() {
		List<HZElement> sXMLs = XMLParseUtil.getElements(getXML(), "Para");
		List<List<String>> result = new ArrayList<List<String>>();
		List<String> paraValues;
		HZElement sXML;
		int n = sXMLs.size();
		// Each inner list holds three strings in fixed order: flowvar, subflowvar, then type.
		// Callers therefore index 0, 1 and 2, and the Para entries keep the order getElements
		// returns.
		for (int i=0; i<n; i++) {
			sXML = sXMLs.get(i);
			paraValues = new ArrayList<String>(2);
			paraValues.add(XMLParseUtil.getAttribute(sXML, "flowvar"));
			paraValues.add(XMLParseUtil.getAttribute(sXML, "subflowvar"));
			paraValues.add(XMLParseUtil.getAttribute(sXML, "type"));
			result.add(paraValues);
		}
		return result;
	}
}
