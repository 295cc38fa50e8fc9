/*
 * Imports a flow definition in the older XML layout. It converts the XML to the JSON form, settles
 * the record id and version, and collects the rule rows into one ordered save map. For a flow ID
 * not yet stored, it also collects the initial authority rows. The flow row is written first
 * through FlowDBJsonUtil.saveFlow. The collected map runs as one batch only when that call
 * returned the same flow ID.
 */
package com.evtetec.workflow.designer.wf;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.core.HorizonCore;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.definition.FlowDBJsonUtil;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.json.JSONFlowInfo;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版XML流程导入: the XML definition is converted to JSON and saved like a designer flow.
 */
public class XMLFlowUtil {

	/**
	 * 保存旧版导出的XML流程(含 RuleHtml 规则)
	 * @param workXML		流程XML
	 * @param saveFlag		"2" 保存为新版本, 否则按XML中的ID和版本覆盖
	 * @param active		"1" 导入的版本为激活状态
	 * @return 成功时为流程ID, 失败时为""
	 */
	public static String saveFlow(HZElement workXML, String saveFlag, String active, String tenantid, String identifier) {
		JSONFlowInfo flow = new XMLFlowInfo(workXML).chgXmlToJson();
		String flowid = flow.getFlowid();
		// Without a flow ID there is nothing to key the record or rules on, so the method returns
		// "" before any database read.
		if (CStrUtil.isNull(flowid)) {
			return "";
		}
		DBFlow dbFlow = FlowDBJsonUtil.getMaxVerFlow(flowid, identifier);
		// With saveFlag "2" the import becomes a new record, one version above the highest stored
		// one. For example, stored max 3 gives 4, and no stored flow gives 1. Any other flag keeps
		// the id and version from the XML.
		if ("2".equals(saveFlag)) {
			flow.setId(UUIDFun.getUnid());
			flow.setVersion(dbFlow == null ? 1 : dbFlow.getVersion() + 1);
		}
		flow.setActive("1".equals(active) ? 1 : 0);
		String userid = HorizonCore.USER_ID.value();
		flow.setModifier(userid);
		flow.setUpdate(DateUtil.getNow());
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		JSONObject rules = flow.makeRuleForChgXmlToJson();
		// For each rule ID, a DELETE is queued ahead of its INSERT, so importing the same rules
		// again replaces the rows instead of duplicating them. WORKID is left empty because the
		// rule is tied to the flow and version, not to an instance.
		for (String id : rules.keySet()) {
			BaseEntity.getParaList(saveMap, "DELETE FROM TW_HZ_RULE WHERE ID=?").add(id);
			List<Object> para = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_RULE(ID,FLOWID,WORKID,FLOWVER,HTMLCODE) values(?,?,?,?,?)");
			para.add(id);
			para.add(flowid);
			para.add("");
			para.add(flow.getVersion());
			para.add(rules.getString(id));
		}
		// A null dbFlow means no version of this flow ID exists yet. Only then are the creator's
		// FLOWOPER rights set up, queued into the same save map so they commit with the rules.
		if (dbFlow == null) {
			ThirdAdapterFactory.getAuthorityInstance(tenantid).authInit(userid, flowid, "FLOWOPER", saveMap, identifier);
		}
		DBFlow newFlow = new DBFlow();
		newFlow.setId(flow.getId());
		newFlow.setFlowid(flowid);
		newFlow.setFlowname(flow.getFlowname());
		newFlow.setVersion(flow.getVersion());
		newFlow.setType(flow.getFlowType());
		newFlow.setTypename(flow.getFlowTypeName());
		newFlow.setActive(flow.getActive());
		newFlow.setCreator(flow.getCreator());
		newFlow.setCreated(flow.getCreated());
		newFlow.setModificator(userid);
		newFlow.setModified(flow.getUpdate());
		newFlow.setXml(flow.getDataString());
		// The && short-circuits, so the rule and authority batch runs only after saveFlow returns
		// this flow ID. Either step failing makes the result "".
		if (flowid.equals(FlowDBJsonUtil.saveFlow(newFlow, tenantid, identifier)) && AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
			return flowid;
		}
		return "";
	}
}
