/*
 * Exposes the engine as a JAX-WS endpoint. Every operation looks up the operator or manager from
 * WorkflowFactory and forwards its arguments, converting only where web-service types differ from
 * engine types. Instance operations turn WorkParaBeanBase into WorkParaBean first. Handover and
 * agent settings flatten their beans into string maps. Handover receipt is reshaped into JSON
 * text, and the batch update result is copied into a HashMap. The class keeps no state of its own.
 */
package com.evtetec.wf.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.api.bean.TodoPara;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.bean.WorkParaBeanBase;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.service.WorkflowService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

/**
 * WorkflowService的实现:每个操作把参数按位置交给业务接口或管理接口(workid, trackid/userid, tenantid, identifier),
 * 实例结果以IWorkResult.forServiceString()返回.
 */
@WebService(endpointInterface = "com.evtetec.wf.service.WorkflowService")
public class WorkflowServiceImpl implements WorkflowService {

	/**
	 * Looked up on every call, so this class caches nothing and always uses what the factory
	 * returns at that moment.
	 */
	private static IWorkflowOperator op() {
		return WorkflowFactory.getWorkflowOperator();
	}

	private static IWorkflowManager mgr() {
		return WorkflowFactory.getWorkflowManager();
	}

	/**
	 * The service-side base bean must be converted by chgBaseToThis first, because the operator
	 * takes the full WorkParaBean.
	 */
	public String createInstanceService(WorkParaBeanBase workPara) {
		return op().create(WorkParaBean.chgBaseToThis(workPara)).forServiceString();
	}

	public String openInstanceService(WorkParaBeanBase workPara) {
		return op().open(WorkParaBean.chgBaseToThis(workPara)).forServiceString();
	}

	public String operatorService(WorkParaBeanBase workPara) {
		return op().operator(WorkParaBean.chgBaseToThis(workPara)).forServiceString();
	}

	/**
	 * Arguments pass through in the order flowid, version, sign, and the caller receives no
	 * result.
	 */
	public void closeInstance(String flowid, String version, String sign) {
		op().close(flowid, version, sign);
	}

	public List<DBLog> getHistory(String wdid, String linkid) {
		return op().getHistory(wdid, linkid);
	}

	/**
	 * One request becomes a single-entry list of maps, with keys spelled as the manager reads
	 * them. List.of makes that list immutable. Tenant, identifier and the preserve-permissions
	 * flag travel as separate arguments.
	 */
	public boolean handoverWork(HandoverParaData handoverPara) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("olduserid", handoverPara.getOlduserid());
		map.put("newuserid", handoverPara.getNewuserid());
		map.put("oldusername", handoverPara.getOldusername());
		map.put("newusername", handoverPara.getNewusername());
		map.put("workid", handoverPara.getWorkid());
		map.put("trackid", handoverPara.getTrackid());
		return mgr().handoverWork(List.of(map), handoverPara.isPreservePermissions(), handoverPara.getTenantid(), handoverPara.getIdentifier());
	}

	// {移交id: "true"/"false"}
	public String receiveHandoverWork(List<DBHandover> lsit, String userinfoId, String identifier) {
		JSONObject back = new JSONObject();
		// Keys are handover ids. Two DBHandover entries with the same id collapse into one JSON
		// key, and the one iterated later wins.
		for (Map.Entry<DBHandover, String> e : mgr().receiveHandoverWork(lsit, userinfoId, identifier).entrySet()) {
			back.put(e.getKey().getId(), e.getValue());
		}
		return back.toJSONString();
	}

	public boolean replaceWork(String wdid, int dealtype, String creator, String operator) {
		return mgr().replaceWork(wdid, dealtype, creator, operator);
	}

	public int getWorkMaxVersion(String oldflowid, String wdid, String identifier) {
		return mgr().getWorkMaxVersion(oldflowid, wdid, identifier);
	}

	/**
	 * Batch pause and stop return the manager's string unchanged. They call the array overloads,
	 * unlike the single-work pauseWork and stopWork further down.
	 */
	public String pauseWorkMulti(String[] oldflowid, String[] wdid, String linkid, String identifier) {
		return mgr().pauseWork(oldflowid, wdid, linkid, identifier);
	}

	public String stopWorkMulti(String[] oldflowid, String[] wdid, String linkid, String identifier) {
		return mgr().stopWork(oldflowid, wdid, linkid, identifier);
	}

	public int getSelectType(String curnode, String wdid, String creator, String operator) {
		return mgr().getSelectType(curnode, wdid, creator, operator);
	}

	public boolean replaceAuthor(String wdid, String newauthor, String userinfoId, String linkid, String identifier) {
		return mgr().replaceAuthor(wdid, newauthor, userinfoId, linkid, identifier);
	}

	/**
	 * The batch delete returns a single boolean for all ids. The batch update below returns one
	 * boolean per instance.
	 */
	public boolean deleteWorkMulti(String[] oldflowid, String userinfoId, String identifier) {
		return mgr().deleteWork(oldflowid, userinfoId, identifier);
	}

	public HashMap<String, Boolean> updateWorkMulti(String[] oldflowid, String userinfoId, String identifier) {
		// The manager's map is copied into a new HashMap, the type BooleanMapAdapter handles.
		// Later changes to the manager's map are not seen by the copy.
		return new HashMap<String, Boolean>(mgr().updateWork(oldflowid, userinfoId, identifier));
	}

	public List<DBTodo> getTodoList(TodoPara todoPara) {
		return mgr().getTodoList(todoPara);
	}

	public int getTodoCount(TodoPara todoPara) {
		return mgr().getTodoCount(todoPara);
	}

	public List<DBTodo> getHasTodoList(TodoPara todoPara) {
		return mgr().getHasTodoList(todoPara);
	}

	public int getHasTodoCount(TodoPara todoPara) {
		return mgr().getHasTodoCount(todoPara);
	}

	public List<DBTodo> getHaveReadList(TodoPara todoPara) {
		return mgr().getHaveReadList(todoPara);
	}

	public int getHaveReadCount(TodoPara todoPara) {
		return mgr().getHaveReadCount(todoPara);
	}

	public List<DBTodo> getCReaderList(TodoPara todoPara) {
		return mgr().getCReaderList(todoPara);
	}

	public int getCReaderCount(TodoPara todoPara) {
		return mgr().getCReaderCount(todoPara);
	}

	/**
	 * Unlike the other lists, this one returns work rows rather than to-do rows.
	 */
	public List<DBWork> getMyStartList(TodoPara todoPara) {
		return mgr().getMyStartList(todoPara);
	}

	public int getMyStartCount(TodoPara todoPara) {
		return mgr().getMyStartCount(todoPara);
	}

	public List<DBTodo> getClaimList(TodoPara todoPara) {
		return mgr().getClaimList(todoPara);
	}

	public int getClaimCount(TodoPara todoPara) {
		return mgr().getClaimCount(todoPara);
	}

	public List<DBTodo> getToBeReadList(TodoPara todoPara) {
		return mgr().getToBeReadList(todoPara);
	}

	public int getToBeReadCount(TodoPara todoPara) {
		return mgr().getToBeReadCount(todoPara);
	}

	public boolean agentUserSet(AgentParaData agentPara) {
		// The eleven keys must stay spelled exactly as here. A renamed key reaches the manager as
		// a missing entry, and a null property is stored under its key as null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", agentPara.getUserid());
		map.put("username", agentPara.getUsername());
		map.put("userdeptname", agentPara.getUserdeptname());
		map.put("agentName", agentPara.getAgentName());
		map.put("agentID", agentPara.getAgentID());
		map.put("noticetype", agentPara.getNoticetype());
		map.put("ids", agentPara.getIds());
		map.put("actionName", agentPara.getActionName());
		map.put("movetodo", agentPara.getMovetodo());
		map.put("begindate", agentPara.getBegindate());
		map.put("enddate", agentPara.getEnddate());
		return mgr().agentUserSet(map, agentPara.getTenantid(), agentPara.getIdentifier());
	}

	// flowid: 管理接口的where片段(" AND ..."), oid: 其参数值
	public List<DBTask> getTask(String flowid, List<String> oid, String linkid, String identifier) {
		return mgr().getTask(flowid, oid, linkid, identifier);
	}

	/**
	 * These single-work forms take wdid and linkid and forward them in the same order. Their batch
	 * counterparts above take arrays and an identifier.
	 */
	public boolean pauseWork(String wdid, String mainid, String userinfoId, String linkid) {
		return mgr().pauseWork(wdid, mainid, userinfoId, linkid);
	}

	public boolean stopWork(String wdid, String mainid, String userinfoId, String linkid) {
		return mgr().stopWork(wdid, mainid, userinfoId, linkid);
	}

	public boolean deleteWork(String wdid, String userinfoId, String linkid) {
		return mgr().deleteWork(wdid, userinfoId, linkid);
	}

	public boolean updateWork(String wdid, String userinfoId, String linkid) {
		return mgr().updateWork(wdid, userinfoId, linkid);
	}
}
