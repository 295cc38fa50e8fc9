package com.evtetec.wf.definition;

import com.evtetec.wf.definition.pub.IFlowInfo;

/**
 * 实例的流程定义: the copy an instance keeps of its flow's definition (TW_HZ_INSTANCE_XML).
 */
public class InstanceDefinitionUtil {
	private IFlowInfo flowinfo;

	//新建实例时: the flow's definition becomes the instance's copy
	public InstanceDefinitionUtil(IFlowInfo flowinfo) {
		this.flowinfo = flowinfo;
	}

	//已有实例: its stored copy
	public InstanceDefinitionUtil(String workid, String identifier) {
		this(FlowDefinitionUtil.loadWork(workid, identifier));
	}

	public IFlowInfo getFlowinfo() {
		return flowinfo;
	}
}
