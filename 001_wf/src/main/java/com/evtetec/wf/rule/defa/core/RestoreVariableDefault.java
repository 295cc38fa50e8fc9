package com.evtetec.wf.rule.defa.core;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;

/**
 * Always returns true without touching the running data, so this step never blocks the flow.
 */
public class RestoreVariableDefault extends BaseRuleImpl implements IBaseRule {

	//default do nothing
	@Override
	public boolean executeRule() {
		//the work has end, nothing to do
		return true;
	}

}
