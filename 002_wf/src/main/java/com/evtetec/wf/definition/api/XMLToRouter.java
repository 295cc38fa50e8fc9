/*
 * Edits one router element of a workflow definition in place and keeps a matching drawing entry in
 * a separate map element in step. The parent class reads the router element passed to the
 * constructor, and the setters here write attributes and child text onto that same element through
 * XMLParseUtil. Several setters also change the map's line element whose ID equals the router id,
 * so setMapXML, and setFromID before positioning, must be called first. The event and relation
 * getters return the existing child or create and append a new one.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.impl.XmlEventImpl;
import com.evtetec.wf.definition.impl.XmlRelationImpl;
import com.evtetec.wf.definition.impl.XmlRouterImpl;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.user.IUserRelation;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;

public class XMLToRouter extends XmlRouterImpl implements INodeRouter {
	/**
	 * The router element shared with the parent class; every setter writes to it directly.
	 */
	private HZElement XML = null;
	/**
	 * Map element holding line entries, one per router, matched through the line's ID attribute.
	 */
	private HZElement mapXML = null;
	/**
	 * Source node id that setRouterPosition copies into the line's fromID.
	 */
	private String fromID=null;
	public XMLToRouter(HZElement XML) {
		super(XML);
		this.XML = XML;
		
		
	} 
	
	public void setMapXML(HZElement mapXML){
		this.mapXML = mapXML;
	}
	
	public void setFromID(String id){
		this.fromID = id;
	}
	
	@Override
	public void setRouterPosition(int x1,int y1,int x2,int y2){
		String id = this.getRouterid();//路由ID
		String nodeid = this.getNodeid();
		// A router with no target node gets no line: the method returns without touching the map.
		if(nodeid==null||nodeid.length()==0){
			return ;
		}
		// Get-or-create: a new line is added only when none has this router id. For example,
		// setRouterPosition(10, 20, 110, 20) writes x1="10", y1="20", x2="110", y2="20" and
		// Type="100".
		HZElement nXML  =XMLParseUtil.getElement(mapXML,"line","ID",id );
		if( nXML==null ){
			nXML =  XMLParseUtil.convertStringToXML("<line/>");
			XMLParseUtil.setAttribute(nXML,"ID",id);
			XMLParseUtil.addElement(mapXML,nXML);
		}
		XMLParseUtil.setAttribute(nXML,"Name",this.getRoutername());
		XMLParseUtil.setAttribute(nXML,"Type","100");
		XMLParseUtil.setAttribute(nXML,"x1",""+x1);
		XMLParseUtil.setAttribute(nXML,"y1",""+y1);
		XMLParseUtil.setAttribute(nXML,"x2",""+x2);
		XMLParseUtil.setAttribute(nXML,"y2",""+y2);
		XMLParseUtil.setAttribute(nXML,"toID",nodeid);
		XMLParseUtil.setAttribute(nXML,"fromID",fromID);
	}
	
	public void setName(String name) {
		XMLParseUtil.setAttribute(XML, "Name", name);
		// The line is looked up by router id; setRouterPosition is where it gets created.
		HZElement n =XMLParseUtil.getElement(mapXML, "line" ,"ID",this.getRouterid());
		XMLParseUtil.setAttribute(n, "Name", name);
	}
	
	@Override
	public void setNodename(String name) {
		XMLParseUtil.setAttribute(XML, "NodeName", name);
	}
	
	@Override
	public void setNodeid(String nodeid){
		XMLParseUtil.setAttribute(XML,"NodeID",nodeid);
	}
	
	@Override
	public void setNodetype(int type){
		XMLParseUtil.setAttribute(XML,"NodeType",""+type);
	}
	
	public void setSortnum(int num){
		XMLParseUtil.setAttribute(XML,"SortNum",""+num);
	}

	@Override
	public void setDynamic(boolean isDynamic) {
		XMLParseUtil.setAttribute(XML, "Dynamic", isDynamic?"1":"0");
		HZElement nXML  =XMLParseUtil.getElement(mapXML,"line","ID",this.getRouterid() );
		XMLParseUtil.setAttribute(nXML, "Dynamic", isDynamic?"1":"0");
	}
	
	@Override
	public boolean isDynamic() {
		String dynamic = XMLParseUtil.getAttribute(XML, "Dynamic");
		// A missing attribute yields null, and "1".equals(null) is false, so an unset flag reads
		// as not dynamic.
		if( "1".equals(dynamic)  ){
			return true;
		}else{
			return false;
		}
	}
	
	public void setCondition(String con){
		XMLParseUtil.setText(XML, "Condition", con);
	}
	
	public void setBCondition(String con){
		XMLParseUtil.setText(XML, "BCondition", con);
	}
	
	public void setRuleClassName(String className){
		XMLParseUtil.setTextAdd(XML, "RuleClassName", className);
	}
	
	public void setMemo(String memo){
		XMLParseUtil.setText(XML,"Memo",memo);
	}

	@Override
	public INodeEvent getRouterEvent(String eventid) {
		INodeEvent event = super.getRouterEvent(eventid);
		if(event==null){
			// A null or empty id is replaced with a generated one, so every new Event element
			// carries an ID.
			if(eventid==null||eventid.length()==0){
				eventid = UUIDFun.getUnid();
			}
			HZElement xEvent =XMLParseUtil.convertStringToXML("<Event/>") ;
			XMLParseUtil.setAttribute(xEvent, "ID",eventid);
			HZElement parentEvent =XMLParseUtil.getElement(XML, "Events");
			XMLParseUtil.addElement(parentEvent, xEvent);
			event = new XmlEventImpl(xEvent);
		}
		return event;
	}
	
	public boolean deleteEventById(String eventid){
		HZElement eventXML = XMLParseUtil.getElement(XML, "Events/Event","ID" ,eventid );
		if(eventXML==null){
			// Finding no matching event counts as success, so deleting twice returns true both
			// times.
			return true;
		}
		return XMLParseUtil.remove( eventXML );
	}
	
	@Override
	public IUserRelation getRelation(String id ) {
		IUserRelation relation = super.getRelation( id );
		if( relation == null ){
			if(id==null||id.length()==0){
				id = UUIDFun.getUnid();
			}
			HZElement xRelation =XMLParseUtil.convertStringToXML("<Relation/>") ;
			XMLParseUtil.setAttribute(xRelation, "ID",id);
			HZElement parentRelation =XMLParseUtil.getElement(XML, "Relations");
			XMLParseUtil.addElement(parentRelation, xRelation);
			relation = new XmlRelationImpl(xRelation);
		}
		return  relation;
	}
	
	public boolean deleteRelation(String id ){
		HZElement relationXML = XMLParseUtil.getElement(XML, "Relations/Relation","ID" ,id );
		if(relationXML==null){
			return true;
		}
		return XMLParseUtil.remove( relationXML );
	}
	
	public void setRouterAuthorUnion(String replaceFlag){
		HZElement authorXML = XMLParseUtil.getElement(XML, "Author");
		XMLParseUtil.setAttribute(authorXML, "ReplaceFlag", replaceFlag);
	}

}
