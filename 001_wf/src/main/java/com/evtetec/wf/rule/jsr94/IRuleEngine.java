/*
 * Engine contract: set parameters by name, then run a named rule.
 */
package com.evtetec.wf.rule.jsr94;

/**
 * @功能描述：规则引擎开发接口
 */
public interface IRuleEngine {
	public void setPara(String paraname,Object parvalue); 
	public Object exctu(String ruleName) throws Exception ;
}
