/*
 * Exercises instance control through the operator and manager APIs on designs saved once before
 * all tests. The sample design and its text-edited copies are used, along with a sub-flow design
 * and a branch design. Each test creates fresh instances and checks three things: the result
 * codes, the track rows (node and FLOWSTATUS), and the rights and to-do rows. It also checks
 * TaskScheduler runs and the move of ended instances to the _END tables. The helpers share the
 * operator, the manager, the "system" tenant and the "system" data source.
 */
package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.task.TaskScheduler;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.action.event.ExecuteEventSubmit;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Controlling a running instance: stop, pause, cancel and restore, reissue, the end tables and recovery, sub-flows,
 * branches and the batch calls. Most cases run on the sample design (Start wangwu -> Node1 zhangsan -> Node2 lisi ->
 * End4, days > 3).
 */
class InstanceControlTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	private static final IWorkflowManager M = WorkflowFactory.getWorkflowManager();
	/**
	 * A system property, set only within the end-table test and cleared in its finally block, so
	 * other tests keep the default.
	 */
	private static final String SWITCH = "engine.move.end.instance.data.to.other.table";

	@BeforeAll
	static void design() throws Exception {
		save(text("/sample-flow.json"));
		save(text("/sample-flow.json").replace("sample_leave", "end_leave"));
		save(text("/sample-flow.json").replace("sample_leave", "leave2"));
		// Copies of the sample design differ only in their flow IDs and the edits below. The
		// replacements depend on the resource's exact text, spacing included. multi_leave and
		// prog_leave change the Confirm node's nodeType from 10 to 20 and 50. second_leave adds
		// wangwu as SecondAuthor beside lisi's Author entry.
		save(text("/sample-flow.json").replace("sample_leave", "multi_leave").replace("\"name\": \"Confirm\", \"nodeType\": 10",
				"\"name\": \"Confirm\", \"nodeType\": 20"));
		save(text("/sample-flow.json").replace("sample_leave", "prog_leave").replace("\"name\": \"Confirm\", \"nodeType\": 10",
				"\"name\": \"Confirm\", \"nodeType\": 50"));
		save(text("/sample-flow.json").replace("sample_leave", "second_leave").replace("\"person\": \"U_lisi\", \"control\": \"FreeSelect;\"}",
				"\"person\": \"U_lisi\", \"control\": \"FreeSelect;\"}, \"SecondAuthor\": {\"authId\": \"SecondAuthor\", \"authName\": \"协办\", "
						+ "\"person\": \"U_wangwu\", \"control\": \"FreeSelect;\"}"));
		save(text("/control-subflow.json"));
		save(text("/control-branch.json"));
	}

	static String text(String resource) throws Exception {
		try (InputStream in = InstanceControlTest.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void save(String design) {
		DesignerUtil.saveData(design, "", "admin", 1, "2", "system", "system");
	}

	static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	/**
	 * days = 5 satisfies the sample design's days > 3 condition, so instances follow that route.
	 */
	static WorkParaBean createBean(String flowid) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("days", "5");
		return p;
	}

	static String create(String flowid) {
		IWorkResult c = OP.create(createBean(flowid));
		assertEquals(100, c.getResult(), c.getBackMsg());
		return c.getWorkid();
	}

	/**
	 * No open is made here. The batch calls receive the track ID directly, which lets a test pass
	 * a track that does not exist.
	 */
	static WorkParaBean submitBean(String userid, String workid, String trackid) {
		WorkParaBean p = bean(userid, workid);
		p.setTrackId(trackid);
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		return p;
	}

	// opens as userid and runs the action on the track it opened
	static IWorkResult act(String userid, String workid, String action, String funname) {
		IWorkResult o = OP.open(bean(userid, workid));
		WorkParaBean p = bean(userid, workid);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action." + action);
		p.setFunname(funname);
		return OP.operator(p);
	}

	static void submit(String userid, String workid) {
		IWorkResult r = act(userid, workid, "ActionSubmit", "Submit");
		assertEquals(0, r.getResult(), r.getBackMsg());
	}

	// an instance at Node2, lisi's
	static String atNode2(String flowid) {
		String w = create(flowid);
		submit("zhangsan", w);
		return w;
	}

	static List<List<Object>> rows(String sql, Object... para) {
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(para), "system");
	}

	/**
	 * Counts every instance in the table, including those from other tests, so the batch test
	 * compares before-and-after values instead of absolute numbers.
	 */
	static int instances() {
		return rows("SELECT 1 FROM TW_HZ_INSTANCE").size();
	}

	/**
	 * Returns the first track row's ID. In these designs a linear instance shows one track row at
	 * a time, as the tracks checks show, so this is the current track.
	 */
	static String track(String w) {
		return (String) rows("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=?", w).get(0).get(0);
	}

	static List<List<Object>> statuses(String w) {
		return rows("SELECT FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", w);
	}

	// the instance's tracks: "node:status", by node
	static List<String> tracks(String w) {
		List<String> lst = new ArrayList<String>();
		// Ordered by NODEID, so branch results read in a fixed order such as "Node1:170",
		// "NodeA:110", "NodeB:110".
		for (List<Object> r : rows("SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=? ORDER BY NODEID", w)) {
			lst.add(r.get(0) + ":" + r.get(1));
		}
		return lst;
	}

	static List<String> children(String parent) {
		List<String> lst = new ArrayList<String>();
		for (List<Object> r : rows("SELECT ID FROM TW_HZ_INSTANCE WHERE PARENTWORKID=?", parent)) {
			lst.add((String) r.get(0));
		}
		return lst;
	}

	static IWorkResult startSub(String w, String action, String subflowids) {
		IWorkResult o = OP.open(bean("lisi", w));
		WorkParaBean p = bean("lisi", w);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action." + action);
		p.setFunname("Subflow");
		// Several sub-flow IDs go in one ";"-separated string, as in "sample_leave;leave2".
		p.setSelectSubFlowid(subflowids);
		return OP.operator(p);
	}

	@Test
	void theHandlerPausesAndResumes() {
		String w = atNode2("sample_leave");
		// The same Pause action toggles. The first call sets the track to 140 and the second
		// returns it to 110, after which the normal submit still works.
		assertEquals(0, act("lisi", w, "ActionPause", "Pause").getResult());
		assertEquals(Arrays.asList(Arrays.asList(140)), statuses(w));
		assertEquals(0, act("lisi", w, "ActionPause", "Pause").getResult());
		assertEquals(Arrays.asList(Arrays.asList(110)), statuses(w));
		submit("lisi", w);
	}

	@Test
	void aSubFlowNodeStartsTheChildAndTheParentGoesOnWhenItEnds() {
		String w = create("sub_parent");
		submit("lisi", w);
		List<String> child = children(w);
		assertEquals(1, child.size());
		// runDue runs the scheduled tasks that are due. The parent's Sub track stays at 110 until
		// the child has been submitted and the due tasks have run again; then it moves to Node2.
		TaskScheduler.runDue();
		assertEquals(Arrays.asList("Sub:110"), tracks(w));
		submit("zhangsan", child.get(0));
		TaskScheduler.runDue();
		assertEquals(Arrays.asList("Node2:110"), tracks(w));
		submit("lisi", w);
	}

	@Test
	void theHandlerStartsOneOrSeveralSubFlowsAndGoesOnWhenTheyEnd() {
		String w = create("sub_parent");
		IWorkResult r = startSub(w, "ActionStartSubFlow", "sample_leave");
		assertEquals(0, r.getResult(), r.getBackMsg());
		// While a handler-started child runs, the parent track shows 160. With two children it
		// stays at 160 until the second child has been submitted. Only then does lisi's submit
		// move the parent to Sub.
		assertEquals(Arrays.asList("Node1:160"), tracks(w));
		submit("zhangsan", children(w).get(0));
		submit("lisi", w);
		assertEquals(Arrays.asList("Sub:110"), tracks(w));

		w = create("sub_parent");
		r = startSub(w, "ActionStartMultiSubFlow", "sample_leave;leave2");
		assertEquals(0, r.getResult(), r.getBackMsg());
		List<String> child = children(w);
		assertEquals(2, child.size());
		submit("zhangsan", child.get(0));
		assertEquals(Arrays.asList("Node1:160"), tracks(w));
		submit("zhangsan", child.get(1));
		submit("lisi", w);
		assertEquals(Arrays.asList("Sub:110"), tracks(w));
	}

	@Test
	void aParallelSplitMeetsAtItsMergeGatewayAfterBothBranches() {
		String w = create("branch_flow");
		submit("zhangsan", w);
		// The split closes Node1 at 170 and opens both branches. Merge appears after the first
		// branch, but the flow passes it only after the second. In the end no track is below 170,
		// and exactly one End4 track exists.
		assertEquals(Arrays.asList("Node1:170", "NodeA:110", "NodeB:110"), tracks(w));
		submit("lisi", w);
		assertEquals(Arrays.asList("Merge:110", "Node1:170", "NodeB:110"), tracks(w));
		submit("wangwu", w);
		assertTrue(rows("SELECT 1 FROM TW_HZ_TRACK WHERE WORKID=? AND FLOWSTATUS<170", w).isEmpty());
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_TRACK WHERE WORKID=? AND NODEID='End4'", w).size());
	}

	@Test
	void aStoppedBranchIsReissuedFromItsRouterNode() {
		String w = create("branch_flow");
		submit("zhangsan", w);
		assertEquals(0, act("wangwu", w, "ActionStop", "Stop").getResult());
		String origin = (String) rows("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=? AND NODEID='Node1'", w).get(0).get(0);
		WorkParaBean p = bean("zhangsan", w);
		p.setTrackId(origin);
		OP.open(p);
		p.setActionClass("com.evtetec.wf.action.ActionReissueRouter");
		p.setFunname("ReissueRouter");
		IWorkResult r = OP.operator(p);
		// Without a chosen node, the reissue from Node1's track offers NodeB and returns 2. The
		// same bean is sent again with next NodeB. A new NodeB track at 110 then sits beside the
		// stopped one at 180.
		assertEquals(2, r.getResult(), r.getBackMsg());
		assertEquals("NodeB", r.getNextNodes().get(0).getNodeid());
		p.setNextNodeId("NodeB");
		r = OP.operator(p);
		assertEquals(0, r.getResult(), r.getBackMsg());
		assertEquals(Arrays.asList("NodeA:110", "NodeB:110", "NodeB:180"), tracks(w));
		submit("wangwu", w);
	}

	@Test
	void progressiveSubmitsPassTheNodeFromHandlerToHandler() {
		String w = create("prog_leave");
		IWorkResult o = OP.open(bean("zhangsan", w));
		WorkParaBean p = bean("zhangsan", w);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		// Node2 is given two Authors, lisi and admin. lisi's InnerSubmit keeps the instance at
		// Node2; admin's takes it to End4.
		p.getSelectAuthorMap().put("Node2-Author", "U_lisi;U_admin");
		assertEquals(0, OP.operator(p).getResult());
		assertEquals(0, act("lisi", w, "ActionSubmitForProgressively", "InnerSubmit").getResult());
		assertEquals(Arrays.asList("Node2:110"), tracks(w));
		assertEquals(0, act("admin", w, "ActionSubmitForProgressively", "InnerSubmit").getResult());
		assertEquals(Arrays.asList("End4:170"), tracks(w));
	}

	@Test
	void aCoHandlerSubmitsWithoutLeavingTheNode() {
		String w = atNode2("second_leave");
		// wangwu opens as SecondAuthor. His submit leaves the track at Node2 and marks his right
		// DoneSecond, and lisi can still submit normally.
		assertEquals("SecondAuthor", OP.open(bean("wangwu", w)).getCurUser().getAuthName());
		assertEquals(0, act("wangwu", w, "ActionSubmitNotLeave", "SecondSubmit").getResult());
		assertEquals(Arrays.asList("Node2:110"), tracks(w));
		assertEquals(Arrays.asList(Arrays.asList("DoneSecond")),
				rows("SELECT STATUS FROM TW_HZ_WORKAUTH WHERE WORKID=? AND AUTH_ID='wangwu' AND NODEID='Node2'", w));
		submit("lisi", w);
	}

	@Test
	void theBatchCallsAreAllOrNothingOrItemByItem() {
		int n = instances();
		// createTransactionalConsistency is all or nothing. Two good creates add two instances,
		// while a batch containing an unknown flow adds none, including the good one.
		assertTrue(OP.createTransactionalConsistency(Arrays.asList(createBean("sample_leave"), createBean("sample_leave"))));
		assertEquals(n + 2, instances());
		assertFalse(OP.createTransactionalConsistency(Arrays.asList(createBean("sample_leave"), createBean("no_such_flow"))));
		assertEquals(n + 2, instances());

		String a = create("sample_leave"), b = create("sample_leave");
		// A bad track in the second item keeps the first item's submit from taking effect, so a
		// stays at Node1.
		assertFalse(OP.operatorsTransactionalConsistency(
				Arrays.asList(submitBean("zhangsan", a, track(a)), submitBean("zhangsan", b, "no-such-track"))));
		assertEquals(Arrays.asList("Node1:110"), tracks(a));
		WorkParaBean failing = submitBean("zhangsan", b, track(b));
		failing.setBussinessImpl(new BaseRuleImpl() {
			public boolean executeRule() {
				throw new IllegalStateException("the application's rule fails");
			}
		});
		assertFalse(OP.operatorsTransactionalConsistency(Arrays.asList(submitBean("zhangsan", a, track(a)), failing)));
		// the failed batches left nothing behind, in the database or in memory
		assertTrue(OP.operatorsTransactionalConsistency(Arrays.asList(submitBean("zhangsan", a, track(a)), submitBean("zhangsan", b, track(b)))));
		assertEquals(Arrays.asList("Node2:110"), tracks(a));
		assertEquals(Arrays.asList("Node2:110"), tracks(b));

		// operators handles items one by one. The good item ends a at End4 with 0, and the bad one
		// returns 9 without affecting b.
		List<IWorkResult> r = OP.operators(Arrays.asList(submitBean("lisi", a, track(a)), submitBean("lisi", b, "no-such-track")));
		assertEquals(0, r.get(0).getResult());
		assertEquals(9, r.get(1).getResult());
		assertEquals(Arrays.asList("End4:170"), tracks(a));
		assertEquals(Arrays.asList("Node2:110"), tracks(b));
	}

	@Test
	void theHandlerAndTheManagerStop() {
		String w = atNode2("sample_leave");
		IWorkResult r = act("lisi", w, "ActionStop", "Stop");
		assertEquals(0, r.getResult(), r.getBackMsg());
		assertEquals(Arrays.asList(Arrays.asList(180)), statuses(w));
		// A handler's stop sets the track to 180 and marks her to-do Done. The manager's stopWork
		// reaches the same 180.
		assertEquals(Arrays.asList(Arrays.asList("Done")), rows("SELECT STATUS FROM TW_HZ_WORKLIST WHERE WORKID=? AND AUTH_ID='lisi'", w));

		w = atNode2("sample_leave");
		assertTrue(M.stopWork(w, track(w), "system"));
		assertEquals(Arrays.asList(Arrays.asList(180)), statuses(w));
	}

	@Test
	void cancelAndRestoreGiveTheHandlerHerRightBack() {
		// Two rounds on fresh instances show cancel and restore can be repeated. While cancelled
		// (150), lisi only reads. After the restore (110), she is an Author with buttons and can
		// submit through to 170.
		for (int i = 0; i < 2; i++) {
			String w = atNode2("sample_leave");
			assertEquals(0, act("wangwu", w, "ActionCancel", "Cancel").getResult());
			assertEquals(Arrays.asList(Arrays.asList(150)), statuses(w));
			assertEquals("Reader", OP.open(bean("lisi", w)).getCurUser().getAuthName());
			assertEquals(0, act("wangwu", w, "ActionCancel", "Cancel").getResult());
			assertEquals(Arrays.asList(Arrays.asList(110)), statuses(w));
			IWorkResult o = OP.open(bean("lisi", w));
			assertEquals("Author", o.getCurUser().getAuthName());
			assertFalse(o.getCurNodeButton().isEmpty());
			submit("lisi", w);
			assertEquals(Arrays.asList(Arrays.asList(170)), statuses(w));
		}
	}

	@Test
	void aReissuedHandlerIsAnAuthorWhateverTheKey() {
		// Two rounds check that reissuing to admin under the key "Done" or under "Author" makes
		// him an Author with buttons.
		for (String key : new String[] { "Done", "Author" }) {
			String w = atNode2("multi_leave");
			IWorkResult o = OP.open(bean("lisi", w));
			WorkParaBean p = bean("lisi", w);
			p.setTrackId(o.getCurTrackInfo().getId());
			p.setActionClass("com.evtetec.wf.action.ActionReissue");
			p.setFunname("Reissue");
			p.getSelectAuthorMap().put(key, "U_admin");
			IWorkResult r = OP.operator(p);
			assertEquals(0, r.getResult(), r.getBackMsg());
			o = OP.open(bean("admin", w));
			assertEquals("Author", o.getCurUser().getAuthName(), key);
			assertFalse(o.getCurNodeButton().isEmpty(), key);
		}
	}

	@Test
	void anEndedInstanceMovesToTheEndTablesAndRecoveryBringsItBack() {
		System.setProperty(SWITCH, "true");
		try {
			// Two rounds let the monitor's End4 sumnum grow from 1 to 2, showing each ended
			// instance is counted. An ended instance is refused on open (9) while the history
			// stays readable from the end tables, even with memory cleared. After recovery, it is
			// back in the live tables at 170, it opens with 100, and its history has one more
			// entry.
			for (int i = 0; i < 2; i++) {
				String w = atNode2("end_leave");
				String t = track(w);
				submit("lisi", w);
				assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE WHERE ID=?", w).isEmpty());
				assertEquals(Arrays.asList(Arrays.asList("End4", 170)), rows("SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK_END WHERE WORKID=?", w));
				assertEquals(i + 1, DesignerUtil.getDataForMonitor("end_leave", "system").getJSONObject("End4").getIntValue("sumnum"));
				assertEquals(3, OP.getHistory(w, "system").size());
				MemCacheUtil.removeByWorkid(w); // a restart keeps nothing in memory
				assertEquals(3, OP.getHistory(w, "system").size());
				assertEquals(9, OP.open(bean("wangwu", w)).getResult());

				WorkParaBean p = bean("wangwu", w);
				p.setTrackId(t);
				p.setActionClass("com.evtetec.wf.action.ActionRecovery");
				p.setFunname(StaticVarExtend.OPERATOR_FUNNAME_RECOVERY);
				IWorkResult r = OP.operator(p);
				assertEquals(0, r.getResult(), r.getBackMsg());
				assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE_END WHERE ID=?", w).isEmpty());
				assertEquals(Arrays.asList(Arrays.asList(170)), statuses(w));
				assertEquals(100, OP.open(bean("wangwu", w)).getResult());
				assertEquals(4, OP.getHistory(w, "system").size());
			}
		} finally {
			System.clearProperty(SWITCH);
		}
	}

	@Test
	void wrongInputsGetAnAnswer() {
		String w = create("sample_leave");
		// An unknown track gets 9 from the submit event. An unknown flow gets "error" from
		// ComputationalOperator. Neither throws.
		assertEquals(9, new ExecuteEventSubmit(w, "no-such-track", "Node1", "system").excuteSubmit());
		JSONObject para = new JSONObject();
		para.put("flowid", "no_such_flow");
		para.put("userid", "wangwu");
		para.put("flowVar", new JSONObject());
		assertEquals("error", ComputationalOperator.run(para).getString("result"));
	}
}
