package com.evtetec.wf.action;

import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionJiaQianBefore extends ActionJiaQian implements ICustomAction {

	@Override
	protected void setFunnameToRunningdata() {
		runningdata.setFunname("JiaqianBefore");
		setActionname("Jiaqian_Msg1001", "前加签");
	}

	@Override
	protected boolean nodetypeSupportJiaqian(int nodetype) {
		// Every node type other than Node_Order is refused by this subclass.
		if (NodeTypeEnum.Node_Order == nodetype) {
			return true;
		}
		return false;
	}

	@Override
	protected List<DBWorkAuth> dowithForOrderNode(DBTrack track, List<DBWorkAuth> oldAuths, List<DBWorkAuth> newAuths) {		
		// The else branch only records the memo and returns newAuths unchanged.
		if (getCurNodeType() == NodeTypeEnum.Node_Order) {
			doWithForOrderNode(newAuths, oldAuths);
		} else {
			String username = getUsernameFormSelectedOrFromDB(selectedKey, sendAuthor.toString());
			memoBuffer.append(pubInfo.getInfo("Jiaqian_Msg1002", "前加签给:|username|")
					.replace("|username|", username));
		}
		return newAuths;
	}
	
	private void doWithForOrderNode(List<DBWorkAuth> newAuths ,List<DBWorkAuth> oldAuths) {
		// Both lists must hold at least one entry, since get(0) is called on each without a check.
		DBWorkAuth nowAuth = newAuths.get(0);
		DBWorkAuth oldAuth = oldAuths.get(0);
		DBTrack track = getCurTrack();
		ITrackUserJson tAuthorUser = track._getTrackNode().getTrackUserImpl("Author");
		
		String oldPlanId = tAuthorUser.getPlanId();
		// The "Done" user list gives the handlers who have already acted; its size marks how many
		// leading plan entries to keep as they are.
		ITrackUserJson trackRdyUser = track._getTrackNode().getTrackUserImpl("Done", "Author");
		String doneId = trackRdyUser.getNowId();
		
		List<AuthUserImpl> doneAuthLst =  AuthUserImpl.getAuthUserList(doneId);
		int doneSize = doneAuthLst.size();
		
		//被加签人的顺序是保持原有加签人的顺序，只是将新建加签人加到原加签人的第一个当前处理人之后
		StringBuilder newPlanId = new StringBuilder(1000);
		List<AuthUserImpl> oList = AuthUserImpl.getAuthUserList(oldPlanId);
		int n = oList.size();
		boolean isAdded = false;
		// Example: plan "A;B;C", doneSize 1, oldAuth matches B, sendAuthor "X" gives "A;X;B;C".
		for (int i=0;i<n;i++) {
			AuthUserImpl oUser = oList.get(i);
			// The first doneSize plan entries count as already handled. They are copied unchanged
			// and never compared with oldAuth. sendAuthor goes in before the first later entry that
			// matches only; if none matches, it is not inserted.
			if (i < doneSize) {
				newPlanId.append(";").append(oUser._getFullNameWithAgent());
			} else {
				if (!isAdded && oldAuth.isSameAuth(oUser)) {
					newPlanId.append(";").append(sendAuthor.toString());//new nowid
					isAdded = true;
				}
				newPlanId.append(";").append(oUser._getFullNameWithAgent());//old nowid				
			}
		}
		// This relies on the plan having at least one entry; with none, the builder is empty and
		// deleteCharAt(0) throws.
		newPlanId.deleteCharAt(0); //去掉开头的分号
		//更新流程实例的计划处理人字段。
		runningdata.setPlanId_ForTrackUser(tAuthorUser, newPlanId.toString());
		
		//获取第一个新建加签人的名字
		String nowId = nowAuth._getFullNameWithAgent();
		runningdata.setNowId_ForTrackUser(tAuthorUser, nowId); //更新记录到流程实例中的实际处理人字段
		
		//原处理人状态改为CReader
		oldAuth.setStatus("CReader");
		newAuths.clear();
		newAuths.add(nowAuth);
		newAuths.add(oldAuth);
		
		// sendAuthor is replaced only after its old value has been written into the plan, so later
		// steps see just the new current id.
		sendAuthor.delete(0, sendAuthor.length()); //清空
		sendAuthor.append(nowId);				
				
		//加签的名称是nowid
		String username = getUsernameFormSelectedOrFromDB(selectedKey, nowId);
		
		memoBuffer.append(pubInfo.getInfo("Jiaqian_Msg1002", "前加签给:|username|")
				.replace("|username|", username));
	}
	
	
	/**
	 * 改变当前处理人，分为分办的改变和多人同步创建的加签/前加签改变
	 * @param auths
	 * @return true，当前节点原样返回。
	 * 			false，根据返回的auths重新获取当前人并替换workauth表中记录。
	 */
	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		// Always returns true so the current node stays as it is; send info is rebuilt only for a
		// non-empty list.
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}
    
	@Override
	public Map<String, List<Object>> actionForTask() {
		return null;
	}

	@Override
	public void cancelTrackAction(String trackids,List<DBWorkAuth> auths )
	{

	}

	@Override
	public Map<String, String> getCancelTrackAuthRuleMap()
	{
		return null;
	}


	@Override
	public void actionAfterSaveToDB() {
		if (isNotSaveToDB)
		{
			return ;
		}
		actionStartTodoThread();
	}


	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		// sendTodo runs before actionBefore fills the map.
		sendTodo();
		
		actionBefore(saveMap);
		return saveMap;
	}

}
