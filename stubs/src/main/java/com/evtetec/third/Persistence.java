// Stand-in for the maker's platform library: com.evtetec.third.Persistence, the data access facade of the third-party adapters.
package com.evtetec.third;

import java.util.List;
import java.util.Map;

import com.evtetec.db.Access;

/** Same operations as com.evtetec.db.Access, as an instance. */
public class Persistence {

	public boolean executeMultiUpdate(Map<String, ? extends List<?>> saveMap, String identifier) {
		return Access.executeMultiUpdate(saveMap, identifier);
	}

	public <T> List<T> getMultiObject(String sql, List<String> para, Class<T> cls, String identifier) {
		return Access.getMultiObject(sql, para, cls, identifier);
	}

	public List<List<Object>> getMultiList(String sql, List<String> para, String identifier) {
		return Access.getMultiList(sql, para, identifier);
	}

	public String getUUID() {
		return Access.getUUID();
	}
}
