// Stand-in for the maker's platform library: flow rights (com.evtetec.third.Authority), from TW_HZ_FLOW_AUTH and the rights of organization.properties.
package com.evtetec.third;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Rights per flow: FLOWOPER (manage and design) and FLOWSTART (start); identifier is the tenant's data source. */
public class Authority {
	private static final String FLOWOPER = "FLOWOPER";
	private static final String FLOWSTART = "FLOWSTART";
	private final String identifier;

	Authority(String identifier) {
		this.identifier = identifier;
	}

	/** The users holding FLOWOPER on the flow, ";"-separated. */
	public String getManager(String flowid) {
		Set<String> users = granted(FLOWOPER, flowid);
		users.addAll(column("SELECT USERID FROM TW_HZ_FLOW_AUTH WHERE FLOWID=? AND AUTHTYPE=?", Arrays.asList(flowid, FLOWOPER), identifier));
		return String.join(";", users);
	}

	/** Anyone may start a flow that has no FLOWSTART right; otherwise only the users it names. */
	public boolean isStart(String flowid, String userid) {
		boolean limited = Organization.DATA.containsKey("right." + FLOWSTART + ".*")
				|| Organization.DATA.containsKey("right." + FLOWSTART + "." + flowid);
		return !limited || granted(FLOWSTART, flowid).contains(userid);
	}

	public boolean isManager(String flowid, String userid) {
		return Organization.split(getManager(flowid)).contains(userid);
	}

	/** Ids of the flows the user may design (FLOWOPER): every stored flow when a right for "*" covers the user. */
	public List<String> getFlowDesignList(String userId, String identifier) {
		Set<String> flows = new LinkedHashSet<String>();
		if (granted(FLOWOPER, "*").contains(userId)) {
			flows.addAll(column("SELECT DISTINCT FLOWID FROM TW_HZ_FLOW_DEF", new ArrayList<String>(), identifier));
		}
		flows.addAll(column("SELECT FLOWID FROM TW_HZ_FLOW_AUTH WHERE USERID=? AND AUTHTYPE=?", Arrays.asList(userId, FLOWOPER), identifier));
		String prefix = "right." + FLOWOPER + ".";
		for (String key : Organization.DATA.stringPropertyNames()) {
			if (key.startsWith(prefix) && Organization.expand(Organization.DATA.getProperty(key)).contains(userId)) {
				flows.add(key.substring(prefix.length()));
			}
		}
		flows.remove("*");
		return new ArrayList<String>(flows);
	}

	/** Queues into saveMap the statements that give the user the right on the flow (TW_HZ_FLOW_AUTH). */
	public void authInit(String userId, String flowid, String authType, Map<String, List<Object>> saveMap, String identifier) {
		saveMap.computeIfAbsent("DELETE FROM TW_HZ_FLOW_AUTH WHERE FLOWID=? AND USERID=? AND AUTHTYPE=?", k -> new ArrayList<Object>())
				.addAll(Arrays.asList(flowid, userId, authType));
		saveMap.computeIfAbsent("INSERT INTO TW_HZ_FLOW_AUTH(ID,FLOWID,USERID,AUTHTYPE) VALUES(?,?,?,?)", k -> new ArrayList<Object>())
				.addAll(Arrays.asList(ThirdAdapterFactory.getPersistenceInstance().getUUID(), flowid, userId, authType));
	}

	/** The users that the rights of organization.properties give on the flow (its own entry and the one for "*"). */
	private static Set<String> granted(String type, String flowid) {
		Set<String> users = Organization.expand(Organization.DATA.getProperty("right." + type + ".*", ""));
		users.addAll(Organization.expand(Organization.DATA.getProperty("right." + type + "." + flowid, "")));
		return users;
	}

	private static List<String> column(String sql, List<String> para, String identifier) {
		List<String> values = new ArrayList<String>();
		for (List<Object> row : ThirdAdapterFactory.getPersistenceInstance().getMultiList(sql, para, identifier)) {
			values.add(String.valueOf(row.get(0)));
		}
		return values;
	}
}
