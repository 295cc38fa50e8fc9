/*
 * Resolves the language code from the horizon localeVal setting: no value gives zh_CN, en becomes
 * en_US, and any other value is returned unchanged.
 */
package com.evtetec.wf.third.hz.getlang;

import com.evtetec.profile.AppConfig;
import com.evtetec.wf.config.IGetLang;
import com.evtetec.wf.tools.StringUtil;

public class GetLangImpl implements IGetLang {
	public String getLangType() {
		String langtype = "zh_CN";
		String localeval = AppConfig.get("horizon",
				"localeVal");

		if (StringUtil.hasValue(localeval)) {
			if ("en".equals(localeval)) {
				langtype = "en_US";
			} else {
				langtype = localeval;
			}
		}

		return langtype;
	}
}
