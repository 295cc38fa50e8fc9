/*
 * Transport bean for the web service. WorkflowServiceImpl.agentUserSet copies eleven of its
 * properties into a string map, using keys spelled exactly like the field names below. It then
 * passes tenantid and identifier to the manager as separate arguments. Nothing here validates or
 * converts a value.
 */
package com.evtetec.wf.service.impl;

/**
 * 代理设置参数 bean (WorkflowService.agentUserSet): the keys of AgentUtil.agentUserSet's map, plus tenant and
 * data-source identifier.
 */
public class AgentParaData {
	private String userid;
	private String username;
	private String userdeptname;
	private String agentName;
	private String agentID;
	private String noticetype;
	/**
	 * Carried as one string. Any list inside it is encoded by the caller and passed on untouched.
	 */
	private String ids;
	private String actionName;
	private String movetodo;
	/**
	 * Both dates stay text here with no parsing. Their format is whatever the manager's agent
	 * setting reads.
	 */
	private String begindate;
	private String enddate;
	/**
	 * These two stay out of the map and become the second and third arguments of the manager call.
	 */
	private String tenantid;
	private String identifier;

	/**
	 * Each property has a public getter/setter pair, which is how JAXB binds a bean's properties
	 * by default.
	 */
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getUserdeptname() { return userdeptname; }
	public void setUserdeptname(String userdeptname) { this.userdeptname = userdeptname; }
	public String getAgentName() { return agentName; }
	public void setAgentName(String agentName) { this.agentName = agentName; }
	public String getAgentID() { return agentID; }
	public void setAgentID(String agentID) { this.agentID = agentID; }
	public String getNoticetype() { return noticetype; }
	public void setNoticetype(String noticetype) { this.noticetype = noticetype; }
	public String getIds() { return ids; }
	public void setIds(String ids) { this.ids = ids; }
	public String getActionName() { return actionName; }
	public void setActionName(String actionName) { this.actionName = actionName; }
	public String getMovetodo() { return movetodo; }
	public void setMovetodo(String movetodo) { this.movetodo = movetodo; }
	public String getBegindate() { return begindate; }
	public void setBegindate(String begindate) { this.begindate = begindate; }
	public String getEnddate() { return enddate; }
	public void setEnddate(String enddate) { this.enddate = enddate; }
	public String getTenantid() { return tenantid; }
	public void setTenantid(String tenantid) { this.tenantid = tenantid; }
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
}
