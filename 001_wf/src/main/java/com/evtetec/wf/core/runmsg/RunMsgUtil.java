/*
 * A single shared RunMsgUtil holds a StaticInfo whose printMapSQL logs each SQL text with its
 * parameter list at debug level; it does nothing when debug logging is off.
 */
package com.evtetec.wf.core.runmsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Run messages of the engine.
 */
public class RunMsgUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(RunMsgUtil.class);
	/**
	 * Eagerly created at class load, so getInstance always returns the same object and the same
	 * StaticInfo.
	 */
	private static final RunMsgUtil INSTANCE = new RunMsgUtil();

	private final StaticInfo staticInfo = new StaticInfo();

	public static RunMsgUtil getInstance() {
		return INSTANCE;
	}

	public StaticInfo getStaticInfo() {
		return staticInfo;
	}

	/**
	 * Debug dump of the SQL batches the engine runs.
	 */
	public static class StaticInfo {
		public void printMapSQL(Map<String, List<Object>> saveMap) {
			// The level check skips walking the map when the debug lines would be discarded
			// anyway.
			if (LOGGER.isDebugEnabled()) {
				for (Map.Entry<String, List<Object>> e : saveMap.entrySet()) {
					LOGGER.debug("[sql]{} <- {}", e.getKey(), e.getValue());
				}
			}
		}
	}
}
