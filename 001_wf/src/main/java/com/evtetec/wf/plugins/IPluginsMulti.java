/*
 * Declares the pluggable services that may have several implementations: the rule engine, an array
 * of application interfaces, and organization, authority and calendar services that are looked up
 * per tenant id.
 */
package com.evtetec.wf.plugins;

import com.evtetec.wf.expand.impl.IAppInterface;
import com.evtetec.wf.expand.impl.IAuthority;
import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.rule.jsr94.IRuleEngine;

/**
 * 外链接口，有多个实例化的接口
 */
public interface IPluginsMulti {
	/**
	 * 外链规则引擎
	 * @return
	 */
	public IRuleEngine getRuleEngine();
	
	public IAppInterface[] getAppInterface();
	
	public IOrganizationInterface getOrganization(String tenantId);
	
	public IAuthority getAuthority(String tenantId);
	
	public IHZCalendar getCalendar(String tenantId);
}
