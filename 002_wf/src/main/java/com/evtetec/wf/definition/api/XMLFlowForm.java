/*
 * Editable wrapper over a flow form's XML element. Each setter writes one value straight into that
 * element through XMLParseUtil, mostly as attributes such as Name, TableID, FormType, IconPos,
 * IconPath and FormGroup.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlFlowFormImpl;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLFlowForm extends XmlFlowFormImpl {
	public XMLFlowForm(HZElement XML){
		super(XML);
	}
	/**
	 * 俚륜깎뒀츰냔
	 * @param name
	 */
	public void setName(String name){
		XMLParseUtil.setAttribute(getXML(), "Name", name);
	}
	/**
	 * 俚륜깎뒀卵冪깎ID
	 * @param tableid
	 */
	public void setTableid(String tableid){
		XMLParseUtil.setAttribute(getXML(), "TableID", tableid);
	}
	/**
	 * 俚륜깎뒀좃츰
	 */
	public void setFormdata(String formdata){
		// Form data is written as the element's text content, not as an attribute, so it
		// overwrites any existing text.
		XMLParseUtil.setText(getXML(), formdata);
	}
	
	/**
	 * 俚륜깎뒀잚謹
	 */
	public void setFormtype(String formtype){
		XMLParseUtil.setAttribute(getXML(), "FormType", formtype);
	}
	
	/**
	 * 俚륜깎뒀暠꽝貫零
	 */
	public void setIconpos(String iconpos){
		XMLParseUtil.setAttribute(getXML(), "IconPos", iconpos);
	}
	
	
	/**
	 * 俚륜暠꽝쨌쓺
	 */
	public void setIconpath(String iconpath){
		XMLParseUtil.setAttribute(getXML(), "IconPath", iconpath);
	}
	/**
	 * 俚륜깎뒀鯤소
	 */
	public void setFormgroup(String formgroup){
		XMLParseUtil.setAttribute(getXML(), "FormGroup", formgroup);
	}
	/**
	 * 岆瘁槨寧숯깎뒀
	 * @param ismain
	 */
	public void setIsmain(boolean ismain){
		// The boolean is stored as "1" or "0".
		XMLParseUtil.setAttribute(getXML(), "IsMain", ismain?"1":"0");
	}
}
