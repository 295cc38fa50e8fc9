package com.evtetec.wf.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.action.event.ExecuteEventSubmit;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
	private static final String SWITCH = "engine.move.end.instance.data.to.other.table";

	@BeforeAll
	static void design() throws Exception {
		save(text("/sample-flow.json"));
		save(text("/sample-flow.json").replace("sample_leave", "end_leave"));
		save(text("/sample-flow.json").replace("sample_leave", "multi_leave").replace("\"name\": \"Confirm\", \"nodeType\": 10",
				"\"name\": \"Confirm\", \"nodeType\": 20"));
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

	static String create(String flowid) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("days", "5");
		IWorkResult c = OP.create(p);
		assertEquals(100, c.getResult(), c.getBackMsg());
		return c.getWorkid();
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

	static String track(String w) {
		return (String) rows("SELECT ID FROM TW_HZ_TRACK WHERE WORKID=?", w).get(0).get(0);
	}

	static List<List<Object>> statuses(String w) {
		return rows("SELECT FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", w);
	}

	@Test
	void theHandlerAndTheManagerStop() {
		String w = atNode2("sample_leave");
		IWorkResult r = act("lisi", w, "ActionStop", "Stop");
		assertEquals(0, r.getResult(), r.getBackMsg());
		assertEquals(Arrays.asList(Arrays.asList(180)), statuses(w));
		assertEquals(Arrays.asList(Arrays.asList("Done")), rows("SELECT STATUS FROM TW_HZ_WORKLIST WHERE WORKID=? AND AUTH_ID='lisi'", w));

		w = atNode2("sample_leave");
		assertTrue(M.stopWork(w, track(w), "system"));
		assertEquals(Arrays.asList(Arrays.asList(180)), statuses(w));
	}

	@Test
	void cancelAndRestoreGiveTheHandlerHerRightBack() {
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

	@Test
	void aReissuedHandlerIsAnAuthorWhateverTheKey() {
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
			for (int i = 0; i < 2; i++) {
				String w = atNode2("end_leave");
				String t = track(w);
				submit("lisi", w);
				assertTrue(rows("SELECT 1 FROM TW_HZ_INSTANCE WHERE ID=?", w).isEmpty());
				assertEquals(Arrays.asList(Arrays.asList("End4", 170)), rows("SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK_END WHERE WORKID=?", w));
				assertEquals(i + 1, DesignerUtil.getDataForMonitor("end_leave", "system").getJSONObject("End4").getIntValue("sumnum"));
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
		assertEquals(9, new ExecuteEventSubmit(w, "no-such-track", "Node1", "system").excuteSubmit());
		JSONObject para = new JSONObject();
		para.put("flowid", "no_such_flow");
		para.put("userid", "wangwu");
		para.put("flowVar", new JSONObject());
		assertEquals("error", ComputationalOperator.run(para).getString("result"));
	}
}
