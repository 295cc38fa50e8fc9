/*
 * Carries the inputs of a create, open or operate call as plain fields and insertion-ordered maps,
 * with no validation or other logic. The defaults are set at construction: submitflag "0",
 * clearMemAfterAction true, the other two flags false, and every map empty rather than null. The
 * map getters return the live maps, so callers either use the put methods or write into the
 * returned map, and both change this bean. Node time limits are stored and read only by node id.
 */
package com.evtetec.wf.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工作参数基础类:create/open/operator的输入参数(也是WorkflowService的传输对象).
 * submitflag "0" 保存, "1" 只计算下一节点不保存.
 */
public class WorkParaBeanBase {
	private String actionClass;
	private String actionname;
	private String allUserids;
	private String bussinessClass;
	private String comment;
	private String dataIdentifier;
	private String deptName;
	private String flowId;
	private String flowIdentifier;
	private String funname;
	private String memo;
	private String nextNodeId;
	private String nodeId;
	private String parentWorkid;
	private String rejectOtherBranch;
	private String selectSubFlowid;
	/**
	 * A new bean therefore means "save" unless the caller asks for "1", which only computes the
	 * next node.
	 */
	private String submitflag = "0";
	private String sxComment;
	private String tenantCode;
	private String title;
	private String trackId;
	private String urlApp;
	private String userId;
	private String userName;
	private String workId;
	private String subjection;
	private String outerConfig;
	private String messageMoulds;
	/**
	 * This flag defaults to true, so a caller that never sets it gets the true behaviour. The two
	 * flags below default to false.
	 */
	private boolean clearMemAfterAction = true;
	private boolean multiInstanceTransaction = false;
	private boolean doNotToFirstNode = false;
	/**
	 * LinkedHashMap keeps the order in which entries were put, so code that iterates these maps
	 * sees the caller's order. A second put with the same key replaces the value but keeps the
	 * key's original position.
	 */
	private Map<String, String> flowVarMap = new LinkedHashMap<String, String>();
	private Map<String, Object> otherPara = new LinkedHashMap<String, Object>();
	/**
	 * Selected handlers keyed by the caller. The matching names map has only a getter, so names
	 * are added through the returned map.
	 */
	private Map<String, String> selectAuthorMap = new LinkedHashMap<String, String>();
	private Map<String, String> selectAuthorNameMap = new LinkedHashMap<String, String>();
	// 只在创建实例时使用的办理人(key为授权名称)
	private Map<String, String> onlyForCreateMap = new LinkedHashMap<String, String>();
	/**
	 * Message-send flags. They are filled by single puts or in bulk, and for a repeated key the
	 * later value wins.
	 */
	private Map<String, String> msgSendFlagMap = new LinkedHashMap<String, String>();
	// 自定义操作为节点设置的时限,key为nodeid
	private Map<String, int[]> nodeLimitByActionSet = new LinkedHashMap<String, int[]>();

	public String getActionClass() { return actionClass; }
	public void setActionClass(String actionClass) { this.actionClass = actionClass; }
	public String getActionname() { return actionname; }
	public void setActionname(String actionname) { this.actionname = actionname; }
	public String getAllUserids() { return allUserids; }
	public void setAllUserids(String allUserids) { this.allUserids = allUserids; }
	public String getBussinessClass() { return bussinessClass; }
	public void setBussinessClass(String bussinessClass) { this.bussinessClass = bussinessClass; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getDataIdentifier() { return dataIdentifier; }
	public void setDataIdentifier(String dataIdentifier) { this.dataIdentifier = dataIdentifier; }
	public String getDeptName() { return deptName; }
	public void setDeptName(String deptName) { this.deptName = deptName; }
	public String getFlowId() { return flowId; }
	public void setFlowId(String flowId) { this.flowId = flowId; }
	public String getFlowIdentifier() { return flowIdentifier; }
	public void setFlowIdentifier(String flowIdentifier) { this.flowIdentifier = flowIdentifier; }
	public String getFunname() { return funname; }
	public void setFunname(String funname) { this.funname = funname; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getNextNodeId() { return nextNodeId; }
	public void setNextNodeId(String nextNodeId) { this.nextNodeId = nextNodeId; }
	public String getNodeId() { return nodeId; }
	public void setNodeId(String nodeId) { this.nodeId = nodeId; }
	public String getParentWorkid() { return parentWorkid; }
	public void setParentWorkid(String parentWorkid) { this.parentWorkid = parentWorkid; }
	public String getRejectOtherBranch() { return rejectOtherBranch; }
	public void setRejectOtherBranch(String rejectOtherBranch) { this.rejectOtherBranch = rejectOtherBranch; }
	public String getSelectSubFlowid() { return selectSubFlowid; }
	public void setSelectSubFlowid(String selectSubFlowid) { this.selectSubFlowid = selectSubFlowid; }
	public String getSubmitflag() { return submitflag; }
	public void setSubmitflag(String submitflag) { this.submitflag = submitflag; }
	public String getSxComment() { return sxComment; }
	public void setSxComment(String sxComment) { this.sxComment = sxComment; }
	public String getTenantCode() { return tenantCode; }
	public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTrackId() { return trackId; }
	public void setTrackId(String trackId) { this.trackId = trackId; }
	public String getUrlApp() { return urlApp; }
	public void setUrlApp(String urlApp) { this.urlApp = urlApp; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getWorkId() { return workId; }
	public void setWorkId(String workId) { this.workId = workId; }
	public String getSubjection() { return subjection; }
	public void setSubjection(String subjection) { this.subjection = subjection; }
	public String getOuterConfig() { return outerConfig; }
	public void setOuterConfig(String outerConfig) { this.outerConfig = outerConfig; }
	public String getMessageMoulds() { return messageMoulds; }
	public void setMessageMoulds(String messageMoulds) { this.messageMoulds = messageMoulds; }

	public boolean isClearMemAfterAction() { return clearMemAfterAction; }
	public void setClearMemAfterAction(boolean clearMemAfterAction) { this.clearMemAfterAction = clearMemAfterAction; }
	public boolean isMultiInstanceTransaction() { return multiInstanceTransaction; }
	public void setMultiInstanceTransaction(boolean multiInstanceTransaction) { this.multiInstanceTransaction = multiInstanceTransaction; }
	public boolean isDoNotToFirstNode() { return doNotToFirstNode; }
	public void setDoNotToFirstNode(boolean doNotToFirstNode) { this.doNotToFirstNode = doNotToFirstNode; }

	/**
	 * The getter returns the stored map itself, not a copy, so edits through it are edits to the
	 * bean.
	 */
	public Map<String, String> getFlowVarMap() { return flowVarMap; }
	/**
	 * Replaces the whole map, including its order. After a null is set here, putFlowVar throws
	 * NullPointerException.
	 */
	public void setFlowVarMap(Map<String, String> flowVarMap) { this.flowVarMap = flowVarMap; }
	/**
	 * Adds to or overwrites one flow variable. For example, putting "amount" with "5" after
	 * "amount" with "0" leaves "5".
	 */
	public void putFlowVar(String key, String value) { flowVarMap.put(key, value); }
	public Map<String, Object> getOtherPara() { return otherPara; }
	/**
	 * The same replace-the-whole-map rule as for the flow variables applies to the other
	 * parameters.
	 */
	public void setOtherPara(Map<String, Object> otherPara) { this.otherPara = otherPara; }
	public void putOtherPara(String key, Object value) { otherPara.put(key, value); }
	public Map<String, String> getSelectAuthorMap() { return selectAuthorMap; }
	public void setSelectAuthorMap(Map<String, String> selectAuthorMap) { this.selectAuthorMap = selectAuthorMap; }
	/**
	 * Adds to the map most recently set or handed out, not to a copy.
	 */
	public void putSelectAuthor(String key, String value) { selectAuthorMap.put(key, value); }
	public Map<String, String> getSelectAuthorNameMap() { return selectAuthorNameMap; }
	/**
	 * There is no setter for this map, so handlers meant only for instance creation are added
	 * through this returned map, with the authority name as key. CreateInstance reads the "Author"
	 * entry from it.
	 */
	public Map<String, String> getOnlyForCreateMap() { return onlyForCreateMap; }
	public Map<String, String> getMsgSendFlagMap() { return msgSendFlagMap; }
	public void putMsgSendFlagMap(String key, String value) { msgSendFlagMap.put(key, value); }
	/**
	 * Copies every entry of the given map, overwriting flags already present under the same keys.
	 * A null argument throws NullPointerException.
	 */
	public void putAllMsgSendFlagMap(Map<String, String> map) { msgSendFlagMap.putAll(map); }

	/**
	 * Returns null when no limit was recorded for the node. The array comes back as stored, so
	 * changing its elements changes the bean.
	 */
	public int[] getNodeLimitByActionSet(String nodeid) { return nodeLimitByActionSet.get(nodeid); }
	/**
	 * A second call for the same node id replaces the earlier array. The array is kept by
	 * reference, not copied.
	 */
	public void setNodeLimitByActionSet(String nodeid, int[] limit) { nodeLimitByActionSet.put(nodeid, limit); }
}
