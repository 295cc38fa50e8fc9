/*
 * Stores as the result the flow variable named by para[1], read from the running data; the para
 * array needs at least two elements.
 */
package com.evtetec.wf.third.hz.rule.rulefun;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;

public class GetFlowVarValue extends BaseRuleImpl implements IBaseRule {

    @Override
    public boolean executeRule() {
        RunningData rd = getRunningdata();
        String[] para = (String[]) getParameter("para");
        setResult(rd.getFlowVar().getValue(para[1]));
        return true;
    }

}
