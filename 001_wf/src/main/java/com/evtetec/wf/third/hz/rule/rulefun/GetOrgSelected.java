/*
 * Echoes the second element of the "para" parameter back as the rule result, without any lookup.
 */
package com.evtetec.wf.third.hz.rule.rulefun;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;

public class GetOrgSelected extends BaseRuleImpl implements IBaseRule {

    @Override
    public boolean executeRule() {
        String[] para = (String[]) getParameter("para");
        setResult(para[1]);

        return true;
    }

}
