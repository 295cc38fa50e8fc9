/*
 * Holds everything a create, open or operate call returns: the result code and message, the
 * instance, and the current node, track, user and buttons, as well as the next nodes and tracks.
 * Callers fill these fields through setters. A few methods derive values on demand. Two of them
 * read form data ids from TWR_HZ_INSTANCE through AccessUtil, using the flow identifier in the
 * running data. Others build the handler map of the next nodes, the list of current handlers, a
 * status text, or the XML summary for service callers. Several pairs of getters expose the same
 * field under both a definition interface and an XML interface.
 */
package com.evtetec.wf.bean;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.instance.CreateInstance;
import com.evtetec.wf.core.instance.OpenInstance;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.definition.xml.IXMLSubFlowInfo;
import com.evtetec.wf.definition.xml.IXmlButton;
import com.evtetec.wf.definition.xml.IXmlFlowInfo;
import com.evtetec.wf.definition.xml.IXmlNode;
import com.evtetec.wf.entity.db.DBRelation;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.INodeUser;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * create/open/operator的结果
 */
public class WorkResultBean implements IWorkResult {
	/**
	 * The message for the caller, which also goes into the service XML as an empty string when it
	 * is null.
	 */
	private String backMsg;
	/**
	 * The numeric outcome of the action. It is copied unchanged into the Code element of
	 * forServiceString.
	 */
	private int result;
	private WorkParaBean workParaBean;
	private RunningData runningdata;
	private DBTrack curTrackInfo;
	private DBWork work;
	private Map<String, Object> hashMap;
	private IFlowInfo flowInfo;
	private Map<String, String> flowVarMap;
	private List<INodeButton> curButton;
	private IRunUser curUser;
	private IFlowNode curNode;
	private CreateInstance createInstance;
	private OpenInstance openInstance;
	private String lockUser;
	private List<DBTrack> activeTrackInfos;
	private List<DBTrack> nextTrackInfos;
	private Map<String, String> tmpAuthorMap;
	private Map<String, String> selectAuthorMap;
	private String nextNodeids;
	private List<INextNode> nextNodes;
	private List<INodeSubflow> subflows;
	private List<DBRelationSubflow> subflowWorks;
	private IWorkResult subflowWorkResult;

	/**
	 * Returns null, not an empty string, while no instance has been set.
	 */
	public String getWorkid() {
		return work == null ? null : work.getId();
	}

	public String getBackMsg() {
		return backMsg;
	}

	public void setBackMsg(String backMsg) {
		this.backMsg = backMsg;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * This getter and getCurFlowNode return the same node object. The narrower IXmlNode return
	 * type compiles only because IFlowNode is assignable to it.
	 */
	public IXmlNode getCurNode() {
		return curNode;
	}

	public IFlowNode getCurFlowNode() {
		return curNode;
	}

	public void setCurNode(IFlowNode curNode) {
		this.curNode = curNode;
	}

	public IRunUser getCurUser() {
		return curUser;
	}

	public void setCurUser(IRunUser curUser) {
		this.curUser = curUser;
	}

	public DBWork getWork() {
		return work;
	}

	public void setWork(DBWork work) {
		this.work = work;
	}

	public List<INextNode> getNextNodes() {
		return nextNodes;
	}

	public void setNextNodes(List<INextNode> nextNodes) {
		this.nextNodes = nextNodes;
	}

	public String getNextNodeids() {
		return nextNodeids;
	}

	public void setNextNodeids(String nextNodeids) {
		this.nextNodeids = nextNodeids;
	}

	/**
	 * 实例中表单的数据id(TWR_HZ_INSTANCE)
	 */
	public String getDataidByFormid(String formid) {
		// The parameters go in the order of the placeholders: this instance's id first, then the
		// form id.
		List<Object> para = new ArrayList<Object>();
		para.add(getWorkid());
		para.add(formid);
		Map<String, Object> row = AccessUtil.getInstance().getSingleMap(
				"SELECT DATAID FROM TWR_HZ_INSTANCE WHERE WORKID=? AND FORMID=?", para, getIdentifier());
		// Returns "" when there is no row or its DATAID is null. Otherwise the value is turned
		// into a string, so a numeric id 42 comes back as "42".
		return row == null || row.get("dataid") == null ? "" : String.valueOf(row.get("dataid"));
	}

	/**
	 * Both table queries need setRunningdata to have run first, because the database identifier is
	 * taken from the init data of the running data.
	 */
	private String getIdentifier() {
		return runningdata.getInitData().getFlowIdentifier();
	}

	public String getFlowStatusName(int flowStatus) {
		PubInfo pubInfo = PubInfo.getPubInfo(runningdata == null ? null : runningdata.getLangInfo());
		// Status codes 110 to 190 in steps of ten map to texts that the language file can override
		// under the key "FlowStatus_" plus the code. Any other code comes back as its digits, so
		// 200 gives "200".
		switch (flowStatus) {
			case 110: return pubInfo.getInfo("FlowStatus_110", "正常");
			case 120: return pubInfo.getInfo("FlowStatus_120", "会签");
			case 130: return pubInfo.getInfo("FlowStatus_130", "退回");
			case 140: return pubInfo.getInfo("FlowStatus_140", "暂停");
			case 150: return pubInfo.getInfo("FlowStatus_150", "撤办");
			case 160: return pubInfo.getInfo("FlowStatus_160", "等待子流程");
			case 170: return pubInfo.getInfo("FlowStatus_170", "结束");
			case 180: return pubInfo.getInfo("FlowStatus_180", "终止");
			case 190: return pubInfo.getInfo("FlowStatus_190", "拿回");
			default: return String.valueOf(flowStatus);
		}
	}

	public DBTrack getCurTrackInfo() {
		return curTrackInfo;
	}

	public void setCurTrackInfo(DBTrack curTrackInfo) {
		this.curTrackInfo = curTrackInfo;
	}

	public List<DBTrack> getNextTrackInfos() {
		return nextTrackInfos;
	}

	public void setNextTrackInfos(List<DBTrack> nextTrackInfos) {
		this.nextTrackInfos = nextTrackInfos;
	}

	public Map<String, Object> getHashMap() {
		return hashMap;
	}

	public void setHashMap(Map<String, Object> hashMap) {
		this.hashMap = hashMap;
	}

	public IFlowInfo getFlowinfo() {
		return flowInfo;
	}

	public IXmlFlowInfo getFlowInfo() {
		return flowInfo;
	}

	public void setFlowInfo(IFlowInfo flowInfo) {
		this.flowInfo = flowInfo;
	}

	public WorkParaBean getWorkParaBean() {
		return workParaBean;
	}

	public void setWorkParaBean(WorkParaBean workParaBean) {
		this.workParaBean = workParaBean;
	}

	/**
	 * True only when a lock holder is recorded, a current user is set, and the holder equals that
	 * user's id. If either is missing, the result is false.
	 */
	public boolean isNowUserLock() {
		return lockUser != null && curUser != null && lockUser.equals(curUser.getUserid());
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	public List<DBRelationSubflow> getSubflowWorks() {
		return subflowWorks;
	}

	public void setSubflowWorks(List<DBRelationSubflow> subflowWorks) {
		this.subflowWorks = subflowWorks;
	}

	public List<IXMLSubFlowInfo> getSubflows() {
		// Returns a new list seen through the XML interface, so adding to or removing from it
		// leaves the stored list alone. getNodeSubflows hands out the stored list itself.
		return subflows == null ? null : new ArrayList<IXMLSubFlowInfo>(subflows);
	}

	public List<INodeSubflow> getNodeSubflows() {
		return subflows;
	}

	public void setSubflows(List<INodeSubflow> subflows) {
		this.subflows = subflows;
	}

	public Map<String, String> getFlowVarMap() {
		return flowVarMap;
	}

	public void setFlowVarMap(Map<String, String> flowVarMap) {
		this.flowVarMap = flowVarMap;
	}

	/**
	 * 实例关联的表单数据(TWR_HZ_INSTANCE)
	 */
	public List<DBRelation> getRelationsByWorkid(String rworkid) {
		// The instance id comes from the argument, so this can read the relations of another
		// instance, not only this one.
		List<Object> para = new ArrayList<Object>();
		para.add(rworkid);
		return AccessUtil.getInstance().getMultiObject("SELECT * FROM TWR_HZ_INSTANCE WHERE WORKID=?", para,
				DBRelation.class, getIdentifier());
	}

	/**
	 * 表单的数据尚未关联到实例(新建的数据)
	 */
	public boolean checkDataidIsNewCreate(String sformid) {
		// A form counts as new when this instance has no DATAID for it, that is, when
		// getDataidByFormid gives an empty string.
		return StringUtil.isNull(getDataidByFormid(sformid));
	}

	/**
	 * 节点选择办理人的方式:1 单选, 2 多选(多人办理的节点类型11/20/25)
	 */
	public int getNextSelectTypeByNodeid(String nodeid) {
		// Needs flowInfo to be set and the node id to exist in it. The three multi-handler node
		// types give 2 and every other type gives 1.
		int type = flowInfo.getNodeById(nodeid).getNodetype();
		return type == NodeTypeEnum.Node_Multi_Single || type == NodeTypeEnum.Node_Multi || type == NodeTypeEnum.Node_Order ? 2 : 1;
	}

	/**
	 * Returns the id of the first next track on the node, or "" when the list is unset or no track
	 * matches.
	 */
	public String getNxtTrackidByNodeid(String nodeid) {
		if (nextTrackInfos != null) {
			for (DBTrack t : nextTrackInfos) {
				if (nodeid.equals(t.getNodeid())) {
					return t.getId();
				}
			}
		}
		return "";
	}

	public Map<String, String> getTmpAuthorMap() {
		return tmpAuthorMap;
	}

	public void setTmpAuthorMap(Map<String, String> tmpAuthorMap) {
		this.tmpAuthorMap = tmpAuthorMap;
	}

	public IWorkResult getSubflowWorkResult() {
		return subflowWorkResult;
	}

	public void setSubflowWorkResult(IWorkResult subflowWorkResult) {
		this.subflowWorkResult = subflowWorkResult;
	}

	public List<IXmlButton> getCurButton() {
		return curButton == null ? null : new ArrayList<IXmlButton>(curButton);
	}

	public List<INodeButton> getCurNodeButton() {
		return curButton;
	}

	public void setCurButton(List<INodeButton> curButton) {
		this.curButton = curButton;
	}

	/**
	 * 后续节点初始化时得到的办理人:"keyid-权责" -> 办理人
	 */
	public Map<String, String> getInitAuthorMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (nextNodes != null) {
			for (INextNode n : nextNodes) {
				List<INodeUser> users = n.getListUserByNodeInit();
				if (users != null) {
					for (INodeUser u : users) {
						// For example, keyid "N2" with auth type "Author" gives the key
						// "N2-Author". A later user with the same key overwrites the earlier one,
						// so one handler per key survives.
						map.put(n.getKeyid() + "-" + u.getAuthType(), u.getNowid());
					}
				}
			}
		}
		return map;
	}

	public Map<String, String> getSelectAuthorMap() {
		return selectAuthorMap;
	}

	public void setSelectAuthorMap(Map<String, String> selectAuthorMap) {
		this.selectAuthorMap = selectAuthorMap;
	}

	/**
	 * 当前节点的办理人(;分隔)
	 */
	public String getCurNodeAuthor() {
		StringBuilder sb = new StringBuilder();
		// Every name is followed by ";", including the last, so two handlers A and B give "A;B;"
		// and no handlers give "". This requires the running data to be set.
		for (DBWorkAuth a : runningdata.getXAuthListForCurNode("Author")) {
			sb.append(a._getFullNameWithAgent()).append(";");
		}
		return sb.toString();
	}

	public RunningData getRunningdata() {
		return runningdata;
	}

	public void setRunningdata(RunningData runningdata) {
		this.runningdata = runningdata;
	}

	public void setCreateInstance(CreateInstance createInstance) {
		this.createInstance = createInstance;
	}

	public void setOpenInstance(OpenInstance openInstance) {
		this.openInstance = openInstance;
	}

	public void setActiveTrackInfos(List<DBTrack> activeTrackInfos) {
		this.activeTrackInfos = activeTrackInfos;
	}

	/**
	 * 给服务调用者的结果:结果代码、信息、实例id与当前轨迹id
	 */
	public String forServiceString() {
		// With result 100, a null message and no instance or track, this yields
		// <Result><Code>100</Code><Msg></Msg><WorkId></WorkId><TrackId></TrackId></Result>.
		return "<Result><Code>" + result + "</Code><Msg>" + (backMsg == null ? "" : backMsg) + "</Msg><WorkId>"
				+ (getWorkid() == null ? "" : getWorkid()) + "</WorkId><TrackId>"
				+ (curTrackInfo == null ? "" : curTrackInfo.getId()) + "</TrackId></Result>";
	}
}
