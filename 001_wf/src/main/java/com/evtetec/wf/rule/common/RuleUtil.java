/*
 * Reads participant lists from the running instance's own copy of the flow definition, and runs
 * node rule scripts through the rule-engine plugin, passing the running data and node as named
 * parameters.
 */
package com.evtetec.wf.rule.common;

import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.jsr94.IRuleEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则的公用方法:流程的参与者定义,规则脚本的执行
 */
public class RuleUtil {

	/**
	 * 流程定义的参与者(权责)id,按优先顺序
	 */
	public static List<String> getParticipants(RunningData rd) {
		return split(getFlowInfo(rd).getParticipantIds());
	}

	/**
	 * 与参与者对应的控制名(Author_DO等)
	 */
	public static List<String> getParticipantsName(RunningData rd) {
		return split(getFlowInfo(rd).getParticipantAuth());
	}

	/**
	 * 通过规则引擎插件执行节点的规则脚本,空脚本为通过
	 */
	public static boolean executeRule(String script, IFlowNode node, RunningData rd) throws Exception {
		// Both parameters must be set before exctu is called, because the script reads RunningData
		// and paraXmlNode from them.
		IRuleEngine engine = PluginsUtil.getMultiInstance().getRuleEngine();
		engine.setPara("RunningData", rd);
		engine.setPara("paraXmlNode", node);
		// Only Boolean.TRUE passes. A string, a null or any other object returned by the script
		// counts as failure.
		return Boolean.TRUE.equals(engine.exctu(script));
	}

	private static IFlowInfo getFlowInfo(RunningData rd) {
		return rd.getInstanceDefinition().getFlowinfo();
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		// Empty pieces are dropped. For example, "a;;b;" yields [a, b], and an empty string yields
		// an empty list.
		for (String s : ids.split(";")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}
}
