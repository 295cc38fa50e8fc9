package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseForTask;
import com.evtetec.wf.action.base.IActionForStartSubFlow;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionReissueRouter extends BaseForTask implements ICustomAction,IActionForStartSubFlow {

	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("ReissueRouter");
		setActionname("Router_Msg0001", "分支补发");
		initNextNodePara();
		// A non-empty nextNodeList means targets were chosen; otherwise result 2 comes back with
		// the candidate list, or result 9 when runningdata has no reissue list at all.
		if (null != nextNodeList && !nextNodeList.isEmpty()) {			
			thinkJump(curTaskNode);
			
		} else {
			runningdata.putMsgToConsole("[msg]goto operator need select node!");
			result = 2;
			msg = pubInfo.getInfo("Router_Msg0002", "请选择补发的分支节点");
			List<INextNode> rNodes = runningdata.getReissueNodes();
			// Only null gives result 9; an empty candidate list is still returned with result 2.
			if (rNodes==null) {
				result = 9;
				msg = pubInfo.getInfo("Router_Msg0003", "当前节点不符合补发分支条件");
			} else {
				resultBean.setNextNodes(rNodes);
			}
		}
		
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		
		// Returns true on every path; success or failure is read from the result code set just
		// above.
		return true;
		
	}

	private void thinkJump(ITaskNode curTaskNode) {
		List<INextNode> nextNodes = leaveByRouter(curTaskNode);		
		if (nextNodes==null) {
			result = 9;
			msg = pubInfo.getInfo("Router_Msg0004", "补发分支失败");
		} else {		
			// doWithNextNodeResult can change result, so the success text is set only while result
			// is still 0; otherwise the earlier message stays.
			doWithNextNodeResult(false);			
			if (result == 0) {
				msg = pubInfo.getInfo("Router_Msg0005", "补发分支成功");
			}
			
			nextNodes = sortNextNodes(nextNodes);
			resultBean.setNextNodes(nextNodes);			
			
			// Each selected node adds & and its id string, then the leading & is removed: selected
			// ids A and C give &A&C, then A&C in nextNodeId.
			StringBuilder sb = new StringBuilder(1000);
			memoBuffer.append(pubInfo.getInfo("Router_Msg0006", "补发分支到节点"));
			int m = nextNodes.size();
			for (int i=0;i<m;i++) {
				INextNode n = nextNodes.get(i);
				if (n.isSelected()) {
					sb.append("&").append(n.getSelectedIdStr());
					doMemoFromSelected(n);	
				}
				
			}
			// With no selected node, nextNodeId and the update flag are left untouched.
			if (sb.length()>0) {
				sb.deleteCharAt(0);
				nextNodeId = sb.toString();
				runningdata.setUpdateTask(true);
			}
		}
	}
	
	private List<INextNode> leaveByRouter(ITaskNode curTaskNode) {
		curTaskNode.reissueRouters(nextNodeList, selectedUsers);			
		result = curTaskNode.getCurNode().getInitResult();									
		

		// Success is judged by runningdata's result code, not by the node result just read; a
		// nonzero code takes runningdata's message and returns null.
		int initResult = runningdata.getResultCode();
		if (initResult!=0) {
			initResult = runningdata.getResultCode();
			msg = runningdata.getBackMsg();
			return null;		
		} else {
			msg = curTaskNode.getCurNode().getBackMsg();	
			return curTaskNode.getGNextNodes();
		}
		
		
	}
	/**
	 * Nodes without an XML router keep their incoming order at the front, and router nodes follow
	 * in ascending sortnum. Incoming R3, P, R1 (Rn having sortnum n) becomes P, R1, R3;
	 * Collections.sort is stable, so equal sortnums keep their order.
	 */
	private List<INextNode> sortNextNodes(List<INextNode> nextNodes){
		//给下一批节点排序，以xml配置顺序为准
		List<INextNode> nodes=nextNodes;
		List<INextNode> sortNodes = new ArrayList<INextNode>();
		List<INextNode> routerNodes = new ArrayList<INextNode>();
		int n = nodes.size();
		for (int i=0;i<n;i++) {
			INextNode node = nodes.get(i);
			INodeRouter tmpRouter = node.getFromXmlRouter();
			if(tmpRouter==null){
				sortNodes.add(node);
			} else{
				routerNodes.add(node);
			}
		}		
		Collections.sort(routerNodes, new Comparator<INextNode>() {	
			@Override
			public int compare(INextNode o1, INextNode o2) {
				return o1.getFromXmlRouter().getSortnum()-o2.getFromXmlRouter().getSortnum();
			}
		});
		
		sortNodes.addAll(routerNodes);
		return sortNodes; 
	}
	
	/**
	 * Builds one task object per track in runningdata's next track list, in list order, into an
	 * insertion-ordered map.
	 */
	public Map<String, List<Object>> actionForTask() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String , List<Object>>();				
		int n = runningdata.getNextTrackList().size();		
		for (int i=0;i<n;i++) {
			DBTrack tTrack = runningdata.getNextTrackList().get(i);			
			createTaskObj(null, tTrack, saveMap);
		}
		
		return saveMap;		
	}

	@Override
	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {//取消待办
		
	}

	@Override
	public Map<String, String> getCancelTrackAuthRuleMap() {//取消待办规则
		return null;
	}

	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {//保存前		
		Map<String, List<Object>> saveMap = new LinkedHashMap<String , List<Object>>();
				
		if (!StaticFunExtend.getActionExtraData().doWithNextNodesExtraData(this)) {
			return null;
		}
		
		sendTodo();
		actionBefore(saveMap);		
		actionBeforeForSubFlow(saveMap);
		return saveMap;
	}
	
	
	@Override
	public void actionAfterSaveToDB() {//保存后 
		if (isNotSaveToDB) {
			return;
		}	
		
        actionStartTodoThread();	
		
		actionAfterForSubFlow();
		super.actionAfterSaveToDB();
	}


	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		// A null or empty auth list sends nothing; the method returns true in every case.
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
