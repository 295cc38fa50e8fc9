package com.evtetec.wf.action.base;

import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.entity.db.DBMutualTask;
import com.evtetec.wf.entity.db.DBRelationSubflow;

import java.util.List;
import java.util.Map;

public interface IActionForStartSubFlow {
	
	/**获取流程数据*/
	public RunningData getRunningData();
	/**公共配置信息*/
	public PubInfo getPubInfo();
	/**获取预设下一节点参与人,KEY=nodeid,VALUE=userids*/
	public Map<String, String> getSelectedUsers();
	/**获取预设下一节点参与人名字,KEY=nodeid,VALUE=username*/
	public Map<String, String> getSelectedUserNames();
	/**获取需在流程事务保存时执行的待办数据*/
	public List<Object> getTaskLists();
	/**获取需在流程事务保存时执行的脚本任务数据*/
	public List<DBMutualTask> getMutualLists();
	/**获取需创建的子流程RunningData*/
	public List<RunningData> getSubRunningdatas();
	/**获取子流程创建记录*/
	public List<DBRelationSubflow> getSubflowWorks();
	
	/**租户id*/
	public String getTenantid();
	/**流程标识符*/
	public String getIdentifier();
}
