/*
 * Calls the designer back end the way its web layer does, on the in-memory database. Both
 * identifier arguments are always "system". Most tests save the sample design under their own flow
 * id, so tests do not share flows. They then read it back through chartData, the flow lists and
 * the monitor calls, parsing the JSON strings that DesignerUtil returns. Some tests create
 * instances through the workflow operator to give the monitor data. Others write rows directly
 * with sql, to set up forms or move a limit time. Tests that import first set HorizonCore.USER_ID
 * to the importing user.
 */
package com.evtetec.wf.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.core.HorizonCore;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.definition.api.XMLTemplate;
import com.evtetec.wf.entity.db.DBCustomCls;
import com.evtetec.wf.tools.AccessUtil;

/**
 * The designer back end as its web layer calls it, on the in-memory database.
 */
class DesignerUtilTest {
	/**
	 * Passed both as tenant and as identifier in every call.
	 */
	private static final String ID = "system";

	//the sample design under another flow id, saved as a new flow by the user
	private static JSONObject save(String flowid, String user, String ruleStr) throws Exception {
		try (InputStream in = DesignerUtilTest.class.getResourceAsStream("/sample-flow.json")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("sample_leave", flowid);
			// ruleStr is a JSON array of rules or an empty string; the returned JSON holds result
			// and, on success, version.
			return JSON.parseObject(DesignerUtil.saveData(text, ruleStr, user, 1, "2", ID, ID));
		}
	}

	/**
	 * Wraps one statement in the map form that executeMultiUpdate takes, with the SQL as key and
	 * its parameters as value, and fails the test unless the update succeeds.
	 */
	private static void sql(String sql, Object... para) {
		Map<String, List<Object>> map = new LinkedHashMap<String, List<Object>>();
		map.put(sql, new ArrayList<Object>(Arrays.asList(para)));
		assertTrue(AccessUtil.getInstance().executeMultiUpdate(map, ID));
	}

	@Test
	void savedDesignReadsBack() throws Exception {
		// The first save of a new flow id gives result "ok" and version 1.
		JSONObject back = save("t_save", "zhangsan", "");
		assertEquals("ok", back.getString("result"));
		assertEquals(1, back.getIntValue("version"));
		assertTrue(DesignerUtil.checkFlowExist("t_save", ID));
		JSONArray flows = JSON.parseObject(DesignerUtil.getFlowList("zhangsan", ID, ID)).getJSONArray("flows");
		assertEquals("t_save", flows.getJSONObject(0).getString("id"));
		assertEquals("days", JSON.parseObject(DesignerUtil.getFlowVar("t_save", ID)).getJSONArray("vars").getJSONObject(0).getString("data"));
		assertTrue(JSON.parseObject(DesignerUtil.getFlowType(ID)).getJSONArray("flowtypes").contains("HR"));
		// saved again from the stored design under flag "2": a new version
		JSONObject chart = JSON.parseObject(DesignerUtil.chartData("t_save", 1, ID, ID));
		assertEquals(2, JSON.parseObject(DesignerUtil.saveData(chart.toJSONString(), "", "zhangsan", 1, "2", ID, ID)).getIntValue("version"));
	}

	@Test
	void unknownFlowAndEmptyDesignAreRefused() {
		assertFalse(DesignerUtil.checkFlowExist("t_none", ID));
		// An unknown flow makes chartData return an empty string rather than JSON, while
		// getFlowVar and saveData of "{}" answer result "err".
		assertEquals("", DesignerUtil.chartData("t_none", 1, ID, ID));
		assertEquals("err", JSON.parseObject(DesignerUtil.getFlowVar("t_none", ID)).getString("result"));
		assertEquals("err", JSON.parseObject(DesignerUtil.saveData("{}", "", "zhangsan", 1, "2", ID, ID)).getString("result"));
	}

	@Test
	void exportThenImportGivesTheSameFlow() throws Exception {
		// One rule, r_export, is stored with the flow so the test can check that rules travel
		// through export and import.
		save("t_export", "admin", "[{\"id\":\"r_export\",\"html\":\"<b>rule</b>\",\"flowid\":\"t_export\",\"workid\":\"\"}]");
		String chart = DesignerUtil.chartData("t_export", 1, ID, ID);
		// The argument joins flow id and version, here "t_export-1".
		String data = DesignerUtil.exportFlow("t_export-1", ID);
		// Flow definition and rules are deleted first, so the import must recreate both.
		sql("DELETE FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", "t_export");
		sql("DELETE FROM TW_HZ_RULE WHERE FLOWID=?", "t_export");
		HorizonCore.USER_ID.set("wangwu");
		assertEquals("ok", JSON.parseObject(DesignerUtil.importFlow(data, ID, ID)).getString("result"));
		// The chart after import must match the earlier one character for character.
		assertEquals(chart, DesignerUtil.chartData("t_export", 1, ID, ID));
		assertEquals("<b>rule</b>", JSON.parseObject(DesignerUtil.getRuleById("r_export", ID)).getJSONObject("rule").getString("html"));
		assertEquals("t_export", JSON.parseObject(DesignerUtil.getFlowList("wangwu", ID, ID)).getJSONArray("flows").getJSONObject(0).getString("id"));
	}

	@Test
	void importsAnOldXmlExport() {
		// Builds an XML export from the template of a new flow, filling FlowID and inserting one
		// rule before the closing workflow tag.
		String xml = XMLTemplate.getInstance().getNewFlowXML().replace("<FlowID></FlowID>", "<FlowID>t_xml</FlowID>")
				.replace("</workflow>", "<RuleHtml><Rule ID=\"r_xml\">html</Rule></RuleHtml></workflow>");
		HorizonCore.USER_ID.set("admin");
		assertEquals("ok", JSON.parseObject(DesignerUtil.importFlow(xml, ID, ID)).getString("result"));
		assertEquals("t_xml", JSON.parseObject(DesignerUtil.chartData("t_xml", 1, ID, ID)).getJSONObject("flowInfo").getString("flowId"));
		assertEquals("html", JSON.parseObject(DesignerUtil.getRuleById("r_xml", ID)).getJSONObject("rule").getString("html"));
	}

	@Test
	void chartAndMonitorOfAFlowWithoutInstances() throws Exception {
		save("t_chart", "admin", "");
		// With mode 3 and "en", a flow without instances shows its four nodes and a sumnum of 0.
		JSONObject chart = JSON.parseObject(DesignerUtil.chartData("t_chart", 3, ID, ID, "en"));
		assertEquals(4, chart.getJSONObject("mapData").getJSONObject("nodes").size());
		assertEquals(0, chart.getJSONObject("instanceNums").getIntValue("sumnum"));
		// With true, only instances that have passed a limit are listed, so none is listed here.
		assertEquals("[]", DesignerUtil.getWorksByNodeid("t_chart", "Node1", true, ID));
	}

	//an instance of the flow, created by admin (it waits at Node1 for zhangsan)
	private static String create(String flowid) {
		WorkParaBean para = bean("admin", null);
		para.setFlowId(flowid);
		para.putFlowVar("days", "5");
		IWorkResult created = WorkflowFactory.getWorkflowOperator().create(para);
		assertEquals(100, created.getResult(), created.getBackMsg());
		return created.getWorkid();
	}

	private static WorkParaBean bean(String userid, String workid) {
		WorkParaBean para = new WorkParaBean();
		para.setUserId(userid);
		para.setWorkId(workid);
		para.setTenantCode(ID);
		return para;
	}

	@Test
	void monitorShowsARunningInstance() throws Exception {
		save("t_run", "admin", "");
		String workid = create("t_run");
		// After one create, chartData in mode 3 counts 1 at Node1, and mode 2 on the work id
		// returns a non-empty historys array.
		JSONObject node1 = JSON.parseObject(DesignerUtil.chartData("t_run", 3, ID, ID)).getJSONObject("instanceNums").getJSONObject("Node1");
		assertEquals(1, node1.getIntValue("sumnum"));
		assertEquals(workid, JSON.parseArray(DesignerUtil.getWorksByNodeid("t_run", "Node1", false, ID)).getJSONObject(0).getString("workid"));
		assertFalse(JSON.parseObject(DesignerUtil.chartData(workid, 2, ID, ID)).getJSONArray("historys").isEmpty());
	}

	@Test
	void monitorWarnsOfPassedLimitsOnly() throws Exception {
		try (InputStream in = DesignerUtilTest.class.getResourceAsStream("/sample-flow.json")) {
			// each node has a limit of three days, the flow none
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("sample_leave", "t_limit")
					.replace("\"lType\": 0, \"lDate\": 0", "\"lType\": 1, \"lDate\": 3");
			// Two instances follow; only the first has its limit moved into the past, which shows
			// that the warnings count passed limits only.
			DesignerUtil.saveData(text, "", "admin", 1, "2", ID, ID);
		}
		String workid = create("t_limit");
		create("t_limit");
		Thread.sleep(1100);// times are kept to the second
		// Limits three days ahead raise no warning and list no instance.
		assertEquals(0, DesignerUtil.getDataForMonitor("t_limit", ID).getIntValue("warnnum"));
		assertEquals("[]", DesignerUtil.getWorksByNodeid("t_limit", "Node1", true, ID));
		// Setting the first instance's NODELIMITTIME to a date in 2000 puts its limit in the past,
		// so Node1 counts exactly 1 warning and lists that work id.
		sql("UPDATE TW_HZ_TASK SET NODELIMITTIME=? WHERE WORKID=?", "2000-01-01 00:00:00", workid);
		assertEquals(1, DesignerUtil.getDataForMonitor("t_limit", ID).getJSONObject("Node1").getIntValue("warnnum"));
		assertEquals(workid, JSON.parseArray(DesignerUtil.getWorksByNodeid("t_limit", "Node1", true, ID)).getJSONObject(0).getString("workid"));
	}

	@Test
	void anInstanceKeepsItsOwnSavedDesign() throws Exception {
		save("t_own", "admin", "");
		String workid = create("t_own");
		WorkflowFactory.getWorkflowOperator().open(bean("zhangsan", workid));
		JSONObject design = JSON.parseObject(DesignerUtil.chartData(workid, 2, ID, ID));
		// The instance's design is saved back without its historys array.
		design.remove("historys");
		design.getJSONObject("process").getJSONObject("Node1").put("name", "Check");
		// Passing 5 with the work id in place of "2" stores the change for this instance only. The
		// instance then shows "Check", while flow t_own keeps "Approve".
		assertEquals("ok", JSON.parseObject(DesignerUtil.saveData(design.toJSONString(), "", "admin", 5, workid, ID, ID)).getString("result"));
		assertEquals("Check", WorkflowFactory.getWorkflowOperator().open(bean("zhangsan", workid)).getCurFlowNode().getNodename());
		assertEquals("Approve", JSON.parseObject(DesignerUtil.chartData("t_own", 1, ID, ID)).getJSONObject("process").getJSONObject("Node1").getString("name"));
	}

	@Test
	void customClassesAreAddedListedAndDeleted() {
		DBCustomCls cls = new DBCustomCls();
		cls.setType("t_rule");
		cls.setClassname("com.example.Rule");
		// The returned object carries the new id, which delFlowRuleImpl later uses; after the
		// delete, the type lists nothing.
		String id = DesignerUtil.addFlowRuleImpl(cls, ID).getId();
		List<DBCustomCls> found = DesignerUtil.findFlowRuleImpl("t_rule", ID);
		assertEquals("com.example.Rule", found.get(0).getClassname());
		assertTrue(DesignerUtil.delFlowRuleImpl(id, ID));
		assertTrue(DesignerUtil.findFlowRuleImpl("t_rule", ID).isEmpty());
	}

	@Test
	void nodeModulesAreSavedListedAndDeleted() {
		// The module is stored with rule r_module, and its id comes back in msg.
		JSONObject back = JSON.parseObject(DesignerUtil.saveNodeModule("Approve", "t_fix", "10", "{\"nodeType\":10}",
				"[{\"id\":\"r_module\",\"html\":\"h\"}]", ID));
		assertEquals("ok", back.getString("result"));
		String id = back.getString("msg");
		assertTrue(JSON.parseObject(DesignerUtil.getNodeModuleType(ID)).getJSONArray("moduletype").contains("t_fix"));
		JSONObject node = JSON.parseObject(DesignerUtil.getNodeModuleList("t_fix", ID)).getJSONObject("nodes").getJSONObject(id);
		assertEquals("{\"nodeType\":10}", node.getString("data"));
		DesignerUtil.delNodeModule(id, "r_module", ID);
		assertTrue(JSON.parseObject(DesignerUtil.getNodeModuleList("t_fix", ID)).getJSONObject("nodes").isEmpty());
		assertTrue(JSON.parseObject(DesignerUtil.getRuleById("r_module", ID)).getJSONObject("rule").isEmpty());
	}

	@Test
	void formsFieldsAndFieldRights() {
		// The eighteen values are two rows of nine: field days and button save of form t_form; the
		// later assertions find both.
		sql("INSERT INTO TW_HZ_FORM_FIELD(ID,FORMID,FORMNAME,TABLEID,FORMTYPE,VERSION,FIELDID,FIELDNAME,FIELDTYPE) VALUES(?,?,?,?,?,?,?,?,?)",
				"ff1", "t_form", "Leave", "T_LEAVE", "1", 1, "days", "Days", "field", "ff2", "t_form", "Leave", "T_LEAVE", "1", 1, "save", "Save", "button");
		assertEquals("T_LEAVE", JSON.parseObject(DesignerUtil.getForms(ID)).getJSONObject("forms").getJSONObject("t_form").getString("table"));
		// Saves a field right named Clerk that may edit days; its id comes back in msg and keys
		// fieldControl.
		String saved = DesignerUtil.saveFormField("{\"data\":\"\",\"formid\":\"t_form\",\"label\":\"Clerk\",\"edit\":\"days\",\"must\":\"\",\"read\":\"\",\"hide\":\"\"}", ID, ID);
		String authId = JSON.parseObject(saved).getString("msg");
		JSONObject form = JSON.parseObject(DesignerUtil.getFormInfo("t_form", ID)).getJSONObject("formInfo").getJSONObject("t_form");
		assertEquals("Save", form.getJSONObject("buttons").getString("save"));
		assertEquals("Days", form.getJSONObject("fields").getString("days"));
		assertEquals("days", form.getJSONObject("fieldControl").getJSONObject(authId).getString("edit"));
		// a form with buttons only, and an unknown form
		sql("INSERT INTO TW_HZ_FORM_FIELD(ID,FORMID,FORMNAME,TABLEID,FORMTYPE,VERSION,FIELDID,FIELDNAME,FIELDTYPE) VALUES(?,?,?,?,?,?,?,?,?)",
				"ff3", "t_buttons", "Notice", "T_NOTICE", "1", 1, "send", "Send", "button");
		// Form ids are separated by ";"; an unknown id is left out, while a form with buttons only
		// is still listed.
		JSONObject info = JSON.parseObject(DesignerUtil.getFormInfo("t_buttons;t_none", ID)).getJSONObject("formInfo");
		assertEquals("Send", info.getJSONObject("t_buttons").getJSONObject("buttons").getString("send"));
		assertFalse(info.containsKey("t_none"));
		assertTrue(JSON.parseObject(DesignerUtil.getFormInfo("t_none", ID)).getJSONObject("formInfo").isEmpty());
		// With an empty id the check is false, and with the id of the right named Clerk it is
		// true.
		assertFalse(DesignerUtil.checkFormAuthName("", "t_form", "Clerk", ID));
		assertTrue(DesignerUtil.checkFormAuthName(authId, "t_form", "Clerk", ID));
	}

	@Test
	void organizationIdsGetTheirNames() {
		// Person and dept ids go in as JSON arrays and come back under orgs, each id mapped to its
		// name.
		JSONObject orgs = JSON.parseObject(DesignerUtil.getOrgName("{\"person\":[\"zhangsan\"],\"dept\":[\"D02\"]}", ID, ID)).getJSONObject("orgs");
		assertEquals("Zhang San", orgs.getString("zhangsan"));
		assertEquals("Sales", orgs.getString("D02"));
	}

	@Test
	void makeUnidGivesFiftyDistinctIds() {
		// The set has 50 members only if all 50 ids under "Unids" differ, and each id is 32
		// characters long.
		JSONArray ids = JSON.parseObject(DesignerUtil.makeUNID()).getJSONArray("Unids");
		assertEquals(50, new HashSet<Object>(ids).size());
		assertEquals(32, ids.getString(0).length());
	}
}
