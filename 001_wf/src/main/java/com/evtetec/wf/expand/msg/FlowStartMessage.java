/*
 * Starts a new workflow from a message trigger as the system user HZWFSYSTEM and logs the outcome.
 * execute stores the data identifier in the inherited identifier field, calls createFlow, then
 * records success or failure in the trigger log with an empty save map.
 */
package com.evtetec.wf.expand.msg;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.entity.db.DBNodeMessageTrigger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动流程
 */
public class FlowStartMessage extends FlowProBase {
	
	/**
	 * 执行
	 *
	 * @param tr         DBNodeMessageTrigger
	 * @param dataIdentifier 数据标识
	 */
	public boolean execute(DBNodeMessageTrigger tr, String dataIdentifier) {
		identifier = dataIdentifier;
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();
		if (createFlow(tr.getFlowid(), dataIdentifier)) {
			addTriggerLog(tr, saveMap, true);
			return true;
		} else {
			addTriggerLog(tr, saveMap, false);
			return false;
		}
	}
	
	/**
	 * 创建流程
	 *
	 * @param flowid         流程id
	 * @param dataIdentifier 数据标识符
	 * @return true/false
	 */
	public boolean createFlow(String flowid, String dataIdentifier) {
		IWorkflowOperator operator = WorkflowFactory.getWorkflowOperator();
		WorkParaBean workParaBean = new WorkParaBean();
		workParaBean.setUserId("HZWFSYSTEM");
		workParaBean.setFunname("autofirst");
		// The data identifier is also used as the flow identifier.
		workParaBean.setFlowIdentifier(dataIdentifier);
		workParaBean.setDataIdentifier(dataIdentifier);
		workParaBean.setFlowId(flowid);
		IWorkResult wr = operator.create(workParaBean);
		//成功
		if (wr.getResult() == 100) {
			// Result 100 counts as success; the created work is closed on its current track as the
			// system user.
			operator.close(wr.getWorkid(), wr.getCurTrackInfo().getId(), "HZWFSYSTEM");
			return true;
		} else {
			// Other result codes still close the work, but any exception from closing is printed
			// and swallowed, and false is returned.
			try {
				operator.close(wr.getWorkid(), wr.getCurTrackInfo().getId(), "HZWFSYSTEM");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
