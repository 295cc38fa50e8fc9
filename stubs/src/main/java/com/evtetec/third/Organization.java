// Stand-in for the maker's platform library: the organization directory (com.evtetec.third.Organization), read from the classpath file organization.properties.
package com.evtetec.third;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/** Users, departments, groups, roles and positions; the identifier arguments are not used (one directory). */
public class Organization {
	static final Properties DATA = new Properties();
	private static final String[] KINDS = { "user", "dept", "group", "role", "position" };
	private static final String TYPES = "UDGRP"; // id prefixes of the kinds above

	static {
		try (InputStream in = Organization.class.getClassLoader().getResourceAsStream("organization.properties")) {
			if (in != null) {
				DATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Keeps the ids that exist; "-" when none does. */
	public String removeNotExitsOrg(String orgs, String identifier) {
		List<String> kept = new ArrayList<String>();
		for (String id : split(orgs)) {
			if (lookup(id) != null) {
				kept.add(id);
			}
		}
		return kept.isEmpty() ? "-" : String.join(";", kept);
	}

	public String getAllUserFromDept(String deptid, boolean withSub, String identifier) {
		return String.join(";", deptUsers(bare(deptid), withSub));
	}

	public String getAllUserFromGroup(String groupid, String identifier) {
		return String.join(";", members("group", groupid));
	}

	public String getAllUserFromPosition(String positionid, String identifier) {
		return String.join(";", members("position", positionid));
	}

	/** The users of the role para["roleid"]. */
	public String getRelationUser(Map<String, Object> para, String identifier) {
		return String.join(";", members("role", String.valueOf(para.get("roleid"))));
	}

	/** The user's own org ids: the user, the department, and the groups, roles and positions holding the user. */
	public String getAllUserids(String userid, String identifier) {
		List<String> ids = new ArrayList<String>();
		ids.add(userid);
		String[] u = rec("user", userid);
		if (u != null && !u[1].isEmpty()) {
			ids.add(u[1]);
		}
		for (int k = 2; k < KINDS.length; k++) {
			for (String id : ids(KINDS[k])) {
				if (members(KINDS[k], id).contains(userid)) {
					ids.add(id);
				}
			}
		}
		return String.join(";", ids);
	}

	public Map<String, String> getUserById(String userid, String identifier) {
		List<Map<String, String>> l = getUserByIDs(new String[] { userid }, identifier);
		return l.isEmpty() ? new LinkedHashMap<String, String>() : l.get(0);
	}

	/** All departments below deptid; "-null-" when there is none. */
	public String getSubDeptIdById(String deptid, String identifier) {
		List<String> subs = subDepts(bare(deptid));
		return subs.isEmpty() ? "-null-" : String.join(";", subs);
	}

	public String getDeptIdByUserid(String userid, String identifier) {
		String[] u = rec("user", bare(userid));
		return u == null || u[1].isEmpty() ? "-null-" : u[1];
	}

	/** Names of ";"-separated ids (plain, typed like "U_a", or "U_a/D_d"); an unknown id stands for itself. */
	public String getNameByIds(String orgids, String identifier) {
		List<String> names = new ArrayList<String>();
		for (String id : split(orgids)) {
			String[] r = lookup(id);
			names.add(r == null ? id : rec(r[0], r[1])[0]);
		}
		return String.join(";", names);
	}

	public List<Map<String, String>> getUserByIDs(String[] userids, String identifier) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (String id : userids) {
			String[] r = rec("user", bare(id));
			if (r != null) {
				l.add(map("id", id, "name", r[0], "deptid", r[1], "mail", r[2]));
			}
		}
		return l;
	}

	public List<Map<String, String>> getDeptsByIDs(String[] deptids, String identifier) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (String id : deptids) {
			String[] r = rec("dept", bare(id));
			if (r != null) {
				l.add(map("id", id, "dept_name", r[0], "parentid", r[1]));
			}
		}
		return l;
	}

	public List<Map<String, String>> getGroupByIDs(String[] groupids, String identifier) {
		return named("group", groupids);
	}

	public List<Map<String, String>> getPositionByIDs(String[] positionids, String identifier) {
		return named("position", positionids);
	}

	/** The department's special users of the given type (e.g. "leader"); "" when none is set. */
	public String getDeptSpecialUser(String deptid, String type, String identifier) {
		return DATA.getProperty("deptuser." + bare(deptid) + "." + type, "");
	}

	/** The users that ";"-separated org ids stand for (departments with their sub-departments). */
	static Set<String> expand(String orgids) {
		Set<String> users = new LinkedHashSet<String>();
		for (String id : split(orgids)) {
			String[] r = lookup(id);
			if (r == null) {
				continue;
			}
			if (r[0].equals("user")) {
				users.add(r[1]);
			} else if (r[0].equals("dept")) {
				users.addAll(deptUsers(r[1], true));
			} else {
				users.addAll(members(r[0], r[1]));
			}
		}
		return users;
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		for (String t : s.split(";")) {
			if (!t.trim().isEmpty()) {
				l.add(t.trim());
			}
		}
		return l;
	}

	private List<Map<String, String>> named(String kind, String[] ids) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (String id : ids) {
			String[] r = rec(kind, bare(id));
			if (r != null) {
				l.add(map("id", id, kind + "_name", r[0]));
			}
		}
		return l;
	}

	/** {kind, plain id} of an id written plain, typed ("D_x") or with a subjection ("U_a/D_d" gives a); null if unknown. */
	private static String[] lookup(String id) {
		String first = id.startsWith("/") ? id.substring(1) : id.split("/")[0];
		int k = first.length() > 2 && first.charAt(1) == '_' ? TYPES.indexOf(first.charAt(0)) : -1;
		if (k >= 0 && rec(KINDS[k], first.substring(2)) != null) {
			return new String[] { KINDS[k], first.substring(2) };
		}
		for (String kind : KINDS) {
			if (rec(kind, first) != null) {
				return new String[] { kind, first };
			}
		}
		return null;
	}

	private static String bare(String id) {
		String[] r = lookup(id);
		return r == null ? id : r[1];
	}

	private static String[] rec(String kind, String id) {
		String v = DATA.getProperty(kind + "." + id);
		return v == null ? null : v.split("\\|", -1);
	}

	private static Collection<String> ids(String kind) {
		Set<String> ids = new TreeSet<String>();
		for (String key : DATA.stringPropertyNames()) {
			if (key.startsWith(kind + ".")) {
				ids.add(key.substring(kind.length() + 1));
			}
		}
		return ids;
	}

	private static List<String> members(String kind, String id) {
		String[] r = rec(kind, bare(id));
		return r == null || r.length < 2 ? new ArrayList<String>() : split(r[1]);
	}

	private static List<String> deptUsers(String deptid, boolean withSub) {
		Set<String> depts = new LinkedHashSet<String>();
		depts.add(deptid);
		if (withSub) {
			depts.addAll(subDepts(deptid));
		}
		List<String> users = new ArrayList<String>();
		for (String u : ids("user")) {
			if (depts.contains(rec("user", u)[1])) {
				users.add(u);
			}
		}
		return users;
	}

	private static List<String> subDepts(String deptid) {
		List<String> subs = new ArrayList<String>();
		for (String d : ids("dept")) {
			if (rec("dept", d)[1].equals(deptid)) {
				subs.add(d);
				subs.addAll(subDepts(d));
			}
		}
		return subs;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
