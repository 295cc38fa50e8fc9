// Stand-in for the maker's platform library: the factory of platform services (com.evtetec.third.ThirdAdapterFactory).
package com.evtetec.third;

import com.evtetec.profile.AppConfig;
import com.evtetec.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tenant <-> data-source identifier by the keys tenant.<tenantid>=<identifier> of wf.properties; default "system". */
public class ThirdAdapterFactory {
	private static final String DEFAULT = "system";
	private static final WorkCalendar calendar = new WorkCalendar();
	private static final Organization organization = new Organization();
	private static final Persistence persistence = new Persistence();

	static {
		// the platform's scheduler starts with the platform, so its periodic jobs run from the engine's first call
		TaskScheduler.start();
	}

	public static Authority getAuthorityInstance(String tenantid) {
		return new Authority(getIdentifierFromTenantid(tenantid));
	}

	public static Persistence getPersistenceInstance() {
		return persistence;
	}

	public static Organization getOrganizationInstance(String tenantid) {
		return organization;
	}

	public static WorkCalendar getCalendarInstance(String tenantid) {
		return calendar;
	}

	public static String getIdentifierFromTenantid(String tenantid) {
		String identifier = AppConfig.get("tenant", tenantid);
		return identifier == null ? DEFAULT : identifier;
	}

	/** The first tenant (by name) mapped to the identifier; "system" when none is. */
	public static String getTenantidByIdentifier(String identifier) {
		for (Map.Entry<String, String> e : AppConfig.getSection("tenant").entrySet()) {
			if (e.getValue().equals(identifier)) {
				return e.getKey();
			}
		}
		return DEFAULT;
	}

	/** Every identifier a tenant maps to; "system" when no tenant is configured. */
	public static List<String> getAllIdentifierList() {
		List<String> list = new ArrayList<String>();
		for (String identifier : AppConfig.getSection("tenant").values()) {
			if (!list.contains(identifier)) {
				list.add(identifier);
			}
		}
		if (list.isEmpty()) {
			list.add(DEFAULT);
		}
		return list;
	}
}
