/*
 * Forwards manager and start-permission questions to the third-party Authority chosen for a
 * tenant.
 */
package com.evtetec.wf.third.def.authority;

import com.evtetec.third.Authority;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.expand.impl.IAuthority;

/**
 * 管理权限等相关信息。
 */
public class AuthorityImpl implements IAuthority{
	
	Authority authority;
	@Override
	public void setTenantid(String tenantid) {
		// The other methods dereference authority, so setTenantid must run before any of them.
		authority=ThirdAdapterFactory.getAuthorityInstance(tenantid);
	}

	@Override
	public String getManager(String flowid) {
		return authority.getManager(flowid);
	}
	
	@Override
	public boolean isStart(String flowid, String userid) {
		return authority.isStart(flowid, userid);
	}
	@Override
	public boolean isManager(String flowid, String userid) {
		return authority.isManager(flowid, userid);
	}


}
