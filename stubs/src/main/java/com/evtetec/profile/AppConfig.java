// Stand-in for the maker's platform library: application configuration (com.evtetec.profile.AppConfig).
package com.evtetec.profile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Reads the key "section.key" from the classpath file wf.properties. */
public class AppConfig {
	private static final Properties PROPS = new Properties();

	static {
		try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("wf.properties")) {
			if (in != null) {
				PROPS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String get(String section, String key) {
		return PROPS.getProperty(section + "." + key);
	}

	/** All keys of a section (without the "section." prefix) with their values, sorted by key. */
	public static Map<String, String> getSection(String section) {
		Map<String, String> map = new TreeMap<String, String>();
		for (String name : PROPS.stringPropertyNames()) {
			if (name.startsWith(section + ".")) {
				map.put(name.substring(section.length() + 1), PROPS.getProperty(name));
			}
		}
		return map;
	}
}
