/*
 * Runs one operation on one workflow instance from start to end. executeWork builds or takes the
 * WorkParaBean, and for a recovery call it moves an ended instance back to the running tables. It
 * then takes the instance's open RunningData from the memory cache, or opens the instance, and
 * merges the caller's flow variables and extra parameters into it. doWork runs the action class,
 * after an optional business rule, calls its ICustomAction hooks, gathers every statement of the
 * call into rd's flow map and executes them in one multi-update, unless the call is part of a
 * multi-instance transaction. Outcome codes and messages travel in the RunningData, and failures
 * raised here set code 9.
 */
package com.evtetec.wf.core.work;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.WorkflowManager;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.instance.OpenInstance;
import com.evtetec.wf.core.management.InstanceManagement;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBHuiqianRecord;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对一个实例执行一个操作:取得(或打开)实例,按类名执行操作类,在一个事务中保存,再做保存后的处理
 */
public class TaskWork implements ITaskWork {
	/**
	 * Class name passed to InterfaceFactory; the created object must be a BaseAction or the call
	 * fails.
	 */
	private String classNameForAction;
	/**
	 * Used only when businessImpl is null.
	 */
	private String classNameForBusiness;
	private IBaseRule businessImpl;
	private String dataIdentifier;
	private String flowIdentifier;
	private String trackid;
	private String userid;
	private String tenantid;
	private String workid;
	private Map<String, String> flowVarValueMap;
	private Map<String, Object> otherPara;
	private WorkParaBean workParaBean;
	/**
	 * Named values from setVariable. makeParaBean reads the keys Funname, Actionname and urlapp
	 * and copies every entry into the bean's other parameters; they are ignored when a
	 * WorkParaBean is set.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
	/**
	 * Starts as an empty RunningData, so the getters work before executeWork; executeWork replaces
	 * it with the instance's data once it has taken or opened the instance.
	 */
	private RunningData runningdata = new RunningData();

	/**
	 * Each call returns a new instance with every field unset.
	 */
	public static ITaskWork getTaskWork() {
		return new TaskWork();
	}

	public void setClassNameForAction(String className) {
		this.classNameForAction = className;
	}

	public void setBusinessImpl(IBaseRule businessImpl) {
		this.businessImpl = businessImpl;
	}

	public void setClassNameForBusiness(String className) {
		this.classNameForBusiness = className;
	}

	public void setDataIdentifier(String dataIdentifier) {
		this.dataIdentifier = dataIdentifier;
	}

	public void setFlowIdentifier(String flowIdentifier) {
		this.flowIdentifier = flowIdentifier;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public void setFlowVarValueMap(Map<String, String> flowVarMap) {
		this.flowVarValueMap = flowVarMap;
	}

	public void setOtherPara(Map<String, Object> otherPara) {
		this.otherPara = otherPara;
	}

	public void setWorkParaBean(WorkParaBean workParaBean) {
		this.workParaBean = workParaBean;
	}

	public void setVariable(String key, Object value) {
		variables.put(key, value);
	}

	public void executeWork() {
		// A bean given through setWorkParaBean wins; otherwise one is built from the fields and
		// variables.
		WorkParaBean bean = workParaBean == null ? makeParaBean() : workParaBean;
		// 恢复到运行库:不在运行表中的实例先从结束表移回,再打开
		if (StaticVarExtend.OPERATOR_FUNNAME_RECOVERY.equals(bean.getFunname()) && DBWork.getWorkById(null, workid, flowIdentifier) == null) {
			new WorkflowManager().moveEndInstanceToRunning(workid, InstanceManagement.END_SUFFIX, flowIdentifier);
		}
		RunningData rd = MemCacheUtil.getOpen(workid, userid);
		if (rd == null) {
			// 没有打开的实例(管理操作、未打开直接操作):先打开
			OpenInstance oi = new OpenInstance();
			oi.setWorkid(workid);
			oi.setCurTrack(trackid);
			oi.setUserid(userid);
			// The user on the bean takes precedence over the userid field when subjection data is
			// resolved.
			AuthUserImpl user = AuthUserImpl.getAuthUserByStr(bean.getUserId() == null ? userid : bean.getUserId());
			oi.setSubjectionid(user.getSubjectionId());
			oi.setSubjectionType(user.getSubjectionType());
			oi.setAllUserid(bean.getAllUserids());
			oi.setUsername(bean.getUserName());
			oi.setTenantid(tenantid);
			oi.setFlowIdentifier(flowIdentifier);
			oi.setDataIdentifier(dataIdentifier);
			oi.setWorkParaBean(bean);
			int code = oi.doAction();
			rd = oi.getRunningdata();
			// Any open code other than 100 ends the call with code 9 and no action run;
			// runningdata is switched to rd first, so the caller can read its message.
			if (code != 100) {
				runningdata = rd;
				rd.setResultCode(9);
				// Only for code 120 is the message replaced by a text naming the lock holder and
				// the half-opened entry removed from the cache.
				if (code == 120) {
					rd.setBackMsg(PubInfo.getPubInfo(tenantid).getInfo("Instance_Msg0006", "实例已被[|user|]锁定,不能操作")
							.replace("|user|", oi.getLockUser()));
					MemCacheUtil.removeOpen(rd);
				}
				return;
			}
		}
		runningdata = rd;
		rd.initForCall();
		rd.setWorkParaBean(bean);
		if (flowVarValueMap != null) {
			// putAll overwrites flow variables of the same name, so a cached value for key x is
			// replaced by the caller's value for x.
			rd.getFlowVar().getAllFlowVarMap().putAll(flowVarValueMap);
		}
		if (otherPara != null) {
			// Extra parameters go into the instance data map, and the caller's value replaces any
			// same-name key.
			rd.getInitData().getHashMap().putAll(otherPara);
		}
		doWork(rd, classNameForAction, businessImpl, classNameForBusiness);
	}

	// 没有WorkParaBean的调用(WorkflowManager的管理操作):由调用参数与变量组成
	private WorkParaBean makeParaBean() {
		WorkParaBean bean = new WorkParaBean();
		bean.setUserId(userid);
		bean.setWorkId(workid);
		bean.setTrackId(trackid);
		bean.setTenantCode(tenantid);
		bean.setFlowIdentifier(flowIdentifier);
		bean.setDataIdentifier(dataIdentifier);
		bean.setFunname((String) variables.get("Funname"));
		bean.setActionname((String) variables.get("Actionname"));
		bean.setUrlApp((String) variables.get("urlapp"));
		bean.getOtherPara().putAll(variables);
		return bean;
	}

	public Object getWorkResultBean() {
		return runningdata.getWorkResultBean();
	}

	public RunningData getRunningdata() {
		return runningdata;
	}

	/**
	 * 按类名执行操作类并保存(CreateInstance的首次提交也由此执行).结果代码与信息在rd中
	 */
	public static void doWork(RunningData rd, String className, IBaseRule businessImpl, String businessClass) {
		// Messages use the language info held by rd, while the lock message in executeWork uses
		// the tenant.
		PubInfo pubInfo = PubInfo.getPubInfo(rd.getLangInfo());
		Object obj = InterfaceFactory.getNewInterface(className);
		// This also catches a null result from the factory; String.valueOf turns a null class name
		// into the text null in the message.
		if (!(obj instanceof BaseAction)) {
			fail(rd, pubInfo.getInfo("Instance_Msg0007", "操作类[|class|]不存在").replace("|class|", String.valueOf(className)));
			return;
		}
		BaseAction action = (BaseAction) obj;
		action.setRunningData(rd);
		// The result bean is attached before any rule runs, so rd has it even when the call fails.
		rd.setWorkResultBean(action.getWorkResultBean());
		IBaseRule br = businessImpl;
		// An explicit businessImpl wins; the class name is tried only when businessImpl is null
		// and the name is not blank, and a null from the factory skips the rule.
		if (br == null && StringUtil.isNotNull(businessClass)) {
			br = (IBaseRule) InterfaceFactory.getNewInterface(businessClass);
		}
		if (br != null) {
			br.setRunningData(rd);
			if (!br.executeRule()) {
				fail(rd, pubInfo.getInfo("Instance_Msg0008", "业务规则未通过"));
				return;
			}
		}
		// An action that returns false, or returns true but leaves a nonzero code, counts as
		// failed; this path does not set code 9, so the code and message are the action's own.
		if (!action.doAction() || rd.getResultCode() != 0) {
			Map<String, Object> delay = rd.getHandleDelayPara();
			// A delayed node exception recorded during the action is handled now, with its stored
			// exception and node, before the cache entry is dropped.
			if (!delay.isEmpty()) {
				StaticFunExtend.getActionCommon().handleException((INodeException) delay.get("IXmlException"), rd,
						(IFlowNode) delay.get("IXmlNode"));
			}
			dropChanged(rd);
			return;
		}
		// The action asked not to save: nothing is written and the call returns with code 0.
		if (!rd.isContinueSave()) {
			dropChanged(rd);
			return;
		}
		ICustomAction ca = (ICustomAction) action;
		// The hook gets a copy of the list, so adding or removing entries there leaves rd's list
		// unchanged; the DBWorkAuth objects themselves are shared.
		ca.chgCurNodeAuth(new ArrayList<DBWorkAuth>(rd.getCurAuthList()));
		// Cancelled tracks are processed before the task SQL is built; either hook may set a
		// nonzero code, which is checked just after.
		cancelTracks(rd, ca);
		// Without the update-task flag taskMap stays null, and merge skips it later.
		Map<String, List<Object>> taskMap = rd.isUpdateTask() ? ca.actionForTask() : null;
		if (rd.getResultCode() != 0) {
			dropChanged(rd);
			return;
		}
		Map<String, List<Object>> actionMap = ca.actionBeforeSaveToDB();
		// A null map means no save. If the hook left code 0, code 9 is set with a generic message;
		// otherwise the hook's own code and message are kept.
		if (actionMap == null) {
			if (rd.getResultCode() == 0) {
				fail(rd, pubInfo.getInfo("Instance_Msg0009", "保存前的处理失败"));
			}
			dropChanged(rd);
			return;
		}
		fillFlowMap(rd, action.getAllOldTrack(), taskMap, actionMap);
		// This is set before the multi-instance return, so the action is on rd in both paths.
		rd.setAction(ca);
		// In a multi-instance transaction the statements stay in rd's flow map for a shared save;
		// nothing is executed here and no after-save step runs.
		if (rd.isMultiInstanceTransaction()) {
			return;
		}
		if (!AccessUtil.getInstance().executeMultiUpdate(rd.getFlowMap(), rd.getInitData().getFlowIdentifier())) {
			fail(rd, pubInfo.getInfo("Instance_Msg0010", "实例保存失败"));
			// fail evicts only instances already in the database; removing by work id also covers
			// a new instance that never reached it.
			MemCacheUtil.removeByWorkid(rd.getWork().getId());
			return;
		}
		rd.excuteAfterSaveToDB_MultiInstanceTransaction();
	}

	private static void fail(RunningData rd, String msg) {
		rd.setResultCode(9);
		rd.setBackMsg(msg);
		dropChanged(rd);
	}

	// 未保存的调用可能已改变内存中的轨迹与授权:已在数据库中的实例下次重新读取
	private static void dropChanged(RunningData rd) {
		if (rd.isInDB()) {
			MemCacheUtil.removeOpen(rd);
		}
	}

	// 流转关闭的轨迹:按操作类的规则变换其办理类授权,再交给操作类
	private static void cancelTracks(RunningData rd, ICustomAction ca) {
		// With no cancelled tracks, neither cancel hook is called.
		if (rd.getCancelTracks().isEmpty()) {
			return;
		}
		// Maps an old auth status to a new one; a null map or an unmapped status leaves that auth
		// unchanged.
		Map<String, String> rule = ca.getCancelTrackAuthRuleMap();
		StringBuilder ids = new StringBuilder();
		List<DBWorkAuth> changed = new ArrayList<DBWorkAuth>();
		for (DBTrack t : rd.getCancelTracks()) {
			// Ids are joined with a trailing separator, so tracks t1 and t2 give "t1;t2;".
			ids.append(t.getId()).append(";");
			for (DBWorkAuth au : rd.getAllAuths()) {
				// For example, rule {Author: X} turns an Author auth on a cancelled track into X
				// and records it; auths on other tracks or with other statuses stay untouched.
				if (t.getId().equals(au.getTrackid()) && rule != null && rule.containsKey(au.getStatus())) {
					au.setStatus(rule.get(au.getStatus()));
					changed.add(au);
				}
			}
		}
		rd.setCurAuthToMap(changed);
		// The hook is called even when no status changed, then with the ids and an empty list.
		ca.cancelTrackAction(ids.toString(), changed);
	}

	/**
	 * 本次调用要保存的全部SQL(按顺序):日志、实例、流程定义、轨迹、授权、会签记录、流程变量与版本、
	 * 附加数据、时限任务、操作类的SQL
	 */
	private static void fillFlowMap(RunningData rd, List<DBTrack> oldTracks, Map<String, List<Object>> taskMap,
			Map<String, List<Object>> actionMap) {
		Map<String, List<Object>> m = rd.getFlowMap();
		// The flow map is rebuilt from scratch on each call, so statements from an earlier fill of
		// the same rd are dropped.
		m.clear();
		JSONObject json = rd.getResultJson();
		DBWork work = rd.getWork();
		// The instance definition's own log class wins, and the global default is used when it is
		// blank; the rule's result is merged after the built-in statements.
		String logClass = rd.getInstanceDefinition().getFlowinfo().getTrackLogClassName();
		IBaseRule log = (IBaseRule) InterfaceFactory.getNewInterface(
				StringUtil.isNotNull(logClass) ? logClass : HZResourceBundle.getInstance().getTrackLogClassName());
		log.setRunningData(rd);
		log.executeRule();
		// The version is raised before the instance SQL and the track versions are set, so all of
		// them carry the new number: version 3 with addVersion set writes 4.
		if (rd.isAddVersion()) {
			work.setVersion(work.getVersion() + 1);
		}
		if (StringUtil.isNotNull(rd.getTitle())) {
			work.setTitle(rd.getTitle());
		}
		work.getSQL(m, json);
		// The definition copy is written for a new instance or a changed definition; ID and WORKID
		// both get the work id, because the insert's list starts as a copy of the delete's list.
		if (!rd.isInDB() || rd.isDefinitionChanged()) {
			List<Object> para = new ArrayList<Object>();
			para.add(work.getId());
			m.put("DELETE FROM TW_HZ_INSTANCE_XML WHERE WORKID=?", para);
			para = new ArrayList<Object>(para);
			para.add(work.getId());
			para.add(rd.getInstanceDefinition().getFlowinfo().getVersion());
			para.add(rd.getInstanceDefinition().getFlowinfo().getDataString());
			m.put("INSERT INTO TW_HZ_INSTANCE_XML(ID,WORKID,FLOWVER,WORKXML) values(?,?,?,?)", para);
		}
		// The touched tracks are the next tracks, the current track and the action's old tracks;
		// any missing from allTracks are added, and each gets the work's version.
		List<DBTrack> changed = new ArrayList<DBTrack>(rd.getNextTrackList());
		changed.add(rd.getCurTrack());
		if (oldTracks != null) {
			changed.addAll(oldTracks);
		}
		for (DBTrack t : changed) {
			if (!rd.getAllTracks().contains(t)) {
				rd.getAllTracks().add(t);
			}
			t.setVersion(work.getVersion());
		}
		rd.getCurTrack().setFunname(rd.getFunname());
		if (rd.isClearAllTempUser()) {
			clearTempUser(rd);
		}
		// Every track of the instance writes its statements, not only the changed ones.
		for (DBTrack t : rd.getAllTracks()) {
			t.getSQL(m, json);
		}
		// A saved instance writes only this call's auths; a new instance also writes all of its
		// auths.
		List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>(rd.getCurAuthList());
		if (!rd.isInDB()) {
			auths.addAll(rd.getAllAuths());
		}
		for (DBWorkAuth au : auths) {
			au.getSQL(m, json);
		}
		for (DBHuiqianRecord r : rd.getHuiqianRecords()) {
			r.getSQL(m, json);
		}
		// Built-in statements come first; then the log rule, extra data, task and action
		// statements are merged in, appended under any SQL key that already exists.
		saveJson(rd, m);
		merge(m, (Map<String, List<Object>>) log.getResult());
		merge(m, rd.getDataMap());
		merge(m, taskMap);
		merge(m, actionMap);
	}

	// 替换办理人后,当前节点的办理人记录与Author授权一致
	private static void clearTempUser(RunningData rd) {
		// Builds a list like "name1;name2;" from the current node's Author auths and sets it as
		// both the planned and the current ids of the Author track user.
		StringBuilder sb = new StringBuilder();
		for (DBWorkAuth au : rd.getXAuthListForCurNode("Author")) {
			sb.append(au._getFullNameWithAgent()).append(";");
		}
		ITrackUserJson u = rd.getCurTrack()._getTrackNode().getTrackUserImpl("Author");
		rd.setPlanId_ForTrackUser(u, sb.toString());
		rd.setNowId_ForTrackUser(u, sb.toString());
	}

	// 流程变量(TW_HZ_JSON),新版本时实例数据的快照(TW_HZ_JSON_VER)
	private static void saveJson(RunningData rd, Map<String, List<Object>> m) {
		// Each save replaces the instance's single TW_HZ_JSON row; ID and WORKID are both the work
		// id.
		String workid = rd.getWork().getId();
		JSONObject data = new JSONObject();
		data.put("flowVar", rd.getFlowVar().getAllFlowVarMap());
		List<Object> para = new ArrayList<Object>();
		para.add(workid);
		m.put("DELETE FROM TW_HZ_JSON WHERE WORKID=?", para);
		para = new ArrayList<Object>(para);
		para.add(workid);
		para.add(rd.getWork().getVersion());
		// toJSONString is taken here, while data holds only flowVar, so the keys added below reach
		// only the version snapshot.
		para.add(data.toJSONString());
		m.put("INSERT INTO TW_HZ_JSON(ID,WORKID,VERSION,JSONDATA) VALUES(?,?,?,?)", para);
		// The snapshot is written only when this call adds a version.
		if (!rd.isAddVersion()) {
			return;
		}
		data.put("work", JSON.toJSON(rd.getWork()));
		data.put("tracks", JSON.toJSON(rd.getAllTracks()));
		JSONObject trackJson = new JSONObject();
		for (DBTrack t : rd.getAllTracks()) {
			// Each track's own JSON is stored as a string under its track id.
			trackJson.put(t.getId(), t._getTrackJson().toString());
		}
		data.put("trackJson", trackJson);
		// 保存后的全部授权:已有的与本次新加的(新加的保存后才并入实例),不含删除的
		Set<DBWorkAuth> auths = new LinkedHashSet<DBWorkAuth>(rd.getAllAuths());
		// The set drops duplicates by equals and keeps the order in which entries were first seen.
		auths.addAll(rd.getCurAuthList());
		auths.removeIf(a -> StringUtil.isNull(a.getStatus()));
		data.put("auths", JSON.toJSON(auths));
		para = new ArrayList<Object>();
		// The snapshot id joins work id and version, so w1 at version 4 gives w1_4.
		para.add(workid + "_" + rd.getWork().getVersion());
		para.add(workid);
		para.add(rd.getWork().getVersion());
		para.add(data.toJSONString());
		m.put("INSERT INTO TW_HZ_JSON_VER(ID,WORKID,VERSION,JSONDATA) VALUES(?,?,?,?)", para);
	}

	/**
	 * Appends add into m by SQL key. A new key gets a copy of add's list (or null); an existing
	 * key has add's values appended; a null list for an existing key changes nothing; a null add
	 * is ignored.
	 */
	private static void merge(Map<String, List<Object>> m, Map<String, List<Object>> add) {
		if (add == null) {
			return;
		}
		for (Map.Entry<String, List<Object>> e : add.entrySet()) {
			List<Object> old = m.get(e.getKey());
			if (old == null) {
				m.put(e.getKey(), e.getValue() == null ? null : new ArrayList<Object>(e.getValue()));
			} else if (e.getValue() != null) {
				old.addAll(e.getValue());
			}
		}
	}
}
