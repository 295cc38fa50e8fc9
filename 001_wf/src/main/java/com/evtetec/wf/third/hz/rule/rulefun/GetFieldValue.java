/*
 * Stores as the result the text of the init-data map entry keyed by para[1]; a null entry gives an
 * empty string.
 */
package com.evtetec.wf.third.hz.rule.rulefun;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;

public class GetFieldValue extends BaseRuleImpl implements IBaseRule {

    @Override
    public boolean executeRule() {
        String[] para = (String[]) getParameter("para");

        Object obj = getRunningdata().getInitData().getHashMap().get(para[1]);

        setResult(obj == null ? "" : obj.toString());
        return true;
    }

}
