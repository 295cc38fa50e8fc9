/*
 * Takes work back at order or progressive nodes, but only when the current user is the person just
 * before the current main handler in the planned sequence. The Author auths become CReader and the
 * Author track user's now id points back to that previous person. The Done/Author track user then
 * keeps the planned sequence minus its last entry, as both now id and plan id.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;

import java.util.List;
import java.util.Map;

/**
 * 当前人员是上一个办理人时,可以拿回
 */
public class ActionGetBackForOrder extends ActionGetBack{
	
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("Getback");
		setActionname("GetBack_Msg0001", "拿回");
		if (isGetBack()) {
			msg = pubInfo.getInfo("GetBack_Msg0002","拿回成功");
			ITrackNodeJson curTrackNode = getCurTrack()._getTrackNode();
			IRunUser curUser = getCurUser() ;
			
			List<DBWorkAuth> list =  runningdata.getXAuthListForCurNode("Author");
			int n = list.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth auth =  list.get(i);
				auth.setStatus("CReader");
				// The plan comes from the node's Author track user and is split into the ordered
				// list of planned handlers; it does not depend on the current auth.
				ITrackUserJson tUser = curTrackNode.getTrackUserImpl("Author");
				String planid = tUser.getPlanId();
				List<AuthUserImpl> planLst = AuthUserImpl.getAuthUserList(planid);
				int m = planLst.size();
				for(int j =0;j<m;j++){
					AuthUserImpl planAuth = planLst.get(j);
					if (planAuth.isSameAuth(auth)) {
						// A match at index 0 means nobody handled the node before, so there is
						// nothing to take back. msg and result are stored here because this return
						// skips the shared tail.
						if (j == 0) {
							result = 9;
							msg = pubInfo.getInfo("GetBack_Msg0010","当前节点主办人为第一个办理人");
							runningdata.setBackMsg(msg);
							runningdata.setResultCode(result);
							return true;
						}
						// Example: with plan A;B;C and the auth matching C, the current user must
						// belong to B, and B becomes the now id.
						planAuth = planLst.get(j-1);
						if (!planAuth.containsRunUser(curUser)) {
							result = 9;
							msg = pubInfo.getInfo("GetBack_Msg0009","当前人员跟上一个办理人不匹配");
							runningdata.setBackMsg(msg);
							runningdata.setResultCode(result);
							return true;
						}
						runningdata.setNowId_ForTrackUser(tUser, planAuth._getFullNameWithAgent());
					}
				}
				
			}

			// Only the first Done auth of the current user on this node is turned back into an Author.
			List<DBWorkAuth> doneAuths = runningdata.getXAuthListForCurNode("Done");
			int n1 = doneAuths.size();
			for (int i = 0; i < n1; i++) {
				DBWorkAuth dauth =  doneAuths.get(i);
				if(dauth.equalsRunUser(curUser)){
					dauth.setStatus("Author");
					list.add(dauth);
					break;
				}
			}
			runningdata.setCurAuthToMap(list);
			
			ITrackUserJson dUser = curTrackNode.getTrackUserImpl("Done","Author");
			String planid = dUser.getPlanId();
			List<AuthUserImpl> planLst = AuthUserImpl.getAuthUserList(planid);
			StringBuilder sb = new StringBuilder(1000);
			// Drops the last planned entry. For A;B;C the loop builds ";A;B" and the leading
			// separator is deleted, giving "A;B". A plan of one entry or none yields an empty
			// string.
			int n2 = planLst.size()-1;
			for (int i = 0; i < n2; i++) {
				AuthUserImpl dAuth =  planLst.get(i);
				sb.append(";").append(dAuth._getFullNameWithAgent());
			}
			if (sb.length()>0) {
				sb.deleteCharAt(0);
			}			
			runningdata.setNowId_ForTrackUser(dUser, sb.toString());
			runningdata.setPlanId_ForTrackUser(dUser, sb.toString());
			memoBuffer.append(msg);
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);		
		return  true;
	}
	
	protected boolean isNodeGetBack(){
		int nodetype = getCurNodeType();
		if (nodetype ==  NodeTypeEnum.Node_Order || nodetype == NodeTypeEnum.Node_Progressively) return true;
		return false;
	}
	
	protected void sendTodo(){
		
	}
	
	protected boolean isDone(){
		return  false;
	}
	public Map<String, List<Object>> actionForTask() {
		return null;
	}
	
	
}
