/*
 * Start check: two fixed system user ids pass unconditionally. Any other user is checked by the
 * tenant's authority plugin against the work's flow id.
 */
package com.evtetec.wf.rule.defa;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.plugins.PluginsUtil;

/**
 * 流程启动规则:当前用户是否有权启动该流程(系统用户总是可以)
 */
public class StartRuleDefault extends BaseRuleImpl implements IBaseRule {

	@Override
	public boolean executeRule() {
		RunningData rd = getRunningdata();
		String userid = rd.getCurUser().getUserid();
		if ("HZWFSYSTEM".equals(userid) || "RobotUser".equals(userid)) {
			return true;
		}
		return PluginsUtil.getMultiInstance().getAuthority(rd.getInitData().getTenantid())
				.isStart(rd.getWork().getFlowid(), userid);
	}

}
