/*
 * Read view of one node record on a track: its node id and the user record for an auth type,
 * optionally narrowed by fromType.
 */
package com.evtetec.wf.core.track.json.impl;

/**
 * 轨迹上一个节点的办理人记录
 */
public interface ITrackNodeJson {

	String getNodeid();

	/**
	 * 某权责的计划与当前办理人,没有时返回空记录
	 */
	ITrackUserJson getTrackUserImpl(String authType);

	/**
	 * 从fromType达到status的办理人,如("Done","Author")
	 */
	ITrackUserJson getTrackUserImpl(String status, String fromType);
}
