/*
 * Tests executeMultiUpdate of AccessUtil on the TW_HZ_FLOW_AUTH table. It covers the shapes a
 * statement's parameter list may take and checks that one failing statement undoes the whole map.
 * Rows are read back by flow id in ID order.
 */
package com.evtetec.wf.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AccessUtilTest {
	/**
	 * Left open before the last value, so each test supplies its own ending: a parameter mark or a
	 * quoted literal.
	 */
	private static final String INSERT = "INSERT INTO TW_HZ_FLOW_AUTH(ID,FLOWID,USERID,AUTHTYPE) VALUES(?,?,?,";
	private final AccessUtil db = AccessUtil.getInstance();

	private List<List<Object>> rows(String flowid) {
		return db.getMultiList("SELECT ID,USERID,AUTHTYPE FROM TW_HZ_FLOW_AUTH WHERE FLOWID=? ORDER BY ID", Arrays.asList(flowid), "system");
	}

	@Test
	void runsEveryParameterShape() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		saveMap.put(INSERT + "?)", new ArrayList<Object>(Arrays.asList("s1", "shapes", "u1", "A")));// one flat row
		// A list of lists inserts one row per inner list.
		saveMap.put(INSERT + " ?)", new ArrayList<Object>(Arrays.asList(Arrays.asList("s2", "shapes", "u2", "B"), Arrays.asList("s3", "shapes", "u3", "B"))));
		saveMap.put(INSERT + "'?')", new ArrayList<Object>(Arrays.asList("s4", "shapes", "u4", "s5", "shapes", "u5")));// rows end to end; '?' is text
		// A null parameter list runs the statement as written; it comes after the inserts, so s5
		// already exists.
		saveMap.put("UPDATE TW_HZ_FLOW_AUTH SET USERID='x' WHERE ID='s5'", null);
		assertTrue(db.executeMultiUpdate(saveMap, "system"));
		assertEquals(Arrays.asList(Arrays.asList("s1", "u1", "A"), Arrays.asList("s2", "u2", "B"), Arrays.asList("s3", "u3", "B"),
				Arrays.asList("s4", "u4", "?"), Arrays.asList("s5", "x", "?")), rows("shapes"));
	}

	@Test
	void rollsBackTheWholeMapWhenOneStatementFails() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// Eight values for a four-parameter statement insert two rows, t1 and t2.
		saveMap.put(INSERT + "?)", new ArrayList<Object>(Arrays.asList("t1", "tx", "u1", "A", "t2", "tx", "u2", "A")));
		saveMap.put("INSERT INTO TW_HZ_FLOW_AUTH(ID,FLOWID) VALUES(?,?)", new ArrayList<Object>(Arrays.asList("t1", "tx")));// duplicate key
		assertFalse(db.executeMultiUpdate(saveMap, "system"));
		// Neither t1 nor t2 remains after the failed duplicate insert.
		assertEquals(0, rows("tx").size());
	}
}
