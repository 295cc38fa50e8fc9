/*
 * Treats para[1] as a node id and stores "true" or "false" from checkAllNodeIsReachForMergerNode;
 * executeRule returns true either way, so callers read the result text.
 */
package com.evtetec.wf.third.hz.rule.rulefun;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;

/**
 * 指定合并节点的轨迹是否都已到达
 * 
 */
public class SomeNodeTrackReached extends BaseRuleImpl implements IBaseRule {

    @Override
    public boolean executeRule() {
        RunningData rd = getRunningdata();

        String[] para = (String[]) getParameter("para");
        String nodeid = para[1];

        boolean isReached = rd.checkAllNodeIsReachForMergerNode(nodeid);
        setResult(isReached ? "true" : "false");

        return true;
    }
}
