package com.evtetec.wf.third.hz.rule.drools;

import java.util.HashMap;
import java.util.Map;

/**
 * FileName: RuleSetBean
 * Description: Bean holding a map from keys to rule set names
 */
public class RuleSetBean {
	
	/**
	 * Maps lookup keys to rule set names.
	 */
	private Map<String, String> ruleSetMap = new HashMap<String, String>();
	
	/**
	 * The argument is a map key. An unknown key returns null.
	 */
	public String getRuleSetName(String ruleSetName) {
		return this.ruleSetMap.get(ruleSetName);
	}
	
	/**
	 * Keeps the given map object itself, so later changes to it by the caller are visible here.
	 */
	public void setRuleSetMap(Map<String, String> map) {
		this.ruleSetMap = map;
	}

}
