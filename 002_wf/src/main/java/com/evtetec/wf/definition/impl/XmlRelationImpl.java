/*
 * Reads a user-relation element for IUserRelation: the Base, Type, Node and Relation attributes,
 * plus the element's own text returned as the target range. Each value is fetched from the wrapped
 * element on every call.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlRelationImpl extends XmlBaseImpl implements IUserRelation{
	public XmlRelationImpl(HZElement XML) {
		super(XML);
	}	

	public String getBase(){
		return XMLParseUtil.getAttribute(getXML(), "Base");
	}
	
	public String getGatherType(){
		// The gather type is stored in the Type attribute.
		return XMLParseUtil.getAttribute(getXML(), "Type");
	}

	public String getBaseNode(){
		return XMLParseUtil.getAttribute(getXML(), "Node");
	}
	
	public String getTargetRange(){
		// The target range is the element's text content, not an attribute.
		return XMLParseUtil.getText(getXML());		
	}

	public String getRelation(){
		return XMLParseUtil.getAttribute(getXML(), "Relation");
}
}
