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
	 * @param appName 应用名称
	 * @param dataId  数据标识
	 * @param map     信息
	 */
	void replaceAppData(String appName, int dataId, Map<String, List<Object>> map);
	
	/**
	 * 多字段删除
	 *
	 * @param dataMap 信息
	 * @param appName 应用名称
	 */
	Map<String, Map<String, List<Object>>> deleteAppData(String[] dataMap, String appName);
	
}
