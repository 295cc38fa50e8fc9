/*
 * Stores "true" or "false" as the rule result, according to RunningData.isLastTrackToGateWayMerge
 * for the "taskNode" parameter.
 */
package com.evtetec.wf.third.hz.rule.rulefun;

import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;

/**
 * 所有轨迹是否都已到达合并网关
 */
public class AllTrackReached extends BaseRuleImpl implements IBaseRule {

    @Override
    public boolean executeRule() {
        RunningData rd = getRunningdata();

        ITaskNode tNode = (ITaskNode) getParameter("taskNode");

        boolean allreached = rd.isLastTrackToGateWayMerge(tNode);
        if (allreached) {
            setResult("true");
        } else {
            setResult("false");
        }

        // Returns true in both cases, so callers must read the outcome from the result text.
        return true;
    }

}
