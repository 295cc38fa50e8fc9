package com.evtetec.wf.core.track.json.impl;

/**
 * 轨迹文档:经过的节点,前后轨迹,保存的状态
 */
public interface ITrackJson {

	/**
	 * 本轨迹实际经过的节点,;分隔
	 */
	String getTrueRecord();

	/**
	 * 本轨迹的节点快照,;分隔
	 */
	String getSnapshotecords();

	/**
	 * 前一轨迹,"00"表示没有
	 */
	String getPreTrackid();

	/**
	 * 后续轨迹,""表示没有
	 */
	String getNxtTrackid();

	/**
	 * 轨迹进入status前的状态
	 */
	int getOldStatus(int status);
}
