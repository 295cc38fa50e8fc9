package com.evtetec.wf.action.robot;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;

public class ExcuteAutoSubmit {

	/**
	 * Opens the work as HZWFSYSTEM and submits only if open returns 100. It returns open's result
	 * otherwise, else the submit result, without exception handling.
	 */
	public int excuteSubmit(String workid, String trackid, String nodeid, String identifier){
		WorkParaBean wpb = new WorkParaBean();
		IWorkflowOperator iwo = WorkflowFactory.getWorkflowOperator();
		IWorkResult wr = null;
		
		wpb.setActionClass("com.evtetec.wf.action.ActionSubmitAuto");
		wpb.setDataIdentifier(identifier);
		wpb.setFlowIdentifier(identifier);
		wpb.setFunname("AutoSubmit");
		wpb.setUserId("HZWFSYSTEM");
		wpb.setAllUserids("HZWFSYSTEM");
		wpb.setWorkId(workid);
		wpb.setTrackId(trackid);
		wpb.setNodeId(nodeid);
		wpb.setUrlApp("/workflow/module/workflow/index.html?workId=|workid|".replace("|workid|", workid));
		wr = iwo.open(wpb);
		if(100 == wr.getResult()){
			//流程发送待办设置
			wpb.putMsgSendFlagMap("Author", "Todo");
			wpb.setFlowVarMap(wr.getFlowVarMap());
			wr = iwo.operator(wpb);
		}

		return wr.getResult();
	}
}
