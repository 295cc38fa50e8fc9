/*
 * Base handler shared by every node type, used in two roles. For the current node, doCurNode
 * applies status-change rules to the node's work auths and ends the track. For a successor,
 * initNodeUser works out handlers per auth type from caller choices or the node definition and
 * reports readiness through initResult. createNode picks the concrete class by node type and lets
 * the node's configured class replace it when they share a superclass. TaskNode then sets per-move
 * state on the instance: router, track and selection.
 */
package com.evtetec.wf.core.node.base;

import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.run.NodeUser;
import com.evtetec.wf.entity.user.INodeUser;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 节点处理类的基类:当前节点的处理规则(状态变更),后续节点的初始化(办理人)
 */
public abstract class NodeBase implements INextNode {

	/**
	 * Set by createNode; every rule and user-lookup method relies on it.
	 */
	private RunningData runningData;
	private IFlowNode flowNode;
	/**
	 * Starts at 0; initNodeUser only sets it to 3 or 4 and does not clear it.
	 */
	private int initResult = 0;
	private String backMsg = "";
	private boolean selected = false;
	/**
	 * Router the node was reached through; null for nodes built from ids and for the current node.
	 */
	private INodeRouter fromXmlRouter;
	private boolean active = true;
	/**
	 * Track the node was entered on, set by TaskNode; setNoActive deactivates it too.
	 */
	private DBTrack track;
	/**
	 * Null until initNodeUser runs; then holds the handlers per auth type that TaskNode writes to
	 * tracks and auths.
	 */
	private List<INodeUser> listUserByNodeInit;
	/**
	 * 当前用户的权责变更为新状态
	 */
	private final Map<String, String> changeRule = new LinkedHashMap<String, String>();
	/**
	 * 其他持有该权责的用户变更为新状态
	 */
	private final Map<String, String> otherChangeRule = new LinkedHashMap<String, String>();

	/**
	 * 按节点类型取处理类,定义的NodeClassName为同类处理类时优先
	 */
	public static NodeBase createNode(RunningData rd, IFlowNode node) {
		NodeBase base = (NodeBase) InterfaceFactory.getNewInterface(getDefaultClass(node.getNodetype()));
		Object obj = InterfaceFactory.getNewInterface(node.getNodeClassName());
		// A configured class is used only when it is an instance of the default class's direct
		// superclass, e.g. when the default extends NodeMulti, any other NodeMulti subclass is
		// accepted.
		if (obj != null && base.getClass().getSuperclass().isInstance(obj)) {
			base = (NodeBase) obj;
		}
		// The running data is set only on the chosen instance, after the choice.
		base.setRunningData(rd);
		base.flowNode = node;
		return base;
	}

	private static String getDefaultClass(int type) {
		String name = "NodeSingleImpl";
		// Types below Max_Start map to the start class, end and instance-end share one class, and
		// every unlisted type, gateways included, gets the single-handler class.
		if (type < NodeTypeEnum.Max_Start) {
			name = "NodeStartImpl";
		} else if (type == NodeTypeEnum.Node_Multi) {
			name = "NodeMultiImpl";
		} else if (type == NodeTypeEnum.Node_Order || type == NodeTypeEnum.Node_Progressively) {
			name = "NodeOrderImpl";
		} else if (type == NodeTypeEnum.Node_Sub) {
			name = "NodeSubFlowImpl";
		} else if (type == NodeTypeEnum.Node_End || type == NodeTypeEnum.Node_End_Instance) {
			name = "NodeEndImpl";
		} else if (type == NodeTypeEnum.Node_Mutual) {
			name = "NodeMutualImpl";
		}
		// Returns a fully qualified class name in the expand.node package for InterfaceFactory to
		// instantiate.
		return "com.evtetec.wf.expand.node." + name;
	}

	//**************************************************************************************
	// 当前节点的处理规则
	//**************************************************************************************

	/**
	 * 默认规则:自己的权责变为Done,其他持有者及协办人变为CReader
	 */
	public void setChangeRule() {
		// Being public and non-final, this can be overridden to define other transitions;
		// doCurNode calls it each time before applying the maps.
		String authName = getRunningData().getCurUser().getAuthName();
		setChangeRule(authName, "Done");
		setOtherChangeRule(authName, "CReader");
		setOtherChangeRule("SecondAuthor", "CReader");
	}

	/**
	 * 按变更规则修改当前节点的权责,并结束当前轨迹
	 */
	public boolean doCurNode() {
		setChangeRule();
		RunningData rd = getRunningData();
		IRunUser curUser = rd.getCurUser();
		// Auth names from both maps are processed in insertion order, own-user rules first,
		// without duplicates.
		Set<String> authNames = new LinkedHashSet<String>(changeRule.keySet());
		authNames.addAll(otherChangeRule.keySet());
		List<DBWorkAuth> changed = new ArrayList<DBWorkAuth>();
		for (String authName : authNames) {
			for (DBWorkAuth auth : rd.getXAuthListForCurNode(authName)) {
				// A record already changed under an earlier auth name is skipped, so each record
				// changes at most once.
				if (changed.contains(auth)) {
					continue;
				}
				// A record held by the current user takes the own rule, any other holder takes the
				// other rule, and null leaves it unchanged; with the defaults, another Author gets
				// CReader while the current user's SecondAuthor record stays as is.
				String status = auth.equalsRunUser(curUser) ? changeRule.get(authName) : otherChangeRule.get(authName);
				if (status != null) {
					auth.setStatus(status);
					changed.add(auth);
				}
			}
		}
		// Only the changed records are handed back to rd.
		rd.setCurAuthToMap(changed);
		// Marking the track ended is what lets TaskNode.doCurNode allow leaving.
		rd.getCurTrack().setEnd(true);
		return true;
	}

	public void setChangeRule(String authName, String newStatus) {
		changeRule.put(authName, newStatus);
	}

	public void setOtherChangeRule(String authName, String newStatus) {
		otherChangeRule.put(authName, newStatus);
	}

	public String getChangeRule(String authName) {
		return changeRule.get(authName);
	}

	public String getOtherChangeRule(String authName) {
		return otherChangeRule.get(authName);
	}

	/**
	 * 把节点初始化的办理人分配到当前节点:新建权责,更新轨迹的当前办理人,并登记待办
	 */
	public void doNodeUserForCurNode(List<DBWorkAuth> list) {
		RunningData rd = getRunningData();
		DBTrack curTrack = rd.getCurTrack();
		WorkParaBean wpb = (WorkParaBean) rd.getWorkParaBean();
		// Requires initNodeUser to have run; each handler entry yields auths on the current track,
		// the track's current ids for that auth type, and a selected-author entry keyed
		// "keyid-authType".
		for (INodeUser nu : listUserByNodeInit) {
			list.addAll(newAuths(curTrack, nu.getAuthType(), nu.getNowid()));
			rd.setNowId_ForTrackUser(curTrack._getTrackNode().getTrackUserImpl(nu.getAuthType()), nu.getNowid());
			wpb.putSelectAuthor(getKeyid() + "-" + nu.getAuthType(), nu.getNowid());
		}
		// rd receives the whole list, including any entries the caller put in before.
		rd.setCurAuthToMap(list);
	}

	/**
	 * 为轨迹当前节点上的用户新建权责(id为空表示新增)
	 */
	public List<DBWorkAuth> newAuths(DBTrack track, String status, String users) {
		List<DBWorkAuth> list = new ArrayList<DBWorkAuth>();
		// Each parsed user becomes one auth, in order, with authNo counting from 0 and work,
		// track, node, nodenum and version copied from track; callers pass the auth type, e.g.
		// "Author", as status.
		List<AuthUserImpl> authUsers = AuthUserImpl.getAuthUserList(users);
		for (int i = 0, n = authUsers.size(); i < n; i++) {
			DBWorkAuth auth = authUsers.get(i).copyToWorkAuth();
			auth.setStatus(status);
			auth.setWorkid(track.getWorkid());
			auth.setTrackid(track.getId());
			auth.setNodeid(track.getNodeid());
			auth.setNodenum(track.getNodenum());
			auth.setVersion(track.getVersion());
			auth.setAuthNo(i);
			list.add(auth);
		}
		return list;
	}

	//**************************************************************************************
	// 后续节点的初始化
	//**************************************************************************************

	/**
	 * 确定后续节点的办理人:调用者选择的优先,否则按节点定义;结果写回selectedUsers("节点-权责").
	 * 初始化结果:0就绪,3没有办理人,4需要选择办理人
	 */
	public void initNodeUser(Map<String, String> selectedUsers) {
		// Each call starts a fresh handler list, replacing the result of any earlier call.
		listUserByNodeInit = new ArrayList<INodeUser>();
		int type = flowNode.getNodetype();
		// Types below 40 and the progressive type are handled by people with all three auth types;
		// end nodes get Readers only.
		boolean isNormal = type < 40 || type == NodeTypeEnum.Node_Progressively;
		if (!isNormal && type != NodeTypeEnum.Node_End && type != NodeTypeEnum.Node_End_Instance) {
			// 自动、网关、事件、子流程等节点由系统处理
			listUserByNodeInit.add(newNodeUser("Author", "HZWFSYSTEM", "HZWFSYSTEM"));
			return;
		}
		String[] authNames = isNormal ? new String[] { "Author", "SecondAuthor", "Reader" } : new String[] { "Reader" };
		for (String authName : authNames) {
			// Key format "nodeid-authName", e.g. "N5-Author", the same keys TaskNode reads and
			// writes.
			String key = getKeyid() + "-" + authName;
			String plan = getNodeUsers(authName);
			String users = selectedUsers.get(key);
			if (StringUtilExtend.isNull(users)) {
				// Only Author can block: with no caller choice, an empty plan gives 3 and any
				// other case needing a choice gives 4, then the loop moves on; other auth types
				// simply fall back to the plan.
				if ("Author".equals(authName) && isNeedSelect(type, plan)) {
					// 需选择:计划为可选的人员
					listUserByNodeInit.add(newNodeUser(authName, plan, ""));
					setInitResult(StringUtilExtend.isNull(plan) ? 3 : 4);
					setBackMsg(PubInfo.getPubInfo(getRunningData().getLangInfo()).getInfo(initResult == 3 ? "Action_Msg0007"
							: "Action_Msg0006", initResult == 3 ? "下一节点没有设置办理人,且不能跳过" : "请选择办理人"));
					continue;
				}
				users = plan;
			}
			if (StringUtilExtend.isNull(users)) {
				continue;
			}
			INodeAuthUser xmlUser = flowNode.getParticipantsUser(authName);
			// With AgentFlag in the participant's control attributes, the user list is passed
			// through the agent lookup for this work and flow.
			if (xmlUser != null && xmlUser.getControlAttribute().indexOf("AgentFlag") != -1) {
				DBWork work = getRunningData().getWork();
				users = AgentUtil.getInstance().getAgentUser(users, work.getId(), work.getFlowid(),
						getRunningData().getInitData().getFlowIdentifier());
			}
			// 顺签与逐级节点先由第一个办理人处理
			String now = users;
			// E.g. a plan "a;b;c" keeps all three as plan ids, while only the first entry, in its
			// _getFullNameWithAgent form, becomes the current handler.
			if ((type == NodeTypeEnum.Node_Order || type == NodeTypeEnum.Node_Progressively) && "Author".equals(authName)) {
				now = AuthUserImpl.getAuthUserList(users).get(0)._getFullNameWithAgent();
			}
			listUserByNodeInit.add(newNodeUser(authName, users, now));
			// The final list is written back, so a later call with the same map takes it instead
			// of computing it again.
			selectedUsers.put(key, users);
		}
	}

	/**
	 * 没有人员,单人节点人员不是一个,需要个人的节点配置了组织,或节点要求手动选择时,需要选择
	 */
	private boolean isNeedSelect(int type, String plan) {
		List<AuthUserImpl> users = AuthUserImpl.getAuthUserList(plan);
		if (users.isEmpty()) {
			return true;
		}
		// Requires the node to define an Author participant, since its control attributes are read
		// directly.
		INodeAuthUser xmlUser = flowNode.getParticipantsUser("Author");
		if (xmlUser.getControlAttribute().indexOf("ManualSelect") != -1) {
			return true;
		}
		// Types below 11 and the progressive type take exactly one person, e.g. a plan of two
		// users on such a node needs a choice.
		boolean isSingle = type < 11 || type == NodeTypeEnum.Node_Progressively;
		if (isSingle && users.size() != 1) {
			return true;
		}
		boolean personOnly = isSingle || type == NodeTypeEnum.Node_Multi || type == NodeTypeEnum.Node_Order;
		for (AuthUserImpl u : users) {
			// On single, multi and order nodes, an entry whose auth id is "-null-" stands for an
			// organisation rather than a person, so a choice is needed.
			if (personOnly && "-null-".equals(u.getAuthId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 节点定义的某权责人员:组织人员,表单字段,流程变量,自定义类,关系规则
	 */
	private String getNodeUsers(String authName) {
		INodeAuthUser xmlUser = flowNode.getParticipantsUser(authName);
		if (xmlUser == null) {
			return "";
		}
		RunningData rd = getRunningData();
		// A linked set keeps first-seen order and drops duplicate entries across sources.
		Set<String> users = new LinkedHashSet<String>();
		addUsers(users, xmlUser.getUserFromOrg(), false);
		if (StringUtilExtend.isNotNull(xmlUser.getFormField())) {
			Object value = rd.getInitData().getHashMap().get(xmlUser.getFormField());
			// Form-field and flow-variable values replace the earlier sources when their flag is
			// "1", and add to them otherwise.
			addUsers(users, value == null ? "" : value.toString(), "1".equals(xmlUser.getFormFieldUnion()));
		}
		if (StringUtilExtend.isNotNull(xmlUser.getFlowVar())) {
			addUsers(users, rd.getInitData().getFlowVarMap().get(xmlUser.getFlowVar()), "1".equals(xmlUser.getFlowVardUnion()));
		}
		// The custom class runs only when active; its result is parsed as a user list only if the
		// rule returns true and the result is non-null.
		if (xmlUser.getCustome_Active() && StringUtilExtend.isNotNull(xmlUser.getCustome_ClassName())) {
			IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(xmlUser.getCustome_ClassName());
			br.setParameter("customeUserPara", xmlUser.getCustome());
			br.setParameter("customeUserNodeXml", flowNode);
			br.setRunningData(rd);
			if (br.executeRule() && br.getResult() != null) {
				addUsers(users, br.getResult().toString(), false);
			}
		}
		if (CollectionUtil.isListNotEmpty(xmlUser.getAllRelations())) {
			// Relations are resolved by the flow-wide relation rule class, given the participant
			// definition and auth name.
			IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(rd.getInstanceDefinition().getFlowinfo()
					.getRelationRuleClassName());
			br.setParameter("xmlUser", xmlUser);
			br.setParameter("authName", authName);
			br.setRunningData(rd);
			if (br.executeRule() && br.getResult() != null) {
				addUsers(users, br.getResult().toString(), false);
			}
		}
		// Empty string when no source gave any user.
		return String.join(";", users);
	}

	/**
	 * 加入人员;replace为true且有值时替换之前的人员
	 */
	private static void addUsers(Set<String> users, String value, boolean replace) {
		if (StringUtilExtend.isNull(value)) {
			return;
		}
		if (replace) {
			users.clear();
		}
		for (AuthUserImpl u : AuthUserImpl.getAuthUserList(value)) {
			// Entries are stored in the form returned by _getFullNameWithAgent.
			users.add(u._getFullNameWithAgent());
		}
	}

	/**
	 * Plan ids hold all candidate users; now ids hold the current handler or handlers.
	 */
	private static INodeUser newNodeUser(String authType, String planid, String nowid) {
		INodeUser nu = new NodeUser();
		nu.setAuthType(authType);
		nu.setPlanid(planid);
		nu.setNowid(nowid);
		return nu;
	}

	//**************************************************************************************
	// 属性
	//**************************************************************************************

	public RunningData getRunningData() {
		return runningData;
	}

	public void setRunningData(RunningData runningData) {
		this.runningData = runningData;
	}

	public IFlowNode getFlowNode() {
		return flowNode;
	}

	public String getNodeid() {
		return flowNode.getNodeid();
	}

	public String getNodename() {
		return flowNode.getNodename();
	}

	/**
	 * The key prefix is the node id, so every handler of the same node shares its selectedUsers
	 * entries.
	 */
	public String getKeyid() {
		return flowNode.getNodeid();
	}

	public int getInitResult() {
		return initResult;
	}

	public void setInitResult(int initResult) {
		this.initResult = initResult;
	}

	public String getBackMsg() {
		return backMsg;
	}

	public void setBackMsg(String backMsg) {
		this.backMsg = backMsg;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSelectedIdStr() {
		// E.g. node N2 reached through router R7 gives "N2~R7", the same form isChosen accepts.
		return fromXmlRouter == null ? getNodeid() : getNodeid() + "~" + fromXmlRouter.getRouterid();
	}

	public INodeRouter getFromXmlRouter() {
		return fromXmlRouter;
	}

	public void setFromXmlRouter(INodeRouter fromXmlRouter) {
		this.fromXmlRouter = fromXmlRouter;
	}

	/**
	 * 未激活的节点,其轨迹也标记为未激活
	 */
	public void setNoActive() {
		// Deactivating a node after TaskNode has attached its track also sets that track's active
		// flag to 0.
		active = false;
		if (track != null) {
			track.setActive(0);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setTrack(DBTrack track) {
		this.track = track;
	}

	public List<INodeUser> getListUserByNodeInit() {
		return listUserByNodeInit;
	}

	public void setListUserByNodeInit(List<INodeUser> listUserByNodeInit) {
		this.listUserByNodeInit = listUserByNodeInit;
	}
}
