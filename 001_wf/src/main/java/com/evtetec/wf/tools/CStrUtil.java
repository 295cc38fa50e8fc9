package com.evtetec.wf.tools;

import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/**
 * String helpers; global.StringUtilExtend inherits them.
 */
public class CStrUtil {

	/**
	 * Blank: null, empty, only spaces, or the text "null" (what String.valueOf makes of a missing value).
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	public static boolean hasValue(String s) {
		return !isNull(s);
	}

	/**
	 * Drops empty and repeated tokens, keeps the first order: "a;;b;a;" gives "a;b".
	 */
	public static String unique(String s, String sep) {
		if (s == null) {
			return "";
		}
		return String.join(sep, unique(s.split(Pattern.quote(sep))));
	}

	public static String[] unique(String[] arr) {
		LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(arr));
		set.remove("");
		return set.toArray(new String[0]);
	}

	/**
	 * Text-safe form (Base64 of the UTF-8 bytes) of stored data; decode is its inverse.
	 */
	public static String encode(String s) {
		return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String s) {
		return s == null ? null : new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/**
	 * The ";" list of auth strings with the entry of auth's user (and subjection) replaced by auth's
	 * own string, agent included.
	 */
	public static String replaceSpecialAuth(String ids, DBWorkAuth auth) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(";")) {
			if (isNotNull(id)) {
				sb.append(auth.isSameAuthWithoutAgentid(AuthUserImpl.getAuthUserByStr(id)) ? auth._getFullNameWithAgent() : id).append(';');
			}
		}
		return sb.toString();
	}
}
