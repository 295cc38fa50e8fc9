/*
 * Decides whether the flow may leave a node: it reads the node from the Para_LeaveRules_IXmlNode
 * parameter, then either evaluates the node's leave-rule script or hands the decision to a rule
 * class named by the node. On refusal or error it sets a result code and a localized back message
 * on the running data and returns false. A true result means the node may be left.
 */
package com.evtetec.wf.rule.defa.core;

import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.rule.common.RuleUtil;

public class LeaveRuleDefault extends BaseRuleImpl implements IBaseRule {
	 /**
	  * Localized message source, reloaded from the running data's language on every executeRule
	  * call before any message is built.
	  */
	 private PubInfo pubInfo;
	@Override
	public boolean executeRule() {
		RunningData rd=this.getRunningdata();
		pubInfo=PubInfo.getPubInfo(rd.getLangInfo());
		IFlowNode curnode=(IFlowNode) this.getParameter("Para_LeaveRules_IXmlNode");
		String className=curnode.getLeaveRulesClassName();
		// A null or empty class name selects the script path; any other value is loaded as a rule
		// class.
		if(className==null||"".equals(className)){
			String script=curnode.getLeaveRulesScript();
			try {
				boolean result=RuleUtil.executeRule(script, curnode, rd);				
				if(result){
					return true;
				}else{
					String msg=rd.getBackMsg();
					// A message already set by the script is kept; the default text is filled in
					// only when none exists.
					if(StringUtilExtend.isNull(msg)){
						rd.setBackMsg(pubInfo.getInfo("Leave_Msg0001", "[|nodename|]离开规则为false，不允许离开").replace("|nodename|", curnode.getNodename()));
					}
					// leave rule evaluated to false
					rd.setResultCode(StaticVarExtend.F_STATUS_LeaveRule_Error);
					return false;
				}
			} catch (Exception e) {
				// Any exception from the script becomes a false result: the node's WFE_0130
				// exception is passed on for delayed handling, and the back message is replaced.
				ActionCommon ac=StaticFunExtend.getActionCommon();
				ac.handleExceptionDelay(ac.getExceptionByCode("WFE_0130",curnode.getExceptions()), rd, curnode);
				rd.setResultCode(StaticVarExtend.F_STATUS_LeaveRule_Error);
				rd.setBackMsg(pubInfo.getInfo("Leave_Msg0002", "[|nodename|]节点离开规则执行异常").replace("|nodename|", curnode.getNodename()));
				return false;
			}
		}else {
			IBaseRule br=(IBaseRule) InterfaceFactory.getNewInterface(className);
			if(br==null){
				rd.putMsgToConsole("[Err]leaveClass is null:"+className);
				// leave rule class could not be created
				rd.setResultCode(9);
				rd.setBackMsg(pubInfo.getInfo("Leave_Msg0003", "[|nodename|]节点离开接口类初始化异常!").replace("|nodename|", curnode.getNodename()));
				return false;
			}
			// The delegate gets the same running data, and the node under the same parameter name.
			// If it refuses, the result code and message are whatever it set.
			br.setRunningData(rd);
			br.setParameter("Para_LeaveRules_IXmlNode", curnode);
			boolean isLeave=br.executeRule();
			if(!isLeave) return false;
		}
		return true;
	}

}
