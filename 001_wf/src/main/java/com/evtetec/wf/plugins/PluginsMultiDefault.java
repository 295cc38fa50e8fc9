/*
 * Implements the multi-instance plugin contract by passing every request straight to
 * AdapterFactory's static getters. The tenant id goes unchanged to the organization, authority and
 * calendar lookups. The class keeps no state of its own, so the caller gets back exactly what the
 * factory returns.
 */
package com.evtetec.wf.plugins;

import com.evtetec.wf.expand.impl.IAppInterface;
import com.evtetec.wf.expand.impl.IAuthority;
import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.expand.impl.common.AdapterFactory;
import com.evtetec.wf.rule.jsr94.IRuleEngine;

public class PluginsMultiDefault implements IPluginsMulti {

	@Override
	public IRuleEngine getRuleEngine() {
		return AdapterFactory.getRuleEngine();
	}
	
	@Override
	public IAppInterface[] getAppInterface() {
		return AdapterFactory.getAppInterface();
	}

	@Override
	public IOrganizationInterface getOrganization(String tenantId) {
		return AdapterFactory.getOrganization(tenantId);
	}
	
	@Override
	public IAuthority getAuthority(String tenantId) {
		return AdapterFactory.getAuthority(tenantId);
	}
	
	@Override
	public IHZCalendar getCalendar(String tenantId) {
		return AdapterFactory.getCalendar(tenantId);
	}
}
