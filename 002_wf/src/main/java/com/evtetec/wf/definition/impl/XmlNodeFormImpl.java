/*
 * Reads a workflow node's form settings from the XML element held by the base class. It returns
 * the form ID attribute, the Buttons text, a sub-form id that falls back to a fixed value, and the
 * field lists under Fields. Each getter queries the element through XMLParseUtil on every call.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XmlNodeFormImpl extends XmlBaseImpl{
	
	public XmlNodeFormImpl(HZElement XML) {
		super(XML);
	}	

	public String getFormid(){
		return XMLParseUtil.getAttribute(getXML(), "ID");		
	}
	
	public String getFormButton() {
		return XMLParseUtil.getText(getXML(), 
				"Buttons");
	}
	
	public String getRealFormid(){
		//子表单及流程表单的活动的实现id，是指子表单的id
		String subid = XMLParseUtil.getText(getXML(), 
				"SubId");
		// An empty SubId gives the literal "alleditable". Because the literal is the receiver of
		// equals, a null text skips this branch and is returned as null.
		if("".equals(subid))
			return "alleditable";
		else
		    return subid;
	}
	
	public int getSort(){
		// Fixed at -1 whatever the XML holds.
		return -1;
	}

	public String getReadFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/ReadFields");
	}	
	
	public String getEditFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/EditFields");
	}
	
	public String getHideFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/HideFields");
	}
	
	public String getNoOutFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/NoOutFields");
	}
	
	public String getMustInputFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/MustInputFields");
	}
	
	public String getOtherFields(){
		return XMLParseUtil.getText(getXML(), 
				"Fields/OtherFields");
	}
}
