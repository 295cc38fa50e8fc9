package com.evtetec.wf.config;

/**
 * Settings of one tenant: its language and the plug-in classes that serve it.
 */
public interface IHZConfig {
	LangInfo getLangInfo();

	String getOrganizationClassName();

	String getCalendarClassName();

	String getAuthorityClassName();
}
