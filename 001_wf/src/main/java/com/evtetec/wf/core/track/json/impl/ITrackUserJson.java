/*
 * Read view of one user record: its plan ids, its current ids and the fromType that separates
 * records of the same auth type.
 */
package com.evtetec.wf.core.track.json.impl;

/**
 * 一类办理人:计划与当前的授权串(;分隔)
 */
public interface ITrackUserJson {

	String getPlanId();

	String getNowId();

	String getFromType();
}
