/*
 * Contract for running one operation on one workflow instance. Callers fill in the identifiers,
 * the action and business-rule class names and the parameters through the setters, then call
 * executeWork, and afterwards read the outcome from getWorkResultBean or getRunningdata.
 */
package com.evtetec.wf.core.work;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;

import java.util.Map;

/**
 * 对一个实例执行一个操作(operator)
 */
public interface ITaskWork {
	void setClassNameForAction(String className);

	void setBusinessImpl(IBaseRule businessImpl);

	void setClassNameForBusiness(String className);

	void setDataIdentifier(String dataIdentifier);

	void setFlowIdentifier(String flowIdentifier);

	void setTrackid(String trackid);

	void setUserid(String userid);

	void setTenantid(String tenantid);

	void setWorkid(String workid);

	void setFlowVarValueMap(Map<String, String> flowVarMap);

	void setOtherPara(Map<String, Object> otherPara);

	void setWorkParaBean(WorkParaBean workParaBean);

	/**
	 * 没有WorkParaBean的调用(管理操作)的命名参数
	 */
	void setVariable(String key, Object value);

	void executeWork();

	Object getWorkResultBean();

	RunningData getRunningdata();
}
