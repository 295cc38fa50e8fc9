/*
 * Hooks a workflow operation class gives the engine around a save: auth and to-do changes, extra
 * SQL saved with the instance, after-save work, and handling of cancelled tracks.
 */
package com.evtetec.wf.core.work;

import com.evtetec.wf.entity.db.DBWorkAuth;

import java.util.List;
import java.util.Map;

/**
 * 操作类(BaseAction的子类)由引擎在保存前后调用的方法
 */
public interface ICustomAction {
	/**
	 * 本次改变的授权,生成待办的变更
	 */
	boolean chgCurNodeAuth(List<DBWorkAuth> auths);

	/**
	 * 时限任务的SQL,只在 RunningData.setUpdateTask(true) 时调用
	 */
	Map<String, List<Object>> actionForTask();

	/**
	 * 与实例一起保存的SQL,null表示不保存
	 */
	Map<String, List<Object>> actionBeforeSaveToDB();

	void actionAfterSaveToDB();

	/**
	 * 被取消轨迹上授权的状态变换(旧状态 -> 新状态)
	 */
	Map<String, String> getCancelTrackAuthRuleMap();

	/**
	 * TaskWork.cancelTracks calls this with the cancelled track ids joined like "t1;t2;" and the
	 * auths whose status the rule map changed.
	 */
	void cancelTrackAction(String trackids, List<DBWorkAuth> auths);
}
