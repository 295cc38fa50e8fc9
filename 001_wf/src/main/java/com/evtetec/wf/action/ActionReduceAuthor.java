package com.evtetec.wf.action;

import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.work.ICustomAction;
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
 * 功能:减签
 */
public class ActionReduceAuthor extends BaseAction implements ICustomAction {

	/**
	 * Filled only by reduceAuthForOrderNode when the active handler is removed. It stays empty for
	 * multi nodes, so sendTodo then sends nothing.
	 */
	private StringBuilder sendAuthor = new StringBuilder("");// 要发待办的人员

	@Override
	public boolean execute(ITaskNode curTaskNode) {
		runningdata.setFunname("ReduceAuthor");
		setActionname("Reduce_Msg0001", "\u51cf\u7b7e");
		if (isReduceAuthor()) {// 节点类型支持减签
			// First pass: nothing is changed here; it only computes who may be removed.
			if(isNotSaveToDB || CollectionUtil.isMapEmpty(selectedUsers)) {
				ITrackNodeJson trackNode = getCurTrack()._getTrackNode();
				ITrackUserJson trackAuthorUser = trackNode.getTrackUserImpl("Author");
				String user = trackAuthorUser.getPlanId();
				
				ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", "Author");
				String doneId = trackRdyUser.getNowId();
				
				ITrackUserJson trackHQUser = trackNode.getTrackUserImpl("StartHuiQianAuthor",
						"Author");
				String startHQId = trackHQUser.getNowId();
				
				// For an order node with plan a;b;c;d and done a, this yields "b;c;d;", or "c;d;"
				// if b is the running user.
				String tempUser = getAllowReduceAuthors(user, doneId, startHQId);
				if (tempUser.length() > 0) {// 可以减签
					// Stored under both the user name and nodeid-user name. reduceAuth looks up
					// the second key first and falls back to the first, so either form of the
					// selection is found.
					tmpUsers.put(getCurUser().getAuthName(), tempUser);
					tmpUsers.put(getCurNodeid() + "-" + getCurUser().getAuthName(), tempUser);
					runningdata.putMsgToConsole("[msg]reduce author:" + tempUser);
					msg = pubInfo.getInfo("Reduce_Msg0002", "\u8bf7\u4ece\u5217\u8868\u4e2d\u9009\u62e9\u9700\u8981\u51cf\u7b7e\u7684\u4eba\u5458");
					result = 4;
				} else {// 只有最后一个用户 不能再减少了
					msg = pubInfo.getInfo("Reduce_Msg0004", "\u8282\u70b9\u53ea\u6709\u6700\u540e\u4e00\u4e2a\u529e\u7406\u4eba\u65f6,\u4e0d\u80fd\u8fdb\u884c\u51cf\u7b7e.");
					result = 9;
				}
			}else {
				if (CollectionUtil.isMapEmpty(selectedUsers)) {
					runningdata.putMsgToConsole("[msg]reduceAuthor operator need select author.");
					runningdata.setBackMsg(pubInfo.getInfo("Reduce_Msg0003", "\u8bf7\u6307\u5b9a\u9700\u8981\u51cf\u5c11\u7684\u529e\u7406\u4eba"));
					runningdata.setResultCode(4);
					return false;
				}
				List<DBWorkAuth> auths = getXAuthList("Author");
				
				runningdata.putMsgToConsole("[msg]reduceAuthor operator start.");
				// Null covers two cases: nothing was selected, or no handler would remain after
				// removal.
				List<DBWorkAuth> newAuths = reduceAuth(auths);
				if(newAuths == null) {
					runningdata.putMsgToConsole("[msg]reduceAuthor operator need select author.");
					runningdata.setBackMsg(pubInfo.getInfo("Reduce_Msg0004", "\u8282\u70b9\u53ea\u6709\u6700\u540e\u4e00\u4e2a\u529e\u7406\u4eba\u65f6,\u4e0d\u80fd\u8fdb\u884c\u51cf\u7b7e."));
					runningdata.setResultCode(9);
					return false;
				}
				
				// newAuths holds only the changed records: the CReader ones and, for order nodes,
				// the cloned Author record.
				runningdata.setCurAuthToMap(newAuths);
				runningdata.putMsgToConsole("[msg]reduceAuthor operator real author is :" + sendAuthor);
				result = 0;
				msg = pubInfo.getInfo("Reduce_Msg0005", "\u51cf\u5c11\u529e\u7406\u4eba\u6210\u529f");
				executeEventSave();// 触发事件并保存到数据库
				runningdata.putMsgToConsole("[msg]reduceAuthor operator is end.");
			}
		}
		
		// Reached by every path except the two early returns, including an unsupported node type,
		// where isReduceAuthor has already set result 24 and msg.
		runningdata.setBackMsg(msg);
		runningdata.setResultCode(result);
		return true;
	}

	/**
	 * 判断是不是支持减签
	 * 
	 * @return
	 */
	private boolean isReduceAuthor() {
		int nodetype = getCurNodeType();
		// On rejection it sets result and msg as side effects, which execute then reports at its
		// end.
		if (!nodetypeSupportReduceAuthor(nodetype)) {
			runningdata.putMsgToConsole("[msg]reduceAuthor operator :not support nodetype.nodetype:" + nodetype);
			result = 24;
			msg = pubInfo.getInfo("Reduce_Msg0006", "\u8be5\u8282\u70b9\u7c7b\u578b\u4e0d\u652f\u6301\u51cf\u5c11\u529e\u7406\u4eba\u64cd\u4f5c");
			return false;
		}
		return true;
	}

	/**
	 * 获取可以进行更少的用户列表,需要过滤到掉已经完成和汇签的用户
	 * 
	 * @param allPlanusers
	 * @param doneId
	 * @param startHQId
	 * @return
	 */
	private String getAllowReduceAuthors(String allPlanusers, String doneId, String startHQId) {
		// Returns the removable users as a semicolon-terminated string of full names with agent;
		// an empty string means nobody can be removed.
		StringBuilder tempUser = new StringBuilder(1000);
		List<AuthUserImpl> planAuthLst = AuthUserImpl.getAuthUserList(allPlanusers);

		// Order node: the plan is walked by position, treating the first doneAuthLst.size()
		// entries as finished.
		if (getCurNodeType() == NodeTypeEnum.Node_Order) {
			// 顺序会签,不用考虑汇签的情况
			List<AuthUserImpl> doneAuthLst = AuthUserImpl.getAuthUserList(doneId);
			int i = doneAuthLst.size();
			int n = planAuthLst.size();
			if (i <= n - 1) {// 因为最后一个人减不了,所以这儿进行了减1操作
				// Index i is the next user in sequence. That user is listed only if they are not
				// the running user, and the loop below then adds everyone after them.
				AuthUserImpl auth = planAuthLst.get(i);
				if (!auth.equalsRunUser(this.getCurUser())) {
					tempUser.append(auth._getFullNameWithAgent()).append(";");
				}
				i++;
			}
			for (; i < n; i++) {
				AuthUserImpl auth = planAuthLst.get(i);
				tempUser.append(auth._getFullNameWithAgent()).append(";");
			}
		} else {
			// 非顺序会签的要考虑汇签的情况 如a b依次发送并进行回签 在b汇签状态,减签同时在这里起作用
			List<AuthUserImpl> doneAuthLst = AuthUserImpl.getAuthUserList(doneId + ";" + startHQId);// 完成的加上汇签的用户
			int n = planAuthLst.size();

			for (int i = 0; i < n; i++) {
				AuthUserImpl auth = planAuthLst.get(i);
				boolean isDoneAuth = false;
				int m = doneAuthLst.size();
				for (int j = 0; j < m; j++) {
					AuthUserImpl u = doneAuthLst.get(j);
					if (auth.isSameAuth(u)) {
						isDoneAuth = true;
						break;
					}
				}

				if (!isDoneAuth && !auth.equalsRunUser(this.getCurUser())) {
					tempUser.append(auth._getFullNameWithAgent()).append(";");
				}
			}
		}

		return tempUser.toString();
	}

	/**
	 * 减人员
	 * 
	 * @param oldAuths
	 * @return
	 */
	private List<DBWorkAuth> reduceAuth(List<DBWorkAuth> oldAuths) {
		if(CollectionUtil.isMapEmpty(selectedUsers)) {
			runningdata.putMsgToConsole("[msg]before jiaqian operator getAuthor is null from selectedUsers.");
			return null;
		}
		
		// The nodeid-prefixed key is tried first, matching how execute stored the candidates in
		// tmpUsers.
		String selectedKey = getCurNodeid() + "-" + getCurUser().getAuthName();
		String author = selectedUsers.get(selectedKey);
		if (StringUtilExtend.isNull(author)) {
			selectedKey = getCurUser().getAuthName();
			author = selectedUsers.get(selectedKey);
		}

		List<DBWorkAuth> newAuths = new ArrayList<>();

		boolean isLast = false;
		if (this.getCurNodeType() == NodeTypeEnum.Node_Order) {
			// An order node has a single active handler, so only the first Author record is passed
			// on.
			isLast = this.reduceAuthForOrderNode(newAuths, author, oldAuths.get(0));
		} else {
			isLast = this.reduceAuthForMultiNode(newAuths, author, oldAuths);
		}

		if (isLast) {
			return null;
		}
		// The memo is appended only after a successful removal, naming the removed users.
		String username = getUsernameFormSelectedOrFromDB(selectedKey, author);
		memoBuffer.append(pubInfo.getInfo("Reduce_Msg0007", "\u51cf\u5c11\u529e\u7406\u4eba:|username|").replace("|username|", username));
		return newAuths;
	}

	/**
	 * 减人员,节点类型为顺序,减的人员改变当前办理人Authors即可
	 * 
	 * @param newAuths
	 * @param deleteAuthor
	 * @param auth
	 * @return true:减到了最后一个人不能再减,false:减人员成功.
	 */
	private boolean reduceAuthForOrderNode(List<DBWorkAuth> newAuths, String deleteAuthor, DBWorkAuth auth) {
		// Worked case: plan a;b;c;d, doneId a, delete c. The loop starts at index 1 and keeps b
		// and d, giving "b;d;". The done part is then prefixed, giving "a;b;d;".
		StringBuilder newPlanId = new StringBuilder(1000);

		ITrackNodeJson trackNode = getCurTrack()._getTrackNode();
		ITrackUserJson trackAuthorUser = trackNode.getTrackUserImpl("Author");
		String planId = trackAuthorUser.getPlanId();
		ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done",
				"Author");
		String doneId = trackRdyUser.getNowId();

		List<AuthUserImpl> doneAuthLst = AuthUserImpl.getAuthUserList(doneId);
		int doneSize = doneAuthLst.size();

		List<AuthUserImpl> planAuth = AuthUserImpl.getAuthUserList(planId);
		List<AuthUserImpl> delAuthLst = AuthUserImpl.getAuthUserList(deleteAuthor);

		// 已完成的办理人不参与减签
		int n = planAuth.size();
		for (int i = doneSize; i < n; i++) {
			AuthUserImpl pAuth = planAuth.get(i);

			boolean isAuth = false;
			int m = delAuthLst.size();
			for (int j = 0; j < m; j++) {
				AuthUserImpl u = delAuthLst.get(j);
				if (pAuth.isSameAuth(u)) {
					isAuth = true;
					break;
				}
			}
			if (!isAuth) {
				newPlanId.append(pAuth._getFullNameWithAgent()).append(";");
			}
		}
		// Every pending user was selected for removal, so nothing is written and the caller gets
		// null.
		if (newPlanId.length() == 0) {
			// 减到了最后一个人 不能再减了
			return true;
		}

		boolean isDelNowAuth = false;// 当前办理人是否属于减掉的人员
		// A record held by the running user is never treated as removed here, so the active
		// handler is changed only when someone else holds it.
		if (!auth.equalsRunUser(this.getCurUser())) {
			for (int j = 0, m = delAuthLst.size(); j < m; j++) {
				AuthUserImpl u = delAuthLst.get(j);
				if (auth.isSameAuth(u)) {
					isDelNowAuth = true;
					break;
				}
			}
		}

		if (isDelNowAuth) {// 当前办理人属于减掉对象,则进行当前办理人的更改
			auth.setStatus("CReader");
			newAuths.add(auth);

			String newNowId = "";
			String[] newNowIds = newPlanId.toString().split(";");
			newNowId = newNowIds[0];// 由于经过了重新选择,这里取0永远对应顺序的节点的下一个办理人

			runningdata.setNowId_ForTrackUser(trackAuthorUser, newNowId);
			sendAuthor.append(newNowId);

			// 新增一条进行中的记录
			DBWorkAuth newAuth = auth.cloneAuth();
			newAuth.setStatus("Author");
			newAuth.setOldStatus(null);
			newAuth.setAuthId(newNowId);
			
			newAuth.setId(null);// 清空ID,作为新记录保存
			
			newAuths.add(newAuth);
		}
		if (doneSize > 0) {// 由于截取了doneSize分组,所有需要附加上完成的部分
			newPlanId.insert(0, ";").insert(0, doneId);
		}
		runningdata.setPlanId_ForTrackUser(trackAuthorUser, newPlanId.toString());
		
		return false;
	}

	/**
	 * 减人员,节点类型为会签,减的人员不在当前办理人列表中.
	 * 
	 * @param newAuths
	 * @param deleteAuthor
	 * @param oldAuths
	 * @return true:减到了最后一个人不能再减,false:减人员成功.
	 */
	private boolean reduceAuthForMultiNode(List<DBWorkAuth> newAuths, String deleteAuthor, List<DBWorkAuth> oldAuths) {
		// Current handler records matching the selection become CReader. Names of the others form
		// the new now id, for example records a,b,c with b deleted give "a;c;".
		List<AuthUserImpl> delAuthLst = AuthUserImpl.getAuthUserList(deleteAuthor);
		StringBuilder newPlanId = new StringBuilder(1000);

		int n = oldAuths.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth auth = oldAuths.get(i);

			boolean isAuth = false;
			int m = delAuthLst.size();
			for (int j = 0; j < m; j++) {
				AuthUserImpl u = delAuthLst.get(j);
				if (auth.isSameAuth(u)) {
					isAuth = true;
					break;
				}
			}
			if (isAuth) {
				auth.setStatus("CReader");
				newAuths.add(auth);
			} else {
				newPlanId.append(auth._getFullNameWithAgent()).append(";");
			}
		}

		ITrackNodeJson trackNode = getCurTrack()._getTrackNode();
		ITrackUserJson trackAuthorUser = trackNode.getTrackUserImpl("Author");
		runningdata.setNowId_ForTrackUser(trackAuthorUser, newPlanId.toString());

		if (newPlanId.length() == 0) {
			// 减到了最后一个人 不能再减了
			return true;
		}

		// The plan drops every entry matching a removed record; with plan a;b;c;d and b removed it
		// becomes "a;c;d;".
		String planid = trackAuthorUser.getPlanId();
		List<AuthUserImpl> planAuthLst = AuthUserImpl.getAuthUserList(planid);
		newPlanId.delete(0, newPlanId.length());
		int n1 = planAuthLst.size();
		for (int i = 0; i < n1; i++) {
			AuthUserImpl u = planAuthLst.get(i);

			boolean isAuth = false;
			int m = newAuths.size();
			for (int j = 0; j < m; j++) {
				DBWorkAuth auth = newAuths.get(j);
				if (auth.isSameAuth(u)) {
					isAuth = true;
					break;
				}
			}
			if (!isAuth) {
				newPlanId.append(u._getFullNameWithAgent()).append(";");
			}
		}
		runningdata.setPlanId_ForTrackUser(trackAuthorUser, newPlanId.toString());
		return false;
	}

	/**
	 * 只有会签类型才可以减人员
	 * 
	 * @param nodetype
	 * @return
	 */
	private boolean nodetypeSupportReduceAuthor(int nodetype) {
		// Any node type other than order or multi is rejected.
		if (NodeTypeEnum.Node_Order == nodetype || NodeTypeEnum.Node_Multi == nodetype) {
			return true;
		}
		return false;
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
		// A LinkedHashMap keeps the entries that actionBefore adds in insertion order.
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
		// For an empty list no send info is built, yet true is still returned.
		if (CollectionUtil.isListNotEmpty(auths)) {
			makeSendInfoByCurAuthList(auths);
		}

		return true;

	}

	protected void sendTodo() {
		// Only the single user appended in reduceAuthForOrderNode can appear here.
		String todoUserids = sendAuthor.toString();// 要发待办的人员
		if (StringUtilExtend.isNull(todoUserids)) {
			// 未发,不需要进行
			return;
		}

		DBTodo todo = this.makeDefaultDBTodo();
		String msgSendType = this.getSendType(this.getCurFlowNode(), "Author", paraBean);
		// 发人员看到的待办
		makeSendInfoForNewAuth(todo, todoUserids, "Author", "Todo",
				msgSendType, this.getCurTrack(), this.getCurFlowNode());
	}
}
