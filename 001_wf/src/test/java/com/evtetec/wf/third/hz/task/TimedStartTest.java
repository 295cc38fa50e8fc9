/*
 * Drives the start modes and timed work of the timed-flow design through the task scheduler,
 * message and signal dispatch, and the database. @BeforeAll reads the design text once. Each test
 * saves a variant under its own flow id by replacing text, runs instances through Node1 with the
 * flow variables path and key, and checks the track, instance, to-do and log tables by SQL.
 * Scheduled jobs are looked up by their data, re-added as due now and run with runDue, so no test
 * waits for real time except the last. That last test is given the highest order so that it runs
 * after the others.
 */
package com.evtetec.wf.third.hz.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.task.TaskScheduler;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.api.ComputationalOperator;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.expand.msg.MessageProcess;
import com.evtetec.wf.expand.signal.Signal;
import com.evtetec.wf.expand.signal.SignalListenerUtil;
import com.evtetec.wf.expand.signal.SignalStaticArea;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Work that starts by itself, on timed-flow.json: Node1 (zhangsan) leads by the flow variable "path" to an auto
 * node, a message node, a node activated by message (Later) and a signal node (each waiting for the value of the
 * flow variable "key") or Node2 (lisi, entry rule
 * InNodeEvent, reminded from one hour after receipt). Variants of the design start by timer, message or signal.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TimedStartTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	private static String design;

	@BeforeAll
	static void design() throws Exception {
		try (InputStream in = TimedStartTest.class.getResourceAsStream("/timed-flow.json")) {
			design = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The text already has the base flow id and type 0, so both replacements leave it as it
		// is.
		save("timed_flow", "{\"type\": 0}");
	}

	/** saves the design as flowid with the given start mode of its start node */
	private static void save(String flowid, String startMode) {
		// Both replacements need the exact text of the file: every occurrence of timed_flow is
		// renamed, and if the start mode is written with other spacing it is left unchanged.
		String json = design.replace("timed_flow", flowid).replace("\"startMode\": {\"type\": 0}", "\"startMode\": " + startMode);
		// saveData must answer with text that contains "ok" in quotes, or the test stops here.
		assertTrue(DesignerUtil.saveData(json, "", "admin", 1, "2", "system", "system").contains("\"ok\""));
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	private static void submit(String userid, String workid) {
		IWorkResult o = OP.open(bean(userid, workid));
		WorkParaBean s = bean(userid, workid);
		// The track id comes from open, so the submit acts on the track that open just loaded.
		s.setTrackId(o.getCurTrackInfo().getId());
		s.setActionClass("com.evtetec.wf.action.ActionSubmit");
		s.setFunname("Submit");
		IWorkResult r = OP.operator(s);
		assertEquals(0, r.getResult(), r.getBackMsg());
	}

	/** creates an instance of flowid as wangwu and submits Node1 along path; returns the work id */
	private static String toPath(String flowid, String path, String key) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("path", path);
		p.putFlowVar("key", key);
		// wangwu creates the instance and zhangsan then submits Node1, so the instance ends up
		// wherever path leads.
		String workid = OP.create(p).getWorkid();
		submit("zhangsan", workid);
		return workid;
	}

	private static List<List<Object>> rows(String sql, String para) {
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(para), "system");
	}

	private static String node(String workid) {
		List<List<Object>> t = rows("SELECT NODEID,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", workid);
		// Reads only the first track row of the work and gives "node:active", for example "Msg:1".
		return t.get(0).get(0) + ":" + t.get(0).get(1);
	}

	/** instances of the flow started by the system (timer, message, signal) */
	private static int started(String flowid) {
		return rows("SELECT ID FROM TW_HZ_INSTANCE WHERE FLOWID=? AND CREATOR='U_HZWFSYSTEM'", flowid).size();
	}

	/** the jobs with the value, made due now */
	private static List<JobBean> makeDue(String key, String value) {
		// removeJobs takes the matching jobs out; re-adding the same objects with a due time of
		// now lets the next runDue run them. An empty list means that no job had that value.
		List<JobBean> jobs = TaskScheduler.removeJobs(Collections.singletonMap(key, value));
		for (JobBean job : jobs) {
			job.setDueTime(new Date());
			TaskScheduler.addJob(job);
		}
		return jobs;
	}

	@Test
	void timedStartCreatesInstancesAtItsStartTimeAndAgainAfterItsCycle() throws Exception {
		// The start time is one hour (3600000 ms) ahead, so the first runDue finds nothing due and
		// starts no instance.
		String hourLater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
		save("timed_start", "{\"type\": 1, \"timeDate\": \"" + hourLater + "\", \"timeCycle\": \"600\"}");
		TaskScheduler.runDue();
		assertEquals(0, started("timed_start"));
		List<JobBean> jobs = makeDue("flowid", "timed_start");
		assertEquals(1, jobs.size());
		// A cycle of "600" seconds becomes a repeat interval of 600000 ms on the job.
		assertEquals(600000, jobs.get(0).getRepeatInterval());
		TaskScheduler.runDue();
		assertEquals(1, started("timed_start"));
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_WORKLIST L, TW_HZ_INSTANCE W WHERE W.ID=L.WORKID AND W.FLOWID=? AND L.AUTH_ID='zhangsan'",
				"timed_start").size());
		// The job object kept from makeDue now has a due time more than 590000 ms from now, which
		// is close to the 600000 ms cycle.
		assertTrue(jobs.get(0).getDueTime().after(new Date(System.currentTimeMillis() + 590000))); // again after its cycle
		makeDue("flowid", "timed_start");
		TaskScheduler.runDue();
		assertEquals(2, started("timed_start"));
		save("timed_start", "{\"type\": 0}"); // no timed start any more
		// Saving type 0 again leaves no job with this flow id, so makeDue returns an empty list.
		assertEquals(0, makeDue("flowid", "timed_start").size());
	}

	@Test
	void messageStartsItsFlowAndMovesOnAnInstanceWaitingForIt() {
		save("timed_msg", "{\"type\": 3, \"msgId\": \"order\", \"msgName\": \"Order\", \"msgPara\": \"\"}");
		// Both instances wait for key K1: one is at Msg and active, the other is at Later and not
		// yet active.
		String w = toPath("timed_msg", "msg", "K1");
		String later = toPath("timed_msg", "later", "K1");
		assertEquals("Msg:1", node(w));
		assertEquals("Later:0", node(later));
		// Neither instance moves on K2, so the count of 1 is the flow start alone.
		assertEquals(1, MessageProcess.receiveMessage("order", "K2", "system")); // starts a flow, the instances wait for K1
		assertEquals("Msg:1", node(w));
		// K1 gives 3: a new flow start, Msg moving on to Node2, and Later becoming active.
		assertEquals(3, MessageProcess.receiveMessage("order", "K1", "system"));
		assertEquals("Node2:1", node(w));
		assertEquals("Later:1", node(later));
		// An unknown message id reaches nothing and returns 0.
		assertEquals(0, MessageProcess.receiveMessage("unknown", "K1", "system"));
		assertEquals(2, started("timed_msg"));
		// The log is ordered by MESSAGE_TYPE and holds one flowStart entry for each of the two
		// messages that started a flow.
		assertEquals(Arrays.asList(Arrays.asList("flowStart", "1"), Arrays.asList("flowStart", "1"), Arrays.asList("node-activation", "1"),
				Arrays.asList("node-event", "1")),
				rows("SELECT MESSAGE_TYPE,RESULT FROM TW_HZ_MSG_TRIGGER_LOG WHERE FLOWID=? ORDER BY MESSAGE_TYPE", "timed_msg"));
		// After firing, the node triggers of this flow are gone, and only flowStart triggers may
		// remain.
		assertTrue(rows("SELECT 1 FROM TW_HZ_MSG_TRIGGER WHERE FLOWID=? AND MESSAGE_TYPE<>'flowStart'", "timed_msg").isEmpty());
	}

	@Test
	void signalStartsItsFlowAndMovesOnAnInstanceWaitingForIt() throws Exception {
		save("timed_sig", "{\"type\": 2, \"signalPara\": \"S1\"}");
		String w = toPath("timed_sig", "signal", "S1");
		assertEquals("Sig:1", node(w));
		Signal signal = new Signal();
		signal.setSignalPara("S1");
		signal.setIdentifier("system");
		SignalListenerUtil.sendSignal(signal);
		// sendSignal hands its work to the pool; the loop waits until every task the pool was
		// given has completed before the result and the tables are read.
		while (SignalStaticArea.threadPool.getCompletedTaskCount() < SignalStaticArea.threadPool.getTaskCount()) {
			Thread.sleep(20);
		}
		// The result set by the handling of the signal is checked only once the pool is idle.
		assertEquals("2", signal.getResult());
		assertEquals("Node2:1", node(w));
		assertEquals(1, started("timed_sig"));
	}

	@Test
	void overdueScanIsAPeriodicJobOfTheConfigurationAndReminds() {
		String w = toPath("timed_flow", "plain", "");
		Map<String, List<Object>> hourLater = new LinkedHashMap<String, List<Object>>();
		// Moving RECEIVETIME far into the past puts the node beyond its reminder point of one hour
		// after receipt.
		hourLater.put("UPDATE TW_HZ_TASK SET RECEIVETIME='2000-01-01 00:00:00' WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(w)));
		AccessUtil.getInstance().executeMultiUpdate(hourLater, "system");
		// The overdue scan is found by its job data "job" = "overdue"; there is exactly one such
		// job, and it repeats every 60000 ms.
		List<JobBean> jobs = makeDue("job", "overdue");
		assertEquals(1, jobs.size());
		assertEquals("com.evtetec.wf.third.hz.task.adapter.OverdueTask", jobs.get(0).getJbClassName());
		assertEquals(60000, jobs.get(0).getRepeatInterval());
		TaskScheduler.runDue();
		// Exactly one reminder to lisi for this work is queued, found by the title pattern.
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_TEMPTODO WHERE WORKID=? AND AUTH_ID='lisi' AND TITLE LIKE '催办:%'", w).size());
	}

	@Test
	void entryRuleInNodeEventSetsTheFlowVariable() {
		String w = toPath("timed_flow", "plain", "");
		// The flow variable ActiveFlag that lisi sees on open must hold the work id.
		assertEquals(w, OP.open(bean("lisi", w)).getFlowVarMap().get("ActiveFlag"));
	}

	@Test
	void computationalRunCreatesAndSubmits() {
		JSONObject para = new JSONObject();
		para.put("flowid", "timed_flow");
		para.put("userid", "wangwu");
		JSONObject vars = new JSONObject();
		vars.put("path", "plain");
		vars.put("days", 3); // a value of any type
		para.put("flowVar", vars);
		// run creates the instance of timed_flow as wangwu with these variables; the reply must
		// have result "ok" and a msg list of just "Confirm".
		JSONObject back = ComputationalOperator.run(para);
		assertEquals("ok", back.getString("result"), back.toJSONString());
		assertEquals(Arrays.asList("Confirm"), back.getJSONArray("msg"));
	}

	/** the one test with the timer on (the default configuration): an auto node moves on within seconds */
	@Test
	@Order(Integer.MAX_VALUE)
	void timerRunsDueJobsByItself() throws Exception {
		// With task.scheduler.interval cleared, the scheduler falls back to its default
		// configuration.
		System.clearProperty("task.scheduler.interval");
		String w = toPath("timed_flow", "auto", "");
		// Polls up to 50 times at 100 ms, about five seconds, and stops early once the work stands
		// at Node2 and is active.
		for (int i = 0; i < 50 && !"Node2:1".equals(node(w)); i++) {
			Thread.sleep(100);
		}
		assertEquals("Node2:1", node(w));
	}
}
