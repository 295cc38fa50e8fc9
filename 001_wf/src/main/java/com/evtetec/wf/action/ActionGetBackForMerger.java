package com.evtetec.wf.action;

import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;

public class ActionGetBackForMerger extends ActionGetBack{
	private DBTrack backTrack = null;
	
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("Getback");
		setActionname("GetBack_Msg0001", "拿回");
		if (isGetBack()) {
			msg = pubInfo.getInfo("GetBack_Msg0002","拿回成功");
			// Kept in the field so sendTodo can read its node id.
			backTrack = runningdata.doPreTrackForMerger("Author");
			if(backTrack == null){
				result = 9;
				msg = pubInfo.getInfo("GetBack_Msg0011","无法获取当前人办理时对应的路径信息,无法执行拿回");
			}
			memoBuffer.append(msg);
			runningdata.setUpdateTask(true);
		}		
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);		
		return  true;
	}
	
	protected boolean isNodeGetBack(){
		int nodetype = getCurNodeType();
		// Only merger nodes allow this take-back variant.
		if (nodetype ==  NodeTypeEnum.Node_Merger) return true;
		return false;
	}
	
	protected void sendTodo(){
		String todoUser = getCurUser().getFullName();
		DBTodo todo = makeDefaultDBTodo();
		IFlowNode node = runningdata.getInstanceDefinition().getFlowinfo().getNodeById(backTrack.getNodeid());
		makeSendInfoForNewAuth(todo, todoUser, "Author", "Todo", null, backTrack, node);
		
		DBChgTodo chgTodo = new DBChgTodo();
		chgTodo._setIsactive("0");
		chgTodo._setTrackactive("0");
		chgTodo._setWhere_and_trackid_equals(getCurTrackid());
		chgTodo.setStatus("Author");
		todoLst.add(chgTodo);
	}
	
}
