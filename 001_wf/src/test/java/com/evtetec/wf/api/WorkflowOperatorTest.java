/*
 * Drives the workflow operator end to end for tenant "system" and checks result codes against the
 * to-do and track tables. The sample design is saved once before any test runs. Each test then
 * creates its own instance through the shared OP and has users open, save, submit or close it. The
 * helpers fill a WorkParaBean: bean sets user, work id and tenant, and create, submit and save add
 * the flow id and variables, or the track id, action class and function name. Submit and save take
 * the track id from an earlier open or create, so a user must open an instance before operating on
 * it.
 */
package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of IWorkflowOperator on the sample design (Start -> Node1 zhangsan -> days > 3 ? Node2 lisi : End4).
 */
class WorkflowOperatorTest {
	/**
	 * Shared by every test. Instances are never removed, so each test uses only the work ids it
	 * creates itself.
	 */
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();

	/**
	 * Runs once before all tests, so sample_leave is stored before any test creates an instance of
	 * it.
	 */
	@BeforeAll
	static void design() throws Exception {
		try (InputStream in = WorkflowOperatorTest.class.getResourceAsStream("/sample-flow.json")) {
			// Saves the design as flow sample_leave, with admin as the saving user; the other
			// saves in this file pass the same arguments.
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8), "", "admin", 1, "2", "system", "system");
		}
	}

	/**
	 * Every request carries tenant code "system"; workid is null when a new instance is created.
	 */
	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	/**
	 * days is passed as a string; the tests rely on "5" leading on to Node2 and "1" not.
	 */
	private static IWorkResult create(String userid, String days) {
		WorkParaBean p = bean(userid, null);
		p.setFlowId("sample_leave");
		p.putFlowVar("days", days);
		return OP.create(p);
	}

	/**
	 * opened must come from open or create, because its current track id identifies the step to
	 * submit. The function name "Submit" and the action class select what operator does.
	 */
	private static IWorkResult submit(String userid, IWorkResult opened, String actionClass) {
		WorkParaBean p = bean(userid, opened.getWorkid());
		p.setTrackId(opened.getCurTrackInfo().getId());
		p.setActionClass(actionClass);
		p.setFunname("Submit");
		return OP.operator(p);
	}

	/**
	 * Always acts as zhangsan, so it only fits instances waiting at Node1, where zhangsan is the
	 * handler.
	 */
	private static IWorkResult save(IWorkResult opened, String actionClass, String title) {
		WorkParaBean p = bean("zhangsan", opened.getWorkid());
		p.setTrackId(opened.getCurTrackInfo().getId());
		p.setActionClass(actionClass);
		p.setFunname("Save");
		p.setTitle(title);
		return OP.operator(p);
	}

	// the to-do rows of the instance: "user:node:status"
	private static List<String> todos(String workid) {
		List<String> lst = new ArrayList<String>();
		// Only rows with STATUS 'Author' count, and ORDER BY SENDTIME gives a stable order to
		// compare with the expected lists.
		for (List<Object> row : AccessUtil.getInstance().getMultiList(
				"SELECT AUTH_ID,NODEID,STATUS FROM TW_HZ_WORKLIST WHERE WORKID=? AND STATUS='Author' ORDER BY SENDTIME", Arrays.asList(workid), "system")) {
			// One entry per row, for example "zhangsan:Node1:Author".
			lst.add(row.get(0) + ":" + row.get(1) + ":" + row.get(2));
		}
		return lst;
	}

	@Test
	void createSubmitsThroughTheBranchToTheEndAndKeepsTheHistory() {
		// With days "5", create returns 100 and the only to-do is zhangsan's at Node1.
		IWorkResult c = create("wangwu", "5");
		assertEquals(100, c.getResult(), c.getBackMsg());
		String workid = c.getWorkid();
		assertEquals(Arrays.asList("zhangsan:Node1:Author"), todos(workid));

		IWorkResult o = OP.open(bean("zhangsan", workid));
		assertEquals(100, o.getResult(), o.getBackMsg());
		assertEquals("Node1", o.getCurFlowNode().getNodeid());
		// Submitting Node1 returns 0, names Node2 as the next node, and moves the to-do to lisi.
		IWorkResult s = submit("zhangsan", o, "com.evtetec.wf.action.ActionSubmit");
		assertEquals(0, s.getResult(), s.getBackMsg());
		assertEquals("Node2", s.getNextNodes().get(0).getNodeid());
		assertEquals(Arrays.asList("lisi:Node2:Author"), todos(workid));

		o = OP.open(bean("lisi", workid));
		s = submit("lisi", o, "com.evtetec.wf.action.ActionSubmit");
		assertEquals(0, s.getResult(), s.getBackMsg());
		// After lisi submits, no to-do remains and the single track row is at End4 with flow
		// status 170.
		assertTrue(todos(workid).isEmpty());
		assertEquals(Arrays.asList(Arrays.asList("End4", 170)), AccessUtil.getInstance().getMultiList(
				"SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", Arrays.asList(workid), "system"));

		List<String> history = new ArrayList<String>();
		for (DBLog log : OP.getHistory(workid, "system")) {
			history.add(log.getNodeid() + ":" + log.getUserid());
		}
		// The test does not assert the order in which getHistory returns its entries, so they are
		// sorted first; sort(null) uses natural String order, which puts "Start:wangwu" last.
		history.sort(null);
		assertEquals(Arrays.asList("Node1:zhangsan", "Node2:lisi", "Start:wangwu"), history);
	}

	@Test
	void saveKeepsTheLockAndSaveAndCloseReleasesIt() {
		String workid = create("wangwu", "1").getWorkid();
		IWorkResult o = OP.open(bean("zhangsan", workid));
		// After a plain Save the instance stays held by zhangsan, so wangwu's open returns 120
		// instead of 100.
		assertEquals(0, save(o, "com.evtetec.wf.action.ActionSave", "Two days off").getResult());
		assertEquals(120, OP.open(bean("wangwu", workid)).getResult());
		// Save and close returns 0; wangwu can then open the instance with 100 and sees the title
		// it saved.
		assertEquals(0, save(o, "com.evtetec.wf.action.ActionSaveAndClose", "Two days off").getResult());
		IWorkResult w = OP.open(bean("wangwu", workid));
		assertEquals(100, w.getResult(), w.getBackMsg());
		assertEquals("Two days off", w.getWork().getTitle());
	}

	@Test
	void withoutAMessageMouldTheTodoTakesTheSavedTitle() {
		// The property is set to empty for this test only; finally clears it even when an
		// assertion fails, so other tests never see it.
		System.setProperty("plugin.message.mould.class", "");
		try {
			String workid = create("wangwu", "1").getWorkid();
			assertEquals(0, save(OP.open(bean("zhangsan", workid)), "com.evtetec.wf.action.ActionSaveAndClose", "Three days off").getResult());
			assertEquals(Arrays.asList(Arrays.asList("Three days off")), AccessUtil.getInstance().getMultiList(
					"SELECT TITLE FROM TW_HZ_WORKLIST WHERE WORKID=? AND STATUS='Author'", Arrays.asList(workid), "system"));
		} finally {
			System.clearProperty("plugin.message.mould.class");
		}
	}

	@Test
	void aNodeWithSeveralCandidatesAsksForAHandlerUntilOneIsChosen() throws Exception {
		try (InputStream in = WorkflowOperatorTest.class.getResourceAsStream("/sample-flow.json")) {
			// Saves a copy as choose_leave in which Node1's person entry becomes
			// "U_zhangsan;U_lisi", giving two candidates.
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("sample_leave", "choose_leave")
					.replace("\"U_zhangsan\"", "\"U_zhangsan;U_lisi\""), "", "admin", 1, "2", "system", "system");
		}
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId("choose_leave");
		IWorkResult c = OP.create(p);
		// While no handler is chosen, create returns 4 and stays at Start, and a submit with no
		// choice returns 4 as well.
		assertEquals(4, c.getResult(), c.getBackMsg());
		assertEquals("Start", c.getCurTrackInfo().getNodeid());
		assertEquals(4, submit("wangwu", c, "com.evtetec.wf.action.ActionSubmitFirst").getResult());
		WorkParaBean s = bean("wangwu", c.getWorkid());
		s.setTrackId(c.getCurTrackInfo().getId());
		s.setActionClass("com.evtetec.wf.action.ActionSubmitFirst");
		s.setFunname("Submit");
		// The key joins node and auth id; choosing U_lisi lets the submit return 0 and gives the
		// to-do to lisi alone.
		s.getSelectAuthorMap().put("Node1-Author", "U_lisi");
		assertEquals(0, OP.operator(s).getResult());
		assertEquals(Arrays.asList("lisi:Node1:Author"), todos(c.getWorkid()));
	}

	@Test
	void groupMembersAndReadersOpenWithTheirRights() throws Exception {
		try (InputStream in = WorkflowOperatorTest.class.getResourceAsStream("/sample-flow.json")) {
			// The copy group_leave changes Node1's node type from 10 to 11, replaces its person
			// with group G01, and adds a Reader auth for admin ahead of Node2's Author lisi.
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("sample_leave", "group_leave")
					.replace("\"name\": \"Approve\", \"nodeType\": 10", "\"name\": \"Approve\", \"nodeType\": 11")
					.replace("\"person\": \"U_zhangsan\"", "\"group\": \"G01\"")
					.replace("\"Author\": {\"authId\": \"Author\", \"authName\": \"主办\", \"person\": \"U_lisi\"",
							"\"Reader\": {\"authId\": \"Reader\", \"authName\": \"读者\", \"person\": \"U_admin\"}, "
							+ "\"Author\": {\"authId\": \"Author\", \"authName\": \"主办\", \"person\": \"U_lisi\""),
					"", "admin", 1, "2", "system", "system");
		}
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId("group_leave");
		p.putFlowVar("days", "5");
		IWorkResult c = OP.create(p);
		assertEquals(100, c.getResult(), c.getBackMsg());
		String workid = c.getWorkid();
		// zhangsan's open is refused with 9, while lisi opens with 100 and submits with 0.
		assertEquals(9, OP.open(bean("zhangsan", workid)).getResult());
		IWorkResult o = OP.open(bean("lisi", workid));
		assertEquals(100, o.getResult(), o.getBackMsg());
		assertEquals(0, submit("lisi", o, "com.evtetec.wf.action.ActionSubmit").getResult());
		// admin opens twice and closes after each open; both opens must return 100, so a close
		// after a reader's open leaves the instance open to that reader again.
		for (int i = 0; i < 2; i++) {
			IWorkResult r = OP.open(bean("admin", workid));
			assertEquals(100, r.getResult(), r.getBackMsg());
			OP.close(workid, r.getCurTrackInfo().getId(), "admin");
		}
	}

	@Test
	void refusesWhatTheCallerMayNotDo() {
		// An empty user id or a missing flow id both give 290, and an empty work id gives 9 on
		// open.
		assertEquals(290, create("", "1").getResult());
		WorkParaBean noFlow = bean("wangwu", null);
		assertEquals(290, OP.create(noFlow).getResult());
		assertEquals(9, OP.open(bean("zhangsan", "")).getResult());

		String workid = create("wangwu", "1").getWorkid();
		// lisi has no to-do at Node1 and is refused with 9.
		assertEquals(9, OP.open(bean("lisi", workid)).getResult());
		IWorkResult o = OP.open(bean("zhangsan", workid));
		WorkParaBean p = bean("zhangsan", workid);
		// An unknown track id makes operator return 9, even for the handler.
		p.setTrackId("no-such-track");
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		assertEquals(9, OP.operator(p).getResult());
		// zhangsan's open still holds the instance, so wangwu gets 120. Only after close with the
		// same track id and user does wangwu get 100.
		assertEquals(120, OP.open(bean("wangwu", workid)).getResult());
		OP.close(workid, o.getCurTrackInfo().getId(), "zhangsan");
		assertEquals(100, OP.open(bean("wangwu", workid)).getResult());
	}
}
