/*
 * Parses an auth string into user, subjection, agent and type, rebuilds the string, compares two
 * parsed values, and copies the parts onto a DBWorkAuth. Every part starts as "-null-", and isNull
 * treats null, empty and "-null-" alike, so the comparisons see a missing part the same way
 * whatever form it takes.
 */
package com.evtetec.wf.entity.user.impl;

import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 授权串:多个以;分隔,一个为"U_用户[/类型_主体][#代理人]",如"U_a;/D_d;"为用户a与部门d(无个人,可签收);
 * 不含"_"与"/"的串为用户id本身.缺少的部分为"-null-"
 */
public class AuthUserImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String authId = "-null-";
	private String subjectionId = "-null-";
	private String subjectionType = "-null-";
	private String agentId = "-null-";
	/**
	 * Stays "U" while there is a user part; getAuthUserByStr replaces it with the subjection type
	 * when there is none.
	 */
	private String authType = "U";

	/**
	 * Empty pieces are skipped, so "U_a;;" gives one entry and null gives an empty list.
	 */
	public static List<AuthUserImpl> getAuthUserList(String users) {
		List<AuthUserImpl> list = new ArrayList<AuthUserImpl>();
		if (users != null) {
			for (String s : users.split(";")) {
				if (s.trim().length() > 0) {
					list.add(getAuthUserByStr(s));
				}
			}
		}
		return list;
	}

	public static AuthUserImpl getAuthUserByStr(String str) {
		AuthUserImpl auth = new AuthUserImpl();
		// str must not be null, since trim is called on it directly.
		String s = str.trim();
		// The agent is cut off first, so any '/' or '_' after '#' stays part of the agent id.
		int pos = s.indexOf('#');
		if (pos != -1) {
			auth.agentId = s.substring(pos + 1);
			s = s.substring(0, pos);
		}
		String main = s;
		// Only the first '/' splits; everything after it, such as "D_d", is the subjection.
		pos = s.indexOf('/');
		if (pos != -1) {
			main = s.substring(0, pos);
			auth.setSubjection(s.substring(pos + 1));
		}
		// An empty main part, as in "/D_d", leaves authId at "-null-".
		if (main.length() > 0) {
			String type = getType(main);
			// "a" (no prefix) and "U_a" both give authId "a". A lowercase prefix is not a type, so
			// "u_a" is kept whole as the user id.
			if (type == null || "U".equals(type)) {
				auth.authId = type == null ? main : main.substring(2);
			} else {
				auth.setSubjection(main);// 不带"/"的组织,如"D_d"
			}
		}
		// With no user part the right belongs to the subjection, so "/D_d" gets authType "D".
		if ("-null-".equals(auth.authId)) {
			auth.authType = auth.subjectionType;
		}
		return auth;
	}

	/**
	 * "D_x"的类型前缀(1至2个大写字母),没有时为null
	 */
	private static String getType(String s) {
		// The underscore must be at position 1 or 2, so "D_x" and "DP_x" have a prefix while "_x"
		// and "abc_x" do not.
		int pos = s.indexOf('_');
		if (pos < 1 || pos > 2) {
			return null;
		}
		String type = s.substring(0, pos);
		return type.equals(type.toUpperCase()) && Character.isLetter(type.charAt(0)) ? type : null;
	}

	private void setSubjection(String s) {
		String type = getType(s);
		// A subjection without a prefix is taken as a department: "U_a/d" gives type "D" and id
		// "d".
		subjectionType = type == null ? "D" : type;
		subjectionId = type == null ? s : s.substring(type.length() + 1);
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getSubjectionId() {
		return subjectionId;
	}

	public void setSubjectionId(String subjectionId) {
		this.subjectionId = subjectionId;
	}

	public String getSubjectionType() {
		return subjectionType;
	}

	public void setSubjectionType(String subjectionType) {
		this.subjectionType = subjectionType;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * 还原为授权串(包括代理人),getAuthUserByStr可解析
	 */
	public String _getFullNameWithAgent() {
		StringBuilder sb = new StringBuilder(50);
		// Missing parts are left out, and a subjection without a type is written as "D". Values
		// parsed from "a" and from "U_a" both rebuild as "U_a".
		if (!isNull(authId)) {
			sb.append("U_").append(authId);
		}
		if (!isNull(subjectionId)) {
			sb.append('/').append(isNull(subjectionType) ? "D" : subjectionType).append('_').append(subjectionId);
		}
		if (!isNull(agentId)) {
			sb.append('#').append(agentId);
		}
		return sb.toString();
	}

	/**
	 * 同一授权对象:用户、主体与代理人均相同
	 */
	public boolean isSameAuth(AuthUserImpl auth) {
		return isSameAuthWithoutAgentid(auth) && same(agentId, auth.getAgentId());
	}

	/**
	 * 用户与主体相同;一方没有主体时只比较用户
	 */
	public boolean isSameAuthWithoutAgentid(AuthUserImpl auth) {
		if (!same(authId, auth.getAuthId())) {
			return false;
		}
		// Example: "a" with subjection "d" matches "a" with no subjection, but "a/d" does not
		// match "a/e". When both user ids are missing, only the subjections decide.
		return isNull(subjectionId) && !isNull(authId) || isNull(auth.getSubjectionId()) && !isNull(authId)
				|| same(subjectionId, auth.getSubjectionId());
	}

	/**
	 * 宽松比较:比较用户,双方都有主体时再比较主体
	 */
	public boolean equalsAuth(AuthUserImpl auth) {
		if (!same(authId, auth.getAuthId())) {
			return false;
		}
		// Unlike isSameAuthWithoutAgentid, two values with neither user nor subjection do not
		// match here.
		if (isNull(subjectionId) || isNull(auth.getSubjectionId())) {
			return !isNull(authId);
		}
		return same(subjectionId, auth.getSubjectionId());
	}

	/**
	 * 是当前用户本人或其代理人
	 */
	public boolean equalsRunUser(IRunUser user) {
		// user.getUserid() must not be null. An unset part holds "-null-", so it does not match an
		// ordinary user id.
		return user.getUserid().equals(authId) || user.getUserid().equals(agentId);
	}

	/**
	 * 当前用户本人,或当前用户所属的组织
	 */
	public boolean containsRunUser(IRunUser user) {
		// Membership is checked only when there is no user part: "/D_d" asks user.isRole("d").
		return equalsRunUser(user) || isNull(authId) && user.isRole(subjectionId);
	}

	/**
	 * 新建权责,带有本授权串的用户、主体、代理人与类型
	 */
	public DBWorkAuth copyToWorkAuth() {
		DBWorkAuth auth = new DBWorkAuth();
		copyToWorkAuth(auth);
		return auth;
	}

	public void copyToWorkAuth(DBWorkAuth auth) {
		// The raw parts are copied, "-null-" markers included.
		auth.setAuthId(authId);
		auth.setSubjectionId(subjectionId);
		auth.setSubjectionType(subjectionType);
		auth.setAgentId(agentId);
		auth.setAuthType(authType);
	}

	private static boolean isNull(String s) {
		return s == null || s.length() == 0 || "-null-".equals(s);
	}

	private static boolean same(String a, String b) {
		// Both sides are normalised to "-null-" first, so null, "" and "-null-" compare equal.
		return (isNull(a) ? "-null-" : a).equals(isNull(b) ? "-null-" : b);
	}
}
