/*
 * Root of a parsed flow definition, tying its metadata, variables, forms, participants and rule
 * class names to the node graph. Nodes come from getAllNodes or getAllNodesAndVirtual and are
 * found by id. They link to one another through IXmlRouter entries, which getRouterById resolves,
 * and getFromNodes returns ids for a given node id. deleteNodeById and getCopyNode edit the graph
 * in place, and getMapStr and getFormsXML return it in string form.
 */
package com.evtetec.wf.definition.xml;

import com.evtetec.wf.definition.base.IXmlBase;

import java.util.List;

public interface IXmlFlowInfo extends IXmlBase {
	
	public String getId();
	public int[] getLimitSet();	
	public List<String> getReader();
	public String getReaderMsg();
	public String getReaderRuleScript();
	public <T> List<IXmlFlowVar> getAllVar();
	public <T> List<IXmlFlowForm> getAllFlowForms();
	
	public IXmlFlowForm getFlowForm(String key);
	
	
	
	public String getFlowid();
	public String getFlowname();
	public int getVersion();
	public int getActive();
	public String getCreator();
	public String getCreated();
	public String getUpdate();
	public String getModifier();
	public String getFlowType();
	public String getFlowTypeName();
	public String getMemo();
	
	
	public String getParticipantIds();
	public String getParticipantTypes();
	public String getParticipantNames();
	public String getParticipantAuth();
	public String getOpenTodoFlag();
	
	public String getSaveLocal();
	public String getReleaseStatus();
	
	public String getStartRuleClassName();
	public String getCheckRoleClassName();
	public String getRelationRuleClassName();
	public String getTrackLogClassName();
	
	
	public boolean isUpdateToDB();
	
	
	public boolean isManagerStartup();
	
	
	public <T> List<IXmlNode> getAllNodes();
	
	/**
	 * Unlike getAllNodes, this list also carries virtual nodes.
	 */
	public <T> List<IXmlNode> getAllNodesAndVirtual();
	
	public IXmlNode getNodeById(String id);
	
	public IXmlNode getStartNode();

	public IXmlNode getCopyNode(Object nodeid,String sourceNodeId);

	public IXmlRouter getRouterById(String id);
	
	
	public void deleteNodeById(String id);
	
	public String getMapStr();

	public List<String> getFromNodes(String nodeId);
	
	/**
	 * 获得 流程 使用到 的 表单的 XML 字符串，String
	 * @return
	 */
	public String getFormsXML();
	
	
}
