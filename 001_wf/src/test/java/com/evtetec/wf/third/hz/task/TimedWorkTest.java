package com.evtetec.wf.third.hz.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetec.task.TaskScheduler;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimedWorkTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();

	@BeforeAll
	static void design() throws Exception {
		try (InputStream in = TimedWorkTest.class.getResourceAsStream("/timer-flow.json")) {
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

	/** creates an instance and submits Node1 towards the given path; returns the work id */
	private static String toPath(String path, String days) {
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId("timer_flow");
		p.putFlowVar("path", path);
		p.putFlowVar("days", days);
		IWorkResult c = OP.create(p);
		assertEquals(100, c.getResult(), c.getBackMsg());
		IWorkResult o = OP.open(bean("zhangsan", c.getWorkid()));
		assertEquals(100, o.getResult(), o.getBackMsg());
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

	@Test
	void scratch() {
		for (String path : new String[] {"mail", "auto", "event", "timer", "later"}) {
			String w = toPath(path, "5");
			System.out.println("== " + path + " tracks " + rows("SELECT NODEID,FLOWSTATUS,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", w));
			System.out.println("   temptodo " + rows("SELECT ID,SENDTYPE,AUTH_ID FROM TW_HZ_TEMPTODO WHERE WORKID=?", w));
			System.out.println("   trig " + rows("SELECT * FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w));
			System.out.println("   ran " + TaskScheduler.runDue());
			System.out.println("   tracks " + rows("SELECT NODEID,FLOWSTATUS,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", w));
			System.out.println("   todo " + rows("SELECT AUTH_ID,NODEID,STATUS FROM TW_HZ_WORKLIST WHERE WORKID=?", w));
			System.out.println("   sent " + rows("SELECT TMPID,SENDTYPE FROM TW_HZ_TODO_SUCCESS WHERE WORKID=?", w));
			System.out.println("   trig " + rows("SELECT * FROM TW_HZ_TASK_TRIGGER WHERE WORKID=?", w));
			System.out.println("   triglog " + rows("SELECT * FROM TW_HZ_TASK_TRIGGER_LOG WHERE WORKID=?", w));
			System.out.println("   robot " + rows("SELECT * FROM TW_HZ_ROBOT_TASK WHERE WORKID=?", w));
			System.out.println("   ran2 " + TaskScheduler.runDue());
			System.out.println("   tracks " + rows("SELECT NODEID,FLOWSTATUS,ACTIVE FROM TW_HZ_TRACK WHERE WORKID=?", w));
			System.out.println("   sent " + rows("SELECT TMPID,SENDTYPE FROM TW_HZ_TODO_SUCCESS WHERE WORKID=?", w));
		}
	}
}
