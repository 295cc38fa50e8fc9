/*
 * Extends the base parameter bean with a rule implementation reference, and adds a factory method
 * that upgrades a base instance into this type. chgBaseToThis builds a fresh object and copies
 * each base property across through its getter and matching setter.
 */
package com.evtetec.wf.bean;

import com.evtetec.wf.core.rule.IBaseRule;

/**
 * 工作中主要操作 一般用于规则接口的 输入参数
 */
public class WorkParaBean extends WorkParaBeanBase {
	
	@SuppressWarnings("rawtypes")
	private IBaseRule bussinessImpl = null;
	
	@SuppressWarnings("rawtypes")
	public IBaseRule getBussinessImpl() {
		return bussinessImpl;
	}

	@SuppressWarnings("rawtypes")
	public void setBussinessImpl(IBaseRule bussinessImpl) {
		this.bussinessImpl = bussinessImpl;
	}

	/**
	 * A null argument throws NullPointerException at the first getter call.
	 */
	public static WorkParaBean chgBaseToThis(WorkParaBeanBase wpbb){
		WorkParaBean rn = new WorkParaBean();
		rn.setActionClass(wpbb.getActionClass());
		rn.setActionname(wpbb.getActionname());
		rn.setAllUserids(wpbb.getAllUserids());
		rn.setBussinessClass(wpbb.getBussinessClass());
		rn.setClearMemAfterAction(wpbb.isClearMemAfterAction());
		rn.setComment(wpbb.getComment());
		rn.setDataIdentifier(wpbb.getDataIdentifier());
		rn.setDeptName(wpbb.getDeptName());
		rn.setFlowId(wpbb.getFlowId());
		rn.setFlowIdentifier(wpbb.getFlowIdentifier());
		rn.setFlowVarMap(wpbb.getFlowVarMap());
		rn.setFunname(wpbb.getFunname());
		rn.setMessageMoulds(wpbb.getMessageMoulds());
		rn.setMultiInstanceTransaction(wpbb.isMultiInstanceTransaction());
		rn.setNextNodeId(wpbb.getNextNodeId());
		rn.setNodeId(wpbb.getNodeId());
		rn.setOtherPara(wpbb.getOtherPara());
		rn.setOuterConfig(wpbb.getOuterConfig());
		rn.setParentWorkid(wpbb.getParentWorkid());
		rn.setRejectOtherBranch(wpbb.getRejectOtherBranch());
		rn.setSelectAuthorMap(wpbb.getSelectAuthorMap());
		rn.setSelectSubFlowid(wpbb.getSelectSubFlowid());
		rn.setSubjection(wpbb.getSubjection());
		rn.setSubmitflag(wpbb.getSubmitflag());
		rn.setSxComment(wpbb.getSxComment());
		rn.setTenantCode(wpbb.getTenantCode());
		rn.setTitle(wpbb.getTitle());
		rn.setTrackId(wpbb.getTrackId());
		rn.setUrlApp(wpbb.getUrlApp());
		rn.setUserId(wpbb.getUserId());
		rn.setUserName(wpbb.getUserName());
		rn.setWorkId(wpbb.getWorkId());
		// The send-flag map has no plain setter in this list and is passed to putAllMsgSendFlagMap
		// instead.
		rn.putAllMsgSendFlagMap(wpbb.getMsgSendFlagMap());
		return rn;
	}

}
