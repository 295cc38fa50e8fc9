/*
 * Checks IWorkflowManager jobs on instances of the sample flow, which is saved once before all
 * tests. Each test creates its own instance as wangwu with days=5, drives it with submit() or a
 * manager call, and checks the outcome in list queries, in open results, or directly in engine
 * tables read through rows(). One test also registers two application hook classes through system
 * properties and an in-memory H2 datasource named "app", to check that deleting an instance runs
 * the delete statements each hook returns.
 */
package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.third.hz.application.AppImpl;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of IWorkflowManager on the sample design (Start wangwu -> Node1 zhangsan -> Node2 lisi -> End4).
 */
class WorkflowManagerTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	private static final IWorkflowManager M = WorkflowFactory.getWorkflowManager();

	@BeforeAll
	static void design() throws Exception {
		try (InputStream in = WorkflowManagerTest.class.getResourceAsStream("/sample-flow.json")) {
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8), "", "admin", 1, "2", "system", "system");
		}
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	/**
	 * Returns the new work id without checking the create's result code.
	 */
	private static String create() {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId("sample_leave");
		p.putFlowVar("days", "5");
		return OP.create(p).getWorkid();
	}

	private static int submit(String userid, String workid) {
		// The open only supplies the current track id for the submit; the operator's result is
		// returned, 0 after a successful submit.
		IWorkResult o = OP.open(bean(userid, workid));
		WorkParaBean p = bean(userid, workid);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		return OP.operator(p).getResult();
	}

	private static String track(String workid) {
		// First track row of the instance; throws IndexOutOfBoundsException if it has none.
		return (String) rows("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=?", workid).get(0).get(0);
	}

	private static List<List<Object>> rows(String sql, String workid) {
		// Binds exactly the one value workid, so each query passed here has a single placeholder.
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(workid), "system");
	}

	private static TodoPara box(String userid) {
		TodoPara tp = new TodoPara();
		tp.setUserid(userid);
		// Every list query here is narrowed to the sample flow.
		tp.setFlowid("sample_leave");
		tp.setTenantid("system");
		return tp;
	}

	private static List<String> ids(List<? extends Object> rows) {
		// To-do rows are identified by work id, other rows by entity id, so both kinds of list
		// compare with work ids.
		return rows.stream().map(r -> r instanceof DBTodo ? ((DBTodo) r).getWorkid() : ((BaseEntity) r).getId()).collect(Collectors.toList());
	}

	@Test
	void theBoxesFollowTheInstanceToItsEnd() {
		// Follows one instance: started by wangwu, a to-do for zhangsan, after his submit in his
		// done list, in lisi's to-dos and among running instances, and after lisi's submit among
		// ended ones.
		String w = create();
		assertTrue(ids(M.getMyStartList(box("wangwu"))).contains(w));
		assertTrue(ids(M.getTodoList(box("zhangsan"))).contains(w));
		assertEquals(0, submit("zhangsan", w));
		assertFalse(ids(M.getTodoList(box("zhangsan"))).contains(w));
		assertTrue(ids(M.getHasTodoList(box("zhangsan"))).contains(w));
		assertTrue(ids(M.getTodoList(box("lisi"))).contains(w));
		assertTrue(ids(M.getAllRunningInstanceList(box("admin"))).contains(w));
		assertEquals(0, submit("lisi", w));
		assertTrue(ids(M.getAllEndList(box("lisi"))).contains(w));
		assertTrue(ids(M.getAllEndInstanceList(box("admin"))).contains(w));
		assertFalse(ids(M.getAllRunningInstanceList(box("admin"))).contains(w));
		// The end count must agree with the size of the end list for the same box.
		assertEquals(M.getAllEndInstanceList(box("admin")).size(), M.getAllEndInstanceCount(box("admin")));
	}

	@Test
	void pauseTogglesTheTrackAndStopLeavesTheHandlerAReader() {
		String w = create();
		assertEquals(0, submit("zhangsan", w));
		// The first pauseWork sets the track's status and the Author to-do's track status to 140;
		// a second call on the same track brings the track back to 110.
		assertTrue(M.pauseWork(w, track(w), "system"));
		assertEquals(Arrays.asList(Arrays.asList(140, "140")), rows("SELECT T.FLOWSTATUS,L.TRACKSTATUS FROM TW_HZ_TRACK T, TW_HZ_WORKLIST L "
				+ "WHERE L.TRACKID=T.ID AND T.WORKID=? AND L.STATUS='Author'", w));
		assertTrue(M.pauseWork(w, track(w), "system"));
		assertEquals(Arrays.asList(Arrays.asList(110)), rows("SELECT FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", w));
		// stopWork sets 180 and turns lisi's to-do into an item to be read, so his open then
		// reports the Reader role.
		assertTrue(M.stopWork(w, track(w), "system"));
		assertEquals(Arrays.asList(Arrays.asList(180)), rows("SELECT FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", w));
		assertFalse(ids(M.getTodoList(box("lisi"))).contains(w));
		assertTrue(ids(M.getToBeReadList(box("lisi"))).contains(w));
		assertEquals("Reader", OP.open(bean("lisi", w)).getCurUser().getAuthName());
	}

	@Test
	void deleteWorkRemovesTheInstanceAndItsRows() {
		String w = create();
		assertTrue(M.deleteWork(w, "system"));
		// deleteWork must leave no rows keyed by the work id in these tables nor the instance row,
		// and an open afterwards returns 9.
		for (String table : new String[] { "TW_HZ_TRACK", "TW_HZ_WORKAUTH", "TW_HZ_WORKLIST", "TW_HZ_LOG", "TW_HZ_JSON_VER" }) {
			assertTrue(rows("SELECT 1 FROM " + table + " WHERE WORKID=?", w).isEmpty(), table);
		}
		assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE WHERE ID=?", w).isEmpty());
		assertEquals(9, OP.open(bean("zhangsan", w)).getResult());
	}

	/** application hooks that delete their rows of the works from their own database "app", each from its table */
	public static class AppA extends AppImpl {
		/**
		 * Read on each deleteAppData call, so AppB's instance initializer, which runs after this
		 * field initializer, makes AppB delete from APP_B through the same method.
		 */
		String table = "APP_A";

		public Map<String, Map<String, List<Object>>> deleteAppData(String[] workids, String identifier) {
			// Maps the datasource name "app" to one delete statement and its parameters; only
			// workids[0] is bound.
			return Collections.singletonMap("app", Collections.singletonMap("DELETE FROM " + table + " WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(workids[0]))));
		}
	}

	public static class AppB extends AppA {
		{
			table = "APP_B";
		}
	}

	@Test
	void deleteWorkRunsTheDeletesOfEveryApplicationHook() {
		// H2 in-memory database; DB_CLOSE_DELAY=-1 keeps its contents after the last connection
		// closes, so the tables created below still exist when deleteWork runs.
		System.setProperty("datasource.app.url", "jdbc:h2:mem:app;DB_CLOSE_DELAY=-1");
		// Two hook classes, comma separated, so deleteWork must gather and run the statements of
		// both.
		System.setProperty("plugin.app.class", AppA.class.getName() + "," + AppB.class.getName());
		try {
			String w = create();
			Map<String, List<Object>> app = new LinkedHashMap<String, List<Object>>();
			// DDL statements are given null parameters.
			app.put("CREATE TABLE APP_A(WORKID VARCHAR(64))", null);
			app.put("CREATE TABLE APP_B(WORKID VARCHAR(64))", null);
			app.put("INSERT INTO APP_A VALUES(?)", new ArrayList<Object>(Arrays.asList(w)));
			app.put("INSERT INTO APP_B VALUES(?)", new ArrayList<Object>(Arrays.asList(w)));
			assertTrue(AccessUtil.getInstance().executeMultiUpdate(app, "app"));
			assertTrue(M.deleteWork(w, "system"));
			// COUNT returns a long in H2, so the expected sum of rows left in both tables is 0L.
			assertEquals(Arrays.asList(Arrays.asList(0L)), AccessUtil.getInstance().getMultiList(
					"SELECT (SELECT COUNT(*) FROM APP_A) + (SELECT COUNT(*) FROM APP_B)", null, "app"));
		} finally {
			// Clearing the hook list keeps later deletions from calling these hooks.
			System.clearProperty("plugin.app.class");
		}
	}

	@Test
	void aReceivedHandoverMovesTheTodoAndKeepsTheOldHandlerAsReader() {
		String w = create();
		// zhangsan submits first so lisi holds Node2, then the hand-over from lisi to U_zhangsan
		// is queued with the real track id.
		assertEquals(0, submit("zhangsan", w));
		Map<String, String> h = new HashMap<String, String>();
		h.put("olduserid", "lisi");
		h.put("oldusername", "Li Si");
		h.put("newuserid", "U_zhangsan");
		h.put("newusername", "Zhang San");
		h.put("workid", w);
		h.put("trackid", track(w));
		assertTrue(M.handoverWork(Arrays.asList(h), true, "system"));
		List<DBHandover> queued = AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_HANDOVERWORK WHERE WORKID=?", Arrays.asList(w),
				DBHandover.class, "system");
		// Receiving it answers "true", moves the to-do to zhangsan, leaves lisi a CReader entry
		// and moves the queued row into TW_HZ_HANDOVERWORK_SUCCESS.
		assertEquals(Arrays.asList("true"), new ArrayList<String>(M.receiveHandoverWork(queued, "system").values()));
		assertTrue(ids(M.getTodoList(box("zhangsan"))).contains(w));
		assertFalse(ids(M.getTodoList(box("lisi"))).contains(w));
		assertTrue(ids(M.getCReaderList(box("lisi"))).contains(w));
		assertTrue(rows("SELECT 1 FROM TW_HZ_HANDOVERWORK WHERE WORKID=?", w).isEmpty());
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_HANDOVERWORK_SUCCESS WHERE WORKID=?", w).size());
		assertEquals("Author", OP.open(bean("zhangsan", w)).getCurUser().getAuthName());
	}

	@Test
	void replaceWorkGoesBackToAnEarlierVersion() {
		String w = create();
		assertEquals(0, submit("zhangsan", w));
		// After one submit the instance has versions 1 and 2; replaceWork to 1 puts it back at
		// Node1 with zhangsan's to-do and drops version 2, and submitting again makes 2 the
		// highest version once more.
		assertEquals(Arrays.asList(1, 2), M.getInstanceVers(w, "system"));
		assertTrue(M.replaceWork(w, 1, "system"));
		assertEquals(Arrays.asList(Arrays.asList("Node1")), rows("SELECT NODEID FROM TW_HZ_TRACK WHERE WORKID=?", w));
		assertTrue(ids(M.getTodoList(box("zhangsan"))).contains(w));
		assertFalse(ids(M.getTodoList(box("lisi"))).contains(w));
		assertEquals(Collections.singletonList(1), M.getInstanceVers(w, "system"));
		assertEquals(0, submit("zhangsan", w));
		assertEquals(2, M.getWorkMaxVersion(w, "system"));
	}

	@Test
	void addCReaderLetsTheUserOpen() {
		String w = create();
		// lisi cannot open before being added as a CReader and can afterwards.
		assertEquals(9, OP.open(bean("lisi", w)).getResult());
		assertEquals("success", M.addCReader(w, Arrays.asList("lisi"), "system", "system"));
		assertEquals(100, OP.open(bean("lisi", w)).getResult());
	}

	@Test
	void refusesBlankIdsAndVersionZero() {
		String w = create();
		// Each call gets one blank or zero argument and must answer false, null or 0; track(w)
		// supplies a real track so that only the blank work id is at fault in the pauseWork call.
		assertFalse(M.replaceWork(w, 0, "system"));
		assertFalse(M.replaceWork("", 1, "system"));
		assertNull(M.getInstanceVers("", "system"));
		assertEquals(0, M.getWorkMaxVersion("", "system"));
		assertFalse(M.pauseWork("", track(w), "system"));
		assertFalse(M.stopWork(w, "", "system"));
		assertFalse(M.deleteWork("", "system"));
		assertFalse(M.handoverWork(new ArrayList<Map<String, String>>(), false, "system"));
	}
}
