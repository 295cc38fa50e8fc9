package com.evtetec.wf.third.def.organization;

import com.evtetec.third.Organization;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.expand.impl.IOrganizationInterface;

import java.util.List;
import java.util.Map;

/**
 * <p>Title: OrganizationImpl</p>
 * <p>Description: 组织查询默认实现OrganizationImpl</p>
 */
public class OrganizationImpl implements IOrganizationInterface {
	/**
	 * Set only by setTenantid, and every method below calls it, so setTenantid must run first;
	 * before that, any query throws NullPointerException.
	 */
	private Organization org;
	public OrganizationImpl(){
	}

	/**
	 * Only the delegate depends on the tenant. The identifier arguments of the other methods are
	 * passed through as given and are never derived from this tenant.
	 */
	public void setTenantid(String tenantid) {
		this.org = ThirdAdapterFactory.getOrganizationInstance(tenantid); // 获取标准实现
	}

	/**
	 * 去除用户不存在的值，如果所有人员都没有了，则保留一个原值。
	 * @param orgs = 011;999，011表示存在的人，999表示不存在的人
	 * @param identifier
	 * @return 只有一个标识符“-”表示全部都不存在
	 */
	public String removeNotExitsOrg(String orgs,String identifier){
		return org.removeNotExitsOrg(orgs, identifier);
	}
	/**
	  * 取得指定部门下的所有人员
	  * @param deptid 部门ID
	  * @param isHaveSubDept 是否包括子部门下的人
	  * @param identifier 库标识
	 * @return userid;userid2...
	  */
	public String getAllUserFromDept(String deptid,boolean isHaveSubDept, String identifier){
		return org.getAllUserFromDept(deptid, isHaveSubDept, identifier);
	}
	/**
	 * 取得群组下的所有人员
	 * @param groupid 群组ID
	 * @param identifier 库标识
	 * @return userid;userid2...
	 */
	public String getAllUserFromGroup(String groupid, String identifier){
		return org.getAllUserFromGroup(groupid, identifier);
	}
	/**
	 * 取得岗位下的所有人员信息
	 * @param postionid 岗位ID
	 * @param identifier 库标识
	 * @return userid;userid2...
	 */
	public String getAllUserFromPosition(String postionid, String identifier){
		return org.getAllUserFromPosition(postionid, identifier);
	}
	/**
	 * 取得关系用户的信息
	 * @param para 关系用户信息
	 * @param identifier 库标识
	 * @return
	 */
	public String getRelationUser(Map<String,Object> para, String identifier){
		return org.getRelationUser(para, identifier);
	}
	/**
	 * 取得员工所拥有的部门ID、群组ID
	 * @param userid 用户ID
	 * @param identifier 库标识
	 * @return
	 */
	public String getAllUserids(String userid, String identifier){
		return org.getAllUserids(userid, identifier);
	}
	/**
	 * 根据员工ID取得相关信息
	 * @param userid 用户ID
	 * @param identifier 库标识
	 * @return
	 */
	public Map<String,String> getUserById(String userid, String identifier){
		return org.getUserById(userid, identifier);
	}
	/**
	 * 根据上级部门ID取得相关信息
	 * @param deptid 部门ID
	 * @param identifier 库标识
	 * @return
	 */
	public String getSubDeptIdById(String deptid, String identifier){
		return org.getSubDeptIdById(deptid, identifier);
	}
	/**
	 * 根据当前人员ID取得其所在部门的相关信息
	 * @param userid 人员ID
	 * @param identifier 库标识
	 * @return
	 */
	public String getDeptIdByUserid(String userid, String identifier){
		return org.getDeptIdByUserid(userid, identifier);
	}
	/**
	 * 获取组织名称信息
	 * @param orgids 多个组件id信息，中间多个用";"隔开,例如:DT1;US2,前部分DT组织类型标识部门、US为人员
	 * @param identifier 库标识
	 * @return
	 */
	public String getNameByIds(String orgids, String identifier){
		return org.getNameByIds(orgids, identifier);
	}
	/**
	 * 通过员工ID取得用户信息
	 * @param userids 用户ID集合
	 * @param identifier 库标识
	 * @return
	 */
	public List<Map<String,String>> getUserByIDs(String[] userids, String identifier){
		return org.getUserByIDs(userids, identifier);
	}
	/**
	 * 通过部门ID取得部门信息
	 * @param deptids 部门ID集合
	 * @param identifier 库标识
	 * @return
	 */
	public List<Map<String,String>> getDeptsByIDs(String[] deptids, String identifier){
		return org.getDeptsByIDs(deptids, identifier);
	}
	/**
	 * 通过群组ID取得群组信息
	 * @param groupids 群组ID集合
	 * @param identifier 库标识
	 * @return
	 */
	public List<Map<String,String>> getGroupByIDs(String[] groupids, String identifier){
		return org.getGroupByIDs(groupids, identifier);
	}
	/**
	 * 通过岗位ID取得岗位信息
	 * @param positionids 岗位ID集合
	 * @param identifier 库标识
	 * @return
	 */
	public List<Map<String,String>> getPositionByIDs(String[] positionids, String identifier){
		return org.getPositionByIDs(positionids, identifier);
	}
	/**
	 * 特定部门人员
	 * @param deptid 部门ID
	 * @param type 特定部门人员类型
	 * @param identifier 库标识
	 * @return
	 */
	public String getDeptSpecialUser(String deptid,String type,String identifier){
		return org.getDeptSpecialUser(deptid, type, identifier);
	}
}
