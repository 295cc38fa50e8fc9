/*
 * Builds workflow plug-ins by class name through InterfaceFactory. The rule engine, app hooks,
 * task, transaction, message template and to-do plug-ins take their class name from the
 * HZResourceBundle singleton. The organization, authority and calendar plug-ins read theirs from a
 * HZConfigImpl set up for the given tenant, and then receive that tenant id themselves.
 */
package com.evtetec.wf.expand.impl.common;

import com.evtetec.wf.config.HZConfigImpl;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.expand.impl.IAppInterface;
import com.evtetec.wf.expand.impl.IAuthority;
import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.expand.impl.IHZTransaction;
import com.evtetec.wf.expand.impl.IMessageMould;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.ITodoInterface;
import com.evtetec.wf.rule.jsr94.IRuleEngine;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Plug-in factory: a new object of the configured class (wf.properties, through HZResourceBundle
 * and, for the tenant-bound plug-ins, HZConfigImpl) on every call; null when the class cannot be built.
 */
public class AdapterFactory {

	/**
	 * A new config is created and init() is called on every request, after the tenant id is set
	 * and before any class name is read from it.
	 */
	private static HZConfigImpl config(String tenantId) {
		HZConfigImpl config = new HZConfigImpl();
		config.setTenantid(tenantId);
		config.init();
		return config;
	}

	public static IRuleEngine getRuleEngine() {
		return (IRuleEngine) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getRuleEngineClassName());
	}

	/**
	 * One hook per class of the comma list; null when the list names none.
	 */
	public static IAppInterface[] getAppInterface() {
		List<IAppInterface> apps = new ArrayList<IAppInterface>();
		// Names are split on commas without trimming. Blank entries and names that
		// InterfaceFactory returns null for are skipped. Example: "a.A,,b.B" yields at most two
		// hooks.
		for (String name : HZResourceBundle.getInstance().getAppClassName().split(",")) {
			IAppInterface app = StringUtil.hasValue(name) ? (IAppInterface) InterfaceFactory.getNewInterface(name) : null;
			if (app != null) {
				apps.add(app);
			}
		}
		// Callers get null, not an empty array, when no hook was built.
		return apps.isEmpty() ? null : apps.toArray(new IAppInterface[0]);
	}

	public static IOrganizationInterface getOrganization(String tenantId) {
		IOrganizationInterface org = (IOrganizationInterface) InterfaceFactory.getNewInterface(config(tenantId).getOrganizationClassName());
		// The tenant is pushed into the plug-in after construction, because InterfaceFactory only
		// receives the class name; authority and calendar below follow the same pattern.
		org.setTenantid(tenantId);
		return org;
	}

	public static IAuthority getAuthority(String tenantId) {
		IAuthority authority = (IAuthority) InterfaceFactory.getNewInterface(config(tenantId).getAuthorityClassName());
		authority.setTenantid(tenantId);
		return authority;
	}

	public static IHZCalendar getCalendar(String tenantId) {
		IHZCalendar calendar = (IHZCalendar) InterfaceFactory.getNewInterface(config(tenantId).getCalendarClassName());
		calendar.setTenantid(tenantId);
		return calendar;
	}

	public static ITaskInterface getTaskInterface() {
		return (ITaskInterface) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getTaskClassName());
	}

	public static IHZTransaction getHZTransaction() {
		return (IHZTransaction) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getTransactionClassName());
	}

	public static IMessageMould getMessageMould() {
		return (IMessageMould) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getMessageMoudleClassName());
	}

	public static ITodoInterface getXMLTodo() {
		return (ITodoInterface) InterfaceFactory.getNewInterface(HZResourceBundle.getInstance().getTodoClassName());
	}
}
