/*
 * Runs a node's events of one type in list order. Each event's script is instantiated as a rule,
 * given the node, the event type and the running data, then executed. The first failure or
 * exception stops the loop, queues the node's exception handler for that type, and reports false.
 * Events after the failing one never run.
 */
package com.evtetec.wf.rule.event;

import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeEvent;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.List;

/**
 * 执行节点事件:事件的脚本为规则类名,按事件类型(flowin,flowout,flowopen,flowsave,flowover)执行
 */
public class EventUtil {

	private static final EventUtil INSTANCE = new EventUtil();

	public static EventUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Both public entry points delegate unchanged to the same private method.
	 */
	public boolean excuteEventsForOperator(IFlowNode node, String eventType, RunningData rd) {
		return excuteEvents(node, eventType, rd);
	}

	public boolean excuteEventsForOpen(IFlowNode node, String eventType, RunningData rd) {
		return excuteEvents(node, eventType, rd);
	}

	/**
	 * 任一事件失败或异常时,登记节点的异常处理(延后执行)并返回false
	 */
	private boolean excuteEvents(IFlowNode node, String eventType, RunningData rd) {
		// A null node, or a node whose event list is null, counts as success.
		List<INodeEvent> events = node == null ? null : node.getAllEvents();
		if (events == null) {
			return true;
		}
		for (INodeEvent event : events) {
			// Matching ignores case, so an event typed "FlowIn" runs for "flowin".
			if (!eventType.equalsIgnoreCase(event.getDoType())) {
				continue;
			}
			boolean ok;
			try {
				IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(event.getScript());
				br.setParameter("paraXmlNode", node);
				br.setParameter("eventType", eventType);
				br.setRunningData(rd);
				ok = br.executeRule();
			} catch (Exception e) {
				rd.putMsgToConsole("[err]event " + event.getScript() + ":" + e);
				ok = false;
			}
			if (!ok) {
				ActionCommon ac = StaticFunExtend.getActionCommon();
				ac.handleExceptionDelay(ac.getExceptionByCode(getExceptionCode(eventType), node.getExceptions()), rd, node);
				return false;
			}
		}
		return true;
	}

	/**
	 * Comparison here is case-sensitive, unlike the matching above. Only exact "flowin", "flowout"
	 * and "flowopen" get their own codes. Any other type, including "flowsave", "flowover" and a
	 * matched "FlowIn", maps to WFE_0090.
	 */
	private static String getExceptionCode(String eventType) {
		if ("flowin".equals(eventType)) {
			return "WFE_0060";
		} else if ("flowout".equals(eventType)) {
			return "WFE_0070";
		} else if ("flowopen".equals(eventType)) {
			return "WFE_0080";
		}
		return "WFE_0090";
	}
}
