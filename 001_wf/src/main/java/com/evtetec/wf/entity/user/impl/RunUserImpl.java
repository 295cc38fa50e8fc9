/*
 * Holds the identity of the user acting on a workflow step, plus per-step authority details that
 * callers fill in through setters. The constructor fixes the user id and name. It builds a set of
 * ids from the user's own id plus a semicolon-separated list, and marks robot and system ids as
 * manager. isRole answers membership against that set. getFullName builds a throwaway AuthUserImpl
 * from the id and the subjection fields to get a display name.
 */
package com.evtetec.wf.entity.user.impl;

import com.evtetec.wf.entity.user.IRunUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 当前操作用户
 */
public class RunUserImpl implements IRunUser {

	private final String userid;
	private final String username;
	private String subjectionid;
	private String subjectiontype;
	/**
	 * 用户本人及其所属部门、组、角色、岗位的id
	 */
	private final Set<String> allUserids = new HashSet<String>();
	private boolean manager;
	/**
	 * The text fields start as empty strings, so their getters return "" until a setter runs.
	 */
	private String authName = "";
	private String controlNodeName = "";
	private String curNodeAuths = "";
	private String preNodeAuthsOnCurTrack = "";
	private String lastNodeAuthsOnPreTrack = "";
	private String otherNodeAuths = "";
	private String preNodeidOnCurTrack = "";
	private String lastNodeidOnPreTrack = "";
	private String agentUser = "";
	private String authObjId = "";
	private boolean rdyClaim;
	private String isClaim = "";
	private int curAuthorNum;

	public RunUserImpl(String userid, String username, String subjectionid, String subjectiontype, String allUserids) {
		this.userid = userid;
		this.username = username;
		// A null argument is stored as the marker "-null-", but the setters below store whatever
		// they are given, null included.
		this.subjectionid = subjectionid == null ? "-null-" : subjectionid;
		this.subjectiontype = subjectiontype == null ? "-null-" : subjectiontype;
		// The user's own id is always in the set, so isRole(userid) is true even when the list
		// argument is null.
		this.allUserids.add(userid);
		if (allUserids != null) {
			// An empty segment from ";;" or a trailing ";" adds an empty string to the set, which
			// isRole never matches. Example: "d1;r2" gives {userid, d1, r2}.
			this.allUserids.addAll(Arrays.asList(allUserids.split(";")));
		}
		// 系统用户视为管理员(管理操作以"RobotUser"加线程号为用户)
		this.manager = userid.startsWith("RobotUser") || "HZWFSYSTEM".equals(userid);
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getFullName() {
		// A new AuthUserImpl is built on each call, so the name uses the subjection values current
		// at that moment, including any set after construction.
		AuthUserImpl auth = new AuthUserImpl();
		auth.setAuthId(userid);
		auth.setSubjectionId(subjectionid);
		auth.setSubjectionType(subjectiontype);
		return auth._getFullNameWithAgent();
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public String getControlNodeName() {
		return controlNodeName;
	}

	public void setControlNodeName(String controlNodeName) {
		this.controlNodeName = controlNodeName;
	}

	public String getCurNodeAuths() {
		return curNodeAuths;
	}

	public void setCurNodeAuths(String curNodeAuths) {
		this.curNodeAuths = curNodeAuths;
	}

	public void setPreNodeAuthsOnCurTrack(String auths) {
		this.preNodeAuthsOnCurTrack = auths;
	}

	public void setLastNodeAuthsOnPreTrack(String auths) {
		this.lastNodeAuthsOnPreTrack = auths;
	}

	public void setOtherNodeAuths(String auths) {
		this.otherNodeAuths = auths;
	}

	public void setPreNodeidOnCurTrack(String nodeid) {
		this.preNodeidOnCurTrack = nodeid;
	}

	public void setLastNodeidOnPreTrack(String nodeid) {
		this.lastNodeidOnPreTrack = nodeid;
	}

	public String getSubjectionid() {
		return subjectionid;
	}

	public void setSubjectionid(String subjectionid) {
		this.subjectionid = subjectionid;
	}

	public String getSubjectiontype() {
		return subjectiontype;
	}

	public void setSubjectiontype(String subjectiontype) {
		this.subjectiontype = subjectiontype;
	}

	public String getAgentUser() {
		return agentUser;
	}

	public void setAgentUser(String agentUser) {
		this.agentUser = agentUser;
	}

	public boolean isManager() {
		return manager;
	}

	/**
	 * Overrides the manager flag that the constructor derived from the user id.
	 */
	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public boolean isRole(String ids) {
		// True when any non-empty part of the semicolon list is in allUserids. For "x;;r2" with r2
		// in the set, x misses, the empty middle part is skipped, and r2 matches.
		for (String id : ids.split(";")) {
			if (id.length() > 0 && allUserids.contains(id)) {
				return true;
			}
		}
		return false;
	}

	public void setAuthObjId(String authObjId) {
		this.authObjId = authObjId;
	}

	public void setRdyClaim(boolean rdyClaim) {
		this.rdyClaim = rdyClaim;
	}

	public void setIsClaim(String isClaim) {
		this.isClaim = isClaim;
	}

	public void setCurAuthorNum(int curAuthorNum) {
		this.curAuthorNum = curAuthorNum;
	}
}
