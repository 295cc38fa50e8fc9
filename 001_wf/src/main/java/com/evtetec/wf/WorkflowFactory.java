/*
 * Static entry point that hands out shared operator and manager instances, each created on first
 * request through InterfaceFactory from a fixed class name and kept in a static field for later
 * calls.
 */
package com.evtetec.wf;

import com.evtetec.wf.core.factory.InterfaceFactory;

///////////////////////////////////////////
//调用WF的统一入口
//接口来自工作流API

////////////////////////////////////
public class WorkflowFactory {
	//接口
	private static IWorkflowOperator operator;
	private static IWorkflowManager manager;
	
	private WorkflowFactory(){}
	
	//对外接口之一：业务接口
	public static IWorkflowOperator getWorkflowOperator(){
		if(operator == null){
			String operatorClassName = "com.evtetec.wf.api.WorkflowOperator";
			operator = (IWorkflowOperator)InterfaceFactory.getNewInterface(operatorClassName);
		}
		return operator;
	}
	
	//对外接口之一：业务接口
	public static IWorkflowOperator getWorkFlowOperator(){
		// Alternate spelling of getWorkflowOperator that returns the same cached instance.
		return getWorkflowOperator();

	}
	
	//对外接口之一：管理接口
	public static IWorkflowManager getWorkflowManager(){
		if(manager == null){
			String managerClassName = "com.evtetec.wf.api.WorkflowManager";
			manager = (IWorkflowManager)InterfaceFactory.getNewInterface(managerClassName);
		}
		return manager;
	}
}
