package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionReject extends BaseForTask implements ICustomAction,IActionForStartSubFlow {
	
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("Reject");
		setActionname("Reject_Msg0001", "退回");
		
		DBTrack curTrack = getCurTrack();
		
		String snapshotecords = curTrack._getTrackJson().getSnapshotecords();//快照节点列表
		// Split on ';': an empty string, 'A' or 'A;' each give one element and are refused with
		// result 9, while 'A;B' gives two and proceeds.
		String[] snapnodes = snapshotecords.split(";");
		if (snapnodes.length==1) {
			this.result = 9;
			this.msg = this.pubInfo.getInfo("Reject_Msg0002", "当前节点是分支开始节点,不允许使用[退回],请使用[任意退回]");
		} else {
			executeReject(curTaskNode);
			// Next nodes are read even when the reject failed, and they are always handed to
			// resultBean below.
			List<INextNode> nextNodes = curTaskNode.getGNextNodes();
			if (0 == result) {
				// A single node of another type refuses the whole reject.
				if (!isAllowReject(nextNodes)){
					result = 9;
					msg = pubInfo.getInfo("Reject_Msg0003","上一节点的节点类型不允许退回");
				} else {
					doWithNextNodeResult(false);
					if (result == 0) {
						msg = pubInfo.getInfo("Reject_Msg0004","退回成功");
						doWithCurNodeAuth();	
						
						curTrack.setEnd(true);
						ac.dowithTimer("cancel", getCurNodeType(), runningdata, getIdentifier());
						
						// The track end and timer cancel happen before the event save; a failed
						// save skips only the update flag, title and memo, and result stays 0.
						if (executeEventSave()) {	
							runningdata.setUpdateTask(true);						
							runningdata.setTitle(paraBean.getTitle());
							memoBuffer.append(pubInfo.getInfo("Reject_Msg0005","退回到节点"));
							
							int n = nextNodes.size();
							for (int i=0;i<n;i++) {
								INextNode nextNode = nextNodes.get(i);
								doMemoFromSelected(nextNode);
							}	
						}											
					} 						
				}				
			}
			resultBean.setNextNodes(nextNodes);
		}
	
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		
		return true;
	}
	
	
	/**
	 * An empty list passes; the first non-normal node is logged and stops the check.
	 */
	private boolean isAllowReject(List<INextNode> nodes) {
		int n = nodes.size();
		for (int i=0;i<n;i++) {
			INextNode node = nodes.get(i);
			int nodetype = node.getFlowNode().getNodetype();
			if (!ac.isNormalNode(nodetype)) {
				runningdata.putMsgToConsole("[msg]reject nodetype:"+nodetype
						+",nodeid"+node.getNodeid()
						+",nodename:"+node.getNodename());
				return false;
			}
		}
		return true;
	}
	
	private void executeReject(ITaskNode curTaskNode) {
		curTaskNode.rejectToPrevNode(nextNodeList, selectedUsers);	

		INextNode curNode = curTaskNode.getCurNode();
		result = curNode.getInitResult();
		msg = curNode.getBackMsg();
	}
	
	//当前用户的授权置为已办,其他人的授权转为只读
	private void doWithCurNodeAuth() {						
		// runningdata's current auth map is set even when the list is null or empty.
		List<DBWorkAuth> auths = runningdata.getListAuthLikeAuthorByTrackid(getCurTrack().getId());
		if (CollectionUtil.isListNotEmpty(auths)) {			
			int n = auths.size();
			for (int i=0;i<n;i++) {
				DBWorkAuth auth = auths.get(i);
				if (auth.equalsRunUser(getCurUser())) {
					auth.setStatus("Done");												
				} else {
					auth.setStatus("CReader");
				}
			}
		}	
		
		runningdata.setCurAuthToMap(auths);
	}

	
	/**
	 * Base handling runs first, then one task object per next track is added to the same ordered
	 * map.
	 */
	public Map<String, List<Object>> actionForTask() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String , List<Object>>();		
		
		actionForTask(saveMap);
		
		int n = runningdata.getNextTrackList().size();		
		for (int i=0;i<n;i++) {
			DBTrack tTrack = runningdata.getNextTrackList().get(i);			
			createTaskObj(null, tTrack, saveMap);
		}

		return saveMap;
		
	}	
	
	@Override
	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
		if (isNotSaveToDB) {
			return;
		}		
		makeSendInfoByCurAuthList(auths);
	}

	@Override
	public Map<String, String> getCancelTrackAuthRuleMap() {//取消待办规则
		// With saving off, an empty map rather than null is returned.
		Map<String, String> map = new HashMap<String, String>();
		if (!isNotSaveToDB) {
			map.put("Author", "CReader");	
		}		
		return map;
	}
	
	@Override
	public void actionAfterSaveToDB() {//保存后 
		if (isNotSaveToDB) {
			return;
		}
        actionStartTodoThread();
		super.actionAfterSaveToDB();
	}

	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {//保存前		
		Map<String, List<Object>> saveMap = new LinkedHashMap<String , List<Object>>();
				
		if (!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)) {
			return null;
		}		
		
		sendTodo();
		
		actionBefore(saveMap);
		return saveMap;
	}

	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		// A null or empty list sends nothing; the method returns true regardless.
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
	
	/**
	 * 创建待办
	 */
	protected void sendTodo() {
		sendTodoForSelectedUsers();
	}

}
