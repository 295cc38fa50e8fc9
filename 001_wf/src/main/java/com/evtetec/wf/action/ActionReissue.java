package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:补发
 */
public class ActionReissue extends BaseAction implements ICustomAction {
	/**
	 * Holds the key under which addNewAuth found the selection; it is later passed to
	 * getUsernameFormSelectedOrFromDB.
	 */
	private String selectedKey = "";
	
	/**
	 * Accumulates the names that are really added, each prefixed by ";" (for example ";c;d").
	 * Empty means every selected user was already planned.
	 */
	StringBuilder newsb = new StringBuilder(1000);

	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("Reissue");
		setActionname("Reissue_Msg0001", "\u8865\u53d1");

		// 是会签，联合审批类型...
		if (isReissueAuthor()) {
			// 没有指定办理人,需要弹出对话框进行指定办理人操作
			if (null == selectedUsers || selectedUsers.isEmpty()) {
				result = 4;
				msg = pubInfo.getInfo("Reissue_Msg0002", "\u8bf7\u6307\u5b9a\u529e\u7406\u4eba");
			} else {
				// 指定办理人以后将其加入步骤 中
				List<DBWorkAuth> newAuths = new ArrayList<>();

				List<DBWorkAuth> auths = getXAuthList("Author");
				// No current Author record means no template for new records, so the action stops
				// with result 9.
				if (auths == null || auths.isEmpty()) {
					result = 9;
					msg = pubInfo.getInfo("Reissue_Msg0007", "\u672a\u80fd\u83b7\u53d6\u5230\u5f53\u524d\u529e\u7406\u4eba(\u53ef\u80fd\u662f\u529e\u7406\u4eba\u7684\u72b6\u6001\u53d8\u66f4\u4e3a\u5176\u4ed6\u72b6\u6001,\u6bd4\u5982\u4f1a\u7b7e\u65f6)");
					runningdata.setBackMsg(msg);
					runningdata.setResultCode(result);
					return true;
				}

				// Null signals that every selected user was already in the plan.
				List<DBWorkAuth> addAuths = this.addNewAuth(auths.get(0));
				if (addAuths == null) {
					result = 9;
					msg = pubInfo.getInfo("Reissue_Msg0008", "\u6307\u5b9a\u8865\u53d1\u4eba\u5df2\u5b58\u5728\u5f53\u524d\u529e\u7406\u4eba\u5217\u8868\u4e2d.");
					runningdata.setBackMsg(msg);
					runningdata.setResultCode(result);
					return true;
				}
				newAuths.addAll(addAuths);

				runningdata.setCurAuthToMap(newAuths);
				msg = pubInfo.getInfo("Reissue_Msg0003", "\u8865\u53d1\u529e\u7406\u4eba\u6210\u529f");
				result = 0;
				// Title and memo are updated only when the save succeeds; result 0 is reported
				// either way.
				if (executeEventSave()) {
					// 更新任务标题
					runningdata.setUpdateTask(true);
					runningdata.setTitle(paraBean.getTitle());
					
					String username = this.getUsernameFormSelectedOrFromDB(selectedKey, newsb.toString());
					memoBuffer.append(pubInfo.getInfo("Reissue_Msg0006", "\u8865\u53d1\u529e\u7406\u4eba:|username|").replace("|username|", username));// 添加补发人备注
				}
			}
		} else {
			// msg was already set by isReissueAuthor.
			result = 9;
		}
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}

	/**
	 * 判断是不是支持补发
	 * 
	 * @return
	 */
	private boolean isReissueAuthor() {
		int nodetype = getCurNodeType();
		if (NodeTypeEnum.Node_Multi == nodetype || NodeTypeEnum.Node_Order == nodetype) {
			if (this.getCurTrack().getFlowstatus() == 190) {
				msg = pubInfo.getInfo("Reissue_Msg0005", "\u62ff\u56de\u72b6\u6001\u4e0d\u652f\u6301\u8865\u53d1\u529e\u7406\u4eba\u64cd\u4f5c");
				return false;
			}
			return true;
		}
		msg = pubInfo.getInfo("Reissue_Msg0004", "\u8282\u70b9\u7c7b\u578b\u4e0d\u652f\u6301\u8865\u53d1\u529e\u7406\u4eba\u64cd\u4f5c");
		return false;
	}

	/**
	 * 新增一个auth
	 * 
	 * @param auth
	 * @return
	 */
	private List<DBWorkAuth> addNewAuth(DBWorkAuth auth) {
		List<DBWorkAuth> newAuths = new ArrayList<>();

		String status = "Done";

		// Keys are tried in the order "Done", "nodeid-Done", "Author", "nodeid-Author". status
		// stays Done unless both Done keys are empty; the new records are Author either way.
		selectedKey  = status;
		String selectedUser = selectedUsers.get(status);// key的格式为Done
		if (StringUtilExtend.isNull(selectedUser)) {
			selectedKey  = getCurNodeid() + "-" + "Done";
			selectedUser = selectedUsers.get(selectedKey);
		}
		if(StringUtilExtend.isNull(selectedUser)){
			status = "Author";
			selectedKey  = status;
			selectedUser = selectedUsers.get(status);// key的格式为Author
		}
		if (StringUtilExtend.isNull(selectedUser)) {
			selectedKey  = getCurNodeid() + "-" + status;
			selectedUser = selectedUsers.get(selectedKey);
		}
		// 参与人设置了AgentFlag时转换为代理人
		INodeAuthUser xmluser = getCurFlowNode().getParticipantsUser("Author");
		if(null!=xmluser){
			if(xmluser.getControlAttribute().indexOf("AgentFlag")!=-1){
				selectedUser = AgentUtil.getInstance().getAgentUser(selectedUser, this.getWorkid(),this.getWork().getFlowid(),this.getIdentifier());
			}
		}
		
		// Worked case: plan a;b and selection b;c. b is found in the plan and removed, so only c
		// is added.
		List<AuthUserImpl> addLst = AuthUserImpl.getAuthUserList(selectedUser);
		int nodetype = getCurNodeType();

		ITrackNodeJson trackNode = getCurTrack()._getTrackNode();
		ITrackUserJson trackAuthorUser = trackNode.getTrackUserImpl("Author");
		List<AuthUserImpl> oldPlanLst = AuthUserImpl.getAuthUserList(trackAuthorUser.getPlanId());

		// 选择的人员可能已在计划办理人中,需要进行过滤
		List<AuthUserImpl> repeatLst = new ArrayList<>();
		for (int i = 0, m = addLst.size(); i < m; i++) {
			AuthUserImpl n = addLst.get(i);// 选择完人之后列表中的人
			for (int j = 0, k = oldPlanLst.size(); j < k; j++) {
				AuthUserImpl o = oldPlanLst.get(j);// 数据库中保存的老的人
				if (o.isSameAuth(n)) {// 重复添加了老的用户
					repeatLst.add(n);
					break;
				}
			}
		}
		for (int i = 0, n = repeatLst.size(); i < n; i++) {
			AuthUserImpl r = repeatLst.get(i);
			// List.remove(Object) drops the first element equal to r, which is that duplicate
			// entry.
			addLst.remove(r);
		}
		
		// Each name is prefixed with ";", and deleteCharAt(0) later strips the leading one. Old
		// a;b plus new ";c" gives "a;b;c".
		StringBuilder sb = new StringBuilder(1000);
		for (int i = 0, n = oldPlanLst.size(); i < n; i++) {
			AuthUserImpl o = oldPlanLst.get(i);
			sb.append(";").append(o._getFullNameWithAgent());
		}
		for (int i = 0, m = addLst.size(); i < m; i++) {
			AuthUserImpl n = addLst.get(i);
			newsb.append(";").append(n._getFullNameWithAgent());
		}
		// 没有新增的补发人
		if(newsb.length()==0)
			return null;

		sb.append(newsb);
		sb.deleteCharAt(0);
		runningdata.setPlanId_ForTrackUser(trackAuthorUser, sb.toString());

		// The selection is cleared so that afterwards only the "Done" entry written below remains.
		// For order nodes no entry is written, so sendTodo sends nothing.
		selectedUsers.clear();

		// Order nodes only get the extended plan; other nodes get one new Author record per added
		// user, copied from the template with version + 1.
		if (NodeTypeEnum.Node_Order != nodetype) {
			for (int i = 0, m = addLst.size(); i < m; i++) {
				AuthUserImpl n = addLst.get(i);
				DBWorkAuth newAuth = n.copyToWorkAuth();
				newAuth.setAuthNo(auth.getAuthNo());
				newAuth.setNodeid(auth.getNodeid());
				newAuth.setOldStatus("");
				newAuth.setStatus("Author");
				newAuth.setTrackid(auth.getTrackid());
				newAuth.setVersion(auth.getVersion() + 1);
				newAuth.setWorkid(auth.getWorkid());
				newAuth.setNodenum(auth.getNodenum());

				newAuths.add(newAuth);
			}
			selectedUsers.put("Done", newsb.toString());// 发待办时使用的补发人员
		}
		return newAuths;
	}

	@Override
	public Map<String, List<Object>> actionForTask() {
		return null;
	}

	@Override
	public void cancelTrackAction(String trackids, List<DBWorkAuth> auths) {
	}
	@Override
	public Map<String, String> getCancelTrackAuthRuleMap() {
		return null;
	}

	@Override
	public void actionAfterSaveToDB() {
		if (isNotSaveToDB)
			return;
		
		this.actionStartTodoThread();
	}

	@Override
	public Map<String, List<Object>> actionBeforeSaveToDB() {
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();

		sendTodo();// 发待办
		this.actionBefore(saveMap);
		
		return saveMap;
	}

	/**
	 * 根据当前节点办理人列表生成发送信息
	 */
	@Override
	public boolean chgCurNodeAuth(List<DBWorkAuth> auths) {
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}
		return true;
	}

	protected void sendTodo() {
		// 发人员看到的待办
		String todoUserids = selectedUsers.get("Done");// 要发待办的人员
		if (StringUtilExtend.isNull(todoUserids)) {
			// 未发,不需要进行
			return;
		}
		
		String msgSendType = this.getSendType(this.getCurFlowNode(), "Author", paraBean);
		DBTodo todo = this.makeDefaultDBTodo();
		makeSendInfoForNewAuth(todo, todoUserids, "Author", "Todo", msgSendType, this.getCurTrack(), this.getCurFlowNode());
	}
}
