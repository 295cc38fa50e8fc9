package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Nodes with several handlers, countersign, claim, reading and the flow manager, on multi-flow.json
 * (Start -> Node1 zhangsan, type 10 -> End2) and variants of it.
 */
class MultiPersonTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	/**
	 * SINGLE and ZHANGSAN are search text matching nodeType 10 and the single handler U_zhangsan,
	 * and THREE is the handler list that replaces it; String.replace changes every occurrence of
	 * the search text.
	 */
	private static final String SINGLE = "\"nodeType\": 10, \"nxtSelType\"";
	private static final String ZHANGSAN = "\"person\": \"U_zhangsan\"";
	private static final String THREE = "\"person\": \"U_zhangsan;U_lisi;U_wangwu\"";

	// saves multi-flow.json as flowid, each pair of strings replaced
	private static void design(String flowid, String... replace) throws Exception {
		// getResourceAsStream returns null for a missing resource, so readAllBytes would then
		// throw NullPointerException.
		try (InputStream in = MultiPersonTest.class.getResourceAsStream("/multi-flow.json")) {
			// The flow id inside the file is replaced first, so each test's design is saved under
			// its own id and tests do not save over each other's flows.
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("multi_sign", flowid);
			// Even entries are search text and odd ones their replacements, applied in order to
			// the result of the previous pair; an odd count of strings throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < replace.length; i += 2) {
				s = s.replace(replace[i], replace[i + 1]);
			}
			DesignerUtil.saveData(s, "", "admin", 1, "2", "system", "system");
		}
	}

	/**
	 * Replacement for SINGLE with another node type: type(20) yields the same text as SINGLE with
	 * 20 in place of 10.
	 */
	private static String type(int nodeType) {
		return "\"nodeType\": " + nodeType + ", \"nxtSelType\"";
	}

	// Node1 as a serial multi-person node of zhangsan, lisi and wangwu
	private static void multi(String flowid, int passType, String passPara) throws Exception {
		// Three pairs: nodeType 10 becomes 20, the single handler becomes the three users, and
		// passType 3 with an empty passPara becomes the given pair, so multi("multi_reduce", 4,
		// "100") yields passType 4 with passPara "100".
		design(flowid, SINGLE, type(20), ZHANGSAN, THREE, "\"passType\": 3, \"passPara\": \"\"",
				"\"passType\": " + passType + ", \"passPara\": \"" + passPara + "\"");
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	private static String create(String userid, String flowid) {
		WorkParaBean p = bean(userid, null);
		p.setFlowId(flowid);
		IWorkResult c = OP.create(p);
		// The create itself must return 100, and its back message is shown if it does not.
		assertEquals(100, c.getResult(), c.getBackMsg());
		return c.getWorkid();
	}

	// opens as userid, runs the action with the selected users (key, value, ...) and closes; a refused open is returned as is
	private static IWorkResult act(String userid, String workid, String action, String... selected) {
		IWorkResult o = OP.open(bean(userid, workid));
		// If the open does not return 100 the action is not run and the open result is returned,
		// so a test can read a refusal code such as 9 straight from act.
		if (o.getResult() != 100) {
			return o;
		}
		WorkParaBean p = bean(userid, workid);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action." + action);
		p.setFunname("Submit");
		// Selected users come as key and value pairs, such as "Node1-Author" with
		// "U_lisi;U_wangwu", and go into the bean's select-author map; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < selected.length; i += 2) {
			p.getSelectAuthorMap().put(selected[i], selected[i + 1]);
		}
		IWorkResult r = OP.operator(p);
		// The track opened above is closed after the action whatever its result.
		OP.close(workid, o.getCurTrackInfo().getId(), userid);
		return r;
	}

	private static void submit(String workid, String... users) {
		// Submits as each user in the given order and fails at the first user whose result is not
		// 0, naming that user.
		for (String u : users) {
			IWorkResult r = act(u, workid, "ActionSubmit");
			assertEquals(0, r.getResult(), u + ": " + r.getBackMsg());
		}
	}

	private static String node(String workid) {
		// First track row only, read where the instance has a single current node.
		return (String) AccessUtil.getInstance().getMultiList("SELECT NODEID FROM TW_HZ_TRACK WHERE WORKID=?", Arrays.asList(workid), "system")
				.get(0).get(0);
	}

	// the to-do rows of the instance in the given status: "user/subjection"
	private static List<String> todos(String workid, String status) {
		List<String> lst = new ArrayList<String>();
		// ORDER BY AUTH_ID fixes the list order so it can be compared with an expected list; the
		// "-null-" parts in expectations are stored text, since concatenating a Java null would
		// print "null".
		for (List<Object> row : AccessUtil.getInstance().getMultiList(
				"SELECT AUTH_ID,SUBJECTION_ID FROM TW_HZ_WORKLIST WHERE WORKID=? AND STATUS=? ORDER BY AUTH_ID", Arrays.asList(workid, status),
				"system")) {
			lst.add(row.get(0) + "/" + row.get(1));
		}
		return lst;
	}

	private static String authName(String userid, String workid) {
		// Opening as the user must succeed, and the track is closed again before the role name is
		// returned.
		IWorkResult o = OP.open(bean(userid, workid));
		assertEquals(100, o.getResult(), o.getBackMsg());
		OP.close(workid, o.getCurTrackInfo().getId(), userid);
		return o.getCurUser().getAuthName();
	}

	@Test
	void passType3MovesOnAfterAllNamedUsersAndRefusesTheLastWhenOneIsMissing() throws Exception {
		multi("multi_all", 3, "U_zhangsan;U_lisi;U_wangwu");
		String w = create("admin", "multi_all");
		// Pass rule 3 naming all three handlers: after two of them submit, the instance stays at
		// Node1.
		submit(w, "zhangsan", "lisi");
		assertEquals("Node1", node(w));
		// with the done-auth switch on, a done record keeps the node of a user whose node has no Done control
		System.setProperty("engine.done.auth.form.author.node", "true");
		try {
			Map<String, List<Object>> done = new LinkedHashMap<String, List<Object>>();
			// A done record for zhangsan at Node1 makes his open report the role "Done" while the
			// instance still reports Node1.
			done.put("INSERT INTO TW_HZ_DONE(ID,WORKID,NODEID,USERID,FORMID) VALUES(?,?,?,?,?)", new ArrayList<Object>(Arrays.asList("d" + w, w, "Node1", "zhangsan", "F1")));
			assertTrue(AccessUtil.getInstance().executeMultiUpdate(done, "system"));
			assertEquals("Done", authName("zhangsan", w));
			assertEquals("Node1", OP.open(bean("zhangsan", w)).getCurFlowNode().getNodeid());
		} finally {
			System.clearProperty("engine.done.auth.form.author.node");
		}
		// wangwu's submit completes the named set and the instance reaches End2.
		submit(w, "wangwu");
		assertEquals("End2", node(w));

		// Here passPara names U_admin, who is not a handler of Node1: after zhangsan and lisi,
		// wangwu's submit as the last handler is refused with 9, the node stays Node1 and his
		// to-do remains.
		multi("multi_all_admin", 3, "U_zhangsan;U_admin");
		w = create("admin", "multi_all_admin");
		submit(w, "zhangsan", "lisi");
		assertEquals(9, act("wangwu", w, "ActionSubmit").getResult());
		assertEquals("Node1", node(w));
		assertEquals(Arrays.asList("wangwu/-null-"), todos(w, "Author"));
	}

	@Test
	void passType2MovesOnWithTheNamedUserAndRefusesTheLastOtherwise() throws Exception {
		// Pass rule 2 naming U_wangwu: the node waits for wangwu and moves on with his submit;
		// naming U_admin instead leaves the last submit refused, as under rule 3.
		multi("multi_named", 2, "U_wangwu");
		String w = create("admin", "multi_named");
		submit(w, "zhangsan", "lisi");
		assertEquals("Node1", node(w));
		submit(w, "wangwu");
		assertEquals("End2", node(w));

		multi("multi_named_admin", 2, "U_admin");
		w = create("admin", "multi_named_admin");
		submit(w, "zhangsan", "lisi");
		assertEquals(9, act("wangwu", w, "ActionSubmit").getResult());
		assertEquals("Node1", node(w));
	}

	@Test
	void aCountersignRoundGoesOutAndComesBack() throws Exception {
		design("multi_huiqian");
		// The whole round runs on two fresh instances of the same design; zhangsan sends the
		// countersign to lisi and wangwu, which writes one record each and gives each a
		// HuiQianAuthor to-do.
		for (int i = 0; i < 2; i++) {
			String w = create("admin", "multi_huiqian");
			IWorkResult r = act("zhangsan", w, "ActionHuiQian", "Node1-Author", "U_lisi;U_wangwu");
			assertEquals(0, r.getResult(), r.getBackMsg());
			assertEquals(2, AccessUtil.getInstance().getMultiList("SELECT ID FROM TW_HZ_HUIQIAN_RECORD WHERE WORKID=?", Arrays.asList(w), "system")
					.size());
			assertEquals(Arrays.asList("lisi/-null-", "wangwu/-null-"), todos(w, "HuiQianAuthor"));
			assertEquals(0, act("lisi", w, "ActionSubmitHuiqian").getResult());
			// After one of the two answers zhangsan's role is StartHuiQianAuthor; only after both
			// does he become Author again and can submit to End2.
			assertEquals("StartHuiQianAuthor", authName("zhangsan", w));
			assertEquals(0, act("wangwu", w, "ActionSubmitHuiqian").getResult());
			assertEquals("Author", authName("zhangsan", w));
			submit(w, "zhangsan");
			assertEquals("End2", node(w));
		}
	}

	@Test
	void theFlowManagerReplacesTheHandlerByAPlainOrATypedId() throws Exception {
		design("multi_replace");
		// the user by a plain or a typed id, also under the node's Manager key
		for (String[] sel : new String[][] { { "Author", "lisi" }, { "Author", "U_lisi" }, { "Node1-Manager", "U_lisi" } }) {
			String id = sel[1];
			String w = create("wangwu", "multi_replace");
			// Before the replacement lisi cannot open the instance.
			assertEquals(9, OP.open(bean("lisi", w)).getResult());
			IWorkResult r = act("admin", w, "ActionReplaceAuthor", sel[0], id);
			assertEquals(0, r.getResult(), r.getBackMsg());
			assertEquals(Arrays.asList(Arrays.asList("lisi")), AccessUtil.getInstance().getMultiList(
					"SELECT AUTH_ID FROM TW_HZ_WORKAUTH WHERE WORKID=? AND STATUS='Author'", Arrays.asList(w), "system"));
			assertEquals(Arrays.asList("lisi/-null-"), todos(w, "Author"));
			submit(w, "lisi");
			assertEquals("End2", node(w));
			assertTrue(todos(w, "Author").isEmpty(), id);
		}
	}

	@Test
	void jiaQianAddsAHandlerToTheMultiNode() throws Exception {
		// Node1 with type 20, handlers zhangsan and lisi, and pass rule 4 with passPara 100;
		// ActionJiaQian adds wangwu, and the node moves on only after all three have submitted.
		design("multi_jiaqian", SINGLE, type(20), "\"passType\": 3, \"passPara\": \"\"", "\"passType\": 4, \"passPara\": \"100\"",
				ZHANGSAN, "\"person\": \"U_zhangsan;U_lisi\"");
		String w = create("admin", "multi_jiaqian");
		assertEquals(0, act("zhangsan", w, "ActionJiaQian", "Node1-Author", "U_wangwu").getResult());
		assertEquals(Arrays.asList("lisi/-null-", "wangwu/-null-", "zhangsan/-null-"), todos(w, "Author"));
		submit(w, "zhangsan", "lisi");
		assertEquals("Node1", node(w));
		submit(w, "wangwu");
		assertEquals("End2", node(w));
	}

	@Test
	void reduceAuthorOffersTheOthersAndTakesTheChosenOneOff() throws Exception {
		multi("multi_reduce", 4, "100");
		String w = create("admin", "multi_reduce");
		// Without a selection ActionReduceAuthor returns 4; with U_lisi selected it takes lisi off
		// the handlers and leaves him a CReader row.
		assertEquals(4, act("zhangsan", w, "ActionReduceAuthor").getResult());
		assertEquals(0, act("zhangsan", w, "ActionReduceAuthor", "Node1-Author", "U_lisi").getResult());
		assertEquals(Arrays.asList("wangwu/-null-", "zhangsan/-null-"), todos(w, "Author"));
		assertEquals(Arrays.asList("lisi/-null-"), todos(w, "CReader"));
	}

	@Test
	void anOrderedNodeHandsOnFromOneUserToTheNext() throws Exception {
		// Type 25 with three handlers: only the first in the list holds a to-do, and each submit
		// hands it to the next.
		design("multi_order", SINGLE, type(25), ZHANGSAN, THREE);
		String w = create("admin", "multi_order");
		assertEquals(Arrays.asList("zhangsan/-null-"), todos(w, "Author"));
		submit(w, "zhangsan");
		assertEquals(Arrays.asList("lisi/-null-"), todos(w, "Author"));
		submit(w, "lisi", "wangwu");
		assertEquals("End2", node(w));
	}

	@Test
	void jiaQianBeforePutsTheNewUserBeforeTheCurrentOne() throws Exception {
		design("multi_before", SINGLE, type(25), ZHANGSAN, "\"person\": \"U_zhangsan;U_lisi\"");
		String w = create("admin", "multi_before");
		// ActionJiaQianBefore from zhangsan puts wangwu first; after wangwu submits, zhangsan
		// holds the to-do again, then lisi.
		assertEquals(0, act("zhangsan", w, "ActionJiaQianBefore", "Node1-Author", "U_wangwu").getResult());
		assertEquals(Arrays.asList("wangwu/-null-"), todos(w, "Author"));
		submit(w, "wangwu");
		assertEquals(Arrays.asList("zhangsan/-null-"), todos(w, "Author"));
		submit(w, "zhangsan", "lisi");
		assertEquals("End2", node(w));
	}

	@Test
	void claimTakesTheGroupWorkOnceAndClaimMultiForEach() throws Exception {
		// Node1 takes group G01 instead of a person; ActionClaim gives lisi the to-do under G01
		// and refuses wangwu afterwards with 9.
		design("multi_claim", SINGLE, type(11), ZHANGSAN, "\"group\": \"G01\"");
		String w = create("admin", "multi_claim");
		assertEquals(0, act("lisi", w, "ActionClaim").getResult());
		assertEquals(Arrays.asList("lisi/G01"), todos(w, "Author"));
		assertEquals(9, act("wangwu", w, "ActionClaim").getResult());

		w = create("admin", "multi_claim");
		// With ActionClaimMulti both claims succeed; each claimant gets a row under G01 and the
		// group row with no user stays.
		assertEquals(0, act("lisi", w, "ActionClaimMulti").getResult());
		assertEquals(0, act("wangwu", w, "ActionClaimMulti").getResult());
		assertEquals(Arrays.asList("-null-/G01", "lisi/G01", "wangwu/G01"), todos(w, "Author"));
	}

	@Test
	void aReaderMarksTheInstanceRead() throws Exception {
		// Two edits: openTodoFlag goes from 1 to 0, and a Reader role holding U_lisi is inserted
		// right after the Author entry, matched by that entry's closing text.
		design("multi_read", "\"openTodoFlag\": \"1\"", "\"openTodoFlag\": \"0\"", ZHANGSAN + ", \"control\": \"FreeSelect;\"}",
				ZHANGSAN + ", \"control\": \"FreeSelect;\"}, \"Reader\": {\"authId\": \"Reader\", \"authName\": \"读者\", \"person\": \"U_lisi\"}");
		String w = create("admin", "multi_read");
		assertEquals("Reader", authName("lisi", w));
		assertEquals(Arrays.asList("lisi/-null-"), todos(w, "Reader"));
		// ActionReaded moves lisi's row from status Reader to Readed.
		assertEquals(0, act("lisi", w, "ActionReaded").getResult());
		assertEquals(Arrays.asList("lisi/-null-"), todos(w, "Readed"));
	}
}
