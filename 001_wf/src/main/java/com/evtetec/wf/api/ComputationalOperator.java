/*
 * Starts a workflow instance as a fixed system user and moves it straight on to its next step,
 * returning JSON with result "ok" or "error" plus msg. run first creates the instance with
 * ActionSubmitFirst from the caller's flowid and flow variables. When creation returns 100, it
 * submits the new work and track with ActionSubmit. initParaBean supplies the system identity and
 * the "system" tenant for both calls, and a failure at either step clears the opened track's
 * cached data through MemCacheUtil.
 */
package com.evtetec.wf.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.tools.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComputationalOperator {

	/**
	 * Fetched once when the class loads and shared by every call to run, for both the create and
	 * the submit.
	 */
	private static IWorkflowOperator operator = WorkflowFactory.getWorkFlowOperator();

	/**
	 * 计算型流程启动：强制发起、暂存、流转
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject run(JSONObject para) {

		// Only flowid and flowVar shape the creation; reader, userid and saveflag only affect the
		// submit step.
		String flowid = para.getString("flowid");// 流程id
		String userid = para.getString("userid");// 发起人id
		JSONObject flowVar = para.getJSONObject("flowVar");// 流程变量
		WorkParaBean paraBean = initParaBean();
		paraBean.setFlowId(flowid);
		paraBean.setFunname("autofirst");
		paraBean.setActionClass("com.evtetec.wf.action.ActionSubmitFirst");

		// 遍历流程变量
		Iterator<Map.Entry<String, Object>> iter = flowVar.entrySet().iterator();
		// Values of any type are taken as text; flowVar itself must be present.
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String value = flowVar.getString(entry.getKey());
			String name = entry.getKey();
			paraBean.putFlowVar(name, value);// 加入到paraBean中
		}
		// 创建流程
		IWorkResult createResult = operator.create(paraBean);
		JSONObject json = new JSONObject();
		if (createResult.getResult() == 100) {// 成功
			// A fresh bean, so the flow variables and the autofirst funname are not carried into
			// the submit; it holds the system defaults plus the fields set below.
			paraBean = initParaBean();
			String defReader = para.getString("reader");// 默认设置阅读人
			// 流程自动流转时，只能有一个阅读人。如果没设置默认阅读人，则设置默认的admin
			if (StringUtil.isNull(defReader)) {
				defReader = "admin";
			}
			paraBean.getSelectAuthorMap().put("Reader", defReader);
			// userid, when given, overwrites the Reader just set, so precedence is userid, then
			// reader, then admin: reader u1 with userid u2 gives Reader u2.
			if (StringUtil.isNotNull(userid)) {
				paraBean.getSelectAuthorMap().put("Reader", userid);
			}
			// 流转参数
			paraBean.setWorkId(createResult.getWorkid());
			paraBean.setTrackId(createResult.getCurTrackInfo().getId());
			paraBean.setActionClass("com.evtetec.wf.action.ActionSubmit");
			String submitflag = para.getString("saveflag");// 提交标识
			// The configuration switch wins over the caller: when isSaveToDBWhenStartInstance is
			// true, submitflag becomes 0 even if saveflag was 1.
			if (StringUtil.isNull(submitflag) || HZResourceBundle.getInstance().isSaveToDBWhenStartInstance()) {
				submitflag = "0";
			}
			paraBean.setSubmitflag(submitflag);
			// 流转
			IWorkResult submitResult = operator.operator(paraBean);
			// Submit reports success as 0, unlike the 100 from create; msg then lists the next
			// node names in the order returned.
			if (submitResult.getResult() == 0) {
				List<INextNode> nextNodes = submitResult.getNextNodes();
				JSONArray arr = new JSONArray();
				for (int i = 0, n = nextNodes.size(); i < n; i++) {
					INextNode nextNode = nextNodes.get(i);
					arr.add(nextNode.getNodename());
				}
				json.put("result", "ok");
				json.put("msg", arr);
			} else {
				MemCacheUtil.closeForOpen(submitResult.getWorkid(),
						submitResult.getCurTrackInfo().getId(),paraBean.getTenantCode());// 启动失败，清除缓存数据
				json.put("result", "error");
				json.put("msg", submitResult.getBackMsg());
			}
		} else {// 失败
			// 创建时没有生成轨迹(如流程不存在)则没有要清除的缓存
			if (createResult.getCurTrackInfo() != null) {
				MemCacheUtil.closeForOpen(createResult.getWorkid(), createResult.getCurTrackInfo().getId(),paraBean.getTenantCode());// 启动失败，清除缓存数据
			}
			json.put("result", "error");
			json.put("msg", createResult.getBackMsg());
		}
		return json;
	}

	private static WorkParaBean initParaBean() {
		WorkParaBean paraBean = new WorkParaBean();
		paraBean.setUserId("HZWFSYSTEM");
		paraBean.setAllUserids("HZWFSYSTEM");
		paraBean.setDataIdentifier("system");
		paraBean.setFlowIdentifier("system");
		paraBean.setTenantCode("system");
		String key = "Author";
		paraBean.putMsgSendFlagMap(key, "Todo");
		Map<String, String> onlyForCreateMap = paraBean.getOnlyForCreateMap();
		onlyForCreateMap.put(key, "HZWFSYSTEM");
		return paraBean;
	}
}
