package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionRejectByJump extends BaseForTask implements ICustomAction,IActionForStartSubFlow {
	
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		initNextNodePara();
		runningdata.setFunname("JumpReject");
		setActionname("Reject_Msg1001", "任意退回");					
		DBTrack track = getCurTrack();
		if (null != nextNodeList && !nextNodeList.isEmpty()) {
			// Each chosen id is looked up in the flow definition and converted, so the check below
			// runs before the engine moves anything.
			List<INextNode> nextNodes = chgSelectedNode();
			if (!isAllowReject(nextNodes)){
				result = 9;
				msg = pubInfo.getInfo("Reject_Msg1006","指定的节点不允许退回");
			}else{
				executeReject(curTaskNode);
				// The engine's next nodes replace the chosen list for the steps and the result
				// below.
				nextNodes = curTaskNode.getGNextNodes();
				if (0 == result) {
					doWithNextNodeResult(false);
					if (0 == result) {
						msg = pubInfo.getInfo("Reject_Msg1003","任意退回成功");
						doWithCurNodeAuth();				
						track.setEnd(true);
						ac.dowithTimer("cancel", getCurNodeType(), runningdata, getIdentifier());
						// Only the update flag and title depend on the event save; the memo and
						// branch closing below run either way.
						if (executeEventSave()) {	
							runningdata.setUpdateTask(true);
							runningdata.setTitle(paraBean.getTitle());
						} 						
						
						memoBuffer.append(pubInfo.getInfo("Reject_Msg1004","任意退回到节点"));
						int n = nextNodes.size();
						for (int i=0;i<n;i++) {							
							doMemoFromSelected(nextNodes.get(i));
						}							
						
						// Other branches are closed only for a single target that differs from the
						// current node, and only while runningdata allows continued saving.
						if (nextNodes.size()==1) {
							if (runningdata.isContinueSave()) {
								//退回到的节点不是当前节点,才关闭分支
								if(!nextNodes.get(0).getNodeid().equals(curTaskNode.getNodeid())){
									//配置连带退回,关闭指定的退回分支上的节点
									boolean rejectOtherBranch = false;
									boolean isContinueGet = false;
									
									// The request flag wins when non-empty, and only '1' turns it
									// on; null or empty falls back to the current node's setting.
									// Flag '0' with node '1' stays off; an empty flag with node
									// '1' turns it on.
									String tmpFlag = paraBean.getRejectOtherBranch();
									if (tmpFlag==null || "".equals(tmpFlag)) {
										isContinueGet = true;
									} else {
										rejectOtherBranch = "1".equals(tmpFlag);
									}								
									
									if (isContinueGet) {
										rejectOtherBranch = "1".equals(runningdata.getCurFlowNode().getRejectOtherBranch());
									}
									
									if (rejectOtherBranch) {
										String cancelname = runningdata.closeBranchFromRejectNode(nextNodes.get(0).getNodeid());
										// The returned names lose their first character before
										// they fill |nodename| in the memo text.
										if (CStrUtil.isNotNull(cancelname)) {
											memoBuffer.append(pubInfo.getInfo("Reject_Msg1005",",连带退回节点(|nodename|)").replace("|nodename|", cancelname.substring(1)));
										}
									}
								}
						        									
							}
						}
					}					
				}
			}
			// A null or empty node list leaves resultBean's next nodes unchanged.
			if (CollectionUtil.isListNotEmpty(nextNodes)) {
				resultBean.setNextNodes(nextNodes);	
			}			
		} else {
			runningdata.putMsgToConsole("[msg]goto operator need select node!");
			result = 2;
			msg = pubInfo.getInfo("Reject_Msg1002","请选择退回节点");
			// With no node chosen, result 2 comes back with the candidate list.
			resultBean.setNextNodes(getRejectNodes());
		}
	
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);		
		
		return true;
	}

	/**
	 * Walks the ';'-separated finished node ids of the current track in order. It skips ids
	 * unknown to the definition, the current node, non-normal types and nodes outside a configured
	 * allowed list. A repeated id is added again.
	 */
	private List<INextNode> getRejectNodes() {
		runningdata.putMsgToConsole("[msg]get goto nodes start.");
		
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
				
		String[] alldonenodes = runningdata.getAllDoneNodes(getCurTrack().getId()).split(";");		
		
		IFlowInfo fInfo = runningdata.getInstanceDefinition().getFlowinfo();
		String curNodeid = getCurNodeid();
		List<String> allRejectNodes = getRejectNode();
		for (String n : alldonenodes) {
			IFlowNode node = fInfo.getNodeById(n);			
			if (null != node) {
				int nodetype = node.getNodetype();
				if (!curNodeid.equals(node.getNodeid())  && ac.isNormalNode(nodetype)) {
					if (allRejectNodes == null || allRejectNodes.contains(node.getNodeid())) {
						runningdata.putMsgToConsole("[msg]reject to node:" +node.getNodeid());
						nodes.add(node);
					}										
				}
			}
		}		
		runningdata.putMsgToConsole("[msg]get reject nodes end.");
		return runningdata.chgXmlNodeToNextNode(nodes);
	}
	
	/**
	 * Reads the allowed reject nodes from the current node's Author participant control, separated
	 * by ';': 'N2;N5' gives [N2, N5]. A missing control or an empty value returns null, which both
	 * callers treat as no restriction. The returned list is fixed-size.
	 */
	private List<String> getRejectNode() {
		IFlowNode node = runningdata.getCurFlowNode();
		INodeControl control	= node.getParticipantsControl("Author");
		String allNodes = "";
		if(null != control){
			allNodes = control.getAllowRejectNode();
		}
		if (CStrUtil.isNull(allNodes)) {
			return null;
		}		
		return Arrays.asList(allNodes.split(";"));
		
	}
	
	private List<INextNode> chgSelectedNode() {
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
		IFlowInfo fInfo = runningdata.getInstanceDefinition().getFlowinfo();

		for (String n : nextNodeList) {			
			IFlowNode node = fInfo.getNodeById(n);
			nodes.add(node);
		}		
		return runningdata.chgXmlNodeToNextNode(nodes);
		
	}
	
	/**
	 * Fails on the first node that is not normal or, when an allowed list exists, is not in it; an
	 * empty list passes.
	 */
	private boolean isAllowReject(List<INextNode> nodes) {
		List<String> allRejectNodes = getRejectNode();
		int n = nodes.size();
		for (int i=0;i<n;i++) {
			INextNode node = nodes.get(i);
			int nodetype = node.getFlowNode().getNodetype();
			if (!ac.isNormalNode(nodetype) || (null != allRejectNodes && !allRejectNodes.contains(node.getNodeid()))) {
				runningdata.putMsgToConsole("[msg]reject nodetype:"+nodetype
						+",nodeid"+node.getNodeid()
						+",nodename:"+node.getNodename());
				return false;
			}
		}
		return true;
	}
	
	private void executeReject(ITaskNode curTaskNode) {
		// result and msg come from the current node after the engine rejects to the chosen nodes
		// with the selected users.
		curTaskNode.rejectToPrevNode(nextNodeList, selectedUsers);	

		INextNode curNode = curTaskNode.getCurNode();
		result = curNode.getInitResult();
		msg = curNode.getBackMsg();
	}
	
	//当前用户的授权置为已办,其他人的授权转为只读
	private void doWithCurNodeAuth() {						
		// The current user's rights become Done and everyone else's CReader; the auth map is set
		// even for a null or empty list.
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
	
	public Map<String, List<Object>> actionForTask() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String , List<Object>>();		
		
		// Base handling fills the map first, then one task object per next track follows in list
		// order.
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
		// When saving, five participant kinds become CReader on cancel; otherwise the map is
		// empty, not null.
		Map<String, String> map = new HashMap<String, String>();
		if (!isNotSaveToDB) {
			map.put("Author", "CReader");	
			map.put("SecondAuthor", "CReader");	
			map.put("StartSubFlowAuthor", "CReader");
			map.put("HuiQianAuthor", "CReader");
			map.put("StartHuiQianAuthor", "CReader");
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
