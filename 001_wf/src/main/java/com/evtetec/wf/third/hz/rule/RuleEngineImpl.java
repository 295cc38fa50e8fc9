/*
 * Adapts IRuleEngine to one DroolsImpl created per instance, so parameters given to setPara reach
 * the same object that later runs exctu.
 */
package com.evtetec.wf.third.hz.rule;

import com.evtetec.wf.rule.jsr94.IRuleEngine;
import com.evtetec.wf.third.hz.rule.drools.DroolsImpl;

public class RuleEngineImpl implements IRuleEngine {

    private DroolsImpl drools;

    public RuleEngineImpl() {
        drools = new DroolsImpl();
    }

    @Override
    public void setPara(String key, Object obj) {
        drools.setPara(key, obj);
    }

    @Override
    public Object exctu(String script) throws Exception {
        return drools.exctu(script);
    }
}
