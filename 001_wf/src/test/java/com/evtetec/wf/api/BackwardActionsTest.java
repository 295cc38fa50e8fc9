/*
 * Drives the reject, jump, goto, submit-for-reject and get-back actions through the public
 * operator API on four saved designs. The designs are a straight line, the line with an ordered
 * N2, a parallel split with a merge gateway, and the split with a merger node. Each test creates
 * its own instance and replays opens and actions as different users. After each step it checks two
 * things: the engine's result code, and the Author rows in TW_HZ_WORKLIST and TW_HZ_WORKAUTH, read
 * back as "user:node" strings. The helpers share the one operator, the "system" tenant and the
 * "system" data source.
 */
package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The backward actions (reject, goto, get back) on a line Start -> N1 zhangsan -> N2 lisi -> N3 admin -> End, the same
 * line with N2 an ordered node (25) of lisi;wangwu;admin, and a split G1 into B1 lisi | B2 wangwu meeting at J1, a merge
 * gateway (72) or a merger node (30) of admin.
 */
class BackwardActionsTest {
	/**
	 * One operator serves all tests; each test isolates itself by working only on the instance IDs
	 * it created.
	 */
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();

	@BeforeAll
	static void design() throws Exception {
		// The variants are made by plain text replacement of the line and branch resources,
		// renaming the flow ID in the same pass. If a search string stops matching the resource's
		// exact spacing, replace changes nothing. The flow is then saved under the original ID and
		// the variant tests no longer run on the intended design.
		save("/backward-line.json");
		save("/backward-line.json", "backward_line", "backward_order", "\"nodeType\": 10, \"nxtSelType\": 2,\n      \"participants\": {\"Author\": "
				+ "{\"authId\": \"Author\", \"authName\": \"主办\", \"person\": \"U_lisi\"", "\"nodeType\": 25, \"nxtSelType\": 2,\n      \"participants\": "
				+ "{\"Author\": {\"authId\": \"Author\", \"authName\": \"主办\", \"person\": \"U_lisi;U_wangwu;U_admin\"");
		save("/backward-branch.json");
		save("/backward-branch.json", "backward_branch", "backward_merger", "\"nodeType\": 72", "\"nodeType\": 30");
	}

	private static void save(String file, String... replace) throws Exception {
		try (InputStream in = BackwardActionsTest.class.getResourceAsStream(file)) {
			String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Arguments come in (search, replacement) pairs applied in order. An odd count makes
			// replace[i + 1] index past the end and throws.
			for (int i = 0; i < replace.length; i += 2) {
				data = data.replace(replace[i], replace[i + 1]);
			}
			DesignerUtil.saveData(data, "", "admin", 1, "2", "system", "system");
		}
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	// a new instance created by wangwu, with zhangsan to act at N1
	private static String create(String flowId) {
		// Expects 100 from create, the code the engine returns for a successful create, here and
		// in open.
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowId);
		IWorkResult c = OP.create(p);
		assertEquals(100, c.getResult(), c.getBackMsg());
		return c.getWorkid();
	}

	// the user opens the instance and runs the action; extra pairs: "open" track (else the engine picks it), "next"
	// node, "trackid" to send (else the opened one), or a selected-author key and its value
	private static IWorkResult act(String userid, String workid, String action, String... extra) {
		WorkParaBean o = bean(userid, workid);
		List<String> ex = Arrays.asList(extra);
		// contains and indexOf match any element equal to "open", so a pair value spelled "open"
		// would also be taken as the key.
		o.setTrackId(ex.contains("open") ? ex.get(ex.indexOf("open") + 1) : null);
		IWorkResult opened = OP.open(o);
		assertEquals(100, opened.getResult(), opened.getBackMsg());
		WorkParaBean p = bean(userid, workid);
		// By default the action is sent on the track the open returned. A later "trackid" pair
		// overrides it, which is how a test sends a track other than the one it opened.
		p.setTrackId(opened.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action." + action);
		p.setFunname(action.replace("Action", ""));
		// Pairs other than "next", "trackid" and "open" become selected authors. For example,
		// ("N3-Author", "U_wangwu") picks wangwu as N3's Author.
		for (int i = 0; i < extra.length; i += 2) {
			if ("next".equals(extra[i])) {
				p.setNextNodeId(extra[i + 1]);
			} else if ("trackid".equals(extra[i])) {
				p.setTrackId(extra[i + 1]);
			} else if (!"open".equals(extra[i])) {
				p.getSelectAuthorMap().put(extra[i], extra[i + 1]);
			}
		}
		IWorkResult r = OP.operator(p);
		// When the action does not finish with 0, such as the 2 (choice offered) and 9 (refused)
		// results checked below, the open made above is closed for this user before returning.
		if (r.getResult() != 0) {
			OP.close(workid, opened.getCurTrackInfo().getId(), userid);
		}
		return r;
	}

	private static void submit(String userid, String workid, String... extra) {
		IWorkResult r = act(userid, workid, "ActionSubmit", extra);
		assertEquals(0, r.getResult(), r.getBackMsg());
	}

	// "user:node" of the active Author to-dos, and of the Author rights
	private static List<String> todos(String workid) {
		// Only active Author to-dos count. Sorting by AUTH_ID makes the order fixed, so results
		// can be compared as lists.
		return rows("SELECT AUTH_ID,NODEID FROM TW_HZ_WORKLIST WHERE WORKID=? AND STATUS='Author' AND ISACTIVE='1' ORDER BY AUTH_ID", workid);
	}

	private static List<String> authors(String workid) {
		return rows("SELECT AUTH_ID,NODEID FROM TW_HZ_WORKAUTH WHERE WORKID=? AND STATUS='Author' ORDER BY AUTH_ID", workid);
	}

	private static List<String> rows(String sql, String workid) {
		List<String> lst = new ArrayList<String>();
		// Each row becomes "AUTH_ID:NODEID", for example "lisi:N2".
		for (List<Object> row : AccessUtil.getInstance().getMultiList(sql, Arrays.asList(workid), "system")) {
			lst.add(row.get(0) + ":" + row.get(1));
		}
		return lst;
	}

	/**
	 * Takes the first track row at the node; get(0) throws if the instance has no track there.
	 */
	private static String trackAt(String workid, String nodeid) {
		return (String) AccessUtil.getInstance().getMultiList("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=? AND NODEID=?",
				Arrays.asList(workid, nodeid), "system").get(0).get(0);
	}

	private static void assertCode(int code, IWorkResult r) {
		assertEquals(code, r.getResult(), r.getBackMsg());
	}

	@Test
	void rejectSendsTheTaskBackToThePreviousHandler() {
		String workid = create("backward_line");
		// A reject at the first node has no previous handler and is refused with 9. After admin
		// rejects, only lisi at N2 holds the task again. A second reject moves it on to zhangsan
		// at N1. His submit follows the normal route back to lisi.
		assertCode(9, act("zhangsan", workid, "ActionReject"));
		submit("zhangsan", workid);
		submit("lisi", workid);
		assertCode(0, act("admin", workid, "ActionReject"));
		assertEquals(Arrays.asList("lisi:N2"), todos(workid));
		assertEquals(Arrays.asList("lisi:N2"), authors(workid));
		assertCode(0, act("lisi", workid, "ActionReject"));
		assertEquals(Arrays.asList("zhangsan:N1"), todos(workid));
		submit("zhangsan", workid);
		assertEquals(Arrays.asList("lisi:N2"), todos(workid));
	}

	@Test
	void rejectByJumpOffersTheNodesBeforeAndSendsToTheChosenOne() {
		String workid = create("backward_line");
		submit("zhangsan", workid);
		submit("lisi", workid);
		// At N3, the offer lists both earlier nodes, N1 and N2. After the jump to N1 and a
		// resubmit, lisi at N2 is offered only N1.
		assertEquals(Arrays.asList("N1", "N2"), offered(act("admin", workid, "ActionRejectByJump")));
		assertCode(0, act("admin", workid, "ActionRejectByJump", "next", "N1"));
		assertEquals(Arrays.asList("zhangsan:N1"), todos(workid));
		assertEquals(Arrays.asList("zhangsan:N1"), authors(workid));
		submit("zhangsan", workid);
		assertEquals(Arrays.asList("N1"), offered(act("lisi", workid, "ActionRejectByJump")));
	}

	// the nodes offered to choose from (result 2)
	private static List<String> offered(IWorkResult r) {
		// Any result other than 2 fails here, so a refusal is not mistaken for an empty offer.
		assertCode(2, r);
		List<String> lst = new ArrayList<String>();
		for (INextNode n : r.getNextNodes()) {
			lst.add(n.getNodeid());
		}
		return lst;
	}

	@Test
	void gotoJumpsToTheChosenNode() {
		String workid = create("backward_line");
		// Without a chosen node, goto returns 2 and the node choice. With next N3 it skips N2.
		// Admin's submit then leaves no active to-dos, so the flow has ended.
		assertCode(2, act("zhangsan", workid, "ActionGoto"));
		assertCode(0, act("zhangsan", workid, "ActionGoto", "next", "N3"));
		assertEquals(Arrays.asList("admin:N3"), todos(workid));
		submit("admin", workid);
		assertEquals(Arrays.asList(), todos(workid));
	}

	@Test
	void rejectForInnerHandsTheOrderedNodeBackToThePreviousPerson() {
		String workid = create("backward_order");
		submit("zhangsan", workid);
		// lisi is the first person of the ordered N2, so there is nobody inside the node to hand
		// back to, and the action is refused. wangwu's hand-back returns the Author right to lisi.
		// After lisi resubmits, the order carries on with wangwu.
		assertCode(9, act("lisi", workid, "ActionRejectForInner"));
		submit("lisi", workid);
		assertCode(0, act("wangwu", workid, "ActionRejectForInner"));
		assertEquals(Arrays.asList("lisi:N2"), todos(workid));
		assertEquals(Arrays.asList("lisi:N2"), authors(workid));
		assertEquals("Author", OP.open(bean("lisi", workid)).getCurUser().getAuthName());
		submit("lisi", workid);
		assertEquals(Arrays.asList("wangwu:N2"), todos(workid));
	}

	@Test
	void submitForRejectGoesStraightBackToWhoRejected() {
		String workid = create("backward_line");
		// With no earlier reject, submit-for-reject is refused. Once wangwu, picked as N3's
		// Author, jumps back to N1, zhangsan's submit-for-reject skips N2 and lands with wangwu at
		// N3.
		assertCode(9, act("zhangsan", workid, "ActionSubmitForReject"));
		submit("zhangsan", workid);
		submit("lisi", workid, "N3-Author", "U_wangwu");
		assertCode(0, act("wangwu", workid, "ActionRejectByJump", "next", "N1"));
		assertCode(0, act("zhangsan", workid, "ActionSubmitForReject"));
		assertEquals(Arrays.asList("wangwu:N3"), todos(workid));
		assertEquals(Arrays.asList("wangwu:N3"), authors(workid));
		submit("wangwu", workid);
		assertEquals(Arrays.asList(), todos(workid));
	}

	@Test
	void getBackTakesTheTaskBackUntilTheNextNodeActs() {
		String workid = create("backward_line");
		submit("zhangsan", workid);
		// Get back succeeds while lisi at N2 has not acted. The to-do and the right return to
		// zhangsan, and his resubmit reaches lisi again.
		assertCode(0, act("zhangsan", workid, "ActionGetBack"));
		assertEquals(Arrays.asList("zhangsan:N1"), todos(workid));
		assertEquals(Arrays.asList("zhangsan:N1"), authors(workid));
		submit("zhangsan", workid);
		assertEquals(Arrays.asList("lisi:N2"), todos(workid));

		String ordered = create("backward_order");
		submit("zhangsan", ordered);
		submit("lisi", ordered);
		// Here lisi has already submitted inside the ordered N2, so zhangsan's get back is
		// refused.
		IWorkResult refused = act("zhangsan", ordered, "ActionGetBack");
		assertCode(9, refused);
		assertEquals(110, refused.getCurTrackInfo().getFlowstatus()); // the refused get back left the track's status as it was
	}

	@Test
	void getBackForBranchClosesTheBranchesAndGivesOneTodo() {
		String workid = create("backward_branch");
		submit("zhangsan", workid);
		// The get back is sent from B1's track and withdraws both branches, leaving zhangsan's
		// single N1 to-do. After lisi has submitted B1, a get back from B2's track is refused.
		assertCode(0, act("zhangsan", workid, "ActionGetBackForBranch", "open", trackAt(workid, "B1")));
		assertEquals(Arrays.asList("zhangsan:N1"), todos(workid));
		assertEquals(Arrays.asList("zhangsan:N1"), authors(workid));
		submit("zhangsan", workid);
		assertEquals(Arrays.asList("lisi:B1", "wangwu:B2"), todos(workid));
		submit("lisi", workid);
		assertCode(9, act("zhangsan", workid, "ActionGetBackForBranch", "open", trackAt(workid, "B2")));
	}

	@Test
	void aMergerNodeIsReachedOnceAfterBothBranches() {
		String workid = create("backward_merger");
		submit("zhangsan", workid);
		submit("lisi", workid);
		// After lisi's branch, only wangwu's B2 remains. admin gets a J1 to-do only once both
		// branches are done.
		assertEquals(Arrays.asList("wangwu:B2"), todos(workid));
		submit("wangwu", workid);
		assertEquals(Arrays.asList("admin:J1"), todos(workid));
		assertEquals(Arrays.asList("admin:J1"), authors(workid));
		submit("admin", workid);
		// The query leaves out N1, B1 and B2, and expects exactly one other track: End with status
		// 170.
		assertEquals(Arrays.asList(Arrays.asList("End", 170)), AccessUtil.getInstance().getMultiList(
				"SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=? AND NODEID NOT IN ('N1','B1','B2')", Arrays.asList(workid), "system"));
	}

	@Test
	void getBackForMergerReopensTheBranchAndTheMergerWaitsForIt() {
		String workid = create("backward_merger");
		submit("zhangsan", workid);
		submit("lisi", workid);
		submit("wangwu", workid);
		String merger = trackAt(workid, "J1");
		// The merger's track is opened, but B1's track is sent, and that is refused. Sending the
		// merger track itself succeeds.
		assertCode(9, act("lisi", workid, "ActionGetBackForMerger", "open", merger, "trackid", trackAt(workid, "B1")));
		assertCode(0, act("lisi", workid, "ActionGetBackForMerger", "open", merger));
		assertEquals(Arrays.asList("lisi:B1"), todos(workid));
		// admin keeps the J1 right without an active to-do while B1 is reopened. After lisi
		// resubmits, admin's J1 to-do is active again.
		assertEquals(Arrays.asList("admin:J1", "lisi:B1"), authors(workid));
		submit("lisi", workid);
		assertEquals(Arrays.asList("admin:J1"), todos(workid));
		submit("admin", workid);
		assertEquals(Arrays.asList(), todos(workid));
	}

	@Test
	void getBackForOrderHandsTheOrderedNodeBackToThePreviousPerson() {
		String workid = create("backward_order");
		submit("zhangsan", workid);
		// zhangsan handed N2 over from outside the ordered node, so there is no inner hand-off to
		// take back. Inside N2, lisi and later wangwu can each take back their own hand-off before
		// the next person acts. After wangwu's resubmit, the order reaches admin.
		assertCode(9, act("zhangsan", workid, "ActionGetBackForOrder"));
		submit("lisi", workid);
		assertCode(0, act("lisi", workid, "ActionGetBackForOrder"));
		assertEquals(Arrays.asList("lisi:N2"), todos(workid));
		assertEquals(Arrays.asList("lisi:N2"), authors(workid));
		submit("lisi", workid);
		submit("wangwu", workid);
		assertCode(0, act("wangwu", workid, "ActionGetBackForOrder"));
		assertEquals(Arrays.asList("wangwu:N2"), todos(workid));
		assertEquals(Arrays.asList("wangwu:N2"), authors(workid));
		submit("wangwu", workid);
		assertEquals(Arrays.asList("admin:N2"), todos(workid));
	}
}
