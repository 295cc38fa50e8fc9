/*
 * Holds what leaving-node actions collect before saving: scheduler tasks, interaction tasks, sub
 * instances and their relation rows. The sub instances' statements join the main saveMap before
 * saving. After the save, sub instances finish their own processing, tasks go to the task plugin
 * and interaction tasks are sent.
 */
package com.evtetec.wf.action.base;

import com.evtetec.wf.action.common.ActionExtraData;
import com.evtetec.wf.api.mutual.HZInstance;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.entity.db.DBMutualTask;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.plugins.PluginsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 离开节点类操作的基类:收集保存前产生的定时任务、交互任务及子流程实例,保存后统一处理.
 */
public abstract class BaseForTask extends BaseAction {

	/** 保存时需加入调度平台的任务 */
	private List<Object> taskLists = new ArrayList<Object>();
	/** 交互任务 */
	private List<DBMutualTask> mutualLists = new ArrayList<DBMutualTask>();
	/** 下一节点为子流程节点时创建的子流程实例 */
	private List<RunningData> subRunningdatas = new ArrayList<RunningData>();
	/** 子流程关联记录 */
	private List<DBRelationSubflow> subflowWorks = new ArrayList<DBRelationSubflow>();

	/**
	 * The list itself is returned, so helpers add to it directly.
	 */
	public List<Object> getTaskLists() {
		return taskLists;
	}

	public List<DBMutualTask> getMutualLists() {
		return mutualLists;
	}

	public List<RunningData> getSubRunningdatas() {
		return subRunningdatas;
	}

	public List<DBRelationSubflow> getSubflowWorks() {
		return subflowWorks;
	}

	/** 子流程实例的保存语句并入主流程的事务 */
	protected void actionBeforeForSubFlow(Map<String, List<Object>> saveMap) {
		// Each sub instance's flow map is merged into the main map, so all of them are saved
		// together.
		for (RunningData subRd : subRunningdatas) {
			ActionExtraData.getInstance().putSubMapToMainMap(saveMap, subRd.getFlowMap());
		}
	}

	/** 主流程保存成功后执行子流程实例的后续处理 */
	protected void actionAfterForSubFlow() {
		for (RunningData subRd : subRunningdatas) {
			// This runs only after the main save, for each sub instance in the order it was added.
			subRd.excuteAfterSaveToDB_MultiInstanceTransaction();
		}
	}

	public void actionAfterSaveToDB() {
		// A failure to add tasks is only logged and does not undo the saved data.
		if (CollectionUtil.isListNotEmpty(taskLists)) {
			try {
				PluginsUtil.getSingleInstance().getTaskInterface().addTask(taskLists);
			} catch (Exception e) {
				e.printStackTrace();
				runningdata.putMsgToConsole("[msg]add task error!");
			}
		}
		if (CollectionUtil.isListNotEmpty(mutualLists)) {
			// Sent only when the action produced interaction tasks.
			HZInstance.getInstance().sendDataAfterAction(mutualLists, getIdentifier());
		}
	}
}
