/*
 * Keeps one table of texts per language type. Each table is created on its first request and
 * shared across threads through a concurrent map. getInfo looks up a key in that table and falls
 * back to the caller's default text.
 */
package com.evtetec.wf.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Language texts. Each caller gives the default (Chinese) text; texts of the language in force come
 * from the optional classpath file wf_lang_&lt;langType&gt;.properties.
 */
public class PubInfo {
	private static final Map<String, PubInfo> BY_LANG = new ConcurrentHashMap<String, PubInfo>();

	private final Properties texts = new Properties();

	private PubInfo(String langType) {
		try (InputStream in = PubInfo.class.getClassLoader().getResourceAsStream("wf_lang_" + langType + ".properties")) {
			if (in != null) {
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// When loading throws, computeIfAbsent records no entry, so the next request for that
			// language tries to read the file again.
			throw new IllegalStateException("language texts " + langType, e);
		}
	}

	public static PubInfo getPubInfo(String tenantid) {
		// The tenant id is resolved through LangInfo, which returns the same instance for every
		// tenant, so all tenants share one table.
		return getPubInfo(LangInfo.getInstance(tenantid));
	}

	public static PubInfo getPubInfo(LangInfo langInfo) {
		return BY_LANG.computeIfAbsent(langInfo.getLangType(), PubInfo::new);
	}

	public String getInfo(String key, String defaultText) {
		return texts.getProperty(key, defaultText);
	}
}
