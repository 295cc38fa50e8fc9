/*
 * Holds the query parameters for a to-do list request: the user, an optional flow, the tenant and
 * database identifier, and the paging window. It is a plain bean with no checks, so each string
 * stays null and each number 0 until its setter runs.
 */
package com.evtetec.wf.api.bean;

/**
 * 待办列表查询的参数(IWorkflowManager的待办列表方法):用户,可选的流程,租户/数据库标识,分页(limit为0时不分页)
 */
public class TodoPara {
	private String userid;
	private String flowid;
	private String tenantid;
	private String identifier;
	private int start;
	private int limit;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getTenantid() {
		return tenantid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
