/*
 * Opens a workflow instance for one user. doAction reuses the running data this user already has
 * in MemCacheUtil, or else load reads the instance row, definition, flow variables, tracks with
 * their documents, and authorizations from the database. It then picks the current track, builds
 * the run user and asks the flow's open-permission rule whether the user may open the instance. If
 * the rule allows it, doAction takes the edit lock and reads the current node's buttons. The
 * setters must be called before doAction, and every getter reads the runningdata field that
 * doAction replaces with the cached or loaded object.
 */
package com.evtetec.wf.core.instance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.definition.InstanceDefinitionUtil;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBSubflowRecord;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.RunUserImpl;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开实例:从内存或数据库取得实例,选择轨迹,按权限规则确定用户的权责,加编辑锁
 */
public class OpenInstance {
	private String allUserid;
	private String trackid;
	private String dataIdentifier;
	private String flowIdentifier;
	private String userid;
	private String subjectionid;
	private String subjectionType;
	private String subjection;
	private String workid;
	private String tenantid;
	private String username;
	private String deptname;
	private WorkParaBean workParaBean;
	/**
	 * Set only by lockInstanceForBatch and passed to MemCacheUtil.lock, which then also records
	 * this user as batch holder of the whole workid.
	 */
	private boolean batchLock;
	/**
	 * Starts as an empty object for load to fill; when the cache has a copy, doAction replaces it,
	 * so after a failed load the getters still see this object and its back message.
	 */
	private RunningData runningdata = new RunningData();
	/**
	 * Stays null when the lock was granted or doAction stopped before locking; otherwise holds the
	 * user who owns the conflicting lock.
	 */
	private String lockUser;
	/**
	 * Remains an empty list unless the current node's participant control defines buttons.
	 */
	private List<INodeButton> curButton = new ArrayList<INodeButton>();

	public void setAllUserid(String allUserid) {
		this.allUserid = allUserid;
	}

	/**
	 * 要打开的轨迹,null时按用户选择
	 */
	public void setCurTrack(String trackid) {
		this.trackid = trackid;
	}

	public void setDataIdentifier(String dataIdentifier) {
		this.dataIdentifier = dataIdentifier;
	}

	public void setFlowIdentifier(String flowIdentifier) {
		this.flowIdentifier = flowIdentifier;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSubjectionid(String subjectionid) {
		this.subjectionid = subjectionid;
	}

	public void setSubjectionType(String subjectionType) {
		this.subjectionType = subjectionType;
	}

	public void setSubjection(String subjection) {
		this.subjection = subjection;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public void setWorkParaBean(WorkParaBean workParaBean) {
		this.workParaBean = workParaBean;
	}

	/**
	 * 打开时同时加批量锁(多实例事务)
	 */
	public void lockInstanceForBatch() {
		this.batchLock = true;
	}

	/**
	 * 100 打开成功, 120 被其他用户锁定, 9 失败
	 */
	public int doAction() {
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		// The cache is keyed by workid and userid, so a second open by the same user reuses the
		// earlier state, including its current track.
		RunningData rd = MemCacheUtil.getOpen(workid, userid);
		if (rd == null) {
			// load returns false for a missing instance and also for an instance with no tracks;
			// both give result 9.
			if (!load()) {
				return 9;
			}
			rd = runningdata;
		}
		runningdata = rd;
		rd.initForCall();
		rd.setWorkParaBean(workParaBean);
		// A null track means the given trackid matched no track of the instance.
		DBTrack track = chooseTrack(rd);
		if (track == null) {
			rd.setBackMsg(pubInfo.getInfo("Instance_Msg0004", "实例中没有轨迹[|trackid|]").replace("|trackid|", String.valueOf(trackid)));
			return 9;
		}
		rd.setCurTrack(track);
		// When the caller supplied no name, it is looked up through the organization plugin from
		// the user id.
		if (StringUtil.isNull(username)) {
			username = PluginsUtil.getMultiInstance().getOrganization(tenantid).getNameByIds(userid, flowIdentifier);
		}
		RunUserImpl user = new RunUserImpl(userid, username, subjectionid, subjectionType, allUserid);
		// The user is a manager if already marked so or if the authority plugin grants management
		// of this flow.
		user.setManager(user.isManager()
				|| PluginsUtil.getMultiInstance().getAuthority(tenantid).isManager(rd.getWork().getFlowid(), userid));
		rd.setCurUser(user);
		if (!checkRole(rd)) {
			rd.setBackMsg(pubInfo.getInfo("Instance_Msg0005", "当前用户没有打开该实例的权限"));
			return 9;
		}
		// putOpen follows even when another user holds the lock, so this user's running data stays
		// cached and the next open reuses it.
		lockUser = MemCacheUtil.lock(rd, batchLock);
		MemCacheUtil.putOpen(rd);
		if (lockUser != null) {
			rd.setBackMsg(pubInfo.getInfo("Instance_Msg0006", "实例已被[|user|]锁定,不能操作").replace("|user|", lockUser));
			return 120;
		}
		// Participant control is chosen by the user's control node name.
		INodeControl control = rd.getCurFlowNode().getParticipantsControl(user.getControlNodeName());
		if (control != null && control.getButton() != null) {
			curButton = control.getButton();
		}
		return 100;
	}

	// 从数据库读取实例:实例行、流程定义、轨迹与轨迹文档、授权、流程变量
	private boolean load() {
		RunningData rd = runningdata;
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		// The definition util is built only when the work row exists; a missing row or a missing
		// flow definition both produce message 0011.
		DBWork work = DBWork.getWorkById(null, workid, flowIdentifier);
		InstanceDefinitionUtil idu = work == null ? null : new InstanceDefinitionUtil(workid, flowIdentifier);
		if (idu == null || idu.getFlowinfo() == null) {
			rd.setBackMsg(pubInfo.getInfo("Instance_Msg0011", "实例[|workid|]不存在").replace("|workid|", workid));
			return false;
		}
		rd.setWork(work);
		rd.setInstanceDefinition(idu);
		rd.setInitData(new InitData(tenantid, flowIdentifier, dataIdentifier, rd.getFlowVar().getAllFlowVarMap()));
		rd.setInDB(true);
		List<Object> para = new ArrayList<Object>();
		para.add(workid);
		// The result map key is read in lower case, and the stored JSON keeps the flow variables
		// under "flowVar".
		Map<String, Object> json = AccessUtil.getInstance().getSingleMap("SELECT JSONDATA FROM TW_HZ_JSON WHERE WORKID=?", para, flowIdentifier);
		if (json != null && json.get("jsondata") != null) {
			JSONObject vars = JSON.parseObject((String) json.get("jsondata")).getJSONObject("flowVar");
			for (String key : vars.keySet()) {
				// Each variable is stored back as its string form.
				rd.getFlowVar().setValue(key, vars.getString(key));
			}
		}
		// Track documents are keyed by track id and joined to the track rows below; a track
		// without a document gets an empty TrackJson.
		Map<String, String> docs = new HashMap<String, String>();
		for (Map<String, Object> row : AccessUtil.getInstance().getMultiMap(
				"SELECT ID,TRACKXML FROM TW_HZ_TRACK_XML WHERE WORKID=?", para, flowIdentifier)) {
			docs.put((String) row.get("id"), (String) row.get("trackxml"));
		}
		for (DBTrack t : AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_TRACK WHERE WORKID=?", para,
				DBTrack.class, flowIdentifier)) {
			String doc = docs.get(t.getId());
			t._setTrackJson(doc == null ? new TrackJson() : new TrackJson(doc));
			rd.getAllTracks().add(t);
		}
		rd.getAllAuths().addAll(AccessUtil.getInstance().getMultiObject("SELECT * FROM TW_HZ_WORKAUTH WHERE WORKID=?", para,
				DBWorkAuth.class, flowIdentifier));
		// 仍停在起始节点(未提交过)的实例是已暂存的草稿
		IFlowInfo flow = idu.getFlowinfo();
		// Example: one track at the start node with nodenum 0 gives "1"; a second track or a
		// nodenum of 1 gives "2".
		boolean draft = rd.getAllTracks().size() == 1
				&& flow.getStartNode().getNodeid().equals(rd.getAllTracks().get(0).getNodeid())
				&& rd.getAllTracks().get(0).getNodenum() == 0;
		rd.isNewDoc(draft ? "1" : "2");
		// An instance without any track counts as a failed load.
		return !rd.getAllTracks().isEmpty();
	}

	// 指定的轨迹;没有指定时取用户在其上有办理权的未结束轨迹,再取第一个未结束的轨迹,再取最后的轨迹
	private DBTrack chooseTrack(RunningData rd) {
		if (StringUtil.isNotNull(trackid)) {
			return rd.getTrackById(trackid);
		}
		// Cached running data keeps the track chosen at its earlier open.
		if (rd.getCurTrack() != null) {
			return rd.getCurTrack();
		}
		// A track is picked for the user when the user is either the authorized person or the
		// agent on one of its authorizations.
		List<DBTrack> open = rd.getAllTrackBeforeEndByWorkid(workid);
		for (DBTrack t : open) {
			for (DBWorkAuth a : rd.getListAuthLikeAuthorByTrackid(t.getId())) {
				if (userid.equals(a.getAuthId()) || userid.equals(a.getAgentId())) {
					return t;
				}
			}
		}
		List<DBTrack> all = rd.getAllTracks();
		// Example: track A has ended and B and C are open, with the user authorized on C, so C is
		// returned; with no authorization, B is returned; when all tracks have ended, the last
		// track in load order is returned.
		return open.isEmpty() ? all.get(all.size() - 1) : open.get(0);
	}

	// 打开权限规则(流程的CheckRoleClassName)
	private boolean checkRole(RunningData rd) {
		IFlowInfo flow = rd.getInstanceDefinition().getFlowinfo();
		// This default rule class is used when the flow names none.
		String name = StringUtil.isNull(flow.getCheckRoleClassName())
				? "com.evtetec.wf.rule.defa.CheckRoleForOpenInstanceDefault" : flow.getCheckRoleClassName();
		IBaseRule rule = (IBaseRule) InterfaceFactory.getNewInterface(name);
		// The current track id comes first in the list, followed by the other tracks in load
		// order.
		DBTrack cur = rd.getCurTrack();
		List<String> trackids = new ArrayList<String>();
		trackids.add(cur.getId());
		// Every track gets an entry, even an empty one; authorizations whose trackid matches no
		// track are left out of this map but still appear in AllAuths.
		HashMap<String, List<DBWorkAuth>> auths = new HashMap<String, List<DBWorkAuth>>();
		for (DBTrack t : rd.getAllTracks()) {
			if (t != cur) {
				trackids.add(t.getId());
			}
			auths.put(t.getId(), new ArrayList<DBWorkAuth>());
		}
		for (DBWorkAuth a : rd.getAllAuths()) {
			if (auths.containsKey(a.getTrackid())) {
				auths.get(a.getTrackid()).add(a);
			}
		}
		rule.setRunningData(rd);
		rule.setParameter("Para_CheckRoleForOpenRules_RunUser", rd.getCurUser());
		rule.setParameter("Para_CheckRoleForOpenRules_Trackids", trackids.toArray(new String[0]));
		// The current track's node ids arrive as one string separated by ";".
		rule.setParameter("Para_CheckRoleForOpenRules_AllNodes", rd.getNodesOfTrackid(cur.getId()).split(";"));
		rule.setParameter("Para_CheckRoleForOpenRules_PreTrack", cur._getTrackJson().getPreTrackid());
		rule.setParameter("Para_CheckRoleForOpenRules_Auths", auths);
		rule.setParameter("Para_CheckRoleForOpenRules_AllAuths", new ArrayList<DBWorkAuth>(rd.getAllAuths()));
		return rule.executeRule();
	}

	public RunningData getRunningdata() {
		return runningdata;
	}

	public String getBackMsg() {
		return runningdata.getBackMsg();
	}

	public IRunUser getCurUser() {
		return runningdata.getCurUser();
	}

	public IFlowNode getCurNode() {
		return runningdata.getCurFlowNode();
	}

	/**
	 * 子流程节点上本轨迹启动的子流程的记录:"DBSubflowRecord"(列表)与"checkSubflowIsAllEnd"(是否都已结束);
	 * 当前节点不是子流程节点时为null
	 */
	public IBaseRule getSubEndBean() {
		// The result is null when no node is current or the node is not a sub-flow node.
		IFlowNode node = runningdata.getCurFlowNode();
		if (node == null || node.getNodetype() != NodeTypeEnum.Node_Sub) {
			return null;
		}
		List<Object> para = new ArrayList<Object>();
		para.add(workid);
		para.add(runningdata.getCurTrack().getId());
		para.add(node.getNodeid());
		List<DBSubflowRecord> lst = AccessUtil.getInstance().getMultiObject(
				"SELECT * FROM TW_HZ_SUBFLOW_RECORD WHERE PARENTWORKID=? AND PARENTTRACKID=? AND NODEID=?", para,
				DBSubflowRecord.class, flowIdentifier);
		// With no records, allEnd stays true.
		boolean allEnd = true;
		for (DBSubflowRecord r : lst) {
			allEnd &= "1".equals(r.getSubflowend());
		}
		// This rule object only carries the two results; its executeRule always returns true.
		BaseRuleImpl bean = new BaseRuleImpl() {
			public boolean executeRule() {
				return true;
			}
		};
		bean.setResult("DBSubflowRecord", lst);
		bean.setResult("checkSubflowIsAllEnd", Boolean.valueOf(allEnd));
		return bean;
	}

	public String getLockUser() {
		return lockUser;
	}

	public List<INodeButton> getCurButton() {
		return curButton;
	}

	/**
	 * 以知会(Reader)权打开且流程设置为打开即已阅
	 */
	public boolean isAutoReaded() {
		IRunUser user = runningdata.getCurUser();
		return user != null && "Reader".equals(user.getAuthName())
				&& "1".equals(runningdata.getInstanceDefinition().getFlowinfo().getOpenTodoFlag());
	}

	/**
	 * 当前节点没有按钮时释放编辑锁
	 */
	public void removeLockFromMem() {
		// MemCacheUtil.unLock removes the track lock only if this user still holds it.
		MemCacheUtil.unLock(runningdata.getCurTrack().getId(), userid);
	}

	public DBWork getWork() {
		return runningdata.getWork();
	}

	public String getWorkid() {
		return workid;
	}

	/**
	 * 实例中未结束的轨迹
	 */
	public List<DBTrack> getActiveTrackInfo() {
		// These are the same open tracks that chooseTrack searches.
		return runningdata.getAllTrackBeforeEndByWorkid(workid);
	}
}
