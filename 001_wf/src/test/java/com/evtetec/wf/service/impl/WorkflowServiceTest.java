/*
 * Runs one leave instance end to end through the web service. The test saves the sample design,
 * publishes WorkflowService on a free port and reaches it through a JAX-WS proxy. wangwu creates
 * the instance with days 5, then zhangsan and lisi in turn open and submit it, and the to-do lists
 * are checked after each step. The history log must end with one entry per node and user. Create,
 * open and operate answer with tagged strings, which part() cuts into their fields.
 */
package com.evtetec.wf.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.bean.WorkParaBeanBase;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.service.WorkflowService;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.junit.jupiter.api.Test;

/**
 * The published WorkflowService, called through a JAX-WS proxy on the sample design
 * (Start -> Node1 zhangsan -> days > 3 ? Node2 lisi : End4).
 */
class WorkflowServiceTest {

	/**
	 * Builds the parameters every call shares: the user, the work id (null when creating) and the
	 * system tenant.
	 */
	private static WorkParaBeanBase bean(String userid, String workid) {
		WorkParaBeanBase p = new WorkParaBeanBase();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	// a part of forServiceString(): <Result><Code>..</Code><Msg>..</Msg><WorkId>..</WorkId><TrackId>..</TrackId></Result>
	private static String part(String result, String tag) {
		// Returns the text between the first opening tag and the first closing tag; tag.length() +
		// 2 skips the angle brackets. For "<Code>0</Code>" and "Code", the start is indexOf + 6
		// and the result is "0". A missing tag makes indexOf return -1, and substring then throws.
		return result.substring(result.indexOf("<" + tag + ">") + tag.length() + 2, result.indexOf("</" + tag + ">"));
	}

	private static List<String> todoWorkids(WorkflowService ws, String userid) {
		TodoPara tp = new TodoPara();
		tp.setUserid(userid);
		tp.setTenantid("system");
		List<String> lst = new ArrayList<String>();
		for (DBTodo t : ws.getTodoList(tp)) {
			lst.add(t.getWorkid());
		}
		return lst;
	}

	private static void openAndSubmit(WorkflowService ws, String userid, String workid) {
		String o = ws.openInstanceService(bean(userid, workid));
		// Open must answer "100" before its track id is used for the submit; the whole result is
		// passed as the message so that a failure shows it.
		assertEquals("100", part(o, "Code"), o);
		WorkParaBeanBase s = bean(userid, workid);
		s.setTrackId(part(o, "TrackId"));
		s.setActionClass("com.evtetec.wf.action.ActionSubmit");
		s.setFunname("Submit");
		String r = ws.operatorService(s);
		assertEquals("0", part(r, "Code"), r);
	}

	@Test
	void twoUsersWorkAnInstanceThroughThePublishedService() throws Exception {
		try (InputStream in = WorkflowServiceTest.class.getResourceAsStream("/sample-flow.json")) {
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8), "", "admin", 1, "2", "system", "system");
		}
		// Port 0 makes the system pick a free port; the socket is closed again so that the port is
		// free for the service, and the same property builds the service URL.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("service.port", String.valueOf(free.getLocalPort()));
		}
		WorkflowServicePublisher.main(new String[0]);
		// The namespace and local name of the QName must match the published service for getPort
		// to find it.
		WorkflowService ws = Service.create(new URL("http://localhost:" + System.getProperty("service.port") + "/wf/WorkflowService?wsdl"),
				new QName("http://impl.service.wf.evtetec.com/", "WorkflowServiceImplService")).getPort(WorkflowService.class);

		WorkParaBeanBase c = bean("wangwu", null);
		c.setFlowId("sample_leave");
		// Since days 5 is above 3, the flow goes on from Node1 to Node2 (lisi) instead of End4.
		c.putFlowVar("days", "5");
		String created = ws.createInstanceService(c);
		assertEquals("100", part(created, "Code"), created);
		String workid = part(created, "WorkId");

		// The to-do list of zhangsan holds exactly this work before his submit, and it is empty
		// after it.
		assertEquals(Arrays.asList(workid), todoWorkids(ws, "zhangsan"));
		openAndSubmit(ws, "zhangsan", workid);
		assertEquals(Arrays.asList(), todoWorkids(ws, "zhangsan"));
		assertEquals(Arrays.asList(workid), todoWorkids(ws, "lisi"));
		openAndSubmit(ws, "lisi", workid);
		assertEquals(Arrays.asList(), todoWorkids(ws, "lisi"));

		List<String> history = new ArrayList<String>();
		// Each log entry becomes "node:user", for example "Node1:zhangsan".
		for (DBLog log : ws.getHistory(workid, "system")) {
			history.add(log.getNodeid() + ":" + log.getUserid());
		}
		// Sorting with a null comparator uses natural string order, so the check does not depend
		// on the order in which the log is returned.
		history.sort(null);
		assertEquals(Arrays.asList("Node1:zhangsan", "Node2:lisi", "Start:wangwu"), history);
	}
}
