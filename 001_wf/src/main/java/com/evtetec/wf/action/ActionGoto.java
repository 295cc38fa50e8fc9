package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBRelationSubflow;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionGoto extends BaseForTask implements ICustomAction,IActionForStartSubFlow {
	 
	public boolean execute(ITaskNode curTaskNode){

		initNextNodePara();   

		runningdata.setFunname("Goto");

		this.setActionname("Goto_Msg0001", "跳转");

		// An isnewdoc value below 2 is treated as a draft, which cannot jump.
		if (isnewdoc < 2) {
			result = 9;
			msg = pubInfo.getInfo("Goto_Msg0002", "当前流程处于起草状态，无法跳转!");			
		}else if(null == nextNodeList || nextNodeList.isEmpty()){
			runningdata.putMsgToConsole("[msg]goto operator need select node!");
			result = 2;
			msg = pubInfo.getInfo("Goto_Msg0003", "请选择跳转节点");	
			resultBean.setNextNodes(getGotoNodes());
		} else {			
			getCurTrack().setEnd(true);
			curTaskNode.jumpToOtherNode(nextNodeList,selectedUsers);
			INextNode curNode = curTaskNode.getCurNode();
			// A non-zero init result stops processing. doWithNextNodeResult may also change
			// result, hence the second check.
			result = curNode.getInitResult();
			msg = curNode.getBackMsg();
			
			List<INextNode> nextNodes = curTaskNode.getGNextNodes();			
			if (result == 0 ) {
				doWithNextNodeResult(false);
				if (result == 0) {
					msg = pubInfo.getInfo("Goto_Msg0004", "跳转成功");
					dowithCurAuth();	
					ac.dowithTimer("cancel", getCurNodeType(), runningdata,getIdentifier());				
					// The task update flag and the memo listing each next node are set only when
					// executeEventSave succeeds.
					if (executeEventSave()) {
						runningdata.setUpdateTask(true);
						memoBuffer.append(pubInfo.getInfo("Goto_Msg0005", "跳转到节点"));
						int n= nextNodes.size();
						for (int i = 0; i < n; i++) {
							doMemoFromSelected(nextNodes.get(i));
						}
					}
					runningdata.putMsgToConsole("[msg]goto operator is success!");					
				}
			}else{
				runningdata.putMsgToConsole("[msg]goto operator result:"+result+";backmsg:"+msg);
			}	
			resultBean.setNextNodes(nextNodes);
		}
		
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}
	
	/**
	 * The current user's author-like auths on this track become Done and everyone else's become
	 * CReader. The list is registered even when it is null or empty.
	 */
	private void dowithCurAuth(){
		List<DBWorkAuth> workAuthList = runningdata.getListAuthLikeAuthorByTrackid(getCurTrack().getId());
		if (null != workAuthList && !workAuthList.isEmpty() ) {
			DBWorkAuth wa ;
			int n = workAuthList.size();
			for (int i = 0; i < n; i++) {
				wa = workAuthList.get(i);
				if (wa.equalsRunUser(getCurUser())) {
					wa.setStatus("Done");
				}else{
					wa.setStatus("CReader");
				}
			}	
		}
		runningdata.setCurAuthToMap(workAuthList);		
	}
	
	/**
	 * Candidates are every node in the definition except the current node, merger nodes and nodes
	 * that ac.isNormalNode rejects, converted to next-node form.
	 */
	private List<INextNode> getGotoNodes(){
		runningdata.putMsgToConsole("[msg]get goto nodes start.");
		List<IFlowNode> nodes = new ArrayList<IFlowNode>();
		List<IFlowNode> allNodes = runningdata.getInstanceDefinition().getFlowinfo().getAllNodes();	
		IFlowNode node ;
		int nodetype;
		if(CollectionUtil.isListNotEmpty(allNodes)){
			int n = allNodes.size();
			for (int i = 0; i < n; i++) {
				node = allNodes.get(i);
				nodetype = node.getNodetype();
				if (getCurNodeid().equals(node.getNodeid()) || nodetype == NodeTypeEnum.Node_Merger || 
						!ac.isNormalNode(nodetype)) continue;
				runningdata.putMsgToConsole("[msg]go to node:"+node.getNodeid());	
				nodes.add(node);
			}			
		}
		runningdata.putMsgToConsole("[msg]get goto nodes end.");
		return runningdata.chgXmlNodeToNextNode(nodes);
	}


    /**
     * The base actionForTask fills the map first, then each next track adds its task object; the
     * linked map keeps that insertion order.
     */
    public Map<String,List<Object>> actionForTask() {
    	Map<String,List<Object>>  saveMap = new LinkedHashMap<String,List<Object>>();
    	actionForTask(saveMap);
		int n = runningdata.getNextTrackList().size();
		for (int i = 0; i < n; i++) {
			DBTrack tTrack = runningdata.getNextTrackList().get(i);
			createTaskObj(null, tTrack,saveMap);
		}		
		return saveMap;	
	}

	/**
	 * Sends info for the given auths without any isNotSaveToDB check.
	 */
	public void cancelTrackAction(String trackids ,List<DBWorkAuth> auths){
		makeSendInfoByCurAuthList(auths);
	}
	
	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	
	@Override
	public void actionAfterSaveToDB(){
		if (isNotSaveToDB) return;
		actionStartTodoThread();
		super.actionAfterSaveToDB();
	}

	public Map<String, List<Object>> actionBeforeSaveToDB(){
		Map<String, List<Object>>  saveMap = new LinkedHashMap<String, List<Object>> (); 
		if(!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)){
			return null;
		}		
		sendTodo();
		actionBefore(saveMap);		
		return saveMap;
	}
	
	/**
	 * Always returns true; info is sent only for a non-empty list.
	 */
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}

	protected void sendTodo(){
		sendTodoForSelectedUsers();
	}
	
	public List<RunningData> getSubRunningdatas() {return null;}

	public List<DBRelationSubflow> getSubflowWorks() {return null;}
	
}
