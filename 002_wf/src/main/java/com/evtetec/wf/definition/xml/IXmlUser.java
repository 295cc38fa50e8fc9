/*
 * Participant rule for a node, returned by IXmlNode.getParticipantsUser by key. It names where
 * users come from: persons, groups, departments, positions, roles, organisation, form fields, flow
 * variables or a custom class. Related IXmlRelation entries and a rule script come with it.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

import java.util.List;

/**
 * <p>Title: IXmlUser</p>
 * <p>Description: 参与人</p>
 * */
public interface IXmlUser extends IXmlBase {
	
	
	public String getSendMsgFlag();
	public String getFreeSelectArea();
	public String getControlAttribute();
	public String getNodeForPassNodeUser();
	
	public String getPerson();
	public String getGroup();
	public String getDept(); 	
	public String getPosition(); 
	public String getRole();
	public String getUserFromOrg();
	
	public String getFormField();
	public String getFormFieldUnion();
	public String getFlowVar();
	public String getFlowVardUnion();
	public String getCustome();
	public String getCustome_ClassName();
	
	public String getAuthName();
	public String getAuthCnName();
	
	public <T> List<IXmlRelation> getAllRelations(); 
	
	
	public boolean getCustome_Active();
	public String getRuleScript();
	
	
}
