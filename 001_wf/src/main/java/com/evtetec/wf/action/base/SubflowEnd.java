package com.evtetec.wf.action.base;

import com.evtetec.wf.action.common.ActionExtraData;
import com.evtetec.wf.api.common.SerializableUtil;
import com.evtetec.wf.config.AuthEnum;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubflowEnd {
	
	private BaseAction action;
	private RunningData runningdata;
	private PubInfo pubInfo;//公共配置信息
	private String workid;
	private String identifier;
	/**
	 * Set only in doWithSubFlowEnd, when waitreturn is 2 and all subflows have ended; read by
	 * mainInstanceContinue.
	 */
	private boolean mainInstanceIsContinue = false;
	/**
	 * Null until doWithSubFlowEnd finds the relation; mainInstanceContinue reads it only when the
	 * flag is true, which can only happen after it was set.
	 */
	private DBRelationSubflow dRelation = null;
	
	public SubflowEnd(BaseAction action){
		this.action = action;
		this.runningdata = action.getRunningData();
	}
	
	public boolean doWithSubFlowEnd(){
		String parentworkid = runningdata.getWork().getParentworkid();
		runningdata.putMsgToConsole("[msg]parentworkid:"+parentworkid);
		// A top-level instance has nothing to close, so this returns true and leaves pubInfo,
		// workid and dRelation unset.
		if (StringUtilExtend.isNull(parentworkid)){
			return true;
		}
		pubInfo = action.pubInfo;
		workid = action.getWorkid();
		identifier = action.getIdentifier();
		dRelation = DBRelationSubflow.getRelationBySubworkid(workid, identifier);
		if (null == dRelation){
			runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg0003","未能获取到跟主流程的关联数据."));
			return false;
		}
		// The relation found by sub work id must point to the same parent as the work itself; on a
		// mismatch the message fills its three placeholders with the ids.
		if (!parentworkid.equals(dRelation.getWorkid())){
			runningdata.setBackMsg(pubInfo.getInfo("Submit_Msg0004","跟主流程的关联数据异常.(subworkid=|subworkid|,workid=|workid|,parentworkid=|parentworkid|)").replace("|subworkid|", dRelation.getSubworkid()).replace("|workid|", dRelation.getWorkid()).replace("|parentworkid|", parentworkid));
			return false;
		}
		
		// Both calls only queue SQL in RunningData's data map, so the rows change when the flow
		// transaction is saved.
		this.updateRelation(dRelation);
		this.updateRecord();
		
		int waitreturn = Integer.parseInt(dRelation.getWaitreturn());
		if (waitreturn > 0 && dRelation.checkSubFlowIsAllEnd(identifier)){
			if (waitreturn == 1){//待办
				this.makeReadToParent();
			}
			else if (waitreturn == 2){//自动提交
				mainInstanceIsContinue = true;
			}
		}
		return true;
	}
	
	private void updateRelation(DBRelationSubflow dRelation){
		String relationSQL = "UPDATE TWR_HZ_SUBFLOW SET SUBFLOWEND='1' WHERE ID=?";
		List<Object> para = new ArrayList<Object>();
		para.add(dRelation.getId());
		runningdata.putSQLToDataMap(relationSQL, para);
		runningdata.putMsgToConsole("[msg]update DBRelationSubflow end.");
	}
	
	private void updateRecord(){
		Map<String, String> flowVarMap = runningdata.getInitData().getFlowVarMap();
		StringBuilder recordSql = new StringBuilder();
		// Save time and the end flag are always set; the encoded flow variables are added only for
		// a non-empty map, and parameters follow placeholder order, with SUBWORKID last.
		recordSql.append("UPDATE ").append("TW_HZ_SUBFLOW_RECORD").append(" SET SAVETIME=?,SUBFLOWEND='1'");
		List<Object> para = new ArrayList<Object>();
		para.add(DateUtilExtend.getNow());
		if (CollectionUtil.isMapNotEmpty(flowVarMap)){
			recordSql.append(",SUBFLOWVARDATA=?");
			para.add(CStrUtil.encode(SerializableUtil.objectToString(flowVarMap)));
		}
		recordSql.append(" WHERE SUBWORKID=?");
		para.add(workid);
		runningdata.putSQLToDataMap(recordSql.toString(), para);
		runningdata.putMsgToConsole("[msg]update flowvar map.");
	}
	
	private void makeReadToParent(){
		String sql = DBTodo.SelectFromTodo
					+ " WHERE TRACKID=? AND STATUS_NO = ?";

		List<Object> para = new ArrayList<Object>();
		para.add(dRelation.getTrackid());
		para.add(AuthEnum.getStatusNo("Author"));
		List<DBTodo> todoLst = DBTodo.getTodoListBySQL(sql, para, identifier);
		
		for (DBTodo todo : todoLst){
			todo.noticeParentWhenSubEnd();
			todo.setStatus("Reader");
			todo.setTitle(this.action.ac.getTodoTitle(todo.getTitle(), this.runningdata, "Sub")); //待办标题
			todo.setSendtime(DateUtil.getNow());
			todo.setIsactive("1");
			action.todoLst.add(todo);
		}
	}

	/**
	 * 主流程自动提交(根据子流程是否结束判断是否运行)
	 * @param saveMap 事务保存用Map
	 * @param taskLists 保存流程事务 任务列表
	 * @return
	 */
	public boolean mainInstanceContinue(Map<String, List<Object>> saveMap, List<Object> taskLists){
		// Without the flag nothing is queued and the method returns true.
		if(mainInstanceIsContinue){
			//主流程自动提交
			String workid = dRelation.getWorkid();
			String trackid = dRelation.getTrackid();
			String nodeid = dRelation.getNodeid();
			
			Map<String, String> para = new HashMap<String, String>();
			para.put("flowname", "");
			para.put("nodename", "");
			para.put("nodeid", nodeid);
			para.put("workid", workid);
			para.put("version", "0");
			para.put("trackid", trackid);
			// Tenant and identifier come from this subflow's init data, while work, track and node
			// ids come from the relation.
			para.put("tenantid", runningdata.getInitData().getTenantid());
			para.put("identifier", runningdata.getInitData().getFlowIdentifier());
			
			Object task = ActionExtraData.getInstance().addMainSubmitTaskForSubEnd(saveMap, para);
			// A null task means creation failed, so this returns false with a message and leaves
			// taskLists unchanged.
			if(null == task){
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0051","定时任务创建失败"));
				return false;
			}
			taskLists.add(task);
		}
		
		return true;
	}
	
}
