/*
 * Static shortcuts for the engine: each method forwards to one shared helper, so callers get ids,
 * debug output and the action singletons without importing those classes.
 */
package com.evtetec.wf.global;

import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.action.common.ActionExtraData;
import com.evtetec.wf.definition.tools.UUIDFun;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared functions of the engine: ids, debug lines and the action helpers.
 */
public class StaticFunExtend {
	private static final Logger LOGGER = LoggerFactory.getLogger(StaticFunExtend.class);

	public static String getUnid() {
		return UUIDFun.getUnid();
	}

	public static void println(String msg) {
		// Output goes through SLF4J at debug level, so it appears only when this class's logger
		// has debug enabled.
		LOGGER.debug(msg);
	}

	public static ActionCommon getActionCommon() {
		return ActionCommon.getInstance();
	}

	public static ActionExtraData getActionExtraData() {
		return ActionExtraData.getInstance();
	}
}
