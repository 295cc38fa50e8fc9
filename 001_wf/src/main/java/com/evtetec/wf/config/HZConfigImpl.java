/*
 * Gives a tenant's language info and the class names of pluggable parts, taken from
 * HZResourceBundle. setTenantid and then init must run first: init loads LangInfo for the tenant
 * and sets three names to the empty string. Their getters read that as not yet loaded and fill it
 * from the bundle on the first call.
 */
package com.evtetec.wf.config;

public class HZConfigImpl implements IHZConfig {
	private String tenantid;
	private LangInfo langInfo;
	private String orgClassName;
	private String calendarClassName;
	private String authorityClassName;

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	/**
	 * Without init those three fields stay null, and since "".equals(null) is false their getters
	 * return null without reading the bundle.
	 */
	public void init() {
		orgClassName = "";
		calendarClassName = "";
		authorityClassName = "";
		langInfo = LangInfo.getInstance(tenantid);
	}

	@Override
	public LangInfo getLangInfo() {
		return langInfo;
	}

	@Override
	public String getOrganizationClassName() {
		if ("".equals(orgClassName)) {
			orgClassName = HZResourceBundle.getInstance().getOrganizationClassName();
		}
		return orgClassName;
	}

	@Override
	public String getCalendarClassName() {
		if ("".equals(calendarClassName)) {
			calendarClassName = HZResourceBundle.getInstance().getCalendarClassName();
		}
		return calendarClassName;
	}

	@Override
	public String getAuthorityClassName() {
		if ("".equals(authorityClassName)) {
			authorityClassName = HZResourceBundle.getInstance().getAuthorityClassName();
		}
		return authorityClassName;
	}

	/**
	 * This and the getters below read the bundle on each call and keep nothing.
	 */
	public String getTrackLogClassName() {
		return HZResourceBundle.getInstance().getTrackLogClassName();
	}

	public String getFlowExtendCfgClassName() {
		return HZResourceBundle.getInstance().getFlowExtendCfgClassName();
	}

	public String getMessageMoudleClassName() {
		return HZResourceBundle.getInstance().getMessageMoudleClassName();
	}
	
	public String getTodoClassName() {
		return HZResourceBundle.getInstance().getTodoClassName();
	}

	public String getAppClassName() {
		return HZResourceBundle.getInstance().getAppClassName();
	}

}
