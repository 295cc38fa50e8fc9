/*
 * Serves the flow designer's back end. It reads chart, form, organization, rule and node-module
 * data from the database and from plug-in interfaces, and writes flows, work instances, rules and
 * form field permissions back. Read methods build JSON on LinkedHashMap-backed objects so key
 * order is kept, and most wrap the result under one key through the backJson overloads. Write
 * paths queue SQL text with its parameter list in an ordered saveMap and pass it to
 * executeMultiUpdate in one call at the end. saveFlow fixes the id and version first, then
 * saveRuleAction rewrites rule ids and startType queues the start-trigger statements.
 */
package com.evtetec.wf.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.third.Authority;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.mem.PubDBUtil;
import com.evtetec.wf.definition.FlowDBJsonUtil;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.json.JSONFlowInfo;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.BaseEntity;
import com.evtetec.wf.entity.db.DBCustomCls;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.common.AdapterFactory;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.form.FormInfo;
import com.evtetec.wf.rule.form.IFormInfo;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;
import com.evtetec.wf.tools.StringUtil;
import com.evtetec.workflow.designer.wf.XMLFlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程设计器处理造作
 */
public class DesignerUtil {
	/**
	 * 获取流程图显示数据
	 * @param dataId		流程编号
	 * @param showType		显示类型 1，设计，2，待办，3，监控
	 * @param tenantId		租户
	 * @param identifier	识别符
	 * @return
	 */
	public static String chartData(String dataId,int showType,String tenantId, String identifier){
		// Returns "" when FlowDBJsonUtil finds nothing. It also returns "" when an exception is
		// thrown before json is assigned. An exception thrown later still returns whatever json
		// already holds.
		JSONObject json = null;
		try {
			json = FlowDBJsonUtil.getFlowChartData(showType, dataId,tenantId, identifier);
			if(json == null){
				System.out.println("检查参数设置是否正确");
				return "";
			}
			// In mode 2, histories already stored in the chart data are kept. Only when they are
			// absent or empty is the log looked up, with dataId passed as the work id. getHistory
			// returns null when there are no logs, and then the key is left out.
			if(showType == 2){//待办业务数据显示 判断结果json中是否包含
				JSONArray historys = json.getJSONArray("historys");
				if(historys == null || historys.isEmpty()){
					//包含日志信息的流程项目
					historys = getHistory(dataId, identifier);
					if(historys != null){
						json.put("historys", historys);
					}
				}
			}else if(showType == 3){//监控模式
				// In monitor mode the per-node running and overdue counts, including subflow
				// totals, are added under "instanceNums".
				JSONObject instanceNums = getDataForMonitor(dataId, identifier);
				if(instanceNums != null){
					json.put("instanceNums", instanceNums);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json == null ? "" : json.toJSONString();
	}
	
	/**
	 * 获取流程图显示数据
	 * @param dataId		流程编号
	 * @param showType		显示类型 1，设计，2，待办，3，监控
	 * @param tenantId		租户
	 * @param identifier	识别符
	 * @param localeVal     语言编码
	 * @return
	 */
	public static String chartData(String dataId,int showType,String tenantId, String identifier,String localeVal){
		// Behaves like the four-argument overload. It also adds "localeVal" when that value is
		// non-empty. It returns "" whenever no chart JSON was obtained.
		JSONObject json = null;
		try {
			json = FlowDBJsonUtil.getFlowChartData(showType, dataId,tenantId, identifier);
			if(json == null){
				System.out.println("检查参数设置是否正确");
				return "";
			}
			if(showType == 2){//待办业务数据显示 判断结果json中是否包含
				JSONArray historys = json.getJSONArray("historys");
				if(historys == null || historys.isEmpty()){
					//包含日志信息的流程项目
					historys = getHistory(dataId, identifier);
					if(historys != null){
						json.put("historys", historys);
					}
				}
			}else if(showType == 3){//监控模式
				JSONObject instanceNums = getDataForMonitor(dataId, identifier);
				if(instanceNums != null){
					json.put("instanceNums", instanceNums);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This check is needed because the locale key is written after the try block, where json
		// may still be null.
		if(json == null){
			return "";
		}
		if(StringUtil.hasValue(localeVal)){
			json.put("localeVal", localeVal);
		}
		return json.toJSONString();
	}
	
	/**
	 * 获取流程与子流程相关数据
	 * @param flowid		流程id
	 * @param identifier	识别符
	 * @return
	 */
	public static JSONObject getDataForMonitor(String flowid,String identifier){
		// getInstanceNum builds node entries keyed by node id plus top-level "sumnum" and
		// "warnnum". getSubflowNum then changes the same object and adds subflow totals onto those
		// top-level fields, so it must run second.
		JSONObject json = getInstanceNum(flowid, identifier);
		getSubflowNum(json, flowid, identifier);
		return json;
	}
	
	//流程运行节点在运行实例
	private static String GetInstanceNumSQL = "SELECT NODEID,NODENAME,COUNT(NODEID) AS SUMNUM FROM TW_HZ_TRACK A,TW_HZ_INSTANCE B WHERE A.WORKID=B.ID AND B.FLOWID=? GROUP BY NODEID,NODENAME";
	/**
	 * Same count over the ended-instance tables. It is only queried when ended instance data is
	 * configured to move to those tables.
	 */
	private static String GetEndInstanceNumSQL = "SELECT NODEID,NODENAME,COUNT(NODEID) AS SUMNUM FROM TW_HZ_TRACK_END A,TW_HZ_INSTANCE_END B WHERE A.WORKID=B.ID AND B.FLOWID=? GROUP BY NODEID,NODENAME";
	//流程超时数量统计SQL
	private static String GetWarningNumSQL = "SELECT NODEID,NODENAME,COUNT(NODEID) AS WARNNUM FROM TW_HZ_TASK WHERE FLOWID=?  AND (NODELIMITTIME < ? OR FLOWLIMITTIME < ?) GROUP BY NODEID,NODENAME";
	
	/**
	 * 流程当前运行节点相关数据
	 * @param flowid	流程ID
	 * @param identifier 识别符
	 * @return
	 */
	private static JSONObject getInstanceNum(String flowid,String identifier){
		// para starts with only the flow id so both count queries can share it. The two time
		// values for the overdue query are appended only after those calls.
		List<Object> para = new ArrayList<Object>(1);
		para.add(flowid);
		JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
		int total = doInstanceNum(json,GetInstanceNumSQL,para, identifier);
		// Counts from ended instances are merged into the same node entries and added to the
		// total.
		if(HZResourceBundle.getInstance().isMoveEndInstanceDataToOtherTable()){
			total += doInstanceNum(json, GetEndInstanceNumSQL, para, identifier);
		}
		json.put("sumnum", total);
		// The same current time fills both limit placeholders. A task counts as overdue when
		// either its node deadline or its flow deadline is earlier than that time.
		String now = DateUtil.getNow();
		para.add(now);
		para.add(now);
		List<DBInstance> result = AccessUtil.getInstance().getMultiObject(GetWarningNumSQL, para, DBInstance.class, identifier);
		total = 0;
		if(!result.isEmpty()){
			int n = result.size();
			for(int i = 0; i < n; i ++){
				DBInstance instance = result.get(i);
				String nodeid = instance.getNodeid();
				int sum = instance.getWarnnum();
				// Per-node overdue counts are written into the entry that doInstanceNum created
				// for that node id. The lookup relies on such an entry being present.
				JSONObject node = json.getJSONObject(nodeid);
				node.put("warnnum", sum);
				total += sum;
			}
		}
		json.put("warnnum", total);
		// Fixed colour values are returned with the counts for the chart's total and overdue
		// badges.
		json.put("sumnumcolor", "#1fb5eb");
		json.put("warnnumcolor", "#ee0804");
		return json;
	}
	//流程实例数量统计
	private static int doInstanceNum(JSONObject json,String sql,List<Object> para,String identifier){
		// The first row for a node id stores the serialized DBInstance bean as that node's entry.
		// A later row with the same id adds its count and appends its name after "/". Example: a
		// live row gives N1 sumnum 3 and an ended row gives N1 sumnum 2, so the entry ends with
		// sumnum 5 and nodename "A/A". The method returns the sum over all rows.
		List<DBInstance> result = AccessUtil.getInstance().getMultiObject(sql, para, DBInstance.class, identifier);
		int total = 0;
		if(!result.isEmpty()){
			int n = result.size();
			for(int i = 0; i < n; i ++){
				DBInstance instance = result.get(i);
				String nodeid = instance.getNodeid();
				JSONObject nodeJson = json.getJSONObject(nodeid);
				if(nodeJson == null){
					json.put(nodeid,JSON.toJSON(instance));
				}else{
					int sumnum = nodeJson.getIntValue("sumnum");
					nodeJson.put("sumnum", sumnum + instance.getSumnum());
					nodeJson.put("nodename", nodeJson.getString("nodename") + "/" + instance.getNodename());
				}
				total += instance.getSumnum();
			}
		}
		return total;
	}
	/**
	 * 获取流程下,子流程相关系统
	 * @param json 				实例相关数据
	 * @param flowid 			当前流程编号
	 * @param identifier 		识别符
	 */
	private static void getSubflowNum(JSONObject json,String flowid,String identifier){
		// Selects, from the latest flow version, the distinct nodes with pre_nodetype 60. Each
		// carries a semicolon-separated list of subflow ids.
		String sql = "select distinct pre_nodeid,pre_nodename,pre_subflowid from tw_hz_flow_nodes where flowid=? and islastver=1 and pre_nodetype=60"; 
		List<Object> para = new ArrayList<Object>();
		para.add(flowid);
		List<Map<String,Object>> result = AccessUtil.getInstance().getMultiMap(sql, para, identifier);
		if(!result.isEmpty()){
			int n = result.size();
			for(int i = 0; i < n; i ++){
				Map<String,Object> next = result.get(i);
				String nodeid = (String)next.get("pre_nodeid");
				String nextSubflowid = (String)next.get("pre_subflowid");
				// Nodes whose subflow list is empty are skipped.
				if(CStrUtil.isNotNull(nextSubflowid)){
					String[] subflows = nextSubflowid.split(";");
					JSONObject nodeJson = json.getJSONObject(nodeid);
					// A subflow node with no live instances of its own gets a zero-count entry, so
					// the subflow totals have a node to attach to.
					if(nodeJson == null){
						nodeJson = new JSONObject(new LinkedHashMap<String,Object>());
						nodeJson.put("nodeid", nodeid);
						nodeJson.put("nodename", (String)next.get("pre_nodename"));
						nodeJson.put("sumnum", 0);
						nodeJson.put("warnnum", 0);
						json.put(nodeid, nodeJson);
					}
					// The subflow id array is stored on the node. Each subflow's full statistics
					// object is also stored under its id, and it is built recursively, so nested
					// subflows are included.
					nodeJson.put("subflows", subflows);
					int total = 0;
					int warn = 0;
					// Each subflow goes through getInstanceNum and then getSubflowNum, the same
					// two steps as getDataForMonitor.
					for(String subflowid : subflows){
						JSONObject subJson = getInstanceNum(subflowid, identifier);
						getSubflowNum(subJson, subflowid, identifier);
						total += subJson.getIntValue("sumnum");
						warn += subJson.getIntValue("warnnum");
						nodeJson.put(subflowid, subJson);
					}
					// Example: the node had sumnum 1, subflow A has 4 live and 1 overdue, and
					// subflow B has 2 and 0. The node ends with sumnum 7 and warnnum 1.
					// getIntValue returns 0 for a missing key. The parent's top-level totals grow
					// by 6 and 1.
					nodeJson.put("sumnum", total + nodeJson.getIntValue("sumnum"));
					nodeJson.put("warnnum", warn + nodeJson.getIntValue("warnnum"));
					json.put("sumnum", json.getIntValue("sumnum") + total);
					json.put("warnnum", json.getIntValue("warnnum") + warn);
				}
			}
		}
	}
	//流程运行中运行
	private static String GetWorkSQL = "SELECT B.TITLE,A.WORKID,A.ID AS TRACKID FROM TW_HZ_TRACK A,TW_HZ_INSTANCE B WHERE B.FLOWID=? AND A.NODEID=? AND A.WORKID=B.ID ORDER BY A.VERSION";
	/**
	 * Same query over the ended tables. getWorksByNodeid uses it as a fallback.
	 */
	private static String GetEndWorkSQL = "SELECT B.TITLE,A.WORKID,A.ID AS TRACKID FROM TW_HZ_TRACK_END A,TW_HZ_INSTANCE_END B WHERE B.FLOWID=? AND A.NODEID=? AND A.WORKID=B.ID ORDER BY A.VERSION";
	//超时流程SQL
	private static String GetWarningSQL = "SELECT TITLE,WORKID,TRACKID FROM TW_HZ_TASK WHERE FLOWID=? AND NODEID=? AND (NODELIMITTIME < ? OR FLOWLIMITTIME < ?) ORDER BY RECEIVETIME";
	private static final String Table_FieldAuth = "TW_HZ_FORM_FIELDAUTH";
	private static final String Table_Rule = "TW_HZ_RULE";
	/**
	 * Rule rows are written with parameters in this column order: id, flowid, workid, flowver,
	 * htmlcode.
	 */
	private static final String INSERTRULESQL = "INSERT INTO TW_HZ_RULE(ID,FLOWID,WORKID,FLOWVER,HTMLCODE) values(?,?,?,?,?)";
	/**
	 * Column order for imported field-permission rows. HIDDENFIELD comes before READFIELD here,
	 * and the parameters in importFlow follow that order.
	 */
	private static final String INSERTFORMFIELDSQL = "INSERT INTO TW_HZ_FORM_FIELDAUTH(ID,FORMID,TABLEID,AUTH_NAME,AUTH_CODE,EDITFIELD,CHECKFIELD,HIDDENFIELD,READFIELD,AUTHFLAG) values(?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * 获取当前节点流程实例及其任务ID,详细信息
	 * @param flowid			流程id
	 * @param nodeid			节点id
	 * @param isWarn			是否超时
	 * @param identifier 		识别符
	 * @return
	 */
	public static String getWorksByNodeid(String flowid,String nodeid,boolean isWarn,String identifier){
		// Parameters are flow id and node id. Warning mode adds the current time twice, once for
		// each limit column in GetWarningSQL.
		List<Object> para = new ArrayList<Object>(1);
		para.add(flowid);
		para.add(nodeid);
		if(isWarn){
			String now = DateUtil.getNow();
			para.add(now);
			para.add(now);
		}
		List<Map<String,Object>> result = AccessUtil.getInstance().getMultiMap(isWarn ? GetWarningSQL : GetWorkSQL, para, identifier);
		new JSONObject(new LinkedHashMap<String,Object>());
		// When the live query is empty outside warning mode, the ended-instance query is run with
		// the same two parameters. Warning mode has no such fallback and returns "[]".
		if(!result.isEmpty()){
			return JSON.toJSONString(result);
		}else if(!isWarn){
			result = AccessUtil.getInstance().getMultiMap(GetEndWorkSQL, para, identifier);
			return JSON.toJSONString(result);
		}
		return "[]";
	}	
	
	/**
	 * 获取流程实例运行日志
	 * @param workId
	 * @param identifier
	 * @return
	 */
	public static JSONArray getHistory(String workId,String identifier){
		// Returns null rather than an empty array when there are no logs, so chartData can leave
		// the key out.
		IWorkflowOperator ica = WorkflowFactory.getWorkflowOperator();
		List<DBLog> logs = ica.getHistory(workId, identifier);
		if(logs == null || logs.isEmpty()){
			return null;
		}
		return (JSONArray)JSON.toJSON(logs);
	}
	
	/**
	 * 检查流程是否存在
	 * @param flowid		流程ID
	 * @param identifier	识别符
	 * @return
	 */
	public static boolean checkFlowExist(String flowid,String identifier){
		return FlowDBJsonUtil.checkFlowExist(flowid, identifier);
	}
	
	/**
	 * 获取表单的按钮、字段及字段权限信息
	 * @param formIds		表单ID,按分号分割
	 * @param identifier	识别符
	 * @return
	 */
	public static String getFormInfo(String formIds,String identifier){
		// The result has one entry per form id under "formInfo". Each entry holds "buttons",
		// "fields" and "fieldControl". The loop below collects the non-empty ids and builds a
		// placeholder string ",?" per id at the same time.
		IFormInfo formInfo = PluginsUtil.getSingleInstance().getFormInfo();
		List<String> formLst = new ArrayList<String>();
		String[] formArr = formIds.split(";");
		StringBuilder sb = new StringBuilder();
		int n = formArr.length;
		for(int i = 0; i < n; i ++){
			if(CStrUtil.isNotNull(formArr[i])){
				formLst.add(formArr[i]);
				sb.append(",").append("?");
			}
		}
		int size = formLst.size();
		// Input such as ";;" leaves no ids, and an empty formInfo object is returned without
		// calling the plug-in.
		if(size == 0){
			return backJson("formInfo",new JSONObject(new LinkedHashMap<String,Object>()));
		}
		String result = "";
		try {
			result = formInfo.getFiledAndActionByFormId(formLst, identifier);
		} catch (Exception e) {
			e.printStackTrace();
			return backJson("formInfo",new JSONObject(new LinkedHashMap<String,Object>()));
		}
		JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
		//结果格式: 按钮部分^字段部分
		String[] cat = result.split("\\^", -1);
		splitResult(json, "buttons", cat[0]);
		splitResult(json, "fields", cat[1]);
		// Removing the leading comma turns ",?,?" into "?,?". One id gives "FORMID=?", and two
		// give "FORMID IN(?,?)". The SQL parameters are the same formLst.
		sb.deleteCharAt(0);
		if(formLst.size() == 1){
			sb.insert(0, "SELECT * FROM TW_HZ_FORM_FIELDAUTH WHERE FORMID=");
		}else{
			sb.insert(0, "SELECT * FROM TW_HZ_FORM_FIELDAUTH WHERE FORMID IN(");
			sb.append(")");
		}
		sb.append(" ORDER BY AUTH_NAME");
		List<Map<String,Object>> rList = AccessUtil.getInstance().getMultiMap(sb.toString(), formLst, identifier);
		int n1 = rList.size();
		for(int i = 0; i < n1; i ++){
			Map<String,Object> map = rList.get(i);
			String formid = (String)map.get("formid");
			String dataid = (String)map.get("id");
			// Each permission row is nested under its form id, then "fieldControl", then its row
			// id. Missing levels are created along the way. checkfield is exposed as "must" and
			// hiddenfield as "hide".
			JSONObject control = getJSONObjectAdd(getJSONObjectAdd(json, formid), "fieldControl");
			JSONObject auth = getJSONObjectAdd(control, dataid);
			auth.put("data", dataid);
			auth.put("label", (String)map.get("auth_name"));
			auth.put("edit", (String)map.get("editfield"));
			auth.put("must", (String)map.get("checkfield"));
			auth.put("read", (String)map.get("readfield"));
			auth.put("hide", (String)map.get("hiddenfield"));
		}
		return backJson("formInfo",json);
	}
	
	/**
	 * 拆分表单信息,格式: 表单ID~id=name;id=name,表单ID~...
	 * @param json		结果集合
	 * @param key		存放的键
	 * @param cat		待拆分字符串
	 */
	private static void splitResult(JSONObject json,String key,String cat){
		// Example: "F1~b1=Save;b2=Send" with key "buttons" gives json.F1.buttons = {b1:"Save",
		// b2:"Send"}. Empty segments are skipped. An empty input adds nothing.
		if(CStrUtil.isNull(cat)){
			return;
		}
		String[] formPro = cat.split(",");
		int n = formPro.length;
		for(int i = 0; i < n; i ++){
			if(!CStrUtil.isNull(formPro[i])){
				String[] form = formPro[i].split("~");
				JSONObject formJson = getJSONObjectAdd(json, form[0]);
				JSONObject keyJson = getJSONObjectAdd(formJson, key);
				String[] actions = form[1].split(";");
				int m = actions.length;
				for(int j = 0; j < m; j ++){
					if(!CStrUtil.isNull(actions[j])){
						String[] idName = actions[j].split("=");
						keyJson.put(idName[0], idName[1]);
					}
				}
			}
		}
	}
	
	/**
	 * 获取子json对象,不存在时新建并加入
	 * @param json
	 * @param key
	 * @return
	 */
	private static JSONObject getJSONObjectAdd(JSONObject json,String key){
		// Returns the existing child object or attaches a new ordered one, so callers can keep
		// nesting in place.
		JSONObject child = json.getJSONObject(key);
		if(child == null){
			child = new JSONObject(new LinkedHashMap<String,Object>());
			json.put(key, child);
		}
		return child;
	}
	
	/**
	 * 加载表单
	 * @param identifier 识别符
	 * @return
	 */
	public static String getForms(String identifier){
		// A loader exception yields an empty "forms" object. Forms are keyed by form id, so a
		// repeated id keeps the last entry.
		IFormInfo formInfo = PluginsUtil.getSingleInstance().getFormInfo();
		List<FormInfo> list = null;
		try {
			list = formInfo.loadFormList(identifier);
		} catch (Exception e) {
			e.printStackTrace();
			return backJson("forms",new JSONObject(new LinkedHashMap<String,Object>()));
		}
		JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
		int n = list.size();
		for(int i = 0; i < n; i ++){
			FormInfo info = list.get(i);
			JSONObject tmp = new JSONObject(new LinkedHashMap<String,Object>());
			tmp.put("data", info.getFormId());
			tmp.put("label", info.getFormName());
			tmp.put("table", info.getTableId());
			tmp.put("type", info.getFormType());
			tmp.put("version", info.getVersion());
			json.put(info.getFormId(), tmp);
		}
		return backJson("forms",json);
	}
	
	/**
	 * 查询组织机构name 由于OA机构
	 * @param orgs 				节点上配置组织机构
	 * @param tenantCode		租户
	 * @param identifier		识别符
	 * @return
	 */
	public static String getOrgName(String orgs,String tenantCode,String identifier){
		// The input carries id arrays under "person", "dept", "group" and "position". Each array
		// is resolved through the tenant's organization plug-in. All names go into one flat object
		// keyed by id, so an id found in two categories keeps the later category's name.
		JSONObject json = JSON.parseObject(orgs);
		IOrganizationInterface org = PluginsUtil.getMultiInstance().getOrganization(tenantCode);
		JSONArray person = json.getJSONArray("person");
		JSONObject orgJson = new JSONObject(new LinkedHashMap<String,Object>());
		if(person != null && !person.isEmpty()){
			String[] ids = new String[person.size()];
			// toArray into a String[] needs every array element to be a String. Any other element
			// type throws ArrayStoreException.
			person.toArray(ids);
			List<Map<String,String>> persons = org.getUserByIDs(ids, identifier);
			int n = persons.size();
			for(int i = 0; i < n; i ++){
				Map<String,String> map = persons.get(i);
				String id = map.get("id");
				// Rows without an id are dropped. Each category reads its own name column.
				if(CStrUtil.isNotNull(id)){
					orgJson.put(id, map.get("name"));
				}
			}
		}
		JSONArray dept = json.getJSONArray("dept");
		if(dept != null && !dept.isEmpty()){
			String[] ids = new String[dept.size()];
			dept.toArray(ids);
			List<Map<String,String>> depts = org.getDeptsByIDs(ids, identifier);
			int n = depts.size();
			for(int i = 0; i < n; i ++){
				Map<String,String> map = depts.get(i);
				String id = map.get("id");
				if(CStrUtil.isNotNull(id)){
					orgJson.put(id, map.get("dept_name"));
				}
			}
		}
		JSONArray group = json.getJSONArray("group");
		if(group != null && !group.isEmpty()){
			String[] ids = new String[group.size()];
			group.toArray(ids);
			List<Map<String,String>> groups = org.getGroupByIDs(ids, identifier);
			int n = groups.size();
			for(int i = 0; i < n; i ++){
				Map<String,String> map = groups.get(i);
				String id = map.get("id");
				if(CStrUtil.isNotNull(id)){
					orgJson.put(id, map.get("group_name"));
				}
			}
		}
		JSONArray position = json.getJSONArray("position");
		if(position != null && !position.isEmpty()){
			String[] ids = new String[position.size()];
			position.toArray(ids);
			List<Map<String,String>> positions = org.getPositionByIDs(ids, identifier);
			int n = positions.size();
			for(int i = 0; i < n; i ++){
				Map<String,String> map = positions.get(i);
				String id = map.get("id");
				if(CStrUtil.isNotNull(id)){
					orgJson.put(id, map.get("position_name"));
				}
			}
		}
		return backJson("orgs", orgJson);
	}
	//规则表单
	private static String GETRULESQL = "SELECT HTMLCODE FROM TW_HZ_RULE WHERE ID=?";
	//规则表单
	private static String DELRULESQL = "DELETE FROM TW_HZ_RULE WHERE ID=?";
	//表单字段权限
	private static String DELFORMFIELDSQL = "DELETE FROM TW_HZ_FORM_FIELDAUTH WHERE ID=?";
	/**
	 * Left open after "ID ". saveRuleAction appends "=?" or " IN(?,...)" to complete it.
	 */
	private static String COPYRULESQL = "SELECT ID,HTMLCODE FROM TW_HZ_RULE WHERE ID ";
	/**
	 * 查询规则表单
	 * @param id 			规则表单编号
	 * @param identifier 	识别符
	 * @return
	 */
	public static String getRuleById(String id,String identifier){
		// A missing rule returns an empty "rule" object. Otherwise the stored HTML is returned
		// under "html".
		List<Object> para = new ArrayList<Object>();
		para.add(id);
		Map<String,Object> result = AccessUtil.getInstance().getSingleMap(GETRULESQL, para, identifier);
		if(result == null || result.isEmpty()){
			return backJson("rule",new JSONObject(new LinkedHashMap<String,Object>()));
		}
		JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
		json.put("html", result.get("htmlcode"));
		return backJson("rule",json);
	}	
	
	//查询所有流程根据用户权限
	private static final String FLOWLISTSQL = "select a.flowid,a.flowname,a.version,a.typename from TW_HZ_FLOW_DEF a where a.version=(select max(version) from TW_HZ_FLOW_DEF where flowid=a.flowid) ";
	/**
	 * 查询当前权限下所有流程流程列表
	 * @param userId		用户ID
	 * @param tenantCode	租户
	 * @param identifier	识别符
	 * @return
	 */
	public static String getFlowList(String userId,String tenantCode,String identifier){
		// The authority plug-in supplies the flow ids this user may design. When it supplies none,
		// an empty "flows" array is returned and no query is run. Three ids build "?,?,?".
		Authority authority = ThirdAdapterFactory.getAuthorityInstance(tenantCode);
		List<String> rList = authority.getFlowDesignList(userId, identifier);
		if(rList == null || rList.isEmpty()){
			return backJson("flows",new JSONArray());
		}
		StringBuffer placeholders = new StringBuffer();
		int n = rList.size();
		for(int i = 0; i < n; i ++){
			if(i == 0){
				placeholders.append("?");
			}else{
				placeholders.append(",?");
			}
		}
		// FLOWLISTSQL keeps only the highest version row per flow, and the IN list limits it to the flows
		// this user may design. One placeholder is added per allowed id.
		String sql = FLOWLISTSQL + " and a.FlowID in ( " + placeholders.toString() + " ) order by typename";
		List<Map<String,Object>> flowlst = AccessUtil.getInstance().getMultiMap(sql, rList, identifier);
		// Each row is reduced to id, name and type. The version column is selected but not
		// returned.
		JSONArray json = new JSONArray();
		n = flowlst.size();
		for(int i = 0; i < n; i ++){
			Map<String,Object> map = flowlst.get(i);
			String id = (String)map.get("flowid");
			String name = (String)map.get("flowname");
			String type  = (String)map.get("typename");
			JSONObject tmp = new JSONObject(new LinkedHashMap<String,Object>());
			tmp.put("id", id);
			tmp.put("name", name);
			tmp.put("type", type);
			json.add(tmp);
		}
		return backJson("flows", json);
	}
	
	/**
	 *获取流程中自定义变量
	 * @param flowid		流程ID
	 * @param identifier	识别符
	 * @return
	 */
	public static String getFlowVar(String flowid,String identifier){
		// An error is returned when no version of the flow exists. Otherwise the definition is
		// loaded and its variables are listed as data/label pairs.
		if(FlowDBJsonUtil.getMaxVerFlow(flowid, identifier) == null) return backJson("流程不存在!");
		FlowDefinitionUtil flowUtil = new FlowDefinitionUtil(true, "", "");
		IFlowInfo flowInfo = flowUtil.getFlowInfo(flowid, "", identifier);
		List<IFlowVar> lst = flowInfo.getAllVar();
		JSONArray json = new JSONArray();
		int n = lst.size();
		for(int i = 0; i < n; i ++){
			IFlowVar var = lst.get(i);
			JSONObject tmp = new JSONObject(new LinkedHashMap<String,Object>());
			tmp.put("data", var.getVarId());
			tmp.put("label", var.getVarName());
			json.add(tmp);
		}
		return backJson("vars", json);
	}
	
	/**
	 * 获取流程分类
	 * @param identifier 识别符
	 * @return
	 */
	public static String getFlowType(String identifier){
		String sql = "select distinct typename from TW_HZ_FLOW_DEF order by typename";
		// The SQL text is upper-cased before it runs. Blank type names are dropped from the
		// result.
		List<Map<String,Object>> flowlst = AccessUtil.getInstance().getMultiMap(sql.toUpperCase(), null, identifier);
		JSONArray json = new JSONArray();
		int n = flowlst.size();
		for(int i = 0; i < n; i ++){
			Map<String,Object> map = flowlst.get(i);
			String type  = (String)map.get("typename");
			if(CStrUtil.isNotNull(type)){
				json.add(type);
			}
		}
		return backJson("flowtypes", json);
	}
	
	/**
	 * 获取流程节点模块分类
	 * @param identifier 识别符
	 * @return
	 */
	public static String getNodeModuleType(String identifier){
		String sql = "select distinct moduletype from tw_hz_flow_node_module order by moduletype";
		// Blank module types are dropped.
		List<Map<String,Object>> flowlst = AccessUtil.getInstance().getMultiMap(sql, null, identifier);
		JSONArray json = new JSONArray();
		int n = flowlst.size();
		for(int i = 0; i < n; i ++){
			Map<String,Object> map = flowlst.get(i);
			String type  = (String)map.get("moduletype");
			if(CStrUtil.isNotNull(type)){
				json.add(type);
			}
		}
		return backJson("moduletype", json);
	}	
	
	
	/**
	 * 获取流程节点模块分类列表以及具体配置
	 * @param nodefix 		模块分类
	 * @param identifier 	识别符
	 * @return
	 */
	public static String getNodeModuleList(String nodefix,String identifier){
		// Modules are keyed by their id, and each stored nodexml is passed through unchanged as
		// "data".
		List<Map<String,Object>> list = FlowDBJsonUtil.getNodeModuleList(nodefix, identifier);
		JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
		int n = list.size();
		for(int i = 0; i < n; i ++){
			Map<String,Object> map = list.get(i);
			String id = (String)map.get("id");
			String name = (String)map.get("name");
			String type  = (String)map.get("moduletype");
			String data  = (String)map.get("nodexml");
			JSONObject tmp = new JSONObject(new LinkedHashMap<String,Object>());
			tmp.put("id", id);
			tmp.put("name", name);
			tmp.put("type", type);
			tmp.put("data", data);
			json.put(id, tmp);
		}
		return backJson("nodes", json);
	}	
	
	/**
	 * 删除流程节点模块数据及其对应的规则
	 * @param mId				流程节点ID
	 * @param rId				相关规则ID,按逗号分割
	 * @param identifier		识别符
	 * @return
	 */
	public static String delNodeModule(String mId,String rId,String identifier){
		// Both arguments are comma-separated id lists. checkPara queues a delete only for a list
		// that has at least one non-empty id, and both run in one executeMultiUpdate call.
		String delModuleSql = "DELETE FROM TW_HZ_FLOW_NODE_MODULE WHERE ID ";
		String delRuleSql = "DELETE FROM TW_HZ_RULE WHERE ID ";
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		checkPara(saveMap, delModuleSql, mId);
		checkPara(saveMap, delRuleSql, rId);
		boolean result = AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
		if(result){
			return backJson("ok","ok");
		}
		return backJson("删除失败!");
	}
	
	//按逗号拆分ID,拼接成 =? 或 IN (?,?) 条件并加入操作集合
	private static void checkPara(Map<String,List<Object>> saveMap,String sql,String para){
		// Example: "a,,b" keeps a and b and builds "… WHERE ID  IN (?,?)". A single "a" gives "…
		// WHERE ID =?". Because the map key is the SQL text, a second put with identical text
		// replaces the earlier parameters.
		List<Object> mPara = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		String[] paras = para.split(",");
		int n = paras.length;
		for(int i = 0; i < n; i ++){
			if(!"".equals(paras[i])){
				mPara.add(paras[i]);
				sb.append(",?");
			}
		}
		if(mPara.size() == 0){
			return;
		}
		sb.deleteCharAt(0);
		if(mPara.size() == 1){
			sb.insert(0, "=");
		}else{
			sb.insert(0, " IN (").append(")");
		}
		sb.insert(0, sql);
		saveMap.put(sb.toString(), mPara);
	}
	
	/**
	 * 保存流程节点模块数据
	 * @param name				节点名称
	 * @param fix				分类
	 * @param type				节点类型
	 * @param data				节点配置数据
	 * @param rule				规则内容
	 * @param identifier		识别符
	 * @return
	 */
	public static String saveNodeModule(String name,String fix,String type,String data,String rule,String identifier){
		// Rules are queued in module mode, with empty flow and work ids and version 0. An error
		// string from saveRuleAction is returned as is. A null from FlowDBJsonUtil.saveNodeModule
		// means failure. Any other value is returned as msg.
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		String backstr = saveRuleAction(saveMap, rule, true, false, null, identifier);
		if(CStrUtil.isNotNull(backstr)){
			return backstr;
		}
		String result = FlowDBJsonUtil.saveNodeModule(saveMap, name, fix, type, data, identifier);
		return result == null ? backJson("保存失败!") : backJson("ok", result);
	}
	
	/**
	 * 保存规则内容
	 * @param saveMap		数据库操作集合
	 * @param ruleStr		规则集合
	 * @param module		是否节点模块
	 * @param isVerChg		版本是否改变
	 * @param jsonFlow		流程json对象
	 * @param identifier	识别符
	 * @return
	 */
	private static String saveRuleAction(Map<String,List<Object>> saveMap,String ruleStr,boolean module,boolean isVerChg,JSONFlowInfo jsonFlow, String identifier){
		// Each rule item may carry id, html, oldId, flowid and workid. Empty html with a differing
		// oldId means copy: the source HTML is fetched later and inserted under the new id. Empty
		// html otherwise deletes the rule, unless the version changed. Non-empty html is
		// re-inserted. The method returns an error JSON only when copy sources are missing, and
		// null otherwise.
		if(CStrUtil.isNotNull(ruleStr)){
			JSONArray ruleArr = JSON.parseArray(ruleStr);
			List<Object> cpPara = new ArrayList<Object>();
			Map<String,JSONObject> cpMap = new HashMap<String,JSONObject>();
			StringBuilder sb = new StringBuilder();
			String jsonStr = "";
			// Without a flow object the rows are stored with version 0.
			int flowver = 0;
			if(jsonFlow != null){
				flowver = jsonFlow.getVersion();
				if(isVerChg){
					jsonStr = jsonFlow.getDataString();
				}
			}
			// tmpJsonStr holds the flow JSON only when the version changed. Id replacements are
			// plain text substitutions over the whole string.
			String tmpJsonStr = jsonStr;
			boolean isChg = false;
			int n = ruleArr.size();
			for(int i = 0; i < n; i ++){
				JSONObject rule = ruleArr.getJSONObject(i);
				String id = rule.getString("id");
				String html = rule.getString("html");
				String oldId = rule.getString("oldId");
				if(CStrUtil.isNull(html)){
					if(!CStrUtil.isNull(oldId) && !id.equals(oldId)){
						sb.append(",?");
						cpPara.add(oldId);
						cpMap.put(oldId, rule);
					}else if(!isVerChg){
						List<Object> para = BaseEntity.getParaList(saveMap, DELRULESQL);
						para.add(id);
					}
				}else{
					// Example: with a new version, rule R1 gets a fresh id X, and every "R1" in
					// the flow JSON becomes X. The new version then points at its own row, and the
					// previous version's row is not deleted.
					if(isVerChg){
						oldId = id;
						id = getUnid();
						tmpJsonStr = tmpJsonStr.replace(oldId, id);
						isChg = true;
					}else if(id.equals(oldId)){
						List<Object> para = BaseEntity.getParaList(saveMap, DELRULESQL);
						para.add(id);
					}
					List<Object> insertLst = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_RULE(ID,FLOWID,WORKID,FLOWVER,HTMLCODE) values(?,?,?,?,?)");
					insertLst.add(id);
					if(module){
						insertLst.add("");
						insertLst.add("");
					}else{
						insertLst.add(rule.getString("flowid"));
						insertLst.add(rule.getString("workid"));
					}
					insertLst.add(new Integer(flowver));
					insertLst.add(html);
				}
			}
			// The flow object is rebuilt from the rewritten string only when at least one id was
			// replaced.
			if(isChg){
				JSONObject json = JSON.parseObject(tmpJsonStr);
				jsonFlow.chgJson(json);
			}
			// The copy query is completed the same way as in checkPara: "=?" for one source, "
			// IN(?,?)" for several.
			int size = cpPara.size();
			if(size > 0){
				sb.deleteCharAt(0);
				if(size == 1){
					sb.insert(0, "=");
					sb.insert(0, COPYRULESQL);
				}else{
					sb.insert(0, " IN(");
					sb.insert(0, COPYRULESQL);
					sb.append(")");
				}
				List<Map<String,Object>> rules = AccessUtil.getInstance().getMultiMap(sb.toString(), cpPara, identifier);
				// Every requested source must come back, or an error is returned with the found
				// and requested counts. If two rules name the same oldId, that row comes back
				// once, so this check fails.
				if(size != rules.size()){
					return backJson("复制流程或者复制节点时,源规则数据未能正确获取."+rules.size()+","+size);
				}
				for(int i = 0; i < size; i ++){
					Map<String,Object> row = rules.get(i);
					List<Object> insertLst = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_RULE(ID,FLOWID,WORKID,FLOWVER,HTMLCODE) values(?,?,?,?,?)");
					// Each fetched row is matched back to its requesting rule through the source
					// id. It is inserted under the rule's new id with the stored HTML.
					JSONObject rule = cpMap.get(row.get("id"));
					insertLst.add(rule.getString("id"));
					if(module){
						insertLst.add("");
						insertLst.add("");
					}else{
						insertLst.add(rule.getString("flowid"));
						insertLst.add(rule.getString("workid"));
					}
					insertLst.add(new Integer(flowver));
					insertLst.add(row.get("htmlcode"));
				}
			}
		}
		return null;
	}
	
	/**
	 * 保存数据 (流程数据 设计,待办数据)
	 * @param jsonStr		流程数据(json)
	 * @param ruleStr		规则数据(json)
	 * @param userid		userid
	 * @param showtype		数据类型
	 * @param dataid		保存类型等 如果showtype=1为 保存方式(2/3),如果showtype=5为 workid
	 * @param tenantid		租户
	 * @param identifier	识别符
	 * @return
	 */
	public static String saveData(String jsonStr,String ruleStr,String userid,int showtype,String dataid,String tenantid,String identifier){
		// Parses the flow, stamps the modifier and update time, and requires a flow id. Mode 1
		// saves the flow, with dataid as the save flag. Mode 5 queues the rules first and then
		// saves the work instance, with dataid as the work id. Any other mode is an error.
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		JSONObject json = JSON.parseObject(jsonStr);
		JSONFlowInfo jsonFlow = new JSONFlowInfo(json);
		jsonFlow.setModifier(userid);
		jsonFlow.setUpdate(DateUtil.getNow());
		String flowid = jsonFlow.getFlowid();
		if(!CStrUtil.hasValue(flowid)){
			return backJson("flowid 为空!");
		}
		if(showtype == 1){			
			String saveFlag = dataid;
			return saveFlow(saveMap, jsonFlow, ruleStr, saveFlag, "", tenantid, identifier);
		}else if(showtype == 5){//业务数据保存
			String backstr = saveRuleAction(saveMap, ruleStr, false, false, null, identifier);
			if(CStrUtil.isNotNull(backstr)){
				return backstr;
			}
			String workid = dataid;
			// The rules are already queued in saveMap at this point, but they run only inside
			// saveWork.
			if("".equals(workid)){
				return backJson("参数异常:workid=" + workid);
			}
			return saveWork(saveMap, jsonFlow, workid, tenantid, identifier);
		}
		return backJson("参数异常:showtype=" + showtype);
	}	
	
	/**
	 * 保存流程
	 * @param saveMap
	 * @param jsonFlow
	 * @param ruleStr
	 * @param saveFlag
	 * @param vendorid
	 * @param tenantid
	 * @param identifier
	 * @return
	 */
	private static String saveFlow(Map<String,List<Object>> saveMap,JSONFlowInfo jsonFlow,String ruleStr,String saveFlag,String vendorid,String tenantid,String identifier){
		if(saveMap == null){
			saveMap = new LinkedHashMap<String,List<Object>>();
		}
		String unid = jsonFlow.getId();
		String flowid = jsonFlow.getFlowid();
		int active = jsonFlow.getActive();
		int nowver = jsonFlow.getVersion();
		
		// The latest stored version is the baseline for the id and version decisions below.
		DBFlow dbFlow = FlowDBJsonUtil.getMaxVerFlow(flowid, identifier);
		boolean isNew = false;
		boolean isVerChg = false;
		// For a flow never stored before, the creator comes from the current modifier. vendorid is
		// set so that permissions are initialised for that user further down.
		if(dbFlow == null){
			dbFlow = new DBFlow();
			dbFlow.setId(unid);
			dbFlow.setVersion(0);
			dbFlow.setFlowid(flowid);
			dbFlow.setCreated(jsonFlow.getUpdate());
			dbFlow.setCreator(jsonFlow.getModifier());
			jsonFlow.setCreated(jsonFlow.getUpdate());
			jsonFlow.setCreator(jsonFlow.getModifier());
			vendorid = jsonFlow.getModifier();
			isNew = true;
		}
		// A flow without a row id always becomes a new version. A stored version of 0 gives 1, and
		// n gives n+1.
		if(!CStrUtil.hasValue(unid)){
			unid = getUnid();
			nowver = dbFlow.getVersion();
			if(nowver == 0){
				nowver = 1;				
			}else{
				nowver++;
			}
		}else{
			int lastver = dbFlow.getVersion();
			// Flag "3" overwrites the latest stored version in place. Flag "2" always creates
			// version lastver+1 under a new id.
			if("3".equals(saveFlag)){
				unid = dbFlow.getId();
				nowver = dbFlow.getVersion();
			}else if("2".equals(saveFlag)){
				unid = getUnid();
				nowver = lastver + 1;
			}else{
				// Otherwise, when the stored latest version is at least the incoming one, a new
				// version is made if the ids differ or the stored version is active. Example:
				// stored v3, active, same id leads to new id v4. Stored v3 inactive with the same
				// id is edited in place.
				if(lastver >= nowver){
					if(!dbFlow.getId().equals(unid)){
						unid = getUnid();
						nowver = lastver+1;
					}else if(dbFlow.getActive() == 1){
						unid = getUnid();
						nowver = lastver+1;
					}
				}else{
					unid = getUnid();
					nowver = lastver+1;
				}
			}
		}
		// A version change makes saveRuleAction issue new rule ids and rewrite them into the flow
		// JSON.
		if(nowver != jsonFlow.getVersion()){
			isVerChg = true;
		}
		dbFlow.setId(unid);
		dbFlow.setVersion(nowver);
		jsonFlow.setId(dbFlow.getId());
		jsonFlow.setVersion(nowver);
		// Runs after the id and version are fixed, because saveRuleAction reads the version as
		// flowver and may rebuild jsonFlow.
		String backstr = saveRuleAction(saveMap, ruleStr, false, isVerChg, jsonFlow, identifier);
		if(CStrUtil.isNotNull(backstr)){
			return backstr;
		}
		// A stored row that lacks a creator takes the creator and creation time from the JSON.
		if(!CStrUtil.hasValue(dbFlow.getCreator())){
			dbFlow.setCreated(jsonFlow.getCreated());
			dbFlow.setCreator(jsonFlow.getCreator());
		}
		dbFlow.setModified(jsonFlow.getUpdate());
		dbFlow.setModificator(jsonFlow.getModifier());
		dbFlow.setActive(active);
		dbFlow.setFlowname(jsonFlow.getFlowname());
		dbFlow.setType(jsonFlow.getFlowType());
		dbFlow.setTypename(jsonFlow.getFlowTypeName());
		// An empty flow type falls back to the type name.
		if(CStrUtil.isNull(dbFlow.getType())){
			dbFlow.setType(dbFlow.getTypename());
		}
		dbFlow.setXml("");

		if(isNew && CStrUtil.hasValue(vendorid)){
			//注入人员在流程中的权限
			Authority authority = ThirdAdapterFactory.getAuthorityInstance(tenantid);
			authority.authInit(vendorid, flowid, "FLOWOPER",saveMap, identifier);
		}
		//通知相关接口start事件任务，保存到各自表中
		if(!"3".equals(saveFlag)){
			startType(jsonFlow, saveMap, flowid, tenantid, identifier);
		}
		// The stored JSON is taken after saveRuleAction, so it holds any rewritten rule ids.
		dbFlow.setXml(jsonFlow.getDataString());
		dbFlow.setFlowInfo(jsonFlow);
		// FlowDBJsonUtil.saveFlow returns the flow id on success and "0" when the license limit is
		// reached. The queued statements run only after a successful flow save, and a false result
		// from them still yields the failure message.
		String result = FlowDBJsonUtil.saveFlow(dbFlow, tenantid, identifier);
		if(result.equals(dbFlow.getFlowid())){
			boolean flag = AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
			if(flag){
				JSONObject back = new JSONObject(new LinkedHashMap<String,Object>());
				back.put("result","ok");
				back.put("id",dbFlow.getId());
				back.put("version",dbFlow.getVersion());
				return back.toJSONString();
			}
		}else if("0".equals(result)){
			return backJson("流程数量超过license限制!");
		}
		return backJson("保存失败!");
	}
	
	/**
	 * 流程启动通知处理
	 * @param flow			流程数据
	 * @param saveMap		数据库保存集合
	 * @param flowid		流程ID
	 * @param tenantCode	租户
	 * @param identifier	识别符
	 */
	private static void startType(JSONFlowInfo flow,Map<String,List<Object>> saveMap,String flowid,String tenantCode,String identifier){
		// The existing scheduled start task is removed at once through the task interface, not
		// through saveMap. The message and signal trigger deletions are queued. New settings are
		// created only for an active flow, so an inactive flow ends with no start triggers.
		ITaskInterface taskImpl = AdapterFactory.getTaskInterface();
		//把流程原有的启动任务表中的定时任务删除，然后增加当前配置的定时任务设置
		taskImpl.deleteFlowStartTask(flowid);
		//删除原有的监听数据
		List<Object> delMsgPara = new ArrayList<Object>(1);
		delMsgPara.add(flowid);
		saveMap.put("delete from TW_HZ_MSG_TRIGGER where FLOWID=? and MESSAGE_TYPE='flowStart'", delMsgPara);
		List<Object> delSignalPara = new ArrayList<Object>(1);
		delSignalPara.add(flowid);
		saveMap.put("delete from TW_HZ_SIGNAL_TRIGGER where FLOWID=? and SIGNAL_TYPE='flowStart'", delSignalPara);
		
		String msgSql = "";
		List<Object> sqlpara = new ArrayList<Object>();
		IFlowNode startNode = flow.getStartNode();//真实开始流程节点
		//流程启动类型
		String startType = startNode.getStartModeType();
		// An empty start mode counts as "0", which creates nothing. A non-numeric mode makes
		// Integer.parseInt throw NumberFormatException.
		startType = startType.equals("") ? "0" : startType;
		int activeFlag = flow.getActive();
		if (activeFlag == 1) {//流程为激活激活状态
			int startTypeInt = Integer.parseInt(startType);
			// Mode 1 registers the schedule directly with the task interface, using the start date
			// and a repeat interval. An empty interval becomes "0".
			if (startTypeInt == 1) {//定时任务启动
				//启动日期
				String dataTime = startNode.getStartModeTimeDate();
				// 循环周期
				String cycle = startNode.getStartModeTimeCycle();
				cycle = (cycle == null || "".equals(cycle)) ? "0" : cycle;
				
				Map<String,Object> map = new HashMap<String,Object>();       
				map.put("startTime", dataTime);
				map.put("repeatInterval", cycle);
				map.put("flowid", flowid);
				map.put("identifier", identifier);
				map.put("tenantid", tenantCode);
				taskImpl.addFlowStartTask(map);
			} else if (startTypeInt == 3) { //消息触发
				String msgid = startNode.getStartModeTriggerMessageID();
				String msgname = startNode.getStartModeTriggerMessageName();
				String msgfrom = startNode.getStartModeTriggerMessageFrom();
				String msgto = startNode.getStartModeTriggerMessageTo();
				String para = startNode.getStartModeTriggerMessagePara();
				
				msgSql = "insert into TW_HZ_MSG_TRIGGER(ID,MESSAGE_TYPE,MESSAGE_ID,MESSAGE_NAME,MESSAGE_FROM,MESSAGE_TO,MESSAGE_PARA,FLOWID,status) VALUES(?,?,?,?,?,?,?,?,?)";
				sqlpara.add(getUnid());
				sqlpara.add("flowStart");
				sqlpara.add(msgid);
				sqlpara.add(msgname);
				sqlpara.add(msgfrom);
				sqlpara.add(msgto);
				sqlpara.add(para);
				sqlpara.add(flowid);
				sqlpara.add("1");
			} else if (startTypeInt == 2) { //信号触发
				String para = startNode.getStartModeSignalPara();
				msgSql = "insert into TW_HZ_SIGNAL_TRIGGER(ID,FLOWID,signal_type,signal_para,status) VALUES(?,?,?,?,?)";
				sqlpara.add(getUnid());
				sqlpara.add(flowid);
				sqlpara.add("flowStart");
				sqlpara.add(para);
				sqlpara.add("1");
			}
		}		
		
		if(CStrUtil.hasValue(msgSql)){
			saveMap.put(msgSql, sqlpara);
		}
	}
	
	/**
	 * 保存流程实例数据
	 * @param saveMap
	 * @param flow
	 * @param workid
	 * @param tenantid
	 * @param identifier
	 * @return
	 */
	private static String saveWork(Map<String,List<Object>> saveMap,JSONFlowInfo flow,String workid,String tenantid,String identifier){
		// The whole flow JSON is stored as the work instance's data, under the given work id and
		// version. The queued rule statements are passed to saveInstance with it.
		String flowid = flow.getFlowid();
		int nowver = flow.getVersion();
		String flowname = flow.getFlowname();
		DBWork xWork = new DBWork();
		xWork.setId(workid);
		xWork.setFlowname(flowname);
		xWork.setFlowver(nowver);
		xWork.setWorkxml(flow.toJSONString());
		if(FlowDBJsonUtil.saveInstance(xWork, saveMap, tenantid, identifier)){
			JSONObject back = new JSONObject(new LinkedHashMap<String,Object>());
			back.put("result","ok");
			back.put("flowid",flowid);
			back.put("version",nowver);
			return back.toJSONString();			
		}
		return backJson("保存失败!");
	}
	
	/**
	 * 批量生成50个唯一码
	 * @return
	 */
	public static String makeUNID(){
		// Each call returns 50 fresh ids under "Unids".
		JSONObject result = new JSONObject(new LinkedHashMap<String,Object>());
		JSONArray unids = new JSONArray();
		for(int i = 0;i < 50; i ++){
			unids.add(UUIDFun.getUnid());
		}
		result.put("Unids", unids);
		return result.toJSONString();
	}
	
	/**
	 * 保存表单字段权限
	 * @param jsonStr
	 * @param tenantid
	 * @param identifier
	 * @return
	 */
	public static String saveFormField(String jsonStr,String tenantid,String identifier){
		// A non-empty "data" value means an edit. Only the empty string counts as new, so a
		// missing key also takes the edit branch.
		JSONObject json = JSON.parseObject(jsonStr);
		Map<String, List<Object>> map = new LinkedHashMap<String,List<Object>>();
		String id = json.getString("data");
		if(!"".equals(id)){
			String sql = "SELECT ID FROM TW_HZ_FORM_FIELDAUTH WHERE FORMID=? AND AUTH_NAME=? AND ID!=?";
			List<Object> lstConditions = new ArrayList<Object>();
			lstConditions.add(json.getString("formid"));
			lstConditions.add(json.getString("label"));
			lstConditions.add(id);
			// An edit is rejected when another row in the same form already uses the label.
			// Otherwise the old row is deleted and re-inserted under the same id.
			if(AccessUtil.getInstance().getRsCount(sql, lstConditions, identifier) > 0){
				return backJson("err", "在当前表单下已经存在:"+json.getString("label"));
			}
			String delSQL = "DELETE FROM TW_HZ_FORM_FIELDAUTH WHERE ID=?";
			List<Object> delpara = new ArrayList<Object>(1);
			delpara.add(id);
			map.put(delSQL, delpara);			
		}else{
			id = UUIDFun.getUnid();
		}
		// READFIELD precedes HIDDENFIELD in this statement, and the values follow that order.
		// AUTH_CODE, TABLEID and AUTHFLAG are stored empty.
		String insertSQL = "INSERT INTO TW_HZ_FORM_FIELDAUTH(ID,FORMID,AUTH_NAME,AUTH_CODE,TABLEID,EDITFIELD,CHECKFIELD,READFIELD,HIDDENFIELD,AUTHFLAG) values(?,?,?,?,?,?,?,?,?,?)";		
		List<Object> dlst = new ArrayList<Object>();
		dlst.add(id);
		dlst.add(json.getString("formid"));
		dlst.add(json.getString("label"));
		dlst.add("");
		dlst.add("");
		dlst.add(json.getString("edit"));
		dlst.add(json.getString("must"));
		dlst.add(json.getString("read"));
		dlst.add(json.getString("hide"));
		dlst.add("");
		map.put(insertSQL, dlst);		
		// LinkedHashMap keeps the delete ahead of the insert in iteration order.
		if(AccessUtil.getInstance().executeMultiUpdate(map, identifier)){
			return backJson("ok",id);
		}
		return backJson("err","保存失败");
	}

	/**
	 * 导出流程
	 * @param flowid 流程ID-版本
	 * @param identifier
	 * @return
	 */
	public static String exportFlow(String flowid,String identifier){
		
		// flowid has the form "id-version", for example "F1-3". The id picks the rules, so rules
		// of every version are exported. The flow row is taken from that exact version.
		String rSql = "SELECT * FROM TW_HZ_RULE WHERE  FLOWID=?";
		String fSql = "SELECT * FROM TW_HZ_FLOW_DEF WHERE FLOWID =? AND VERSION=?";
		List<Object> rPara = new ArrayList<Object>();
		List<Object> fPara = new ArrayList<Object>();
		String[] idAndVersion = flowid.split("-");
		fPara.add(idAndVersion[0]);
		fPara.add(new Integer(idAndVersion[1]));
		rPara.add(idAndVersion[0]);	
		//导出数据
		DBFlow dbFlow = PubDBUtil.getDBFlow(fSql, fPara, identifier);
		List<Map<String,Object>> rlist = AccessUtil.getInstance().getMultiMap(rSql, rPara, identifier);
		// Permission rows are gathered from the raw flow JSON before the xml field is encoded for
		// export.
		List<Map<String,Object>> formFieldAuth = getAllFormFieldAuthByFlowJson(dbFlow.getXml(),identifier);
		dbFlow.setXml(PubDBUtil.encodeXml(dbFlow.getXml()));
		JSONObject data = new JSONObject(new LinkedHashMap<String,Object>());
		data.put("Flow", dbFlow);
		data.put("Rule", rlist);
		data.put("FormField", formFieldAuth);
		return data.toJSONString();
	}
	
	/**
	 * 导入流程
	 * @param data
	 * @param tenantid
	 * @param identifier
	 * @return
	 */
	public static String importFlow(String data,String tenantid,String identifier){
		// A JSON export begins with {"Flow", so "Flow" sits at index 2. Data where it appears
		// after index 3 is handled as the older XML format. Data without "Flow" gives -1 and takes
		// the JSON path.
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		int pos = data.indexOf("Flow");
		if(pos>3){
			//旧运营导出数据
			HZElement workXML = XMLParseUtil.convertStringToXML(data);
			// On the XML path, "0" signals the license limit, any other non-empty value means
			// success, and an empty or null value means failure.
			String rs = XMLFlowUtil.saveFlow(workXML, "2", "1", tenantid, identifier);
			if(rs!=null && !"".equals(rs)){
				if("0".equals(rs)){
					return backJson("license超过限制,导入失败!");
				}
				return backJson("ok","导入成功!");
			}
			return backJson("导入失败!");
		}
		JSONObject json = JSON.parseObject(data);
		JSONObject flowJson = json.getJSONObject("Flow");
		List<DBFlow> newFlows = new ArrayList<DBFlow>();
		DBFlow flow = JSON.toJavaObject(flowJson, DBFlow.class);
		newFlows.add(flow);
		// A false result is reported as the license limit.
		boolean result = FlowDBJsonUtil.importFlow(saveMap, newFlows, tenantid, identifier);
		if(!result){
			return backJson("license超过限制,导入失败!");
		}
		// When checkFlow is true, the current user is given the "FLOWOPER" grant on the imported
		// flow.
		if(FlowDBJsonUtil.checkFlow(flow, identifier)){
			//注入人员在流程中的权限
			Authority authority = ThirdAdapterFactory.getAuthorityInstance(tenantid);
			authority.authInit(HorizonCore.USER_ID.value(), flow.getFlowid(), "FLOWOPER",saveMap, identifier);
		}
		JSONArray rlist = json.getJSONArray("Rule");
		// Each rule is queued as a delete and re-insert by id. Its work id is empty and its stored
		// version is kept.
		for(int i = 0; i < rlist.size(); i ++){
			JSONObject rule = rlist.getJSONObject(i);
			List<Object> dPara = BaseEntity.getParaList(saveMap, DELRULESQL);
			List<Object> iPara = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_RULE(ID,FLOWID,WORKID,FLOWVER,HTMLCODE) values(?,?,?,?,?)");
			dPara.add(rule.getString("id"));
			iPara.add(rule.getString("id"));
			iPara.add(rule.getString("flowid"));
			iPara.add("");
			iPara.add(rule.getString("flowver"));
			iPara.add(rule.getString("htmlcode"));
		}
		JSONArray formlist = json.getJSONArray("FormField");
		if(null!=formlist&&!formlist.isEmpty()){
			// Field-permission rows are replaced the same way, with parameters in
			// INSERTFORMFIELDSQL column order.
			for(int i = 0; i < formlist.size(); i ++){
				JSONObject formField = formlist.getJSONObject(i);
				List<Object> dFormFieldPara = BaseEntity.getParaList(saveMap, DELFORMFIELDSQL);
				List<Object> iFormFieldPara = BaseEntity.getParaList(saveMap, "INSERT INTO TW_HZ_FORM_FIELDAUTH(ID,FORMID,TABLEID,AUTH_NAME,AUTH_CODE,EDITFIELD,CHECKFIELD,HIDDENFIELD,READFIELD,AUTHFLAG) values(?,?,?,?,?,?,?,?,?,?)");
				dFormFieldPara.add(formField.getString("id"));
				iFormFieldPara.add(formField.getString("id"));
				iFormFieldPara.add(formField.getString("formid"));
				iFormFieldPara.add(formField.getString("tableid"));
				iFormFieldPara.add(formField.getString("auth_name"));
				iFormFieldPara.add(formField.getString("auth_code"));
				iFormFieldPara.add(formField.getString("editfield"));
				iFormFieldPara.add(formField.getString("checkfield"));
				iFormFieldPara.add(formField.getString("hiddenfield"));
				iFormFieldPara.add(formField.getString("readfield"));
				iFormFieldPara.add(formField.getString("authflag"));
			}
			
		}
		// All queued rule, permission and grant statements run in one call.
		result = AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
		if(result){
			return backJson("ok","导入成功!");
		}
		return backJson("导入失败!");
	}
	
	/**
	 * Returns every registered implementation row of the given type.
	 */
	public static List<DBCustomCls> findFlowRuleImpl(String type,String identifier){
		String sql = "SELECT * FROM TW_HZ_CUSTOMCLS WHERE TYPE=?";
		List<String> con = Lists.newArrayList();
		con.add(type);
		return Access.getMultiObject(sql, con, DBCustomCls.class, identifier);
	}
	
	/**
	 * 添加一个元素
	 * @param customCls
	 * @param identifier
	 * @return
	 */
	public static DBCustomCls addFlowRuleImpl(DBCustomCls customCls,String identifier){
		// The row gets a new id and a creation time. null is returned when the save fails.
		customCls.setId(Access.getUUID());
		customCls.setCreated(DateUtil.getNow());
		Map<String, DBCustomCls> map = Maps.newHashMap();
		map.put("TW_HZ_CUSTOMCLS", customCls);
		boolean saveStatus = Access.saveObjectData(map, identifier);
		if(!saveStatus){
			return null;
		}
		return customCls;
	}

	/**
	 * 删除
	 * @param id
	 * @param identifier
	 * @return
	 */
	public static boolean delFlowRuleImpl(String id,String identifier){
		// Returns whether Access reports the delete as done.
		String sql = "DELETE FROM TW_HZ_CUSTOMCLS WHERE ID=?";
		List<String> con = Lists.newArrayList();
		con.add(id);
		return Access.executeUpdate(sql, con, identifier);
	}
	

	/**
	 * 检查表单下字段权限名称是否未被占用
	 * @param id
	 * @param formId
	 * @param name
	 * @param identifier
	 * @return
	 */
	public static boolean checkFormAuthName(String id,String formId,String name, String identifier){
		// With an id, that row is excluded, so a row can keep its own name. The id is added first
		// because ID!=? is the first placeholder. Returns true when no other row in the form uses
		// the name.
		String sql = "SELECT FF.AUTH_NAME FROM TW_HZ_FORM_FIELDAUTH FF WHERE FF.AUTH_NAME=? AND FF.FORMID=?";
		List<String> con = Lists.newArrayList();
		if(StringUtil.hasValue(id)){
			con.add(id);
			sql = "SELECT FF.AUTH_NAME FROM TW_HZ_FORM_FIELDAUTH FF WHERE FF.ID!=? AND FF.AUTH_NAME=? AND FF.FORMID=?";
		}
		con.add(name);
		con.add(formId);
		int result = Access.getRsCount(sql, con, identifier);
		return result<=0;
	}	
	
	/**
	 * 根据result msg获取json
	 * @param result
	 * @param msg
	 * @return
	 */
	public static String backJson(String result,String msg){
		// Produces {"result":…, "msg":…} in that key order.
		JSONObject back = new JSONObject(new LinkedHashMap<String,Object>());
		back.put("result",result);
		back.put("msg",msg);
		return back.toJSONString();		
	}
	
	/***
	 * 失败处理信息
	 * @param msg
	 * @return
	 */
	public static String backJson(String msg){
		// Shorthand for an error result with result "err".
		return backJson("err",msg);
	}
	
	/**
	 * 根据json获取RestFul默认返回格式json
	 * @param key
	 * @param json
	 * @return
	 */
	public static String backJson(String key,JSONObject json){
		// Wraps the object under the given key, for example {"formInfo":{…}}.
		JSONObject result = new JSONObject(new LinkedHashMap<String,Object>());
		result.put(key, json);
		return result.toJSONString();
	}
	
	/**
	 * 根据json获取RestFul默认返回格式json
	 * @param key
	 * @param json
	 * @return
	 */
	private static String backJson(String key,JSONArray json){
		// Array form of the wrapper, used for flows, vars and type lists.
		JSONObject result = new JSONObject(new LinkedHashMap<String,Object>());
		result.put(key, json);
		return result.toJSONString();
	}

	/**
	 * 生成唯一编号
	 * @return
	 */
	private static String getUnid(){
		return UUIDFun.getUnid();
	}
	
	
	/**
	 * 根据流程数据生成流程下全部表单字段权限数据
	 * @param xml 流程数据json
	 * @return
	 */
	private static List<Map<String,Object>> getAllFormFieldAuthByFlowJson(String xml,String identifier){
		// Returns null for empty input. For every node and each of the six participant roles, it
		// collects the form ids of length 32. These ids are looked up as field-permission row IDs.
		if(!StringUtil.hasValue(xml)){
			return null;
		}
		List<String> formAuthList = Lists.newArrayList();
		JSONObject json = JSON.parseObject(xml);
		JSONFlowInfo jsonFlowInfo = new JSONFlowInfo(json);
		List<IFlowNode> flowNodes = jsonFlowInfo.getAllNodes();
		List<String> auth = Lists.newArrayList();
		auth.add("Done");
		auth.add("SecondAuthor");  
		auth.add("Author");
		auth.add("Reader");
		auth.add("Creator");
		auth.add("Manager");
		for(IFlowNode flowNode:flowNodes){
			for(String authStr :auth){
				INodeControl nodeControl = flowNode.getParticipantsControl(authStr);
				if(null==nodeControl){
					continue;
				}
				List<INodeForm> nodeForms = nodeControl.getAllNodeForms();
				if(null==nodeForms){
					continue;
				}
				for(INodeForm iNodeForm:nodeForms){
					// 只收集32位编号的表单
					if(iNodeForm.getRealFormid().length() == 32)
						formAuthList.add(iNodeForm.getRealFormid());
				}
			}
		}
		// No qualifying ids gives an empty list, which also avoids building an empty IN clause.
		if(null==formAuthList||formAuthList.isEmpty()){
			return new ArrayList<Map<String,Object>>();
		}
		// Each id adds "?,", and the last comma is then cut. Example: two ids give "WHERE ID IN
		// (?,? )". A repeated id simply repeats its placeholder.
		String fieldAuthSql = "SELECT ID,FORMID,TABLEID,AUTH_NAME,AUTH_CODE,EDITFIELD,CHECKFIELD,HIDDENFIELD,READFIELD,AUTHFLAG FROM TW_HZ_FORM_FIELDAUTH WHERE ID IN (";
		for(String au:formAuthList){
			fieldAuthSql+="?,";
		}
		fieldAuthSql = fieldAuthSql.substring(0, fieldAuthSql.length()-1)+" )";
		return AccessUtil.getInstance().getMultiMap(fieldAuthSql, formAuthList, identifier);
	}

}
