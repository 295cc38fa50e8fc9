/*
 * Holds the handler settings configured for one workflow node and exposes them through the
 * INodeUser type. Every field is a String with a plain getter and setter, so the class performs no
 * parsing, defaulting or validation.
 */
package com.evtetec.wf.entity.run;

import com.evtetec.wf.entity.user.INodeUser;

/**
 * 配置节点处理人信息
 */
public class NodeUser implements INodeUser{

	/**
	 * All ten fields start null. Values such as timeLimit and limitType keep whatever text the
	 * caller stores, and any interpretation of them happens in the code that reads them.
	 */
	private String planid;
	private String authType;
	private String description;
	private String nowname;
	private String nowid;
	private String sendType;
	private String sendTitle;
	private String openUrl;
	private String limitType;
	private String timeLimit;

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getNowname() {
		return nowname;
	}
	public void setNowname(String nowname) {
		this.nowname = nowname;
	}
	public String getNowid() {
		return nowid;
	}
	public void setNowid(String nowid) {
		this.nowid = nowid;
	}
	
	public String getSendType() {
		return sendType;
	}
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getSendTitle() {
		return sendTitle;
	}

	public void setSendTitle(String sendTitle) {
		this.sendTitle = sendTitle;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
	
	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}
	
	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

}
