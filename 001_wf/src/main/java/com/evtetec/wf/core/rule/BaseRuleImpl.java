/*
 * Base for rules. Callers set named parameters and the running data, call executeRule, then read
 * the main result or named results from the two maps. Instances keep this state, and the call
 * sites shown create a fresh instance for each use.
 */
package com.evtetec.wf.core.rule;

import com.evtetec.wf.core.runtime.RunningData;

import java.util.HashMap;
import java.util.Map;

/**
 * 规则基类:参数、命名结果与主结果
 */
public abstract class BaseRuleImpl implements IBaseRule {

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	private final Map<String, Object> results = new HashMap<String, Object>();

	private Object result;

	/**
	 * 调用者未设置时为null
	 */
	private RunningData runningdata;

	@Override
	public abstract boolean executeRule();

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Object getParameter(String key) {
		// A missing key gives null.
		return parameters.get(key);
	}

	public void setRunningData(RunningData runningData) {
		this.runningdata = runningData;
	}

	public RunningData getRunningdata() {
		return runningdata;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(String key, Object value) {
		results.put(key, value);
	}

	public Object getResult(String key) {
		return results.get(key);
	}
}
