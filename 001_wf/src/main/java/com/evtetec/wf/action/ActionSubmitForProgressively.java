/*
 * Submits progressively, naming the function InnerSubmit with its own action message.
 */
package com.evtetec.wf.action;

/**
 * 渐进式提交的Action实现类
 */
public class ActionSubmitForProgressively extends ActionSubmit {

	@Override
	protected void setFunnameToRunningdata() {	
		runningdata.setFunname("InnerSubmit");
		setActionname("Submit_Msg0010", "内部提交");
	}

}
