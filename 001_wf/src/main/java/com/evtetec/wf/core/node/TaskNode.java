/*
 * Drives one step of a workflow instance from its current node. doCurNode runs the node's handler
 * and records the acting user as done. A move method then builds the successor NodeBase list,
 * either by evaluating routers and descending through gateways, or from given node ids. moveTo
 * checks each successor's entry rule and handlers. Only when every successor is ready does it
 * write tracks, new work auths and the flow-end state into the shared RunningData. The gNextNodes
 * and mergedTracks fields carry results of the latest move: mergedTracks is filled while routers
 * are evaluated and closed in moveTo.
 */
package com.evtetec.wf.core.node;

import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.base.NodeBase;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.core.track.json.impl.TrackNodeJson;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.INodeUser;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.rule.common.RuleUtil;
import com.evtetec.wf.rule.defa.core.LeaveRuleDefault;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 当前节点的运行容器:执行节点处理类,按路由计算后续节点,并把轨迹推进到后续节点
 * (一个后续节点时当前轨迹前进,多个时每个节点一条新轨迹)
 */
public class TaskNode implements ITaskNode {

	/**
	 * Shared per-request state: the current user, track and auths, plus the lists moveTo fills
	 * (next tracks, cancelled tracks, auth map).
	 */
	private final RunningData rd;

	/**
	 * Handler for the track's current node, created once in the constructor; moves also use its
	 * result and message to report codes such as 1 (no successor) and 2 (choose a node).
	 */
	private final NodeBase curNode;

	/**
	 * 最近一次流转的后续节点,流转前为null
	 */
	private List<INextNode> gNextNodes;

	/**
	 * 在合并网关等待、随本轨迹通过网关而关闭的轨迹
	 */
	private final List<DBTrack> mergedTracks = new ArrayList<DBTrack>();

	/**
	 * Requires rd to already hold the current flow node; NodeBase.createNode picks the handler
	 * class from its node type.
	 */
	public TaskNode(RunningData rd) {
		this.rd = rd;
		this.curNode = NodeBase.createNode(rd, rd.getCurFlowNode());
	}

	public INextNode getCurNode() {
		return curNode;
	}

	public List<INextNode> getGNextNodes() {
		return gNextNodes;
	}

	public String getNodeid() {
		return curNode.getNodeid();
	}

	public String getNodename() {
		return curNode.getNodename();
	}

	public IFlowNode getFlowNode() {
		return curNode.getFlowNode();
	}

	/**
	 * 执行节点处理类,并把当前用户记入已办理的用户;中断(9)或轨迹未结束时不离开
	 */
	public boolean doCurNode() {
		IRunUser user = rd.getCurUser();
		String authName = user.getAuthName();
		// The current user's own auths on this node are gathered before the handler runs, so the
		// same records can be checked afterwards for the Done status the handler may have set.
		List<DBWorkAuth> own = new ArrayList<DBWorkAuth>();
		for (DBWorkAuth auth : rd.getXAuthListForCurNode(authName)) {
			if (auth.equalsRunUser(user)) {
				own.add(auth);
			}
		}
		// Fetching the track JSON here also adds the track's node to it when its record is still
		// empty, so trackNode exists before the handler runs.
		TrackNodeJson trackNode = getTrackJson(rd.getCurTrack()).getTrackNode();
		boolean isLeave = curNode.doCurNode();
		// The user is recorded as done at most once, and only when at least one of their own auths
		// ended as Done.
		for (DBWorkAuth auth : own) {
			if ("Done".equals(auth.getStatus())) {
				addDoneUser(trackNode, user);
				break;
			}
		}
		// All three are needed to leave: the handler agrees, no interrupt (9) was reported, and
		// the track is marked ended; NodeBase.doCurNode sets that flag, so a handler that skips it
		// keeps the instance on this node.
		return isLeave && curNode.getInitResult() != 9 && rd.getCurTrack()._isEnd();
	}

	/**
	 * 提交:执行离开规则,按路由条件得到后续节点(网关直接通过),确定办理人后流转
	 */
	public void leaveByRouter(List<String> nextNodeList, Map<String, String> selectedUsers) {
		IFlowNode node = curNode.getFlowNode();
		// The leave rule sees the current node definition under the parameter
		// Para_LeaveRules_IXmlNode.
		LeaveRuleDefault leave = new LeaveRuleDefault();
		leave.setRunningData(rd);
		leave.setParameter("Para_LeaveRules_IXmlNode", node);
		if (!leave.executeRule()) {
			// A result code already set by the rule is kept; only an unset code (0) is replaced by
			// the generic leave-rule error.
			if (rd.getResultCode() == 0) {
				rd.setResultCode(StaticVarExtend.F_STATUS_LeaveRule_Error);
			}
			return;
		}
		List<NodeBase> targets = new ArrayList<NodeBase>();
		// Collection starts at depth 0 and may set the current node's result to 2, which is
		// checked below.
		addTargetsByRouter(node, nextNodeList, targets, 0);
		// No router passed: successors become an empty list, the result is 1 and nothing is moved.
		if (targets.isEmpty()) {
			gNextNodes = new ArrayList<INextNode>();
			curNode.setInitResult(1);
			curNode.setBackMsg(getInfo("Action_Msg0008", "流程未能找到下一节点,请检查路由条件是否正确"));
		} else if (curNode.getInitResult() == 2) {
			// 需要选择节点:返回可选的节点
			gNextNodes = new ArrayList<INextNode>(targets);
		} else {
			// Status 110 is written to each track that enters a non-end successor.
			moveTo(targets, selectedUsers, 110, false);
		}
	}

	/**
	 * 跳转到指定节点,不计算路由
	 */
	public void jumpToOtherNode(List<String> nextNodeList, Map<String, String> selectedUsers) {
		// Ids may carry a "~routerid" suffix, which getNodes drops; no leave rule, router
		// condition or gateway handling is applied.
		moveTo(getNodes(nextNodeList), selectedUsers, 110, false);
	}

	/**
	 * 退回到上一节点(没有指定时为节点快照中的前一节点),默认由其原办理人办理;退回人记入当前节点的已办理用户
	 */
	public void rejectToPrevNode(List<String> nextNodeList, Map<String, String> selectedUsers) {
		// Null means no previous node was found; the current node's result is then already 1 and
		// nothing moves.
		List<NodeBase> targets = getBackNodes(nextNodeList, selectedUsers);
		if (targets != null) {
			addDoneUser(getTrackJson(rd.getCurTrack()).getTrackNode(), rd.getCurUser());
			// Status 130 and isBack true mark the move as a rejection; isBack also keeps a merger
			// target from joining a merger track.
			moveTo(targets, selectedUsers, 130, true);
		}
	}

	/**
	 * 拿回:上一节点交回给当前用户(selectedUsers的"Author")
	 */
	public void backToPrevNode(List<String> nextNodeList, Map<String, String> selectedUsers) {
		List<NodeBase> targets = getBackNodes(nextNodeList, selectedUsers);
		if (targets != null) {
			for (NodeBase t : targets) {
				// Each target's Author entry is overwritten with the caller's "Author" value,
				// replacing the previous handler that getBackNodes filled in; status 190 marks the
				// take-back.
				selectedUsers.put(t.getKeyid() + "-Author", selectedUsers.get("Author"));
			}
			moveTo(targets, selectedUsers, 190, true);
		}
	}

	/**
	 * 重新发出选中的路由分支
	 */
	public void reissueRouters(List<String> nextNodeList, Map<String, String> selectedUsers) {
		List<NodeBase> targets = new ArrayList<NodeBase>();
		// Routers are evaluated again against the chosen ids; routers into gateways pass the
		// choice filter even when not listed.
		addTargetsByRouter(curNode.getFlowNode(), nextNodeList, targets, 0);
		// Clears the current node's result, so a 2 left by collection (possible when nextNodeList
		// is empty) is not reported.
		curNode.setInitResult(0);
		for (NodeBase t : targets) {
			t.setSelected(true);
		}
		moveTo(targets, selectedUsers, 110, false);
	}

	//**************************************************************************************
	// 后续节点
	//**************************************************************************************

	/**
	 * 通过的路由的目标节点,按序号;指定了节点时只取指定的;经过网关时取网关的后续节点,
	 * 合并网关(72)在其他进行中的轨迹都到达前作为目标(轨迹在此等待).
	 * 多个路由通过而节点要求选择时,当前节点结果为2
	 */
	private void addTargetsByRouter(IFlowNode from, List<String> chosen, List<NodeBase> targets, int depth) {
		IFlowInfo flowInfo = rd.getInstanceDefinition().getFlowinfo();
		// The routers are copied before sorting by sort number, so the definition's own list keeps
		// its order.
		List<INodeRouter> routers = new ArrayList<INodeRouter>(from.getAllToRouters());
		routers.sort(Comparator.comparingInt(INodeRouter::getSortnum));
		List<INodeRouter> passed = new ArrayList<INodeRouter>();
		for (INodeRouter router : routers) {
			IFlowNode to = flowInfo.getNodeById(router.getNodeid());
			// Node types 70 to 73 are gateways; a router into a gateway passes the choice filter
			// even when its node was not chosen, so chosen ids can name nodes beyond the gateway.
			boolean isGateWay = to.getNodetype() >= 70 && to.getNodetype() <= 73;
			if ((chosen.isEmpty() || isGateWay || isChosen(router, chosen)) && isPass(router, from)) {
				passed.add(router);
			}
		}
		// The choice code is set when no ids were chosen, more than one router passed and the
		// node's next-select type is non-zero, e.g. two passing routers with select type 1 give 2;
		// targets are still collected either way.
		if (passed.size() > 1 && chosen.isEmpty() && from.getNextSelectType() != 0) {
			curNode.setInitResult(2);
			curNode.setBackMsg(getInfo("Action_Msg0005", "请选择节点"));
		}
		for (INodeRouter router : passed) {
			IFlowNode to = flowInfo.getNodeById(router.getNodeid());
			// A merge gateway whose other branches have not all arrived is not passed through: it
			// becomes a target itself, so the track stops and waits there.
			boolean isWait = to.getNodetype() == NodeTypeEnum.Node_GateWay_Merge && !rd.checkAllNodeIsReachForMergerNode(to.getNodeid());
			// Recursion through chained gateways stops at depth 20; beyond that a gateway is
			// returned as an ordinary target.
			if (to.getNodetype() >= 70 && to.getNodetype() <= 73 && !isWait && depth < 20) {
				// Other open tracks already at this gateway are recorded, so moveTo can close them
				// once this track passes through.
				for (DBTrack t : rd.getAllTrackBeforeEndByWorkid(rd.getWork().getId())) {
					if (t != rd.getCurTrack() && t.getNodeid().equals(to.getNodeid())) {
						mergedTracks.add(t);
					}
				}
				addTargetsByRouter(to, chosen, targets, depth + 1);
			} else {
				NodeBase target = NodeBase.createNode(rd, to);
				// The router is kept so getSelectedIdStr can give "nodeid~routerid".
				target.setFromXmlRouter(router);
				targets.add(target);
			}
		}
	}

	/**
	 * 选择的项为"节点id"或"节点id~路由id"
	 */
	private static boolean isChosen(INodeRouter router, List<String> chosen) {
		for (String item : chosen) {
			// An item "N1~R2" matches only router R2 into N1, while a bare "N1" matches every
			// router into N1.
			String[] ids = item.split("~");
			if (ids[0].equals(router.getNodeid()) && (ids.length == 1 || ids[1].equals(router.getRouterid()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 路由条件与规则脚本(空为通过);有规则类时由规则类最终决定
	 */
	private boolean isPass(INodeRouter router, IFlowNode from) {
		boolean pass;
		try {
			// The script is evaluated only when the condition passed.
			pass = RuleUtil.executeRule(router.getCondition(), from, rd)
					&& RuleUtil.executeRule(router.getRuleScript(), from, rd);
		} catch (Exception e) {
			rd.putMsgToConsole("[err]router " + router.getRouterid() + " condition:" + e);
			pass = false;
		}
		if (StringUtilExtend.isNotNull(router.getRuleClassName())) {
			IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(router.getRuleClassName());
			br.setParameter("Para_RouterRules_Router", router);
			// The rule class receives the computed result, and its own return value replaces it,
			// so it can pass a router whose condition failed or block one that passed.
			br.setParameter("Para_RouterRules_IsPass", Boolean.valueOf(pass));
			br.setRunningData(rd);
			pass = br.executeRule();
		}
		return pass;
	}

	private List<NodeBase> getNodes(List<String> nodeids) {
		IFlowInfo flowInfo = rd.getInstanceDefinition().getFlowinfo();
		List<NodeBase> nodes = new ArrayList<NodeBase>();
		for (String id : nodeids) {
			// Only the part before "~" is used as the node id; each id gives a new handler with no
			// router attached.
			nodes.add(NodeBase.createNode(rd, flowInfo.getNodeById(id.split("~")[0])));
		}
		return nodes;
	}

	/**
	 * 退回的节点;没有选择办理人时取该节点在本轨迹上最后的办理人.没有上一节点时当前节点结果为1
	 */
	private List<NodeBase> getBackNodes(List<String> nextNodeList, Map<String, String> selectedUsers) {
		List<String> nodeids = nextNodeList;
		if (nodeids.isEmpty()) {
			// The second-to-last of the ';'-separated snapshot records is taken, e.g. "A;B;C"
			// gives B; fewer than two records means there is nowhere to go back.
			String[] record = rd.getCurTrack()._getTrackJson().getSnapshotecords().split(";");
			if (record.length < 2) {
				gNextNodes = new ArrayList<INextNode>();
				curNode.setInitResult(1);
				curNode.setBackMsg(getInfo("Action_Msg0008", "流程未能找到下一节点,请检查路由条件是否正确"));
				return null;
			}
			nodeids = new ArrayList<String>();
			nodeids.add(record[record.length - 2]);
		}
		List<NodeBase> targets = getNodes(nodeids);
		TrackJson trackJson = getTrackJson(rd.getCurTrack());
		for (NodeBase t : targets) {
			String key = t.getKeyid() + "-Author";
			// Walks this track's node records from index nodenum - 1 downward and stops as soon as
			// the key has a value, so the latest visit to the node wins and a caller's selection
			// is never overwritten.
			for (int i = rd.getCurTrack().getNodenum() - 1; i >= 0 && StringUtilExtend.isNull(selectedUsers.get(key)); i--) {
				TrackNodeJson tn = trackJson.getTrackNode(i);
				if (tn.getNodeid().equals(t.getNodeid())) {
					// The users who completed that visit are preferred; if none were recorded, the
					// node's assigned Author is used.
					String done = tn.getTrackUserImpl("Done", "Author").getNowId();
					selectedUsers.put(key, StringUtilExtend.isNotNull(done) ? done : tn.getTrackUserImpl("Author").getNowId());
				}
			}
		}
		return targets;
	}

	/**
	 * 进入规则与办理人都通过后才流转轨迹:新建后续节点的权责,到达结束节点时实例结束
	 */
	private void moveTo(List<NodeBase> targets, Map<String, String> selectedUsers, int status, boolean isBack) {
		// Successors are published before any check, so a caller sees them and their results even
		// when the move stops early.
		gNextNodes = new ArrayList<INextNode>(targets);
		for (NodeBase t : targets) {
			// The first failing entry rule stops the move, and successors after it are never
			// initialised.
			if (!checkEntryRule(t.getFlowNode())) {
				return;
			}
			t.initNodeUser(selectedUsers);
		}
		// Nothing is written unless every successor is ready (0) and rd still allows saving; e.g.
		// one successor that needs a handler choice (4) blocks all branches.
		for (NodeBase t : targets) {
			if (t.getInitResult() != 0 || !rd.isContinueSave()) {
				return;
			}
		}
		DBTrack cur = rd.getCurTrack();
		List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();
		StringBuilder nxtTrackids = new StringBuilder();
		for (NodeBase t : targets) {
			DBTrack track = cur;
			// A rejection or take-back enters a merger node like any other node instead of joining
			// a merger track.
			if (t.getFlowNode().getNodetype() == NodeTypeEnum.Node_Merger && !isBack) {
				// 合并节点:分支轨迹结束并指向合并轨迹(第一个到达的分支新建),其他分支都到达后合并轨迹才激活
				track = getMergerTrack(t.getNodeid());
				nxtTrackids.append(';').append(track == null ? joinMerger(cur, t, status, auths) : joinMerger(cur, track, t));
				continue;
			}
			// A single successor moves the current track forward; with several, each gets a new
			// child track.
			if (targets.size() > 1) {
				track = newTrack(cur);
				nxtTrackids.append(';').append(track.getId());
			}
			enterNode(track, t, status, isBack, auths);
		}
		// Any branching or merger join closes the original track (170) and stores the ids of the
		// continuing tracks, joined by ';'.
		if (nxtTrackids.length() > 0) {
			// 分支后原轨迹结束
			getTrackJson(cur).setNxtTrackid(nxtTrackids.substring(1));
			cur.setFlowstatus(170);
		}
		// Tracks collected at gateways during routing are closed and handed to rd as cancelled.
		for (DBTrack t : mergedTracks) {
			t.setFlowstatus(170);
			rd.getCancelTracks().add(t);
		}
		// All new auths go to rd together, after every track has been set up.
		rd.setCurAuthToMap(auths);
		// The flow end is decided last, because it reads rd's next-track list as filled by
		// enterNode.
		checkFlowEnd(targets);
	}

	/**
	 * Builds an unsaved child track with a fresh id and the same work and version; nodenum -1 lets
	 * enterNode raise it to 0, and its JSON points back to cur as predecessor.
	 */
	private DBTrack newTrack(DBTrack cur) {
		DBTrack track = new DBTrack();
		track.setId(UUIDFun.getUnid());
		track.setWorkid(cur.getWorkid());
		track.setVersion(cur.getVersion());
		track.setNodenum(-1);
		TrackJson trackJson = new TrackJson();
		trackJson.setPreTrackid(cur.getId());
		track._setTrackJson(trackJson);
		return track;
	}

	/**
	 * 在合并节点等待分支的轨迹,没有时为null
	 */
	private DBTrack getMergerTrack(String nodeid) {
		// The first open track, other than the current one, that sits on the node is taken as the
		// merger track.
		for (DBTrack t : rd.getAllTrackBeforeEndByWorkid(rd.getWork().getId())) {
			if (t != rd.getCurTrack() && t.getNodeid().equals(nodeid)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * 第一个分支到达合并节点:新建合并轨迹进入节点,返回其id
	 */
	private String joinMerger(DBTrack cur, NodeBase t, int status, List<DBWorkAuth> auths) {
		DBTrack track = newTrack(cur);
		enterNode(track, t, status, false, auths);
		// The new merger track is inactive (0) until the check reports that all branches have
		// reached the node.
		track.setActive(rd.checkAllNodeIsReachForMergerNode(t.getNodeid()) ? 1 : 0);
		return track.getId();
	}

	/**
	 * 分支并入已有的合并轨迹,最后一个分支到达时激活合并轨迹;返回其id
	 */
	private String joinMerger(DBTrack cur, DBTrack track, NodeBase t) {
		TrackJson trackJson = getTrackJson(track);
		// The arriving track's id is appended to the merger track's ';'-separated predecessor
		// list, e.g. "t1" becomes "t1;t2".
		trackJson.setPreTrackid(join(trackJson.getPreTrackid(), cur.getId()));
		track.setActive(rd.checkAllNodeIsReachForMergerNode(t.getNodeid()) ? 1 : 0);
		t.setTrack(track);
		t.setSelected(true);
		// No auths are created here; the existing merger track is only listed again as a next
		// track.
		rd.getNextTrackList().add(track);
		return track.getId();
	}

	/**
	 * 轨迹进入节点:轨迹属性,轨迹文档中的节点与办理人,后续节点的权责
	 */
	private void enterNode(DBTrack track, NodeBase t, int status, boolean isBack, List<DBWorkAuth> auths) {
		IFlowNode node = t.getFlowNode();
		// End and instance-end nodes are entered already closed (170); other nodes take the status
		// of the move.
		boolean isEnd = node.getNodetype() == NodeTypeEnum.Node_End || node.getNodetype() == NodeTypeEnum.Node_End_Instance;
		TrackJson trackJson = getTrackJson(track);
		track.setNodeid(node.getNodeid());
		track.setNodename(node.getNodename());
		// nodenum counts the nodes visited on this track; a new track at -1 starts at 0.
		track.setNodenum(track.getNodenum() + 1);
		track.setFlowstatus(isEnd ? 170 : status);
		// Active is set to 1 here; the first joinMerger variant then overrides it for a new merger
		// track.
		track.setActive(1);
		track.setFunname(rd.getFunname());
		TrackNodeJson trackNode = trackJson.addNode(node.getNodeid(), isBack);
		for (INodeUser nu : t.getListUserByNodeInit()) {
			ITrackUserJson trackUser = trackNode.getTrackUserImpl(nu.getAuthType(), "");
			rd.setPlanId_ForTrackUser(trackUser, nu.getPlanid());
			rd.setNowId_ForTrackUser(trackUser, nu.getNowid());
			// System handlers (HZWFSYSTEM), assigned to automatic, gateway and similar nodes, are
			// recorded on the track but get no work auths.
			if (!"HZWFSYSTEM".equals(nu.getNowid())) {
				auths.addAll(t.newAuths(track, nu.getAuthType(), nu.getNowid()));
			}
		}
		t.setTrack(track);
		t.setSelected(true);
		rd.getNextTrackList().add(track);
	}

	/**
	 * 到达结束实例节点,或到达结束节点且没有其他进行中的轨迹时,实例结束
	 */
	private void checkFlowEnd(List<NodeBase> targets) {
		// Only the first end-type successor decides; later targets are not examined.
		for (NodeBase t : targets) {
			int type = t.getFlowNode().getNodetype();
			if (type == NodeTypeEnum.Node_End_Instance) {
				rd.setFlowEnd(true);
				return;
			}
			if (type == NodeTypeEnum.Node_End) {
				boolean isEnd = true;
				for (DBTrack track : rd.getAllTrackBeforeEndByWorkid(rd.getWork().getId())) {
					// A track keeps the instance running only if it is below status 170, not
					// marked ended, and not one moved by this call; e.g. a parallel branch still
					// open at a task node blocks the end.
					if (track.getFlowstatus() < 170 && !track._isEnd() && !rd.getNextTrackList().contains(track)) {
						isEnd = false;
					}
				}
				rd.setFlowEnd(isEnd);
				return;
			}
		}
	}

	/**
	 * 进入规则:规则类优先,否则为规则脚本;不通过时结果22
	 */
	private boolean checkEntryRule(IFlowNode node) {
		boolean isEntry;
		try {
			if (StringUtilExtend.isNotNull(node.getEntryRulesClassName())) {
				IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(node.getEntryRulesClassName());
				br.setParameter("paraXmlNode", node);
				br.setRunningData(rd);
				isEntry = br.executeRule();
			} else {
				isEntry = RuleUtil.executeRule(node.getEntryRulesStrpit(), node, rd);
			}
		} catch (Exception e) {
			// Exceptions from either the class or the script count as a refusal and are logged.
			rd.putMsgToConsole("[err]entry rule of " + node.getNodeid() + ":" + e);
			isEntry = false;
		}
		if (!isEntry) {
			// On refusal, the handling configured for exception code WFE_0120 on the node is
			// queued, and rd gets the entry-rule error code and a message with the node name in
			// place of |nodename|.
			ActionCommon ac = StaticFunExtend.getActionCommon();
			ac.handleExceptionDelay(ac.getExceptionByCode("WFE_0120", node.getExceptions()), rd, node);
			rd.setResultCode(StaticVarExtend.F_STATUS_EntryRule_Error);
			rd.setBackMsg(getInfo("Entry_Msg0001", "[|nodename|]进入规则为false，不允许进入").replace("|nodename|",
					node.getNodename()));
		}
		return isEntry;
	}

	/**
	 * 轨迹文档,还没有节点时先记入轨迹所在的节点
	 */
	private static TrackJson getTrackJson(DBTrack track) {
		TrackJson trackJson = (TrackJson) track._getTrackJson();
		// New tracks (nodenum -1) are left empty, because enterNode adds their first node itself.
		if (trackJson.getTrueRecord().isEmpty() && track.getNodenum() >= 0) {
			trackJson.addNode(track.getNodeid());
		}
		return trackJson;
	}

	/**
	 * Message by key in rd's language; the second argument is the default text passed along.
	 */
	private String getInfo(String key, String text) {
		return PubInfo.getPubInfo(rd.getLangInfo()).getInfo(key, text);
	}

	/**
	 * Appends id to a ';'-separated list, e.g. join("a", "b") gives "a;b"; when isNull(list), only
	 * id is returned.
	 */
	private static String join(String list, String id) {
		return StringUtilExtend.isNull(list) ? id : list + ";" + id;
	}

	/**
	 * 用户记入节点记录的已办理用户(计划与当前都记,退回提交按计划取回)
	 */
	private void addDoneUser(TrackNodeJson trackNode, IRunUser user) {
		// The user's full name is appended to both the plan and current ids of the Done record for
		// their auth name, keeping earlier done users.
		ITrackUserJson done = trackNode.getTrackUserImpl("Done", user.getAuthName());
		rd.setPlanId_ForTrackUser(done, join(done.getPlanId(), user.getFullName()));
		rd.setNowId_ForTrackUser(done, join(done.getNowId(), user.getFullName()));
	}
}
