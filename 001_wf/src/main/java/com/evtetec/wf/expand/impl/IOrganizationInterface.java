package com.evtetec.wf.expand.impl;

import java.util.List;
import java.util.Map;

/**
 * 对于用户、部门、群组等数据，使用该接口获取
 */
public interface IOrganizationInterface {
	
	/**
	 * 设置租户id
	 *
	 * @param tenantid 租户id
	 */
	void setTenantid(String tenantid);
	
	/**
	 * 判断用户是否存在 orgType 0:用户;1:部门;2:群组
	 */
	String removeNotExitsOrg(String strids, String orgType);
	
	/**
	 * 根据部门号,部门负责人标准获得人员
	 *
	 * @param usergid --例如: HZ_PL000437
	 * @param withdel --true含删除人员
	 * @return ['UserA:usera;OtherUser;','HZ_PL000437:部门负责人...;' ]
	 */
	String getAllUserFromDept(String usergid, boolean withdel, String tenantid);
	
	/**
	 * 根据部群组负责人标准获得人员
	 *
	 * @param groupid --例如: HZ_PL000048
	 * @return ['UserA:usera;OtherUser;','HZ_PL000048:群组管理员...;' ]
	 */
	String getAllUserFromGroup(String groupid, String tenantid);
	
	/**
	 * 根据岗位标准获得其所有人员以及下级的岗位
	 *
	 * @param posstr   岗位
	 * @param tenantid 租户id
	 * @return 人员
	 */
	String getAllUserFromPosition(String posstr, String tenantid);
	
	/**
	 * 根据职责获得其所有人员
	 *
	 * @param prro     职责
	 * @param tenantid 租户id
	 * @return 人员
	 */
	String getRelationUser(Map<String, Object> prro, String tenantid);
	
	/**
	 * 根据用户id列表，得到已删除的用户或组织的相关用户
	 * 在userids里返回，返回的是删除用户里的所有真人用户列表
	 *
	 * @param userids  用户id列表
	 * @param tenantid 租户id
	 * @return 用户列表
	 */
	String getAllUserids(String userids, String tenantid);
	
	/**
	 * 根据父部门id获得所有下级部门
	 *
	 * @param deptid   父部门id
	 * @param tenantid 租户id
	 * @return 部分id
	 */
	String getSubDeptIdById(String deptid, String tenantid);
	
	/**
	 * 根据用户获得所在部门
	 *
	 * @param userMail 用户邮件
	 * @param tenantid 租户id
	 */
	String getDeptIdByUserid(String userMail, String tenantid);
	
	/**
	 * 根据关系得到特殊人员
	 *
	 * @param userRid  用户id
	 * @param relation 用户id
	 * @return ['UserA:usera','HZ_PL000437;...' ]
	 */
	String getDeptSpecialUser(String userRid, String relation, String tenantid);
	
	/**
	 * 根据userid获取用户名称
	 *
	 * @param users    id
	 * @param tenantid 租户id
	 * @return 名称
	 */
	String getNameByIds(String users, String tenantid);
	
	/**
	 * 根据ID获取用户信息
	 *
	 * @param userid   用户id
	 * @param tenantid 租户id
	 * @return ["id","name","mail","other"]
	 */
	Map<String, String> getUserById(String userid, String tenantid);
	
	/**
	 * 根据ID列表获取用户信息
	 *
	 * @param userids  用户id
	 * @param tenantid 租户id
	 * @return 用户信息
	 */
	List<Map<String, String>> getUserByIDs(String[] userids, String tenantid);
	
	/**
	 * 根据ID列表获取部门信息
	 *
	 * @param depids   部门id
	 * @param tenantid 租户id
	 * @return 部门信息
	 */
	List<Map<String, String>> getDeptsByIDs(String[] depids, String tenantid);
	
	/**
	 * 根据ID列表获取群组信息
	 *
	 * @param groupids 群组id
	 * @param tenantid 租户id
	 * @return 群组信息
	 */
	List<Map<String, String>> getGroupByIDs(String[] groupids, String tenantid);
	
	/**
	 * 根据ID列表获取岗位信息
	 *
	 * @param posids   岗位id
	 * @param tenantid 租户id
	 * @return 岗位信息
	 */
	List<Map<String, String>> getPositionByIDs(String[] posids, String tenantid);
}
