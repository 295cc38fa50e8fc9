/*
 * Holds the working state of one engine call on an instance: the instance row, all its tracks and
 * auth rows, the current track, node and user, and the SQL batches to save. setInstanceDefinition
 * must come before setCurTrack, because the current node is looked up in the instance definition.
 * Flow operations such as take-back, reject and branch closing change the live DBTrack and
 * DBWorkAuth objects in place, register changed auths through setCurAuthToMap, collect reopened
 * tracks in nextTrackList and closed ones in cancelTracks. After the transaction commits,
 * excuteAfterSaveToDB_MultiInstanceTransaction folds the new auths into the instance list, runs
 * the action's after-save hook and updates the memory cache.
 */
package com.evtetec.wf.core.runtime;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.node.TaskNode;
import com.evtetec.wf.core.node.base.NodeBase;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.core.track.json.impl.TrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.management.InstanceManagement;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.definition.InstanceDefinitionUtil;
import com.evtetec.wf.definition.json.node.JsonNodeSpecial;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.entity.db.DBHuiqianRecord;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.AccessUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 引擎对一个实例的一次调用(创建、打开、操作)的运行数据:实例、轨迹、授权、当前节点与用户、待保存的SQL
 */
public class RunningData {
	private static final Logger LOGGER = LoggerFactory.getLogger(RunningData.class);

	private DBWork work;
	private DBTrack curTrack;
	private IFlowNode curFlowNode;
	private ITaskNode curTaskNode;
	private IRunUser curUser;
	private InitData initData;
	private InstanceDefinitionUtil instanceDefinition;
	private final FlowVar flowVar = new FlowVar();
	private Object workParaBean;
	private Object workResultBean;
	private String title;
	private String funname;
	private String actionname;
	private String backMsg = "";
	private int resultCode = 0;
	// 0 新建未保存, 1 已暂存, 2 流转中
	private int newDoc = 2;
	private boolean inDB;
	private boolean addVersion = true;
	private boolean flowEnd;
	private boolean continueSave = true;
	private boolean updateTask;
	private boolean clearMemAfterAction = true;
	private boolean multiInstanceTransaction;
	private boolean clearAllTempUser;
	private boolean definitionChanged;
	// 实例的全部轨迹与授权(内存中的实例)
	private final List<DBTrack> tracks = new ArrayList<DBTrack>();
	private final List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();
	// 本次调用:流转产生的轨迹、改变的授权、被关闭的轨迹、会签记录
	private final List<DBTrack> nextTrackList = new ArrayList<DBTrack>();
	private final List<DBWorkAuth> curAuthList = new ArrayList<DBWorkAuth>();
	// 本次新建的授权,保存后才加入实例的授权
	private final List<DBWorkAuth> newAuths = new ArrayList<DBWorkAuth>();
	/**
	 * Node sequence number of the current track, captured in setCurTrack; getXAuthListForCurNode
	 * uses it to tell repeated visits of the same node apart.
	 */
	private int curNodenum;
	private final List<DBTrack> cancelTracks = new ArrayList<DBTrack>();
	private final List<DBHuiqianRecord> huiqianRecords = new ArrayList<DBHuiqianRecord>();
	private final JSONObject resultJson = new JSONObject();
	/**
	 * SQL text mapped to its parameter list; the LinkedHashMap iterates statements in the order
	 * they were first added.
	 */
	private final Map<String, List<Object>> flowMap = new LinkedHashMap<String, List<Object>>();
	private final Map<String, List<Object>> dataMap = new LinkedHashMap<String, List<Object>>();
	private final Map<String, Object> handleDelayPara = new HashMap<String, Object>();
	private ICustomAction action;

	/**
	 * 一次新调用开始:清除上一次调用的结果,当前节点取当前轨迹所在节点
	 */
	public void initForCall() {
		// Only per-call results are reset; the instance, its tracks and auths, the user, init
		// data, newDoc, inDB and the parameter bean carry over between calls.
		curTaskNode = null;
		nextTrackList.clear();
		curAuthList.clear();
		newAuths.clear();
		cancelTracks.clear();
		huiqianRecords.clear();
		flowMap.clear();
		dataMap.clear();
		handleDelayPara.clear();
		title = null;
		funname = null;
		backMsg = "";
		resultCode = 0;
		addVersion = true;
		flowEnd = false;
		continueSave = true;
		updateTask = false;
		clearMemAfterAction = true;
		multiInstanceTransaction = false;
		clearAllTempUser = false;
		definitionChanged = false;
		action = null;
		workResultBean = null;
		// Re-running setCurTrack refreshes curNodenum and curFlowNode from the track, which the
		// previous call may have moved; it needs instanceDefinition to be set.
		if (curTrack != null) {
			setCurTrack(curTrack);
		}
	}

	// ---------------------------------------------------------------- instance, call context

	public DBWork getWork() {
		return work;
	}

	public void setWork(DBWork work) {
		this.work = work;
	}

	public DBTrack getCurTrack() {
		return curTrack;
	}

	/**
	 * 当前节点在本次调用中不随轨迹的流转改变
	 */
	public void setCurTrack(DBTrack track) {
		// A null track throws here, and curTaskNode is dropped so the next getCurTaskNode builds a
		// TaskNode for the new node.
		this.curTrack = track;
		this.curNodenum = track.getNodenum();
		this.curFlowNode = instanceDefinition.getFlowinfo().getNodeById(track.getNodeid());
		this.curTaskNode = null;
	}

	public ITaskNode getCurTaskNode() {
		if (curTaskNode == null) {
			// Built lazily and cached until initForCall or setCurTrack clears it.
			curTaskNode = new TaskNode(this);
		}
		return curTaskNode;
	}

	public IFlowNode getCurFlowNode() {
		return curFlowNode;
	}

	public IRunUser getCurUser() {
		return curUser;
	}

	public void setCurUser(IRunUser curUser) {
		this.curUser = curUser;
	}

	public InitData getInitData() {
		return initData;
	}

	public void setInitData(InitData initData) {
		this.initData = initData;
	}

	public InstanceDefinitionUtil getInstanceDefinition() {
		return instanceDefinition;
	}

	public void setInstanceDefinition(InstanceDefinitionUtil instanceDefinition) {
		this.instanceDefinition = instanceDefinition;
	}

	public Object getWorkParaBean() {
		return workParaBean;
	}

	public void setWorkParaBean(Object workParaBean) {
		this.workParaBean = workParaBean;
	}

	public Object getWorkResultBean() {
		return workResultBean;
	}

	public void setWorkResultBean(Object workResultBean) {
		this.workResultBean = workResultBean;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFunname() {
		return funname;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public String getCreatorFullName() {
		return work.getCreator();
	}

	public int isNewDoc() {
		return newDoc;
	}

	public void isNewDoc(String isNewDoc) {
		// Parses the trimmed text, e.g. " 1 " gives 1; null or non-numeric text throws.
		this.newDoc = Integer.parseInt(isNewDoc.trim());
	}

	/**
	 * 实例已写入数据库
	 */
	public boolean isInDB() {
		return inDB;
	}

	public void setInDB(boolean inDB) {
		this.inDB = inDB;
	}

	public boolean isAddVersion() {
		return addVersion;
	}

	public void setAddVersion(boolean addVersion) {
		this.addVersion = addVersion;
	}

	public boolean isFlowEnd() {
		return flowEnd;
	}

	public void setFlowEnd(boolean flowEnd) {
		this.flowEnd = flowEnd;
	}

	public boolean isContinueSave() {
		return continueSave;
	}

	public void setContinueSave(boolean continueSave) {
		this.continueSave = continueSave;
	}

	public boolean isUpdateTask() {
		return updateTask;
	}

	public void setUpdateTask(boolean updateTask) {
		this.updateTask = updateTask;
	}

	public boolean isClearMemAfterAction() {
		return clearMemAfterAction;
	}

	public void setClearMemAfterAction(boolean clearMemAfterAction) {
		this.clearMemAfterAction = clearMemAfterAction;
	}

	public boolean isMultiInstanceTransaction() {
		return multiInstanceTransaction;
	}

	public void setMultiInstanceTransaction(boolean multiInstanceTransaction) {
		this.multiInstanceTransaction = multiInstanceTransaction;
	}

	public void setClearAllTempUser(boolean clearAllTempUser) {
		this.clearAllTempUser = clearAllTempUser;
	}

	public String getLangInfo() {
		// Null until init data is set.
		return initData == null ? null : initData.getTenantid();
	}

	// ---------------------------------------------------------------- tracks and history

	/**
	 * 实例的全部轨迹(活的对象)
	 */
	public List<DBTrack> getAllTracks() {
		return tracks;
	}

	public List<DBTrack> getNextTrackList() {
		return nextTrackList;
	}

	/**
	 * 未结束(170结束,180终止)的轨迹
	 */
	public List<DBTrack> getAllTrackBeforeEndByWorkid(String workid) {
		List<DBTrack> lst = new ArrayList<DBTrack>();
		for (DBTrack t : tracks) {
			// Filters by workid as well as status, treating 170 and 180 as finished.
			if (workid.equals(t.getWorkid()) && t.getFlowstatus() != 170 && t.getFlowstatus() != 180) {
				lst.add(t);
			}
		}
		return lst;
	}

	/**
	 * The instance tracks are searched before the tracks added this call; the first id match wins,
	 * and null means no match.
	 */
	public DBTrack getTrackById(String trackid) {
		for (DBTrack t : tracks) {
			if (t.getId().equals(trackid)) {
				return t;
			}
		}
		for (DBTrack t : nextTrackList) {
			if (t.getId().equals(trackid)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Every track's JSON must be a TrackJson; any other ITrackJson implementation makes this cast
	 * throw.
	 */
	private TrackJson trackJson(DBTrack track) {
		return (TrackJson) track._getTrackJson();
	}

	/**
	 * 轨迹经过的节点(;分隔,序号即nodenum)
	 */
	public String getNodesOfTrackid(String trackid) {
		DBTrack t = getTrackById(trackid);
		if (t == null) {
			return "";
		}
		// Falls back to the track's own node id when no path is recorded, so a fresh track reports
		// a one-node path.
		String nodes = trackJson(t).getTrueRecord();
		return nodes == null || nodes.isEmpty() ? t.getNodeid() : nodes;
	}

	/**
	 * 轨迹上已办理过的节点(节点快照中当前节点之前的节点)
	 */
	public String getAllDoneNodes(String trackid) {
		DBTrack t = getTrackById(trackid);
		// Drops the last snapshot entry, the node the track is at: "A;B;C" gives "A;B;", while a
		// one-node snapshot or a missing track gives "".
		String[] nodes = (t == null ? "" : trackJson(t).getSnapshotecords()).split(";");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nodes.length - 1; i++) {
			sb.append(nodes[i]).append(";");
		}
		return sb.toString();
	}

	/**
	 * 当前节点的前一节点:nodeid -> trackid;轨迹上的第一个节点取前轨迹的当前节点
	 */
	public Map<String, String> getPrevNodeid() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// With two or more nodes on the current track the previous one is the second-to-last, e.g.
		// "A;B;C" maps B to the current track id; otherwise each ;-separated predecessor id
		// contributes that track's node, and ids with no matching track are skipped.
		String[] nodes = getNodesOfTrackid(curTrack.getId()).split(";");
		if (nodes.length > 1) {
			map.put(nodes[nodes.length - 2], curTrack.getId());
			return map;
		}
		for (String pre : trackJson(curTrack).getPreTrackid().split(";")) {
			DBTrack t = getTrackById(pre);
			if (t != null) {
				map.put(t.getNodeid(), t.getId());
			}
		}
		return map;
	}

	/**
	 * Records that the track entered newStatus from oldStatus; getTrackOldStatusForCancelRestore
	 * reads it back and yields 110 when nothing was recorded.
	 */
	public void setOldStatus(String trackid, int newStatus, int oldStatus) {
		trackJson(getTrackById(trackid)).setOldStatus(newStatus, oldStatus);
	}

	public int getTrackOldStatusForCancelRestore(String trackid, int status) {
		return trackJson(getTrackById(trackid)).getOldStatus(status);
	}

	/**
	 * 在合并节点拿回:恢复当前用户办理后合并进当前轨迹的轨迹(用户在其上重得authname),合并轨迹重新等待该分支
	 */
	public DBTrack doPreTrackForMerger(String authname) {
		// Looks for a track other than the current one whose successor is the current merge track,
		// then for a Done auth (exact match) of the current user at that track's current node
		// number.
		for (DBTrack t : tracks) {
			if (t == curTrack || !curTrack.getId().equals(trackJson(t).getNxtTrackid())) {
				continue;
			}
			for (DBWorkAuth a : auths) {
				if (a.getTrackid().equals(t.getId()) && a.getNodenum() == t.getNodenum()
						&& "Done".equals(a.getStatus()) && a.equalsRunUser(curUser)) {
					// Registers a fresh copy with status authname as a new auth; the Done row
					// itself is left unchanged.
					setCurAuthToMap(listOf(newAuthLike(a, authname)));
					// The branch returns to 110 and loses its forward link; adding it to
					// nextTrackList puts it among this call's changed tracks.
					t.setFlowstatus(110);
					trackJson(t).setNxtTrackid("");
					nextTrackList.add(t);
					// Removes the branch id from the ;-separated predecessor list by padding with
					// ; first: "t1;t2;t3" without t2 becomes "t1;t3", and a sole "t2" becomes "".
					String pre = (";" + trackJson(curTrack).getPreTrackid() + ";").replace(";" + t.getId() + ";", ";");
					trackJson(curTrack).setPreTrackid(pre.substring(1, Math.max(1, pre.length() - 1)));
					// Only the first matching branch is restored; null is returned when no track
					// and auth match.
					curTrack.setActive(0);
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * 跨分支拿回:分支已有办理返回1,分支状态不正常返回2;否则关闭各分支,恢复前轨迹(复制到back)返回3
	 */
	public int doPreTrackForBranch(DBTrack back, String authname, int statusNo, String flag) {
		// Siblings are tracks whose predecessor string equals the current one exactly, so the
		// current track counts as a branch when it is in the track list.
		String preid = trackJson(curTrack).getPreTrackid();
		DBTrack pre = getTrackById(preid);
		List<DBTrack> branches = new ArrayList<DBTrack>();
		for (DBTrack t : tracks) {
			if (preid.equals(trackJson(t).getPreTrackid())) {
				branches.add(t);
			}
		}
		// A ;-separated predecessor list such as "t1;t2" matches no single track, so it also
		// yields 0.
		if (pre == null || branches.isEmpty()) {
			return 0;
		}
		// All checks run before anything changes, so results 1 and 2 leave tracks and auths
		// untouched; branches are checked in list order, so a Done auth on an earlier branch
		// returns 1 before a later branch's status is seen.
		for (DBTrack t : branches) {
			if (t.getFlowstatus() != 110) {
				return 2;
			}
			for (DBWorkAuth a : auths) {
				if (a.getTrackid().equals(t.getId()) && a.getStatus().startsWith("Done")) {
					return 1;
				}
			}
		}
		for (DBTrack t : branches) {
			closeTrack(t, "CReader");
		}
		List<DBWorkAuth> restored = new ArrayList<DBWorkAuth>();
		// Restores the current user's Done-like auths at the predecessor's current node number,
		// each as a new copy with status authname; if none match, the track is still reopened.
		for (DBWorkAuth a : auths) {
			if (a.getTrackid().equals(pre.getId()) && a.getNodenum() == pre.getNodenum()
					&& a.getStatus().startsWith("Done") && a.equalsRunUser(curUser)) {
				restored.add(newAuthLike(a, authname));
			}
		}
		setCurAuthToMap(restored);
		pre.setFlowstatus(110);
		pre.setEnd(false);
		trackJson(pre).setNxtTrackid("");
		nextTrackList.add(pre);
		// The result code is the only return value, so the reopened track's identity and state are
		// copied into the caller's back object.
		back.setId(pre.getId());
		back.setWorkid(pre.getWorkid());
		back.setNodeid(pre.getNodeid());
		back.setNodename(pre.getNodename());
		back.setNodenum(pre.getNodenum());
		back.setFlowstatus(pre.getFlowstatus());
		back.setActive(pre.getActive());
		back.setVersion(pre.getVersion());
		return 3;
	}

	/**
	 * 退回到nodeid时关闭其他未结束的分支,返回被关闭的节点名称(每个前面带",")
	 */
	public String closeBranchFromRejectNode(String nodeid) {
		StringBuilder sb = new StringBuilder();
		// Keeps the current track and every open track already at nodeid; closing tracks at nodes
		// X and Y returns ",X,Y".
		for (DBTrack t : getAllTrackBeforeEndByWorkid(work.getId())) {
			if (t != curTrack && !nodeid.equals(t.getNodeid())) {
				closeTrack(t, "CReader");
				sb.append(",").append(t.getNodename());
			}
		}
		return sb.toString();
	}

	// 轨迹结束(150取消),其办理类授权按rule变换
	private void closeTrack(DBTrack t, String newStatus) {
		t.setFlowstatus(150);
		t.setEnd(true);
		cancelTracks.add(t);
		// These auths come from the instance list, so setCurAuthToMap lists them as changed but
		// never as new.
		List<DBWorkAuth> lst = getListAuthLikeAuthorByTrackid(t.getId());
		for (DBWorkAuth a : lst) {
			a.setStatus(newStatus);
		}
		setCurAuthToMap(lst);
	}

	/**
	 * 本次被关闭(取消)的轨迹
	 */
	public List<DBTrack> getCancelTracks() {
		return cancelTracks;
	}

	/**
	 * 其他未结束的轨迹都已到达合并网关(当前节点)
	 */
	public boolean isLastTrackToGateWayMerge(ITaskNode taskNode) {
		return checkAllNodeIsReachForMergerNode(taskNode.getNodeid());
	}

	public boolean checkAllNodeIsReachForMergerNode(String nodeid) {
		// Also true when no other open track exists; any other open track at a different node
		// gives false.
		for (DBTrack t : getAllTrackBeforeEndByWorkid(work.getId())) {
			if (t != curTrack && !nodeid.equals(t.getNodeid())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 改变实例定义中当前节点的并行标识(0串行)
	 */
	public void chgCurNodeAsyn(int asyn) {
		((JsonNodeSpecial) curFlowNode).setAsyn(asyn);
		// Reached only after the cast succeeds, since a current node of another class throws
		// ClassCastException first; isDefinitionChanged reports the flag and initForCall resets
		// it.
		definitionChanged = true;
	}

	/**
	 * 本次调用改变了实例的流程定义
	 */
	public boolean isDefinitionChanged() {
		return definitionChanged;
	}

	/**
	 * 轨迹第num个节点(须为nodeid)上记录的authType办理人(各fromType)
	 */
	public List<ITrackUserJson> getParticipants(String trackid, int num, String nodeid, String authType) {
		List<ITrackUserJson> lst = new ArrayList<ITrackUserJson>();
		DBTrack t = getTrackById(trackid);
		// An out-of-range num gives a detached empty node record whose nodeid is "", so the result
		// is empty.
		if (t != null && nodeid.equals(trackJson(t).getTrackNode(num).getNodeid())) {
			for (ITrackUserJson u : trackJson(t).getTrackNode(num).getTrackUsers(authType)) {
				// Records whose plan and current ids are both empty are skipped.
				if (!u.getPlanId().isEmpty() || !u.getNowId().isEmpty()) {
					lst.add(u);
				}
			}
		}
		return lst;
	}

	/**
	 * The cast requires a TrackUserJson, and the write changes the owning track's JSON in place.
	 */
	public void setNowId_ForTrackUser(ITrackUserJson trackUser, String nowId) {
		((TrackUserJson) trackUser).setNowId(nowId);
	}

	public void setPlanId_ForTrackUser(ITrackUserJson trackUser, String planId) {
		((TrackUserJson) trackUser).setPlanId(planId);
	}

	/**
	 * 前一节点上authname的办理人
	 */
	public String getPreNodeAuthor(String authname) {
		// Uses only the first entry of the predecessor map and returns "" when there is none.
		for (Map.Entry<String, String> e : getPrevNodeid().entrySet()) {
			return getNodeAuthor(e.getValue(), e.getKey(), authname);
		}
		return "";
	}

	/**
	 * 节点baseNode上authname的办理人(当前轨迹优先,取最近一次经过)
	 */
	public String getNodeAuthor(String baseNode, String authname) {
		// The current track is searched first, then every instance track from last to first,
		// stopping at the first non-empty result.
		String s = getNodeAuthor(curTrack.getId(), baseNode, authname);
		for (int i = tracks.size() - 1; i >= 0 && s.isEmpty(); i--) {
			s = getNodeAuthor(tracks.get(i).getId(), baseNode, authname);
		}
		return s;
	}

	private String getNodeAuthor(String trackid, String nodeid, String authname) {
		String[] nodes = getNodesOfTrackid(trackid).split(";");
		// Scanning backwards makes the latest visit win, and the path index is the node record
		// index, e.g. path "A;B;A" with nodeid A reads record 2. The current id is preferred and
		// the plan id is used when it is empty; the lookup appends an empty record to that node
		// when none exists for authname.
		for (int i = nodes.length - 1; i >= 0; i--) {
			if (nodes[i].equals(nodeid)) {
				ITrackUserJson u = trackJson(getTrackById(trackid)).getTrackNode(i).getTrackUserImpl(authname);
				return u.getNowId().isEmpty() ? u.getPlanId() : u.getNowId();
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- auth rows

	/**
	 * 实例的全部授权(活的对象)
	 */
	public List<DBWorkAuth> getAllAuths() {
		return auths;
	}

	/**
	 * 当前轨迹上状态为authname的授权
	 */
	public List<DBWorkAuth> getXAuthListForGet(String authname) {
		List<DBWorkAuth> lst = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth a : auths) {
			if (curTrack.getId().equals(a.getTrackid()) && authname.equals(a.getStatus())) {
				lst.add(a);
			}
		}
		return lst;
	}

	/**
	 * 当前节点(当前轨迹的当前节点序号)上状态为authname的授权
	 */
	public List<DBWorkAuth> getXAuthListForCurNode(String authname) {
		List<DBWorkAuth> lst = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth a : getXAuthListForGet(authname)) {
			// Number and node id must both match, so an auth from an earlier visit of the same
			// node, which has a different nodenum, is excluded.
			if (a.getNodenum() == curNodenum && curFlowNode.getNodeid().equals(a.getNodeid())) {
				lst.add(a);
			}
		}
		return lst;
	}

	/**
	 * 轨迹上办理类(状态含Author)的授权
	 */
	public List<DBWorkAuth> getListAuthLikeAuthorByTrackid(String trackid) {
		List<DBWorkAuth> lst = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth a : auths) {
			// Substring match, so HuiQianAuthor counts as well as Author.
			if (trackid.equals(a.getTrackid()) && a.getStatus() != null && a.getStatus().contains("Author")) {
				lst.add(a);
			}
		}
		return lst;
	}

	public List<DBWorkAuth> getListAuthLikeAuthorByWorkid(String workid) {
		List<DBWorkAuth> lst = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth a : auths) {
			if (workid.equals(a.getWorkid()) && a.getStatus() != null && a.getStatus().contains("Author")) {
				lst.add(a);
			}
		}
		return lst;
	}

	/**
	 * 登记本次改变(或新建)的授权,按对象合并;新的授权保存后才加入实例的授权
	 */
	public void setCurAuthToMap(List<DBWorkAuth> list) {
		if (list == null) {
			return;
		}
		for (DBWorkAuth a : list) {
			// Duplicates are found by identity, not equals: the same object registered twice is
			// listed once, while a clone counts as a separate row.
			if (!containsSame(curAuthList, a)) {
				curAuthList.add(a);
			}
			// An auth in neither the instance list nor newAuths is new; it gets the instance id
			// when its workid is null.
			if (!containsSame(auths, a) && !containsSame(newAuths, a)) {
				if (a.getWorkid() == null) {
					a.setWorkid(work.getId());
				}
				newAuths.add(a);
			}
		}
	}

	private static <T> boolean containsSame(List<T> list, T o) {
		for (T x : list) {
			if (x == o) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 本次改变的授权
	 */
	public List<DBWorkAuth> getCurAuthList() {
		return curAuthList;
	}

	/**
	 * 会签提交的检查:curAuth所在一轮会签(同一发起人)是否都已完成,当前节点的会签是否都已完成
	 */
	public Map<String, Object> checkAndDoHuiQain(List<DBWorkAuth> creatorAuths, DBWorkAuth curAuth) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (curAuth == null || creatorAuths.isEmpty()) {
			return map;
		}
		// The round's start defaults to the first creator auth and becomes whichever creator
		// auth's authId is the inviter recorded for curAuth.
		DBWorkAuth start = creatorAuths.get(0);
		String from = findHuiqianFrom(curAuth);
		for (DBWorkAuth c : creatorAuths) {
			if (c.getAuthId().equals(from)) {
				start = c;
			}
		}
		map.put("StartAuth", start);
		boolean userDone = true;
		boolean nodeDone = true;
		// Every other HuiQianAuthor auth at the current node clears nodeDone, and one invited by
		// the same start also clears userDone.
		for (DBWorkAuth a : getXAuthListForCurNode("HuiQianAuthor")) {
			if (a != curAuth) {
				nodeDone = false;
				if (start.getAuthId().equals(findHuiqianFrom(a))) {
					userDone = false;
				}
			}
		}
		if (userDone) {
			map.put("CurUserAllDone", "1");
			map.put("AuthName", "Author");
		}
		// CurNodeAllDone needs a single creator auth as well, so with two creator auths it is
		// never set even when every auth is done.
		if (userDone && nodeDone && creatorAuths.size() == 1) {
			map.put("CurNodeAllDone", "1");
		}
		return map;
	}

	// 会签人的发起人(会签记录),没有记录时为null
	private String findHuiqianFrom(DBWorkAuth a) {
		List<String> para = new ArrayList<String>();
		para.add(curTrack.getId());
		// Records from this call are searched before those read from the database for the current
		// track, and the first one whose target is the auth wins; each call runs the query again.
		List<DBHuiqianRecord> lst = new ArrayList<DBHuiqianRecord>(huiqianRecords);
		lst.addAll(AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_HUIQIAN_RECORD WHERE TRACKID=?", para,
				DBHuiqianRecord.class, initData.getFlowIdentifier()));
		for (DBHuiqianRecord r : lst) {
			if (a.getAuthId().equals(r.getToAuthId())) {
				return r.getFromAuthId();
			}
		}
		return null;
	}

	/**
	 * 记录一轮会签:发起人startAuth(null为当前用户)到selectUsers(;分隔)
	 */
	public void recordHuiQian(DBWorkAuth startAuth, String selectUsers) {
		// Without a start auth the inviter is the current user's userid rather than an auth id.
		String from = startAuth == null ? curUser.getUserid() : startAuth.getAuthId();
		// One record per parsed user, held in huiqianRecords for this call, where findHuiqianFrom
		// already sees them.
		for (AuthUserImpl u : AuthUserImpl.getAuthUserList(selectUsers)) {
			DBHuiqianRecord r = new DBHuiqianRecord();
			r.setId(StaticFunExtend.getUnid());
			r.setWorkid(work.getId());
			r.setTrackid(curTrack.getId());
			r.setNodeid(curFlowNode.getNodeid());
			r.setFromAuthId(from);
			r.setToAuthId(u.getAuthId());
			r.setToSubjectionId(u.getSubjectionId());
			r.setToSubjectionType(u.getSubjectionType());
			r.setVersion(work.getVersion());
			huiqianRecords.add(r);
		}
	}

	public List<DBHuiqianRecord> getHuiqianRecords() {
		return huiqianRecords;
	}

	// ---------------------------------------------------------------- next nodes

	public List<INextNode> chgXmlNodeToNextNode(List<IFlowNode> nodes) {
		List<INextNode> lst = new ArrayList<INextNode>();
		for (IFlowNode node : nodes) {
			lst.add(NodeBase.createNode(this, node));
		}
		return lst;
	}

	/**
	 * 可补发的分支:当前节点有多条路由时,其路由目标中当前没有未结束轨迹的节点;不是分支节点时为null
	 */
	public List<INextNode> getReissueNodes() {
		List<INodeRouter> routers = curFlowNode.getRouters();
		// Null marks a node that is not a branch, whereas a branch whose targets are all active
		// gives an empty list.
		if (routers == null || routers.size() < 2) {
			return null;
		}
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
		List<DBTrack> open = getAllTrackBeforeEndByWorkid(work.getId());
		for (INodeRouter r : routers) {
			boolean active = false;
			for (DBTrack t : open) {
				// A target is active if any open track of the instance sits at it; targets B and C
				// with an open track at B give only C.
				active |= r.getNodeid().equals(t.getNodeid());
			}
			if (!active) {
				nodes.add(instanceDefinition.getFlowinfo().getNodeById(r.getNodeid()));
			}
		}
		return chgXmlNodeToNextNode(nodes);
	}

	// ---------------------------------------------------------------- flow variables, hash map

	public FlowVar getFlowVar() {
		return flowVar;
	}

	public void putValueToHashMap(String key, Object value) {
		// Requires init data to be set; the value goes into its shared map.
		initData.getHashMap().put(key, value);
	}

	public Map<String, Object> getHandleDelayPara() {
		return handleDelayPara;
	}

	// ---------------------------------------------------------------- messages

	public void putMsgToConsole(String msg) {
		// Only visible when debug logging is on.
		LOGGER.debug(msg);
	}

	public String getBackMsg() {
		return backMsg;
	}

	public void setBackMsg(String backMsg) {
		this.backMsg = backMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	// ---------------------------------------------------------------- saving

	public JSONObject getResultJson() {
		return resultJson;
	}

	public Map<String, List<Object>> getFlowMap() {
		return flowMap;
	}

	/**
	 * 随本次调用保存的SQL;同一SQL的参数追加
	 */
	public void putSQLToDataMap(String sql, List<Object> para) {
		// The first list for an SQL is copied, so later appends don't touch the caller's list;
		// ("S",[1]) then ("S",[2]) stores [1, 2]. A null list is stored as null and replaced by
		// the next non-null list for the same SQL.
		List<Object> old = dataMap.get(sql);
		if (old == null) {
			dataMap.put(sql, para == null ? null : new ArrayList<Object>(para));
		} else if (para != null) {
			old.addAll(para);
		}
	}

	public void putSQLToDataMap(Map<String, List<Object>> map) {
		for (Map.Entry<String, List<Object>> e : map.entrySet()) {
			putSQLToDataMap(e.getKey(), e.getValue());
		}
	}

	public Map<String, List<Object>> getDataMap() {
		return dataMap;
	}

	public boolean isClearAllTempUser() {
		return clearAllTempUser;
	}

	/**
	 * 保存后执行的操作类(excuteAfterSaveToDB_MultiInstanceTransaction时调用)
	 */
	public void setAction(ICustomAction action) {
		this.action = action;
	}

	/**
	 * 事务提交后:操作类的保存后处理,内存中的实例与锁的更新,结束标记
	 */
	public void excuteAfterSaveToDB_MultiInstanceTransaction() {
		// Meant to run after the commit, because it marks the instance as stored and makes this
		// call's new auths part of the instance.
		inDB = true;
		auths.addAll(newAuths);
		newAuths.clear();
		// After the merge, auths whose status is null or empty are dropped from the instance list.
		auths.removeIf(a -> a.getStatus() == null || a.getStatus().isEmpty());
		// A document that was new and unsaved becomes staged; other values are kept.
		if (newDoc == 0) {
			newDoc = 1;
		}
		if (action != null) {
			action.actionAfterSaveToDB();
		}
		MemCacheUtil.afterSave(this);
		// 结束的实例移入结束表(engine.move.end.instance.data.to.other.table)
		if (flowEnd && HZResourceBundle.getInstance().isMoveEndInstanceDataToOtherTable()) {
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			InstanceManagement.getMoveRunningToEndSQL(work.getId(), InstanceManagement.END_SUFFIX, saveMap);
			// The cache entry moves only when the move batch succeeds; if the batch fails, the
			// cache is left unchanged.
			if (AccessUtil.getInstance().executeMultiUpdate(saveMap, initData.getFlowIdentifier())) {
				MemCacheUtil.moveToEnd(work.getId(), InstanceManagement.END_SUFFIX);
			}
		}
	}

	// 拿回:用户在其已办的节点上另得一条authname的授权(已办的授权与待办留作记录,待办由操作类发送)
	private static DBWorkAuth newAuthLike(DBWorkAuth done, String authname) {
		// A null id and a null old status make the clone a separate new row, which setCurAuthToMap
		// will then register as new.
		DBWorkAuth a = done.cloneAuth();
		a.setId(null);
		a.setOldStatus(null);
		a.setStatus(authname);
		return a;
	}

	private static List<DBWorkAuth> listOf(DBWorkAuth a) {
		List<DBWorkAuth> lst = new ArrayList<DBWorkAuth>();
		lst.add(a);
		return lst;
	}
}
