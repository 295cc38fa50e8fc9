/*
 * Declares what the workflow reads about the operating user and what it writes back after working
 * out that user's rights: identity, subjection, agent, manager flag, claim state, author count,
 * and the auth strings and node ids of the current, previous and other nodes. Several of these
 * node values have setters only.
 */
package com.evtetec.wf.entity.user;

/**
 * 当前操作用户,打开时由权限规则确定其在当前节点上的权责
 */
public interface IRunUser {

	String getUserid();

	String getUsername();

	/**
	 * 授权串形式的用户(U_id或U_id/D_dept)
	 */
	String getFullName();

	String getAuthName();

	void setAuthName(String authName);

	String getControlNodeName();

	void setControlNodeName(String controlNodeName);

	String getCurNodeAuths();

	void setCurNodeAuths(String curNodeAuths);

	void setPreNodeAuthsOnCurTrack(String auths);

	void setLastNodeAuthsOnPreTrack(String auths);

	void setOtherNodeAuths(String auths);

	void setPreNodeidOnCurTrack(String nodeid);

	void setLastNodeidOnPreTrack(String nodeid);

	String getSubjectionid();

	void setSubjectionid(String subjectionid);

	String getSubjectiontype();

	void setSubjectiontype(String subjectiontype);

	String getAgentUser();

	void setAgentUser(String agentUser);

	boolean isManager();

	/**
	 * ids中任一(;分隔)属于该用户的用户/部门/组/角色
	 */
	boolean isRole(String ids);

	void setAuthObjId(String authObjId);

	void setRdyClaim(boolean rdyClaim);

	void setIsClaim(String isClaim);

	void setCurAuthorNum(int curAuthorNum);
}
