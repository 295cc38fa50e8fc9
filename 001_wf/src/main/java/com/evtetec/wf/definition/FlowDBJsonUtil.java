/*
 * Reads and writes flow definitions, their per-node index rows, node modules and instances'
 * definition copies. Writes are queued into a saveMap of SQL text to parameter list and run with
 * AccessUtil.executeMultiUpdate. They run either here or, for importFlow and for calls that pass a
 * saveMap, together with the caller's statements. putFlow is the shared writer for a flow row and
 * its node rows.
 */
package com.evtetec.wf.definition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.mem.PubDBUtil;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程设计数据的数据库操作 (TW_HZ_FLOW_DEF, TW_HZ_FLOW_NODES, TW_HZ_FLOW_NODE_MODULE, TW_HZ_INSTANCE_XML)
 */
public class FlowDBJsonUtil {
	/**
	 * Eight parameters per node row; rows for several nodes are appended one after another to the
	 * same list.
	 */
	private static final String INSERTNODESQL = "INSERT INTO TW_HZ_FLOW_NODES(ID,FLOWID,VERSION,ISLASTVER,PRE_NODEID,PRE_NODENAME,PRE_NODETYPE,PRE_SUBFLOWID) values(?,?,?,?,?,?,?,?)";

	/**
	 * 流程图数据
	 * @param showType	1 设计, 3 监控: dataId 为流程ID; 2 待办: dataId 为实例ID
	 * @return 流程定义json, 参数有误或数据不存在时为null
	 */
	public static JSONObject getFlowChartData(int showType, String dataId, String tenantId, String identifier) {
		IFlowInfo flow = null;
		// Design and monitor views read the highest stored version, active or not, since lastVer
		// is true and no version is given; any showType other than 1, 2 or 3 gives null.
		if (showType == 1 || showType == 3) {
			flow = new FlowDefinitionUtil(true, "", "").getFlowInfo(dataId, "", identifier);
		} else if (showType == 2) {
			flow = FlowDefinitionUtil.loadWork(dataId, identifier);
		}
		// The definition is parsed again from its data string.
		return flow == null ? null : JSON.parseObject(flow.getDataString());
	}

	public static boolean checkFlowExist(String flowid, String identifier) {
		// True when any row of any version has this flow id.
		return AccessUtil.getInstance().getRsCount("SELECT ID FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", para(flowid), identifier) > 0;
	}

	/**
	 * 最高版本的流程, 不存在时为null
	 */
	public static DBFlow getMaxVerFlow(String flowid, String identifier) {
		return PubDBUtil.getDBFlow("SELECT * FROM TW_HZ_FLOW_DEF WHERE FLOWID=? ORDER BY VERSION DESC", para(flowid), identifier);
	}

	public static List<Map<String, Object>> getNodeModuleList(String nodefix, String identifier) {
		// Modules of one type, ordered by name.
		return AccessUtil.getInstance().getMultiMap("SELECT ID,NAME,MODULETYPE,NODETYPE,NODEXML FROM TW_HZ_FLOW_NODE_MODULE WHERE MODULETYPE=? ORDER BY NAME", para(nodefix), identifier);
	}

	/**
	 * 保存节点模块, 与 saveMap 中的规则一起执行
	 * @return 新模块ID, 失败时为null
	 */
	public static String saveNodeModule(Map<String, List<Object>> saveMap, String name, String fix, String type, String data, String identifier) {
		// The id is generated before saving and returned only when the whole map, including the
		// caller's statements, succeeds.
		String id = UUIDFun.getUnid();
		// If saveMap already holds this insert, the module's five values are appended to the same
		// list.
		List<Object> para = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_FLOW_NODE_MODULE(ID,NAME,MODULETYPE,NODETYPE,NODEXML) values(?,?,?,?,?)");
		para.add(id);
		para.add(name);
		para.add(fix);
		para.add(type);
		para.add(data);
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier) ? id : null;
	}

	/**
	 * 保存流程(按ID覆盖)及其节点表
	 * @return 成功时为流程ID
	 */
	public static String saveFlow(DBFlow flow, String tenantid, String identifier) {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		putFlow(saveMap, flow);
		// Failure gives an empty string, not null.
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier) ? flow.getFlowid() : "";
	}

	/**
	 * 保存实例的流程定义, 与 saveMap 一起执行
	 */
	public static boolean saveInstance(DBWork work, Map<String, List<Object>> saveMap, String tenantid, String identifier) {
		// The delete comes first, so saving again replaces the copy; ID and WORKID are both the
		// work id.
		saveMap.put("DELETE FROM TW_HZ_INSTANCE_XML WHERE WORKID=?", para(work.getId()));
		List<Object> para = para(work.getId());
		para.add(work.getId());
		para.add(work.getFlowver());
		para.add(work.getWorkxml());
		saveMap.put("INSERT INTO TW_HZ_INSTANCE_XML(ID,WORKID,FLOWVER,WORKXML) values(?,?,?,?)", para);
		if (!AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
			return false;
		}
		//内存中打开的实例改用新的定义
		MemCacheUtil.removeByWorkid(work.getId(), tenantid);
		return true;
	}

	/**
	 * 导入流程: 只加入 saveMap, 由调用方执行
	 */
	public static boolean importFlow(Map<String, List<Object>> saveMap, List<DBFlow> flows, String tenantid, String identifier) {
		for (DBFlow flow : flows) {
			// Stored XML is decoded before putFlow parses it for node rows.
			flow.setXml(PubDBUtil.decodeXml(flow.getXml()));
			putFlow(saveMap, flow);
		}
		// Returns true in every case; the statements run only when the caller executes saveMap.
		return true;
	}

	/**
	 * 导入前该流程是否尚不存在(需要注入设计权限)
	 */
	public static boolean checkFlow(DBFlow flow, String identifier) {
		// True when no version of the flow exists yet.
		return !checkFlowExist(flow.getFlowid(), identifier);
	}

	//流程行及其节点行(本版本为最新版本)
	private static void putFlow(Map<String, List<Object>> saveMap, DBFlow flow) {
		// The flow row is queued with no result JSON.
		flow.getSQL(saveMap, null);
		// The node rows of every version lose the latest mark; then this version's rows are
		// deleted and inserted again with ISLASTVER 1. Values for several flows are appended to
		// the same lists.
		BaseEntity.getParaList(saveMap, "UPDATE TW_HZ_FLOW_NODES SET ISLASTVER=0 WHERE FLOWID=?").add(flow.getFlowid());
		List<Object> delNodes = BaseEntity.getParaList(saveMap, "DELETE FROM TW_HZ_FLOW_NODES WHERE FLOWID=? AND VERSION=?");
		delNodes.add(flow.getFlowid());
		delNodes.add(flow.getVersion());
		IFlowInfo info = FlowDefinitionUtil.toFlowInfo(flow.getXml());
		// A definition that does not parse still leaves the reset and the delete queued, so this
		// version ends with no node rows.
		if (info == null) {
			return;
		}
		for (IFlowNode node : info.getAllNodes()) {
			// Sub-flow ids are joined with a trailing separator, like "s1;s2;"; a node with none
			// gets an empty string.
			StringBuilder subflows = new StringBuilder();
			for (INodeSubflow sub : node.getSubFlowList()) {
				subflows.append(sub.getSubFlowId()).append(";");
			}
			List<Object> nodes = BaseEntity.getParaList(saveMap, INSERTNODESQL);
			nodes.add(UUIDFun.getUnid());
			nodes.add(flow.getFlowid());
			nodes.add(flow.getVersion());
			nodes.add(1);
			nodes.add(node.getNodeid());
			nodes.add(node.getNodename());
			nodes.add(node.getNodetype());
			nodes.add(subflows.toString());
		}
	}

	private static List<Object> para(Object value) {
		List<Object> para = new ArrayList<Object>();
		para.add(value);
		return para;
	}
}
