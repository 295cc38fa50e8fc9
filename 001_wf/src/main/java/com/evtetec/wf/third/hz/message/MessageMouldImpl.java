package com.evtetec.wf.third.hz.message;

import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.expand.impl.IMessageMould;
import com.evtetec.wf.tools.StringUtil;

/**
 * Default to-do titles: the title of the instance.
 */
public class MessageMouldImpl implements IMessageMould {

	/**
	 * Called with the track id in the title slot: the title is the one this action sets, else
	 * the instance's stored title.
	 */
	public String getTodoTitle(String trackid, IFlowNode curNode, RunningData runData, String msgType, String authType) {
		String title = runData.getTitle();
		return StringUtil.hasValue(title) ? title : runData.getWork().getTitle();
	}

	public String getTodoTitle(String title, RunningData runData, String ruser) {
		return title;
	}
}
