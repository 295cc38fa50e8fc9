/*
 * Fixed answers for every tenant: the manager is always admin, and every user may start and manage
 * any flow. setTenantid does nothing.
 */
package com.evtetec.wf.third.def.authority;

import com.evtetec.wf.expand.impl.IAuthority;

/**
 * 管理权限等相关信息。
 */
public class ExampleAuthorityImpl implements IAuthority {
	@Override
	public void setTenantid(String tenantid) {
	}

	@Override
	public String getManager(String flowid) {
		return "admin";
	}

	@Override
	public boolean isStart(String flowid, String userid) {
		return true;
	}

	@Override
	public boolean isManager(String flowid, String userid) {
		return true;
	}

}
