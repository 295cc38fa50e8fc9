/*
 * Gateway rule example whose executeRule ignores all input and always returns true.
 */
package com.evtetec.wf.example;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;

/**
 * 描述： 网关节点规则实现类示例，直接返回 true
 * 
 * 此类仅做展示用
 */
@SuppressWarnings("unchecked")
public class OnePassForGateway extends BaseRuleImpl implements IBaseRule {
	
	@Override
	public boolean executeRule() {
		return true;
	}
}
