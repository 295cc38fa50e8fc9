/*
 * Handles a countersign submit. The current user's first HuiQianAuthor auth is set to DoneHuiQian
 * and checked by runningdata.checkAndDoHuiQain against the StartHuiQianAuthor auths. When all of
 * this user's countersign auths are done, the initiator's auth takes the returned status. When the
 * whole node is done, the track status becomes 110. Every auth changed here is collected in auths
 * and registered in execute. Only actionBeforeSaveToDB adds save statements; actionForTask returns
 * null.
 */
package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会签提交功能类
 * 
 */
public class ActionSubmitHuiqian extends BaseAction implements ICustomAction {

	/**
	 * Filled by getCurDBWorkAuth and huiqianSubmit and passed to setCurAuthToMap in execute.
	 */
	private List<DBWorkAuth> auths = new ArrayList<DBWorkAuth>();


	/**
	 * 执行
	 */
	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("HuiqianSubmit");
		setActionname("Submit_Msg5001", "会签提交");
		runningdata.putMsgToConsole("[msg]funname:huiqian submit.");
		huiqianSubmit();// 提交
		runningdata.setCurAuthToMap(auths);//设置映射，确定需要更新的权限
		
		// Form ids are set only when result is 0 and executeEventSave returns true.
		if (0 == result && executeEventSave()) {
			runningdata.getInitData().setFormids( // 设置formid
					ac.setFormIdsByRunningdata(getCurFlowNode(), getCurUser()));
		}
		runningdata.setBackMsg(msg); // 消息内容
		runningdata.setResultCode(result); // 结果代码
		return true;
	}

	//把当前会签人的权限置为已会签，再根据会签发起信息判断当前人、当前节点的会签是否都已完成
	private void huiqianSubmit() {
		List<DBWorkAuth> hqAuth = new ArrayList<DBWorkAuth>();// 会签人
		List<DBWorkAuth> creatorAuth = new ArrayList<DBWorkAuth>();// 会签发起人
		hqAuth = getXAuthList("HuiQianAuthor");
		creatorAuth = getXAuthList("StartHuiQianAuthor");
        
		IRunUser curUser = getCurUser();
		// curAuth is null when the user holds no countersign auth, and it is still passed to the
		// check.
		DBWorkAuth curAuth = getCurDBWorkAuth(hqAuth, curUser);
		
		// 获取到会签发起信息
		Map<String, Object> backMap = runningdata.checkAndDoHuiQain(creatorAuth, curAuth);// 核查节点会签信息
		
		DBWorkAuth startAuth = (DBWorkAuth) backMap.get("StartAuth");//获取会签发起人权限
		// The returned flags are strings, and only "1" counts as true.
		boolean curUserAllDone = "1".equals(backMap.get("CurUserAllDone"));//是否当前人的所有权限都是DoneHuiQian
		
		if (curUserAllDone) {//是当前人的所有权限都是DoneHuiQian
			// The initiator's new status comes from the "AuthName" entry of the returned map.
			startAuth.setStatus((String) backMap.get("AuthName"));//设置发起人权限的状态
			auths.add(startAuth);//将需要处理的权限添加到列表
			
			boolean curNodeAllDone = "1".equals(backMap.get("CurNodeAllDone"));//判断是不是当前节点所有的会签权限都处于DoneHuiQian
			if (curNodeAllDone) {//是当前节点所有权限都是DoneHuiQian,更新当前track状态
				// The track status changes only when every countersign auth on the node is done.
				runningdata.getCurTrack().setFlowstatus(110);
				memoBuffer.append(pubInfo.getInfo("Submit_Msg5004", "会签提交,会签结束"));
			} else {//没有达到当前节点所有的会签权限都完成的标准,不进行节点状态的处理
				memoBuffer.append(pubInfo.getInfo("Submit_Msg5003", "会签提交到会签发起人"));
			}
		}else{//没有达到当前人所有的权限都要完成的标准,不进行Track状态的处理.
			memoBuffer.append(pubInfo.getInfo("Submit_Msg5005", "会签提交,等待其他会签人"));
		}
		// The success message is set in every branch; only the memo text differs.
		msg = pubInfo.getInfo("Submit_Msg5002", "会签提交成功");
	}

	
	/**
	 * 获取当前用户的会签权限，并将其状态置为DoneHuiQian
	 * @param list
	 * @param curUser
	 * @return auth
	 */
	private DBWorkAuth getCurDBWorkAuth(List<DBWorkAuth> list,IRunUser curUser){
		int n = list.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth hq = list.get(i);
			// Only the first matching auth is marked and returned.
			if (hq.equalsRunUser(curUser)) {//因为会签节点一个人一般就一个权限
				this.auths.add(hq);//需要处理了状态的权限放进处理列表中
				hq.setStatus("DoneHuiQian");//当前权限状态修改为 DoneHuiQian
				return hq;
			}
		}
		return null;
	}

	public Map<String, List<Object>> actionForTask(){
		return null;
	}

	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}
	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}
	
	public void actionAfterSaveToDB() {
	}

	
	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();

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
	
	
}
