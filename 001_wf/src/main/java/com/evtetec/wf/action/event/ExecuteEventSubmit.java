/*
 * Runs an automatic submit of a work item as the system user through the workflow operator. The
 * constructor resolves the tenant from the identifier, fills the parameters with the event submit
 * action and opens the work at once, so excuteSubmit works on that open result. excuteSubmit
 * submits only when open returned 100; a failed submit or open falls through to the node's
 * exception handling when a current node exists.
 */
package com.evtetec.wf.action.event;

import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.List;

public class ExecuteEventSubmit {
	
	private WorkParaBean wpb = new WorkParaBean();
	private IWorkflowOperator iwo = WorkflowFactory.getWorkflowOperator();
	private IWorkResult wr = null;
	
	public ExecuteEventSubmit(String workid, String trackid, String nodeid, String identifier){
		String tenantid = ThirdAdapterFactory.getTenantidByIdentifier(identifier);
		
		wpb.setActionClass("com.evtetec.wf.action.ActionSubmitEvent");
		wpb.setTenantCode(tenantid);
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
	}
	
	/**
	 * Returns 0 on a successful submit; otherwise it handles the node's WFE_0030 exception when
	 * there is a current node and returns the latest result code.
	 */
	public int excuteSubmit(){
		if(100 == wr.getResult()){
			//流程发送待办设置
			wpb.putMsgSendFlagMap("Author", "Todo");
			wpb.setFlowVarMap(wr.getFlowVarMap());
			wr = iwo.operator(wpb);
			if(0 == wr.getResult()){
				return wr.getResult();
			}
		}
		// 打开失败时没有当前节点,返回打开的结果
		if(null == wr.getCurFlowNode()){
			return wr.getResult();
		}
		List<INodeException> ex = wr.getCurFlowNode().getExceptions();
		INodeException e = StaticFunExtend.getActionCommon().getExceptionByCode("WFE_0030", ex);
		StaticFunExtend.getActionCommon().handleException(e,wr.getCurFlowNode(), wpb, wr.getRunningdata());
		return wr.getResult();
	}
	
	/**
	 * Holds the submit result once a submit was tried, otherwise the open result.
	 */
	public IWorkResult getWorkResult(){
		return wr;
	}
}
