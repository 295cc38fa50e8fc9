/*
 * Submits again after an administrator start, renaming the function to Startflow unless the
 * request is "autofirst".
 */
package com.evtetec.wf.action;

/**
 * 管理员启动流程后，再次提交,这里主要是定义提交功能名
 */
public class ActionSubmitFirst extends ActionSubmit{

	@Override
	protected void setFunnameToRunningdata() {
		// 对于是自动启动的情况特殊判断，对于用户手动启动，功能名设为Startflow
		if (!"autofirst".equalsIgnoreCase(paraBean.getFunname())) {
			runningdata.setFunname("Startflow");
		}
		paraBean.setActionname(pubInfo.getInfo("Submit_Msg3001", "启动流程"));
	}
	
}
