/*
 * Checks the manager's list and count queries and several of its maintenance jobs by running real
 * instances through the workflow operator and then reading the engine's tables directly through
 * AccessUtil. Before any test, design() saves the sample flow and four variants of it, each made
 * by plain text replacement under its own flow id, and each test then creates the instances it
 * needs. The helpers share one pattern: bean() and box() build requests for tenant "system",
 * create() starts an instance as wangwu, submit() opens and submits the current track, and ids()
 * reduces list rows to work ids for comparison. A test on a variant flow that no other test
 * creates can compare whole lists.
 */
package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Manager lists (paging, agents' to-dos, circulation) and the manager jobs beside them, on the sample design
 * (Start wangwu -> Node1 zhangsan -> Node2 lisi -> End4) and variants of it: lists_agent (handlers may have agents),
 * lists_timer (Node2 started by a timer), lists_limit (a flow limit of two days), lists_update (saved again later).
 */
class ManagerListsTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	/**
	 * Later tests cast these to WorkflowManager and WorkflowOperator to call
	 * moveInstanceToOtherIdentifier, moveEndInstanceToRunning, clearAllInstance and chgFlowLimit.
	 */
	private static final IWorkflowManager M = WorkflowFactory.getWorkflowManager();
	/**
	 * Raw text of sample-flow.json, kept after setup so a test can save a further edited copy of a
	 * design.
	 */
	private static String sample;

	@BeforeAll
	static void design() throws Exception {
		try (InputStream in = ManagerListsTest.class.getResourceAsStream("/sample-flow.json")) {
			sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The unchanged design registers flow id sample_leave; each variant below swaps that id
		// out first, so saving it adds a new flow rather than saving sample_leave again.
		save(sample);
		// String.replace changes nothing when the search text is absent, so these edits depend on
		// the JSON matching the quoted fragments exactly, spaces included; a mismatch would save a
		// copy identical to the sample under the new id. This one appends AgentFlag to the control
		// list.
		save(sample.replace("sample_leave", "lists_agent").replace("\"control\": \"FreeSelect;\"", "\"control\": \"FreeSelect;AgentFlag;\""));
		// Adds a startMode to the Confirm node whose start time lies far in the future, so the
		// timer cannot fire during a run and only activeTrack in
		// activeTrackActivatesANodeWaitingForItsTimer wakes the node.
		save(sample.replace("sample_leave", "lists_timer").replace("\"name\": \"Confirm\", \"nodeType\": 10,",
				"\"name\": \"Confirm\", \"nodeType\": 10, \"startMode\": {\"type\": \"1\", \"timeDate\": \"2999-01-01 00:00:00\", \"timeCycle\": \"60\", \"num\": 1},"));
		// Raises the flow limit days from 0 to 2; getTaskListsTheTasksItsConditionPicks expects
		// that 2 as the task's flow limit date.
		save(sample.replace("sample_leave", "lists_limit").replace("\"flowlimit\": {\"type\": 1, \"days\": 0}", "\"flowlimit\": {\"type\": 1, \"days\": 2}"));
		// Saved once unchanged here so that the edited save in
		// updateWorkTakesTheFlowsNewestDefinition becomes the flow's second version, which that
		// test checks as FLOWVER 2.
		save(sample.replace("sample_leave", "lists_update"));
	}

	private static void save(String json) {
		DesignerUtil.saveData(json, "", "admin", 1, "2", "system", "system");
	}

	/**
	 * Every request goes to tenant "system"; workid is null when the bean is used to create an
	 * instance.
	 */
	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	/**
	 * Starts an instance as wangwu with flow variable days set to 5 and returns its work id
	 * without checking the result code.
	 */
	private static String create(String flowid) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("days", "5");
		return OP.create(p).getWorkid();
	}

	/**
	 * The open is needed only for the current track id, which the submit action must name; the
	 * returned code is the operator's result, which tests expect to be 0 after a successful
	 * submit.
	 */
	private static int submit(String userid, String workid) {
		IWorkResult o = OP.open(bean(userid, workid));
		WorkParaBean p = bean(userid, workid);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		return OP.operator(p).getResult();
	}

	/**
	 * Takes the first track row of the instance, so it suits instances with one current track, and
	 * throws IndexOutOfBoundsException when the instance has none.
	 */
	private static String track(String workid) {
		return (String) rows("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=?", workid).get(0).get(0);
	}

	/**
	 * The varargs become the bind parameters in order, for example rows(sql, w) binds w to the
	 * single placeholder.
	 */
	private static List<List<Object>> rows(String sql, Object... para) {
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(para), "system");
	}

	/**
	 * One statement keyed to its parameters; the assertion fails the test if executeMultiUpdate
	 * reports false.
	 */
	private static void update(String sql, Object... para) {
		Map<String, List<Object>> m = new LinkedHashMap<String, List<Object>>();
		m.put(sql, new ArrayList<Object>(Arrays.asList(para)));
		assertTrue(AccessUtil.getInstance().executeMultiUpdate(m, "system"));
	}

	/**
	 * A null flowid is passed here by clearAllInstanceKeepsTheDesignsThatStillCreateInstances.
	 */
	private static TodoPara box(String userid, String flowid) {
		TodoPara tp = new TodoPara();
		tp.setUserid(userid);
		tp.setFlowid(flowid);
		tp.setTenantid("system");
		return tp;
	}

	/**
	 * A DBTodo row is identified by its work id, any other row by its entity id, so results of
	 * to-do lists and of instance lists can both be compared with work ids; a row of neither type
	 * fails with ClassCastException.
	 */
	private static List<String> ids(List<? extends Object> rows) {
		return rows.stream().map(r -> r instanceof DBTodo ? ((DBTodo) r).getWorkid() : ((BaseEntity) r).getId()).collect(Collectors.toList());
	}

	// the ids of all pages of one row each
	private static List<String> paged(Function<TodoPara, List<?>> list, String userid) {
		// Each request asks for a page of one row starting at start; with three matching rows,
		// starts 0, 1 and 2 each return one id, start 3 returns none and the loop ends with all
		// three in order. The loop stops only on an empty page.
		List<String> all = new ArrayList<String>();
		for (int start = 0;; start++) {
			TodoPara tp = box(userid, "sample_leave");
			tp.setLimit(1);
			tp.setStart(start);
			List<String> page = ids(list.apply(tp));
			if (page.isEmpty()) {
				return all;
			}
			all.addAll(page);
		}
	}

	@Test
	void pagesOfRowsSentInTheSameSecondHoldTheNextRowsOnceEach() {
		String[] w = { create("sample_leave"), create("sample_leave"), create("sample_leave") };
		// The cast passes the array itself as the varargs array, so its three ids bind to the
		// three placeholders instead of becoming one parameter. Giving all three the same send
		// time and start time makes them tie on time, which paging must still order identically on
		// every request.
		update("UPDATE TW_HZ_WORKLIST SET SENDTIME='2020-01-01 00:00:00' WHERE WORKID IN (?,?,?)", (Object[]) w);
		update("UPDATE TW_HZ_INSTANCE SET STARTTIME='2020-01-01 00:00:00' WHERE ID IN (?,?,?)", (Object[]) w);
		// Comparing the unpaged list with the concatenated one-row pages checks that no row is
		// repeated or skipped across pages and that the order matches.
		assertEquals(ids(M.getTodoList(box("zhangsan", "sample_leave"))), paged(M::getTodoList, "zhangsan"));
		assertEquals(ids(M.getMyStartList(box("wangwu", "sample_leave"))), paged(M::getMyStartList, "wangwu"));
		// The pages reach the three tied instances too, not only rows of other instances.
		assertTrue(paged(M::getTodoList, "zhangsan").containsAll(Arrays.asList(w)));
	}

	/**
	 * An agency of zhangsan to lisi over a date range wide enough for any run; actionName "1" sets
	 * it and "0" cancels it, and ids names flows as "flowid~name" entries.
	 */
	private static Map<String, String> agent(String actionName, String ids) {
		Map<String, String> a = new HashMap<String, String>();
		a.put("userid", "zhangsan");
		a.put("username", "Zhang San");
		a.put("agentID", "lisi");
		a.put("agentName", "Li Si");
		a.put("ids", ids);
		a.put("actionName", actionName);
		a.put("movetodo", "0");
		a.put("begindate", "2000-01-01 00:00:00");
		a.put("enddate", "2999-12-31 23:59:59");
		return a;
	}

	@Test
	void anAgentSeesTheUsersNewTodosInHisListAndCountUntilTheAgencyIsCancelled() {
		// Set before w is created, so w's to-do is one of zhangsan's new to-dos: lisi then sees w
		// both in his list and in his count, while zhangsan keeps it as well.
		assertTrue(M.agentUserSet(agent("1", "lists_agent~Leave request"), "system"));
		String w = create("lists_agent");
		assertEquals(Arrays.asList(w), ids(M.getTodoList(box("lisi", "lists_agent"))));
		assertEquals(1, M.getTodoCount(box("lisi", "lists_agent")));
		assertEquals(Arrays.asList(w), ids(M.getTodoList(box("zhangsan", "lists_agent"))));
		// The agency row id, read back because cancelling names the row as "flowid~rowid".
		String row = (String) rows("SELECT ID FROM TW_HZ_AGENT WHERE FLOWID=? AND STATUS='1'", "lists_agent").get(0).get(0);
		Map<String, String> cancel = agent("0", "lists_agent~" + row + ";lists_agent"); // an entry without "~" is skipped
		cancel.put("noticetype", "Mail");
		assertTrue(M.agentUserSet(cancel, "system"));
		// After cancelling, a new instance reaches zhangsan only: lisi's list still holds just w,
		// while zhangsan counts both instances.
		create("lists_agent");
		assertEquals(Arrays.asList(w), ids(M.getTodoList(box("lisi", "lists_agent"))));
		assertEquals(2, M.getTodoCount(box("zhangsan", "lists_agent")));
	}

	@Test
	void circulatedUsersSeeTheInstanceInTheirCReaderListAndCount() {
		String c1 = create("sample_leave");
		String c2 = create("sample_leave");
		// c1 is circulated to a plain id and to the typed id U_admin, c2 to wangwu alone; each
		// user's CReader list must hold only the instance circulated to them, and U_admin is found
		// under the plain id admin.
		assertEquals("success", M.addCReader(c1, Arrays.asList("lisi", "U_admin"), "system", "system"));
		assertEquals("success", M.addCReader(c2, Arrays.asList("wangwu"), "system", "system"));
		assertEquals(Arrays.asList(c1), ids(M.getCReaderList(box("lisi", "sample_leave"))));
		assertEquals(Arrays.asList(c1), ids(M.getCReaderList(box("admin", "sample_leave"))));
		assertEquals(Arrays.asList(c2), ids(M.getCReaderList(box("wangwu", "sample_leave"))));
		assertEquals(1, M.getCReaderCount(box("admin", "sample_leave")));
	}

	@Test
	void aHandoverWithAWrongTrackidIsAnsweredAndItsReceiptMovesNoTodo() {
		String w = create("sample_leave");
		Map<String, String> h = new HashMap<String, String>();
		h.put("olduserid", "zhangsan");
		h.put("oldusername", "Zhang San");
		h.put("newuserid", "U_lisi");
		h.put("newusername", "Li Si");
		h.put("workid", w);
		h.put("trackid", "no-such-track");
		// The hand-over is queued with a track id that matches no track: handoverWork still
		// returns true, but receiving the queued row answers "false" and the to-do stays with
		// zhangsan.
		assertTrue(M.handoverWork(Arrays.asList(h), true, "system"));
		List<DBHandover> queued = AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_HANDOVERWORK WHERE WORKID=?", Arrays.asList(w),
				DBHandover.class, "system");
		assertEquals(Arrays.asList("false"), new ArrayList<String>(M.receiveHandoverWork(queued, "system").values()));
		assertTrue(ids(M.getTodoList(box("zhangsan", "sample_leave"))).contains(w));
		assertFalse(ids(M.getTodoList(box("lisi", "sample_leave"))).contains(w));
	}

	@Test
	void activeTrackActivatesANodeWaitingForItsTimer() throws Exception {
		String w = create("lists_timer");
		// Submitting Node1 succeeds yet leaves Node2 with ACTIVE 0 because of its timer start, so
		// lisi has no to-do until activeTrack sets ACTIVE to 1.
		assertEquals(0, submit("zhangsan", w));
		assertEquals(Arrays.asList(Arrays.asList("Node2", 0)), rows("SELECT NODEID,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", w));
		assertFalse(ids(M.getTodoList(box("lisi", "lists_timer"))).contains(w));
		assertTrue(M.activeTrack(w, track(w), "激活", null, "system", "system"));
		assertEquals(Arrays.asList(Arrays.asList("Node2", 1)), rows("SELECT NODEID,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", w));
		assertTrue(ids(M.getTodoList(box("lisi", "lists_timer"))).contains(w));
	}

	@Test
	void getSelectTypeOfASingleHandlerNodeIsOneAndOfAWrongTrackZero() {
		String w = create("sample_leave");
		// With the single handler of the current node the select type is 1; a track id that
		// matches nothing gives 0.
		assertEquals(1, M.getSelectType(w, track(w), "system"));
		assertEquals(0, M.getSelectType(w, "no-such-track", "system"));
	}

	@Test
	void updateWorkTakesTheFlowsNewestDefinition() {
		String w = create("lists_update");
		// The instance was created under the first saved version; this save makes a second version
		// with the node renamed, and updateWork must move the instance onto it, so the node opened
		// afterwards carries the new name.
		save(sample.replace("sample_leave", "lists_update").replace("\"name\": \"Approve\"", "\"name\": \"Approve again\""));
		assertTrue(M.updateWork(w, "system"));
		assertEquals(Arrays.asList(Arrays.asList(2)), rows("SELECT FLOWVER FROM TW_HZ_INSTANCE WHERE ID=?", w));
		assertEquals("Approve again", OP.open(bean("zhangsan", w)).getCurFlowNode().getNodename());
	}

	@Test
	void getTaskListsTheTasksItsConditionPicks() {
		String w1 = create("lists_limit");
		String w2 = create("lists_limit");
		// The condition is SQL text appended to the task query, with its own bind values; each
		// task is rendered as workid:nodeid:flowlimitdate, so w1 at Node1 with the 2 days of
		// lists_limit reads as w1 followed by ":Node1:2".
		List<DBTask> one = M.getTask(" AND A.WORKID=?", Arrays.asList(w1), "system");
		assertEquals(Arrays.asList(w1 + ":Node1:2"), one.stream().map(t -> t.getWorkid() + ":" + t.getNodeid() + ":" + t.getFlowlimitdate())
				.collect(Collectors.toList()));
		// With an empty condition the list must contain both instances, not only w1.
		List<String> all = M.getTask("", Arrays.asList(w1), "system").stream().map(DBTask::getWorkid).collect(Collectors.toList());
		assertTrue(all.containsAll(Arrays.asList(w1, w2)));
	}

	@Test
	void anInstanceCopiedToTheEndTablesComesBackToRunning() {
		WorkflowManager wm = (WorkflowManager) M;
		String w = create("sample_leave");
		// Snapshot of the whole track row, compared after each move to show that the copy keeps
		// every column.
		List<List<Object>> trackRow = rows("SELECT * FROM TW_HZ_TRACK WHERE WORKID=?", w);
		// Moving to the "_END" tables copies instance, track and log rows there while the running
		// instance row stays in place.
		assertTrue(wm.moveInstanceToOtherIdentifier(w, "_END", "system"));
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_INSTANCE WHERE ID=?", w).size());
		assertEquals(trackRow, rows("SELECT * FROM TW_HZ_TRACK_END WHERE WORKID=?", w));
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_INSTANCE_END WHERE ID=?", w).size());
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_LOG_END WHERE WORKID=?", w).size());
		// Moving back removes the _END rows and restores the same track row, and the instance can
		// still be submitted afterwards.
		assertTrue(wm.moveEndInstanceToRunning(w, "_END", "system"));
		assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE_END WHERE ID=?", w).isEmpty());
		assertTrue(rows("SELECT 1 FROM TW_HZ_TRACK_END WHERE WORKID=?", w).isEmpty());
		assertEquals(trackRow, rows("SELECT * FROM TW_HZ_TRACK WHERE WORKID=?", w));
		assertEquals(0, submit("zhangsan", w));
	}

	@Test
	void clearAllInstanceKeepsTheDesignsThatStillCreateInstances() {
		String w = create("sample_leave");
		((WorkflowManager) M).clearAllInstance("system");
		// After clearAllInstance the instance is gone and zhangsan's count is 0, yet the saved
		// design still creates a new instance whose to-do is the only one listed and can be
		// submitted.
		assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE WHERE ID=?", w).isEmpty());
		assertEquals(0, M.getTodoCount(box("zhangsan", null)));
		String w2 = create("sample_leave");
		assertEquals(Arrays.asList(w2), ids(M.getTodoList(box("zhangsan", null))));
		assertEquals(0, submit("zhangsan", w2));
	}

	@Test
	void chgFlowLimitGivesTheInstanceAFlowLimit() {
		String w = create("sample_leave");
		// Before the change the instance has no TW_HZ_TASK row; after chgFlowLimit and a submit,
		// the task row for Node2 carries the 3 passed in as its flow limit date.
		assertTrue(rows("SELECT 1 FROM TW_HZ_TASK WHERE WORKID=?", w).isEmpty());
		assertTrue(((WorkflowOperator) OP).chgFlowLimit(w, 1, 3, "system", "system"));
		assertEquals(0, submit("zhangsan", w));
		assertEquals(Arrays.asList(Arrays.asList("Node2", 3)), rows("SELECT NODEID,FLOWLIMITDATE FROM TW_HZ_TASK WHERE WORKID=?", w));
	}
}
