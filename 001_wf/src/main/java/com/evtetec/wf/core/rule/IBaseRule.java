/*
 * A rule is handed named parameters and the call's RunningData, then executeRule decides pass or
 * fail and getResult exposes its outputs, whole or by key.
 */
package com.evtetec.wf.core.rule;

import com.evtetec.wf.core.runtime.RunningData;

/**
 * 规则:按类名创建,设置参数与运行数据后执行
 */
public interface IBaseRule {

	void setParameter(String key, Object value);

	void setRunningData(RunningData runningData);

	/**
	 * false表示不通过
	 */
	boolean executeRule();

	Object getResult();

	Object getResult(String key);
}
