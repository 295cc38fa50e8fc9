/*
 * A single shared instance passes every query and batch update to Access, with the data-source
 * identifier as the last argument of each call. getSingleObject and getSingleMap reduce the list
 * forms to their first row. The class keeps no state of its own, so callers use the one instance
 * from getInstance.
 */
package com.evtetec.wf.tools;

import java.util.List;
import java.util.Map;

import com.evtetec.db.Access;

/**
 * The engine's data access: each call names the data-source identifier; the JDBC work is done by Access.
 */
public class AccessUtil {
	/**
	 * Created during class initialisation, so getInstance needs no locking and every caller gets
	 * the same object.
	 */
	private static final AccessUtil INSTANCE = new AccessUtil();

	public static AccessUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the whole save map in one transaction; see Access.executeMultiUpdate for the parameter shapes.
	 */
	public boolean executeMultiUpdate(Map<String, List<Object>> saveMap, String identifier) {
		return Access.executeMultiUpdate(saveMap, identifier);
	}

	public <T> List<T> getMultiObject(String sql, List<?> para, Class<T> cls, String identifier) {
		return Access.getMultiObject(sql, para, cls, identifier);
	}

	/**
	 * Fetches the whole list and returns element 0, or null when the query gives no rows. Any
	 * further rows are read and dropped, so a query that matches several rows silently yields only
	 * the first in the database's order.
	 */
	public <T> T getSingleObject(String sql, List<?> para, Class<T> cls, String identifier) {
		List<T> lst = getMultiObject(sql, para, cls, identifier);
		return lst.isEmpty() ? null : lst.get(0);
	}

	public List<List<Object>> getMultiList(String sql, List<?> para, String identifier) {
		return Access.getMultiList(sql, para, identifier);
	}

	public List<Map<String, Object>> getMultiMap(String sql, List<?> para, String identifier) {
		return Access.getMultiMap(sql, para, identifier);
	}

	/**
	 * Same narrowing as getSingleObject, applied to map rows: null on no rows, otherwise the first
	 * row's column map.
	 */
	public Map<String, Object> getSingleMap(String sql, List<?> para, String identifier) {
		List<Map<String, Object>> lst = getMultiMap(sql, para, identifier);
		return lst.isEmpty() ? null : lst.get(0);
	}

	public int getRsCount(String sql, List<?> para, String identifier) {
		return Access.getRsCount(sql, para, identifier);
	}

	public List<Object> getAllTablesNameList(String identifier) {
		return Access.getAllTablesNameList(identifier);
	}
}
