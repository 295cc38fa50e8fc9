/*
 * Mutable holder for a return value and a run flag that starts false; both fields are public and
 * also have getters and setters.
 */
package com.evtetec.wf.third.hz.rule.drools;

public class ScriptBean {

    public Object returnValue;
    public boolean runruleFlg = false;

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    public boolean isRunruleFlg() {
        return runruleFlg;
    }

    public void setRunruleFlg(boolean runruleFlg) {
        this.runruleFlg = runruleFlg;
    }
}
