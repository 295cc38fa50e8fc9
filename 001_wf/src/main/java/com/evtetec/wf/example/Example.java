package com.evtetec.wf.example;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.tools.AccessUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * 示例:用设计器后台定义一个请假流程,wangwu 创建实例(请假5天),再由流程指定的办理人逐个打开并提交到结束,
 * 打印每一步的结果、待办和流程历史.
 */
public class Example {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();

	public static void main(String[] args) throws Exception {
		try (InputStream in = Example.class.getResourceAsStream("example-flow.json")) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("define flow: " + DesignerUtil.saveData(json, "", "admin", 1, "2", "system", "system"));
		}
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId("example_leave");
		p.setTitle("Leave request of Wang Wu");
		// The first command-line argument, when given, replaces the default of 5 days.
		p.putFlowVar("days", args.length > 0 ? args[0] : "5");
		IWorkResult r = OP.create(p);
		String workid = r.getWorkid();
		System.out.println("create as wangwu: " + r.getResult() + " " + r.getBackMsg() + ", instance " + workid);
		printTodos(workid);
		List<List<Object>> todo = todos(workid);
		while (!todo.isEmpty()) {
			// Only the first pending row is handled in each round; its first column is the user
			// id.
			String user = (String) todo.get(0).get(0);
			r = OP.open(bean(user, workid));
			System.out.println("open as " + user + ": " + r.getResult() + " at " + r.getCurFlowNode().getNodename());
			WorkParaBean s = bean(user, workid);
			// The submit must name the track returned by open, so open always comes before submit
			// for the same user.
			s.setTrackId(r.getCurTrackInfo().getId());
			s.setActionClass("com.evtetec.wf.action.ActionSubmit");
			s.setFunname("Submit");
			r = OP.operator(s);
			System.out.println("submit as " + user + ": " + r.getResult() + " " + r.getBackMsg() + ", next: "
					+ r.getNextNodes().get(0).getNodename());
			// Any non-zero result ends the loop instead of re-reading the to-do list.
			if (r.getResult() != 0) {
				break;
			}
			printTodos(workid);
			todo = todos(workid);
		}
		System.out.println("history:");
		for (DBLog log : OP.getHistory(workid, "system")) {
			System.out.println("  " + log.getActiontime() + " " + log.getNodename() + " " + log.getUsername() + " "
					+ log.getActionname() + " " + log.getMemo());
		}
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	// 实例的办理待办: [用户, 节点名称, 标题]
	private static List<List<Object>> todos(String workid) {
		// Rows keep the column order AUTH_ID, NODENAME, TITLE, which the loop and printTodos index
		// by position.
		return AccessUtil.getInstance().getMultiList("SELECT AUTH_ID,NODENAME,TITLE FROM TW_HZ_WORKLIST WHERE WORKID=? AND STATUS='Author'",
				Arrays.asList(workid), "system");
	}

	private static void printTodos(String workid) {
		System.out.println("to-do lists:");
		for (List<Object> t : todos(workid)) {
			System.out.println("  " + t.get(0) + ": " + t.get(1) + " - " + t.get(2));
		}
	}
}
