package com.evtetec.wf.expand.impl;

import java.util.List;
import java.util.Map;

/**
 * 应用接口
 */
public interface IAppInterface {
	/**
	 * 设置租户id
	 *
	 * @param tenantid 租户id
	 */
	void setTenantid(String tenantid);
	
	/**
	 * 多字段更新
	 *
	 * @param workid  工作id
	 * @param version 工作版本
	 * @param saveMap 信息
	 */
	void replaceAppData(String workid, int version, Map<String, List<Object>> saveMap);
	
	/**
	 * 多字段删除
	 *
	 * @param workids    工作id
	 * @param identifier 数据源标识
	 */
	Map<String, Map<String, List<Object>>> deleteAppData(String[] workids, String identifier);
	
}
