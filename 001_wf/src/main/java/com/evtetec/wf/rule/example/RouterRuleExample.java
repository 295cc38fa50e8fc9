/*
 * Sample router rule: it reads the router and a pass flag from the rule parameters and returns the
 * flag unchanged, so the route is taken only when the flag is true.
 */
package com.evtetec.wf.rule.example;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.definition.pub.node.INodeRouter;

/**
 * @功能:路由规则样例说明
 */
public class RouterRuleExample extends BaseRuleImpl implements IBaseRule {

	@Override
	public boolean executeRule() {
		INodeRouter router=(INodeRouter) this.getParameter("Para_RouterRules_Router");
		boolean isPass=(Boolean) this.getParameter("Para_RouterRules_IsPass");
		router.getBCondition();
		//local code 。。。
		if(isPass){
			return true;
		}
		
		return false;
	}

}
