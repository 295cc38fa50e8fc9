/*
 * Exercises the timed work of the timer-flow design. The cases are queued notices, auto and event
 * nodes, a timer event with retries, activation by timer, the overdue and warning scan, overdue
 * handling by a rule, and start by message. Each test creates an instance as wangwu and lets
 * zhangsan submit Node1 along a path. It then runs due jobs with TaskScheduler.runDue, after
 * making the work's own jobs due when needed. Results are read from the track, task, trigger, log
 * and to-do tables by SQL through AccessUtil.
 */
package com.evtetec.wf.third.hz.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.task.TaskScheduler;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.DBNodeMessageTrigger;
import com.evtetec.wf.expand.msg.FlowStartMessage;
import com.evtetec.wf.third.hz.task.adapter.TodoTask;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Timed work on timer-flow.json: Node1 (zhangsan) leads by the flow variable "path" to an auto node, an event
 * node, a timer event node (rule "days > 3", 2 tries), a node started by timer (Later) or straight to Node2
 * (lisi, notices also by Mail, overdue after two hours,
 * reminded once from one hour before) or Node3 (lisi, overdue without handling). The engine hands the jobs to the scheduler through
 * TaskImpl; the tests run what is due.
 */
class TimedWorkTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();

	@BeforeAll
	static void design() throws Exception {
		design("timer_flow");
	}

	/** saves timer-flow.json as flowid, each pair of strings replaced */
	private static void design(String flowid, String... replace) throws Exception {
		try (InputStream in = TimedWorkTest.class.getResourceAsStream("/timer-flow.json")) {
			// Every occurrence of timer_flow is renamed first, then each pair is applied in order;
			// an odd number of strings makes replace[i + 1] throw.
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("timer_flow", flowid);
			for (int i = 0; i < replace.length; i += 2) {
				s = s.replace(replace[i], replace[i + 1]);
			}
			DesignerUtil.saveData(s, "", "admin", 1, "2", "system", "system");
		}
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	/** creates an instance and submits Node1 along path; returns the work id */
	private static String toPath(String path, String days) {
		return toPath("timer_flow", path, days);
	}

	private static String toPath(String flowid, String path, String days) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("path", path);
		// days feeds the timer event rule "days > 3": "5" passes it and "1" fails it.
		p.putFlowVar("days", days);
		IWorkResult c = OP.create(p);
		// Opening first gives the current track id that the submit needs.
		IWorkResult o = OP.open(bean("zhangsan", c.getWorkid()));
		WorkParaBean s = bean("zhangsan", c.getWorkid());
		s.setTrackId(o.getCurTrackInfo().getId());
		s.setActionClass("com.evtetec.wf.action.ActionSubmit");
		s.setFunname("Submit");
		IWorkResult r = OP.operator(s);
		assertEquals(0, r.getResult(), r.getBackMsg());
		return c.getWorkid();
	}

	private static List<List<Object>> rows(String sql, String workid) {
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(workid), "system");
	}

	private static String node(String workid) {
		List<List<Object>> t = rows("SELECT NODEID,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", workid);
		// Reads only the first track row of the work and gives "node:active", for example
		// "Auto:1".
		return t.get(0).get(0) + ":" + t.get(0).get(1);
	}

	/** the work's waiting jobs, made due now (as time passing would) */
	private static void makeDue(String workid) {
		// Each job whose data has this work id is taken out and re-added with a due time of now,
		// so the next runDue runs it.
		for (JobBean job : TaskScheduler.removeJobs(Collections.singletonMap("workid", workid))) {
			job.setDueTime(new Date());
			TaskScheduler.addJob(job);
		}
	}

	@Test
	void queuedNoticeIsSentByTodoTask() {
		String w = toPath("mail", "5");
		List<List<Object>> queued = rows("SELECT ID FROM TW_HZ_TEMPTODO WHERE WORKID=? AND SENDTYPE='Mail' AND AUTH_ID='lisi'", w);
		assertEquals(1, queued.size());
		TaskScheduler.runDue();
		// The success row points back to the queued notice through TMPID and keeps the send type.
		assertEquals(Arrays.asList(Arrays.asList(queued.get(0).get(0), "Mail")), rows("SELECT TMPID,SENDTYPE FROM TW_HZ_TODO_SUCCESS WHERE WORKID=?", w));
	}

	@Test
	void jobWithoutIdentifierUsesSystemAndAdapterWithoutJobFails() {
		String w = toPath("mail", "5");
		List<JobBean> jobs = TaskScheduler.removeJobs(Collections.singletonMap("workid", w));
		// The job data is copied into a new HashMap before identifier is removed, so the removed
		// job's own map is left as it was.
		Map<String, Object> data = new HashMap<String, Object>(jobs.get(0).getJobData());
		data.remove("identifier");
		// Runs the adapter directly on a new job, due now, with the reduced data, without going
		// through the scheduler.
		assertTrue(new TodoTask().execute(new JobBean(jobs.get(0).getJbClassName(), new Date(), data)));
		assertEquals(1, rows("SELECT TMPID FROM TW_HZ_TODO_SUCCESS WHERE WORKID=?", w).size());
		// execute() with no job returns false.
		assertFalse(new TodoTask().execute());
	}

	@Test
	void autoNodeIsSubmittedByTheSystem() {
		String w = toPath("auto", "5");
		// The work waits at Auto until the due jobs run.
		assertEquals("Auto:1", node(w));
		TaskScheduler.runDue();
		assertEquals("Node2:1", node(w));
		// The robot task row of the auto node ends with status "1".
		assertEquals(Arrays.asList(Arrays.asList("Auto", "1")), rows("SELECT NODEID,STATUS FROM TW_HZ_ROBOT_TASK WHERE WORKID=?", w));
	}

	@Test
	void eventNodeIsSubmitted() {
		String w = toPath("event", "5");
		assertEquals("Event:1", node(w));
		TaskScheduler.runDue();
		assertEquals("Node2:1", node(w));
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_WORKLIST WHERE WORKID=? AND NODEID='Node2' AND AUTH_ID='lisi' AND STATUS='Author'", w).size());
	}

	@Test
	void timerEventSubmitsWhenItsRulePasses() {
		String w = toPath("timer", "5");
		TaskScheduler.runDue();
		assertEquals("Node2:1", node(w));
		// Once the rule passes, the trigger row is deleted and one log row remains, with try 1 and
		// result "1".
		assertTrue(rows("SELECT 1 FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w).isEmpty());
		assertEquals(Arrays.asList(Arrays.asList(1, "1")), rows("SELECT EXECNUM,RESULT FROM TW_HZ_TASK_TRIGGER_LOG WHERE WORKID=?", w));
		makeDue(w);
		// Making the work's jobs due again finds none left to remove.
		assertEquals(0, TaskScheduler.removeJobs(Collections.singletonMap("workid", w)).size());
	}

	@Test
	void timerEventTriesAgainUntilItsTriesAreUsedUp() {
		String w = toPath("timer", "1");
		TaskScheduler.runDue();
		assertEquals("Timer:1", node(w));
		// After the first failed try, the trigger remains with EXECNUM 1.
		assertEquals(Arrays.asList(Arrays.asList(1)), rows("SELECT EXECNUM FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w));
		makeDue(w);
		TaskScheduler.runDue();
		assertEquals("Timer:1", node(w));
		// After the second try, the trigger is removed even though the node has not moved.
		assertTrue(rows("SELECT 1 FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w).isEmpty());
		// Both tries are logged with result "0", ordered by their try number.
		assertEquals(Arrays.asList(Arrays.asList(1, "0"), Arrays.asList(2, "0")),
				rows("SELECT EXECNUM,RESULT FROM TW_HZ_TASK_TRIGGER_LOG WHERE WORKID=? ORDER BY EXECNUM", w));
		makeDue(w);
		assertEquals(0, TaskScheduler.removeJobs(Collections.singletonMap("workid", w)).size());
		assertNull(MemCacheUtil.getOpen(w, "HZWFSYSTEM")); // closed after each try
	}

	@Test
	void timerActivatesTheNodeAndItsHeldNoticeGoesOut() {
		String w = toPath("later", "5");
		// Joins queued notices to their success rows, counting the notices to lisi that went out.
		String sent = "SELECT 1 FROM TW_HZ_TEMPTODO T, TW_HZ_TODO_SUCCESS S WHERE S.TMPID=T.ID AND T.WORKID=? AND T.AUTH_ID='lisi'";
		TaskScheduler.runDue();
		// After the first run, Later is still inactive and nothing has been sent.
		assertEquals("Later:0", node(w));
		assertTrue(rows(sent, w).isEmpty()); // waits for the activation
		makeDue(w);
		TaskScheduler.runDue();
		TaskScheduler.runDue();
		// After the activation job has run, the node is active and its trigger row is gone.
		assertEquals("Later:1", node(w));
		assertTrue(rows("SELECT 1 FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w).isEmpty());
		assertEquals(1, rows(sent, w).size());
		assertEquals(Arrays.asList(Arrays.asList("1")), rows("SELECT ISACTIVE FROM TW_HZ_WORKLIST WHERE WORKID=? AND AUTH_ID='lisi' AND STATUS='Author'", w));
	}

	/** the node's limit of the work passes; the overdue scan (a periodic job of the deployment) runs */
	private static void passLimitAndScan(String workid) {
		Map<String, List<Object>> passed = new LinkedHashMap<String, List<Object>>();
		// A limit far in the past makes the node overdue at the next scan.
		passed.put("UPDATE TW_HZ_TASK SET NODELIMITTIME='2000-01-01 00:00:00' WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(workid)));
		AccessUtil.getInstance().executeMultiUpdate(passed, "system");
		scan();
	}

	private static void scan() {
		// Adds one OverdueTask job due now with empty data and runs everything due, which makes
		// one pass of the scan.
		TaskScheduler.addJob(new JobBean("com.evtetec.wf.third.hz.task.adapter.OverdueTask", new Date(), new HashMap<String, Object>()));
		TaskScheduler.runDue();
	}

	@Test
	void overdueNodeGetsItsExceptionHandled() {
		String w = toPath("mail", "5");
		passLimitAndScan(w);
		TaskScheduler.runDue();
		// Task status becomes 3, and the creator wangwu gets a notice that was sent.
		assertEquals(Arrays.asList(Arrays.asList(3)), rows("SELECT STATUS FROM TW_HZ_TASK WHERE WORKID=?", w));
		// the node's exception WFE_0010 mails the creator
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_TEMPTODO T, TW_HZ_TODO_SUCCESS S WHERE S.TMPID=T.ID AND T.WORKID=? AND T.AUTH_ID='wangwu'", w).size());
	}

	/** an overdue exception handled by a rule: it names the node to go to, type "2" */
	public static class GotoNode3 extends BaseRuleImpl {
		/**
		 * Reads the bean from the rule parameter "workParaBean" and names Node3 as the next node;
		 * a missing value or one of another type fails the cast.
		 */
		public boolean executeRule() {
			((WorkParaBean) getParameter("workParaBean")).setNextNodeId("Node3");
			setResult("2");
			return false;
		}
	}

	@Test
	void overdueNodeHandledByARuleGoesToTheNodeItNames() throws Exception {
		// dealType "1" is replaced by dealType "0" together with the class name of GotoNode3, so
		// the overdue exception is handled by that rule.
		design("timer_rule", "\"dealType\": \"1\"", "\"dealType\": \"0\", \"deal\": \"" + GotoNode3.class.getName() + "\"");
		String w = toPath("timer_rule", "mail", "5");
		passLimitAndScan(w);
		// The rule's next node takes effect: the work stands at Node3, active.
		assertEquals("Node3:1", node(w));
		// a rule that cannot be had fails the handling; the work is closed all the same
		design("timer_norule", "\"dealType\": \"1\"", "\"dealType\": \"0\", \"deal\": \"no.such.Rule\"");
		w = toPath("timer_norule", "mail", "5");
		passLimitAndScan(w);
		assertEquals(100, OP.open(bean("lisi", w)).getResult());
	}

	@Test
	void nodeInItsWarningTimeRemindsItsUserOnceAndStays() {
		String w = toPath("mail", "5");
		String reminders = "SELECT SENDTYPE FROM TW_HZ_TEMPTODO WHERE WORKID=? AND AUTH_ID='lisi' AND TITLE LIKE '催办:%' ORDER BY SENDTYPE";
		// Right after the submit the receipt is new, so this first scan queues no reminder.
		scan();
		assertTrue(rows(reminders, w).isEmpty()); // the warning time comes an hour after receipt
		Map<String, List<Object>> hourLater = new LinkedHashMap<String, List<Object>>();
		hourLater.put("UPDATE TW_HZ_TASK SET RECEIVETIME='2000-01-01 00:00:00' WHERE WORKID=?", new ArrayList<Object>(Arrays.asList(w)));
		AccessUtil.getInstance().executeMultiUpdate(hourLater, "system");
		// Two scans after the receipt has been moved back; the two rows expected below, one per
		// way, show that the second scan adds no reminder.
		scan();
		scan();
		assertEquals(Arrays.asList(Arrays.asList("Mail"), Arrays.asList("Todo")), rows(reminders, w)); // once, by each of the node's ways
		// REDONENUM is 1 for the one reminder round, and the status stays 1.
		assertEquals(Arrays.asList(Arrays.asList(1, 1)), rows("SELECT REDONENUM,STATUS FROM TW_HZ_TASK WHERE WORKID=?", w));
		assertEquals("Node2:1", node(w));
		assertEquals(100, OP.open(bean("lisi", w)).getResult());
	}

	@Test
	void overdueNodeWithoutHandlingStaysOpenToItsUser() {
		String w = toPath("plain", "5");
		passLimitAndScan(w);
		// With no handling, the task status stays 1 and lisi can still open the work.
		assertEquals(Arrays.asList(Arrays.asList(1)), rows("SELECT STATUS FROM TW_HZ_TASK WHERE WORKID=?", w));
		assertEquals(100, OP.open(bean("lisi", w)).getResult());
	}

	@Test
	void messageStartsTheFlowAndIsLogged() {
		// A trigger built in memory with id M1 and type flowStart; execute starts timer_flow under
		// the system creator.
		DBNodeMessageTrigger tr = new DBNodeMessageTrigger();
		tr.setId("M1");
		tr.setFlowid("timer_flow");
		tr.setMessageType("flowStart");
		assertTrue(new FlowStartMessage().execute(tr, "system"));
		// The started instance has a to-do at Node1 and is found by its creator U_HZWFSYSTEM.
		assertEquals(1, rows("SELECT 1 FROM TW_HZ_WORKLIST L, TW_HZ_INSTANCE W WHERE W.ID=L.WORKID AND W.CREATOR=? AND L.NODEID='Node1'",
				"U_HZWFSYSTEM").size());
		tr.setFlowid("no_such_flow");
		// An unknown flow id makes execute return false.
		assertFalse(new FlowStartMessage().execute(tr, "system"));
		// Both calls are logged under M1; ordering by RESULT DESC puts the success first.
		assertEquals(Arrays.asList(Arrays.asList("timer_flow", "1"), Arrays.asList("no_such_flow", "0")),
				rows("SELECT FLOWID,RESULT FROM TW_HZ_MSG_TRIGGER_LOG WHERE ID=? ORDER BY RESULT DESC", "M1"));
	}
}
