package com.evtetec.wf.expand.impl;

/**
 * 权限管理接口
 */
public interface IAuthority {
	
	/**
	 * 设置租户id
	 *
	 * @param tenantid 租户id
	 */
	void setTenantid(String tenantid);
	
	/**
	 * 根据用户id获得管理员(用户id或用户id+部门Id;)
	 *
	 * @param userid 用户id
	 * @return 管理员
	 */
	String getManager(String userid);
	
	/**
	 * 返回是否展开发起任务
	 *
	 * @param flowid 流程id
	 * @param userid 用户id
	 * @return 是/否
	 */
	boolean isStart(String flowid, String userid);
	
	/**
	 * 返回userid用户是否是flowid流程的管理用户
	 *
	 * @param userid 用户id
	 * @param flowid 流程id
	 * @return 是/否
	 */
	boolean isManager(String userid, String flowid);
}
