package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 退回提交
 * 
 */
public class ActionSubmitForReject extends BaseAction implements
		ICustomAction {

	/**
	 * Participants are first looked up by this type, with "Author" as the fallback in
	 * getUserFromTrackNode.
	 */
	private String authType = "Done";
	/**
	 * 执行
	 */
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		initNextNodePara();
		runningdata.setFunname("RejectSubmit");// 功能码
		setActionname("Submit_Msg4001", "退回提交");
		DBTrack curTrack = getCurTrack();// 得到当前track
		// Any status other than 130 fails with result 9 before anything is changed.
		if (curTrack.getFlowstatus() != 130) {// 如果track状态不是退回,则不允许退回提交
			runningdata.putMsgToConsole("[msg]flowstatus!= reject .operator is not surport!");
			msg = pubInfo.getInfo("Submit_Msg4002", "当前状态不是退回状态,不能执行退回提交操作.");
			result = 9;
			runningdata.setBackMsg(msg);
			runningdata.setResultCode(result);
			return false;
		}
		// This replaces the list and id prepared by initNextNodePara, so only the reject target
		// below is used.
		nextNodeList = new ArrayList<String>(); // 如果此Track是直接从上一个Track跳转来的,则选取上一个路由
		nextNodeId = "";
		ITrackJson tTrack = curTrack._getTrackJson();
		String doneNodeID = tTrack.getTrueRecord();
		// Example: trueRecord "N1;N2;N3" gives three entries, so the target is nodes[1] = "N2" at
		// position 1. A single entry, or an empty record, which splits to one empty string, takes
		// the multi-level path.
		String[] nodes = doneNodeID.split(";");
		if (nodes.length > 1) {// 如果nodes长度>1 取上一个节点
			nextNodeId = nodes[nodes.length - 2];
			nextNodeList.add(nextNodeId);
			doRejectNodeAuthor(curTrack.getId(), nodes.length - 2, nextNodeId);
		} else {// 如果nodes长度<=1 多级别的退回
			doMuiltRejectNode();
		}
		// The multi-level path can leave the list empty, for example when the previous-node map
		// has no entries; that fails with result 9.
		if (null == nextNodeList || nextNodeList.isEmpty()) {
			runningdata.putMsgToConsole("[msg]get reject node error");
			msg = pubInfo.getInfo("Submit_Msg4003", "获取退回节点失败");
			result = 9;
			runningdata.setBackMsg(msg);
			runningdata.setResultCode(result);
			return false;
		}
		// The track is flagged as ended before the jump, so the move to the target node replaces
		// it.
		getCurTrack().setEnd(true);// 设置Track结束标志
		curTaskNode.jumpToOtherNode(nextNodeList, selectedUsers);// 单点跳转
		INextNode curNode = curTaskNode.getCurNode();
		result = curNode.getInitResult();// 运行结果标志
		msg = curNode.getBackMsg();// 结果信息
		List<INextNode> nextNodes = curTaskNode.getGNextNodes();
		// doWithNextNodeResult can change result, so success is checked again before auths and
		// timers are touched.
		if (result == 0) {// 节点无误的处理
			doWithNextNodeResult(true);
			if (result == 0) {
				msg = pubInfo.getInfo("Submit_Msg4004", "退回提交成功");
				dowithCurAuth();
				ac.dowithTimer("cancel", getCurNodeType(),runningdata, getIdentifier());
				if (executeEventSave()) {
					runningdata.setUpdateTask(true);
				}
				runningdata.putMsgToConsole("[msg]goto operator is success!");
				memoBuffer.append(pubInfo.getInfo("Submit_Msg4005", "退回提交到节点"));
				int n = nextNodes.size();
				for (int i = 0; i < n; i++) { // 批注的处理
					doMemoFromSelected(nextNodes.get(i));
				}
			}
			// Next nodes are set on resultBean whenever the jump's init result was 0, even if
			// later handling changed result.
			resultBean.setNextNodes(nextNodes);
		} else {
			runningdata.putMsgToConsole("[msg]goto operator result:" + result + ";backmsg:" + msg);
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}
	/**
	 * 根据上级节点及其trackid检索，找出符合的记录后，再多级回退
	 */
	private void doMuiltRejectNode() {
		// Each key is a node id mapped to its track id. Every node id becomes a target, but
		// participants are resolved only when the node is found in that track's nodes.
		Map<String, String> trackids = runningdata.getPrevNodeid();
		Iterator<String> it = trackids.keySet().iterator();// 找出上级退回节点，如果是多级退回的情况
		while (it.hasNext()) {
			String nodeid = it.next();
			nextNodeList.add(nodeid);
			String trackid = trackids.get(nodeid);
			int num = getNodeInTrackNum(trackid, nodeid);
			if (num >= 0) {
				doRejectNodeAuthor(trackid, num, nodeid);
			}
		}
	}
	/** 根据trackid，nodeid 去track的nodes里从后往前查找相应的nodeid，如果找到，返回其位置，否则返回-1 */
	private int getNodeInTrackNum(String trackid, String nodeid) {
		// The search runs from the end, so the latest visit wins, and matching ignores case. For
		// example, "A;B;A" with nodeid "a" gives 2, and null or empty nodes give -1.
		String nodes = runningdata.getNodesOfTrackid(trackid);
		if (StringUtilExtend.isNotNull(nodes)) {
			String[] nodesArr = nodes.split(";");
			for (int i = nodesArr.length - 1; i >= 0; i--) {
				if (nodeid.equalsIgnoreCase(nodesArr[i])) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * 由Track处理人指定发送
	 * 往下主要修改对象有selectedUsers
	 * @param trackid
	 * @param num
	 * @param nodeid xml structure nodeid
	 */
	private void doRejectNodeAuthor(String trackid, int num, String nodeid) {
		//根据authType 动态取得参与人
		String doneUsers = getUserFromTrackNode(trackid,num,nodeid, authType);
		
		//将最终的退回到的参与者存入到selectedUsers里
		IFlowNode xmlNode = this.getRunningData().getInstanceDefinition().getFlowinfo().getNodeById(nodeid);
		// For a progressive node only the last user is kept: "u1;u2;" splits to ["u1","u2"],
		// giving "u2". A multi node re-reads its participants by the "Author" type.
		int nodetype = xmlNode.getNodetype();
		if (nodetype == NodeTypeEnum.Node_Progressively) {
			String[] userArr = doneUsers.split(";");
			doneUsers = userArr[userArr.length - 1]; //取最后一个处理人
		}else if (nodetype == NodeTypeEnum.Node_Multi) {
			//取authType="Author"
			doneUsers =  getUserFromTrackNode(trackid, num, nodeid, "Author");
		}
		//设置: Nodeid-authtype
		selectedUsers.put(nodeid + "-" + "Author", doneUsers);
	}
	
	/**
	 * 取得trackid下的参与者，作为选择人信息返回
	 * @param trackid 当前trackid编号
	 * @param num 参与人节点
	 * @param nodeid 节点id
	 * @param authType  AuthType类型
	 * @return 参与人
	 */
	private String getUserFromTrackNode(String trackid,int num,String nodeid,String authType) {
		// 找出处理人，有可能有多个处理人，如果有多个，都作为提交对象
		List<ITrackUserJson> tempTU = runningdata.getParticipants(trackid, num,
				nodeid, authType);
		// An empty result for the requested type falls back to "Author" participants.
		if (null == tempTU || tempTU.isEmpty()) {// 没有找到，按Author再找
			tempTU = runningdata.getParticipants(trackid, num, nodeid,
					"Author");
		}
		StringBuilder sb = new StringBuilder(1000);
		int n = tempTU.size();
		for (int i = 0; i < n; i++) {
			ITrackUserJson tUser = tempTU.get(i);
			// Only entries whose fromType is "Author" and whose planId is non-empty are kept. Each
			// is followed by ";", for example "u1;u2;".
			if (tUser.getFromType().equals("Author")) {
				String done = tUser.getPlanId();
				if (done.length() > 0) {
					sb.append(done).append(";");
				}
			}
		}
		return sb.toString();
	}
	
	/** 处理此track的处理人权限状态：当前用户为已办，其他为已阅 */
	private void dowithCurAuth() {
		// The current user's author-like auths on this track become Done and all others CReader.
		// The list is registered even when it is null or empty.
		List<DBWorkAuth> workAuthList = runningdata.getListAuthLikeAuthorByTrackid(getCurTrack().getId());
		if (null != workAuthList && !workAuthList.isEmpty()) {
			int n = workAuthList.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth wa = workAuthList.get(i);
				// 当前用户的权限设置为Done
				if (wa.equalsRunUser(getCurUser())) {
					wa.setStatus("Done");
				} else {
					wa.setStatus("CReader");
				}
			}
		}
		runningdata.setCurAuthToMap(workAuthList);
	}


	/**
	 * The template method fills the map first, then one task object is created per next track.
	 */
	public Map<String, List<Object>> actionForTask(){

		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		actionForTask(saveMap);
	
		int n = runningdata.getNextTrackList().size();
		for (int i = 0; i < n; i++) {
			DBTrack tTrack = runningdata.getNextTrackList().get(i);
			createTaskObj(null, tTrack,saveMap);
		}
		return saveMap;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
		// With database saving off, no send info is built for the cancelled auths.
		if(isNotSaveToDB){
			return;
		}
		makeSendInfoByCurAuthList(auths);
	}
	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}
	@Override
	public void actionAfterSaveToDB() {
		//判断非保存数据库的情况
		if (isNotSaveToDB) {
			return;
		}
		actionStartTodoThread();
	}

	
	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();

		this.sendTodo();
		actionBefore(saveMap);

		return saveMap;
	}

	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)){
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
	
	/**
	 * 发送待办
	 */
	@Override
	protected void sendTodo() {
		//发Todo
		sendTodoForSelectedUsers();
		
	}

}
