// Stand-in for the maker's platform library: JSON helpers (com.evtetec.utils.json.JsonUtil), through fastjson.
package com.evtetec.utils.json;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	public static String toJson(Object o) {
		return JSON.toJSONString(o);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
