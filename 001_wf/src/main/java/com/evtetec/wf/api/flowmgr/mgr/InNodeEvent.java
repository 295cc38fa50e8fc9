/*
 * Rule that, when run, copies the current work instance's ID into the flow variable ActiveFlag,
 * prints the value it assigned, and always reports success.
 */
package com.evtetec.wf.api.flowmgr.mgr;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;

public class InNodeEvent  extends BaseRuleImpl implements IBaseRule {
	
	@Override
	public boolean executeRule() {
		
		RunningData runningData = this.getRunningdata();
		
		//实例ID
		String workid = runningData.getWork().getId();
		
		//流程变量赋值
		runningData.getFlowVar().setValue("ActiveFlag", workid);
		
		System.out.println("实例的流程变量赋值ActiveFlag="+workid);
		
		return true;
	}

 

}
