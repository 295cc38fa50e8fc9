/*
 * Creates one sub instance for a node of the parent flow without saving it on its own.
 * startAndSaveFlow builds the creation parameters from the parent's identifiers, tenant and mapped
 * variables, and creates the instance in multi-instance transaction mode. It then appends a
 * relation row and a record row to the sub instance's flow map. The caller sets the first handler
 * with setAuthor beforehand and merges that map into the parent's save; getDBRelationSubflow then
 * returns the latest relation.
 */
package com.evtetec.wf.action.base;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.api.common.SerializableUtil;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBSubflowRecord;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 启动子流程:在主流程的事务中创建子流程实例,并记录主子流程的关联.
 */
public class StartSubflow {

	private RunningData parentRd;
	private IFlowNode node;
	private String trackid;
	/** 子流程第一个节点的办理人,为空时由流程定义决定 */
	private String author = "";
	private DBRelationSubflow relation = null;

	public StartSubflow(RunningData parentRd, PubInfo pubInfo, IFlowNode node, String trackid) {
		this.parentRd = parentRd;
		this.node = node;
		this.trackid = trackid;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * 创建子流程实例,不单独保存:其保存语句留在子流程的RunningData中,随主流程一起保存.
	 *
	 * @return 创建结果,子流程id为空时返回null
	 */
	public IWorkResult startAndSaveFlow(INodeSubflow subFlowInfo) {
		// Without a sub flow id nothing is created and null is returned.
		if (StringUtilExtend.isNull(subFlowInfo.getSubFlowId())) {
			return null;
		}
		InitData initData = parentRd.getInitData();
		String parentWorkid = parentRd.getWork().getId();
		WorkParaBean wpb = new WorkParaBean();
		wpb.setFlowId(subFlowInfo.getSubFlowId());
		wpb.setParentWorkid(parentWorkid);
		wpb.setFlowIdentifier(initData.getFlowIdentifier());
		wpb.setDataIdentifier(initData.getDataIdentifier());
		wpb.setTenantCode(initData.getTenantid());
		wpb.setMultiInstanceTransaction(true);
		if (StringUtilExtend.isNotNull(author)) {
			// The first author creates the instance and becomes the first node's handler.
			wpb.setUserId(author.split(";")[0]);
		} else {
			wpb.setUserId("HZWFSYSTEM");
			wpb.setAllUserids("HZWFSYSTEM");
			wpb.setFunname("autofirst");
			wpb.setActionClass("com.evtetec.wf.action.ActionSubmitFirst");
			wpb.setSubmitflag("0");
			wpb.putMsgSendFlagMap("Author", "Todo");
		}
		// IN/INOUT variables go from the parent to the sub instance; OUT/INOUT come back at its end.
		Map<String, String> parentVars = initData.getFlowVarMap();
		List<List<String>> backParas = new ArrayList<List<String>>();
		List<List<String>> paras = subFlowInfo.getSubFlowParaList();
		if (paras != null) {
			// Each entry holds [0] the parent variable, [1] the sub variable and [2] the
			// direction.
			for (List<String> p : paras) {
				String type = p.get(2);
				if ((StaticVarExtend.SUBFLOW_IN.equals(type) || StaticVarExtend.SUBFLOW_INOUT.equals(type))
						&& parentVars != null) {
					// When the parent has no variable map, IN values are not copied, but OUT pairs
					// are still kept.
					wpb.getFlowVarMap().put(p.get(1), parentVars.get(p.get(0)));
				}
				if (StaticVarExtend.SUBFLOW_OUT.equals(type) || StaticVarExtend.SUBFLOW_INOUT.equals(type)) {
					List<String> back = new ArrayList<String>(2);
					back.add(p.get(0));
					back.add(p.get(1));
					backParas.add(back);
				}
			}
		}
		IWorkResult wr = WorkflowFactory.getWorkflowOperator().create(wpb);
		// Any result other than 100 is returned as is, and no relation rows are written.
		if (wr.getResult() != 100) {
			return wr;
		}
		RunningData subRd = wr.getRunningdata();
		Map<String, List<Object>> subMap = subRd.getFlowMap();
		// waitreturn is '0' when the node does not wait, '2' when it waits and is a Node_Sub node,
		// and '1' when it waits otherwise.
		String waitreturn = node.getSubFlowWait() ? (node.getNodetype() == NodeTypeEnum.Node_Sub ? "2" : "1") : "0";
		relation = new DBRelationSubflow();
		relation.setId(StaticFunExtend.getUnid());
		relation.setWorkid(parentWorkid);
		relation.setSubworkid(wr.getWorkid());
		relation.setSubflowid(subFlowInfo.getSubFlowId());
		relation.setTrackid(trackid);
		relation.setNodeid(node.getNodeid());
		relation.setWaitreturn(waitreturn);
		relation.setSubflowend("0");
		relation.setVersion(parentRd.getWork().getVersion());
		// Both rows go into the sub instance's map, so they are saved with it.
		relation.getSQL(subMap, null);
		DBSubflowRecord record = new DBSubflowRecord();
		record.setId(StaticFunExtend.getUnid());
		record.setParentworkid(parentWorkid);
		record.setParenttrackid(trackid);
		record.setNodeid(node.getNodeid());
		record.setSubworkid(wr.getWorkid());
		record.setSubflowid(subFlowInfo.getSubFlowId());
		record.setVersion(parentRd.getWork().getVersion());
		record.setSubflowend("0");
		// The [parent, sub] pairs for OUT and INOUT are serialized and encoded for use when the
		// sub instance ends.
		record.setSubtoparentdata(CStrUtil.encode(SerializableUtil.objectToString(backParas)));
		record.getSQL(subMap, null);
		parentRd.putMsgToConsole("[msg]subflow started:" + wr.getWorkid());
		return wr;
	}

	/**
	 * 最近一次启动的子流程实例的关联记录
	 */
	public DBRelationSubflow getDBRelationSubflow() {
		// This is null until a start succeeds, and each successful start replaces it.
		return relation;
	}
}
