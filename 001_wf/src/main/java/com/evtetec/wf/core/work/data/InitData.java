/*
 * Holds the fixed inputs of one call: tenant, flow and data identifiers, an ordered and mutable
 * map of instance data, and the flow variable map shared with the running data.
 */
package com.evtetec.wf.core.work.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次调用的初始数据:租户、数据源标识、实例数据(表单字段与其他参数)和流程变量
 */
public class InitData {
	private final String tenantid;
	private final String flowIdentifier;
	private final String dataIdentifier;
	/**
	 * Insertion-ordered and mutable through the getter; TaskWork puts the caller's extra
	 * parameters into it.
	 */
	private final Map<String, Object> hashMap = new LinkedHashMap<String, Object>();
	private final Map<String, String> flowVarMap;
	private String[] formids;

	/**
	 * flowVarMap 与 RunningData.getFlowVar() 共用同一个Map;没有数据标识时用流程标识
	 */
	public InitData(String tenantid, String flowIdentifier, String dataIdentifier, Map<String, String> flowVarMap) {
		this.tenantid = tenantid;
		this.flowIdentifier = flowIdentifier;
		// For example, (t, flowA, null or empty, m) gives the data identifier flowA, while a
		// non-empty value is kept.
		this.dataIdentifier = dataIdentifier == null || dataIdentifier.isEmpty() ? flowIdentifier : dataIdentifier;
		this.flowVarMap = flowVarMap;
	}

	public Map<String, Object> getHashMap() {
		return hashMap;
	}

	public Map<String, String> getFlowVarMap() {
		return flowVarMap;
	}

	public String getTenantid() {
		return tenantid;
	}

	public String getFlowIdentifier() {
		return flowIdentifier;
	}

	public String getDataIdentifier() {
		return dataIdentifier;
	}

	public void setFormids(String[] formids) {
		this.formids = formids;
	}
}
