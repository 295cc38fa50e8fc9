/*
 * Checks that the database entity classes write their rows and read them back through AccessUtil
 * for the "system" tenant. Each test builds an entity and lets its getSQL fill an ordered map of
 * statements to parameters. It runs that map with executeMultiUpdate and then queries the row
 * again. The cases are a to-do row, a conditional status change of to-dos, and the rewrite of a
 * work auth row that already carries an id.
 */
package com.evtetec.wf.entity.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evtetec.wf.tools.AccessUtil;

class EntityRoundTripTest {
	private final AccessUtil db = AccessUtil.getInstance();

	private void save(DBTodo todo) {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// getSQL adds its statements to the map, and the LinkedHashMap keeps them in the order
		// they were added.
		todo.getSQL(saveMap, null);
		assertEquals(true, db.executeMultiUpdate(saveMap, "system"));
	}

	private DBTodo load(String id) {
		// get(0) throws if no row has the id, so a row that was never written fails the test here
		// rather than at the assertion.
		return db.getMultiObject(DBTodo.SelectFromTodo + " WHERE ID=?", Arrays.asList(id), DBTodo.class, "system").get(0);
	}

	@Test
	void todoKeepsItsValuesThroughTheTable() {
		DBTodo todo = new DBTodo();
		todo.setId("todo1");
		todo.setWorkid("w1");
		todo.setTrackid("t1");
		todo.setAuthId("U_u1/D_d1");// an auth string: user, subjection and its type go to their own columns
		todo.setStatus("Author");
		todo.setSendtime("2024-01-02 03:04:05");
		todo.setWorkver(3);
		save(todo);
		DBTodo back = load("todo1");
		// The split auth string reads back as user "u1", subjection "d1" and type "D"; getAuthId
		// holds only the user part.
		assertEquals(Arrays.asList("w1", "t1", "u1", "d1", "D", "Author", "2024-01-02 03:04:05", 3), Arrays.asList(back.getWorkid(),
				back.getTrackid(), back.getAuthId(), back.getSubjectionId(), back.getSubjectionType(), back.getStatus(), back.getSendtime(), back.getWorkver()));
	}

	@Test
	void changeTodoTakesPlainStatusAsConditionAndUnderscoreValuesAsChanges() {
		DBTodo todo = new DBTodo();
		todo.setId("todo2");
		todo.setTrackid("t2");
		todo.setAuthId("u2");
		todo.setStatus("Reader");
		save(todo);
		DBChgTodo chg = new DBChgTodo();
		chg.setTrackid("t2");
		chg.setStatus("Reader");
		// setStatus gives the status to match and _setStatus the new value, so only to-dos of
		// track t2 that are in Reader become Readed.
		chg._setStatus("Readed");
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		chg.getSQL(saveMap, null);
		db.executeMultiUpdate(saveMap, "system");
		assertEquals("Readed", load("todo2").getStatus());
	}

	@Test
	void changedAuthIsRewrittenNotDuplicated() {
		DBWorkAuth auth = new DBWorkAuth();
		auth.setTrackid("t3");
		auth.setNodeid("Node1");
		auth.setAuthId("u3");
		auth.setStatus("Author");
		auth.setNodenum(2);
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		auth.getSQL(saveMap, null);// no id: a new row
		db.executeMultiUpdate(saveMap, "system");
		// The row read back carries the id the insert gave it, so its getSQL this time yields a
		// change of that row; the single row expected below shows that no second row was added.
		DBWorkAuth back = db.getMultiObject("SELECT * FROM TW_HZ_WORKAUTH WHERE TRACKID=?", Arrays.asList("t3"), DBWorkAuth.class, "system").get(0);
		back.setStatus("Done");
		saveMap.clear();
		back.getSQL(saveMap, null);
		db.executeMultiUpdate(saveMap, "system");
		List<List<Object>> rows = db.getMultiList("SELECT AUTH_ID,STATUS,NODENUM FROM TW_HZ_WORKAUTH WHERE TRACKID=?", Arrays.asList("t3"), "system");
		assertEquals(Arrays.asList(Arrays.asList("u3", "Done", 2)), rows);
	}
}
