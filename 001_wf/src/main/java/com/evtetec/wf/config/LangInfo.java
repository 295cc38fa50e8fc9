package com.evtetec.wf.config;

import com.evtetec.wf.third.hz.getlang.GetLangImpl;

/**
 * The language of a tenant's texts. The language source (GetLangImpl, from the configuration) serves
 * every tenant alike, so all tenants share one LangInfo.
 */
public class LangInfo {
	private static final LangInfo INSTANCE = new LangInfo(new GetLangImpl().getLangType());

	private final String langType;

	private LangInfo(String langType) {
		this.langType = langType;
	}

	public static LangInfo getInstance(String tenantid) {
		return INSTANCE;
	}

	public String getLangType() {
		return langType;
	}
}
