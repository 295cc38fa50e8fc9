package com.evtetec.wf.api.mutual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.evtetec.task.TaskScheduler;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.designer.DesignerUtil;
import com.evtetec.wf.tools.AccessUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Mutual exchange between two engines' databases ("system" sends, "peer" receives): Node2 of the sample design
 * made an interaction node (210) with a cluster URL. The peer's web layer, served on 127.0.0.1, hands /peer bodies to
 * its receive job and answers its reply; other paths are not found.
 */
class HZInstanceTest {
	private static final IWorkflowOperator OP = WorkflowFactory.getWorkflowOperator();
	private static HttpServer web;

	@BeforeAll
	static void peer() throws Exception {
		System.setProperty("datasource.peer.url", "jdbc:h2:mem:peer;DB_CLOSE_DELAY=-1");
		System.setProperty("datasource.peer.user", "sa");
		System.setProperty("datasource.peer.schema", "wf-schema.sql");
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/peer", ex -> {
			List<String> data = JSON.parseArray(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), String.class);
			byte[] back = HZInstance.getInstance().unpackageInstanceData(data.get(0), data.get(1), "system", "peer").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, back.length == 0 ? -1 : back.length);
			ex.getResponseBody().write(back);
			ex.close();
		});
		web.start();
	}

	@AfterAll
	static void stop() {
		web.stop(0);
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean p = new WorkParaBean();
		p.setUserId(userid);
		p.setWorkId(workid);
		p.setTenantCode("system");
		return p;
	}

	private static List<List<Object>> rows(String sql, String workid, String identifier) {
		return AccessUtil.getInstance().getMultiList(sql, Arrays.asList(workid), identifier);
	}

	/** designs flowid with the cluster URL path of the peer's web layer, then submits Node1 to the interaction node */
	private static String submitToInteraction(String flowid, String path) throws Exception {
		try (InputStream in = HZInstanceTest.class.getResourceAsStream("/sample-flow.json")) {
			DesignerUtil.saveData(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("sample_leave", flowid)
					.replace("\"Confirm\", \"nodeType\": 10", "\"Confirm\", \"nodeType\": 210")
					.replace("\"nodeType\": 210, \"nxtSelType\": 2, \"className\": \"com.evtetec.wf.expand.node.NodeSingleImpl\"",
							"\"nodeType\": 210, \"nxtSelType\": 2, \"special\": {\"clusterUrl\": \"http://127.0.0.1:"
									+ web.getAddress().getPort() + path + "\"}"),
					"", "admin", 1, "2", "system", "system");
		}
		WorkParaBean p = bean("wangwu", null);
		p.setFlowId(flowid);
		p.putFlowVar("days", "5");
		String workid = OP.create(p).getWorkid();
		IWorkResult o = OP.open(bean("zhangsan", workid));
		p = bean("zhangsan", workid);
		p.setTrackId(o.getCurTrackInfo().getId());
		p.setActionClass("com.evtetec.wf.action.ActionSubmit");
		p.setFunname("Submit");
		assertEquals(0, OP.operator(p).getResult());
		return workid;
	}

	@Test
	void anInstanceAtAnInteractionNodeIsPushedToThePeerAndGoesOnThere() throws Exception {
		String workid = submitToInteraction("mutual_push", "/peer");
		assertTrue(rows("SELECT ID FROM TW_HZ_MUTUAL WHERE WORKID=?", workid, "system").isEmpty());
		// the peer submits the node by a job when it cannot at once (here the sender, in the same JVM, still holds its lock)
		TaskScheduler.runDue();
		assertEquals(Arrays.asList(Arrays.asList("End4", 170)), rows("SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", workid, "peer"));
	}

	@Test
	void anInstanceAtAnInteractionNodeMovesToThePeerAndGoesOnThere() throws Exception {
		String workid = submitToInteraction("mutual_leave", "/none"); // the push is not received: the task waits
		assertEquals(1, rows("SELECT ID FROM TW_HZ_MUTUAL WHERE WORKID=?", workid, "system").size());

		List<String> data = HZInstance.getInstance().getMutualData().get("system").get(workid);
		// business data naming a class that is no rule is refused, the class is not built
		assertEquals("未指定业务数据接收处理类或者类不符合IBaseRule接口规范!", HZInstance.getInstance().unpackageInstanceData(
				"{\"unpackageclass\": \"java.lang.StringBuilder\", \"data\": \"x\"}", data.get(1), "system", "peer"));
		assertEquals("", HZInstance.getInstance().unpackageInstanceData(data.get(0), data.get(1), "system", "peer"));
		assertEquals(Arrays.asList(Arrays.asList("End4", 170)), rows("SELECT NODEID,FLOWSTATUS FROM TW_HZ_TRACK WHERE WORKID=?", workid, "peer"));
		assertTrue(rows("SELECT JSONDATA FROM TW_HZ_JSON WHERE WORKID=?", workid, "peer").get(0).get(0).toString().contains("\"days\":\"5\""));

		Map<String, Boolean> deleted = HZInstance.getInstance().deleteTmpMutualData(Map.of("system", Map.of(workid, true)));
		assertTrue(deleted.get("system"));
		assertTrue(rows("SELECT ID FROM TW_HZ_MUTUAL WHERE WORKID=?", workid, "system").isEmpty());
	}
}
