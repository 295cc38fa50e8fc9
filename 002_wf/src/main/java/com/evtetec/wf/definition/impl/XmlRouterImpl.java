/*
 * Reads one router definition out of an XML element held by XmlBaseImpl. That covers attributes
 * such as ID, NodeID, NodeType and SortNum, and child texts such as Condition, RuleScript and
 * Memo. Each getter queries the element again through XMLParseUtil rather than keeping fields.
 * Event and relation children are wrapped in new XmlEventImpl and XmlRelationImpl objects on every
 * call. The Author child is wrapped in XmlUserImpl, so the router's person and role settings are
 * read through that class, and the dynamic flag is fixed at false.
 */
package com.evtetec.wf.definition.impl;

import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;

import java.util.ArrayList;
import java.util.List;

public class XmlRouterImpl extends XmlBaseImpl{
	
	public XmlRouterImpl(HZElement XML) {
		super(XML);
	}
	
	public String getRouterid() {
		return XMLParseUtil.getAttribute(getXML(), "ID");
	}
	
	public String getRoutername() {
		return XMLParseUtil.getAttribute(getXML(), "Name");
	}
	
	public String getNodename() {
		return XMLParseUtil.getAttribute(getXML(), "NodeName");
	}
	
	public String getNodeid() {
		return XMLParseUtil.getAttribute(getXML(), "NodeID");
	}
	
	public int getNodetype() {
		// Integer.parseInt throws NumberFormatException when NodeType is not a plain integer.
		return Integer.parseInt(XMLParseUtil.getAttribute("1", getXML(), "NodeType"));
	}
	
	public int getSortnum() {
		String sortnum = XMLParseUtil.getAttribute("1", getXML(), "SortNum");
		// Every non-digit character is stripped, so "a12b" gives 12 and "-3" gives 3. A value with
		// no digits at all falls back to 1, and a digit run too long for an int makes parseInt
		// throw.
		sortnum = sortnum.replaceAll("[^0-9]", "");
		if (sortnum.length()==0) sortnum = "1";
		return Integer.parseInt(sortnum);
	}
	
	public String getRuleClassName() {
		return XMLParseUtil.getTextTrim(getXML(), "RuleClassName");
	}
	
	public String getCondition() {
		return XMLParseUtil.getText(getXML(), "Condition");
	}

    public String getBCondition() {
        return XMLParseUtil.getText(getXML(), "BCondition");
    }
	
	public String getMemo() {
		return XMLParseUtil.getText(getXML(), "Memo");
	}

	public String getIncludes() {
		return XMLParseUtil.getText(getXML(), "Includes");
	}
	
	public String getExecutions() {
		return XMLParseUtil.getText(getXML(), "Executions");
	}

	public List<INodeEvent> getAllEvents() {
		List<HZElement> events = XMLParseUtil.getElementList(getXML(), "Events");
		List<INodeEvent> result = new ArrayList<INodeEvent>();
		INodeEvent e;
		HZElement event;
		int n = events.size();
		// Wrappers are added in the order getElementList returns the elements.
		for (int i=0; i<n; i++) {
			event = events.get(i);
			e = new XmlEventImpl(event);
			result.add(e);
		}
		return result;
	}

	public INodeEvent getRouterEvent(String eventid) {
		// A null or empty id returns null without searching. Otherwise the Event element whose ID
		// attribute equals eventid is wrapped, or null is returned when none matches.
		if (eventid==null||eventid.length()==0) return null;
		HZElement xEvent = XMLParseUtil.getElement(getXML(), "Event", "ID", eventid);
		if (xEvent==null) return null;
		return new XmlEventImpl(xEvent);
	}
	
	public List<IUserRelation> getAllRelations() {
		List<HZElement> relations = XMLParseUtil.getElementList(getXML(), "Relations");
		List<IUserRelation> result = new ArrayList<IUserRelation>();
		IUserRelation e;
		HZElement relation;
		int n = relations.size();
		for (int i=0; i<n; i++) {
			relation = relations.get(i);
			e = new XmlRelationImpl(relation);
			result.add(e);
		}
		return result;
	}

	public IUserRelation getRelation(String id) {
		if (id==null||id.length()==0) return null;
		HZElement xRelation = XMLParseUtil.getElement(getXML(), "Relation", "ID", id);
		if (xRelation==null) return null;
		return new XmlRelationImpl(xRelation);
	}
	
	/** 设置当前环节是否属于动态环节(无操作) */
	public void setDynamic(boolean isDynamic) {
		
	}

	/** 当前环节是否属于动态环节 */
	public boolean isDynamic() {
		return false;
	}

	public String getRouterAuthorUnion(){
		// ReplaceFlag is read from the Author child, the same element that getRouterAuthor wraps.
		HZElement authorXML = XMLParseUtil.getElement(getXML(), "Author");
		return XMLParseUtil.getAttribute(authorXML, "ReplaceFlag");
	}
	
	/** 路由人员 */
	public INodeAuthUser getRouterAuthor(){
		HZElement authorXML = XMLParseUtil.getElement(getXML(), "Author");
		return new XmlUserImpl(authorXML);
	}	

	/** 路由规则代码 */
	public String getRuleScript(){
		return XMLParseUtil.getText(getXML(), "RuleScript");
	}
	
	/** 路由规则ID */
	public String getRuleId() {
		return XMLParseUtil.getAttribute(getXML(), "RuleScript", "id");
	}

	/** 路由规则说明 */
	public String getRuleCN() {
		return XMLParseUtil.getText(getXML(), "RuleScriptCN");
	}

}
