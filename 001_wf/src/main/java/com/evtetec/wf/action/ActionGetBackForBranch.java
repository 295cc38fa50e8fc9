package com.evtetec.wf.action;

import com.evtetec.wf.config.AuthEnum;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionGetBackForBranch extends ActionGetBack {
	/**
	 * Created up front so doPreTrackForBranch receives a non-null track; sendTodo later reads its
	 * node id.
	 */
	private DBTrack backTrack = new DBTrack();
	
	public boolean execute(ITaskNode curTaskNode){
		runningdata.setFunname("Getback");
		setActionname("GetBack_Msg0001", "拿回");
		if (isGetBack()) {
			List<DBWorkAuth> curAuth = runningdata.getListAuthLikeAuthorByTrackid(getCurTrack().getId());
			int n = curAuth.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth auth =  curAuth.get(i);
				auth.setStatus("CReader");
			}
			// Registered before the branch check runs, whatever its outcome.
			runningdata.setCurAuthToMap(curAuth);
			
			int resultBack = runningdata.doPreTrackForBranch(backTrack,"Author",AuthEnum.getStatusNo("DoMax"), "103");
			
			// Outcomes 1 and 2 refuse with result 9, and 3 flags the task for update and records
			// the success message. Any other value leaves result and msg as they were.
			switch (resultBack) {
			case 1:
				result = 9;
				msg = pubInfo.getInfo("GetBack_Msg0007","有些分支已经办理,无法拿回");
				break;
			case 2:
				result = 9;
				msg = pubInfo.getInfo("GetBack_Msg0008","有些分支状态不是正常状态,不允许拿回");
				break;
			case 3:
				runningdata.setUpdateTask(true);
				msg = pubInfo.getInfo("GetBack_Msg0002","拿回成功");
				memoBuffer.append(msg);
				break;
			default:
				break;
			}
			

		}	
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);		
		return  true;
	}
	
	protected boolean isDone(){
		return  false;
	}
	
	public void cancelTrackAction(String trackids ,List<DBWorkAuth> auths){
		if (isNotSaveToDB) return;
		makeSendInfoByCurAuthList(auths);
	}
	
	public Map<String, String> getCancelTrackAuthRuleMap() {
		Map<String, String> map = new HashMap<String, String> ();
		// Empty when not saving, so no status is rewritten; otherwise each author-type status
		// listed maps to CReader.
		if (isNotSaveToDB) return map;
		map.put("Author", "CReader");
		map.put("SecondAuthor", "CReader");
		map.put("StartSubFlowAuthor", "CReader");
		map.put("HuiQianAuthor", "CReader");
		map.put("StartHuiQianAuthor", "CReader");
		return map;
	}
	
	protected void sendTodo(){
		String todoUser = getCurUser().getFullName();
		DBTodo todo = makeDefaultDBTodo();
		IFlowNode node = runningdata.getInstanceDefinition().getFlowinfo().getNodeById(backTrack.getNodeid());
		makeSendInfoForNewAuth(todo, todoUser, "Author","Todo", null, backTrack, node);
	}

}
