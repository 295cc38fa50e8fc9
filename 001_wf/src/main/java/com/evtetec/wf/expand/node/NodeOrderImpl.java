/*
 * Handles a sequential-signing node, where the planned users of the current role act one at a time
 * in plan order. doCurNode registers change rules, then checkNextAuthor checks that the current
 * user comes next after those already Done; if users remain, it clears isPass and assigns the next
 * planned user, or that user's agent. The current user's Author entries then change status and the
 * track end flag follows isPass. Only when passing are SecondAuthor entries added and the list
 * handed to the running data.
 */
package com.evtetec.wf.expand.node;

import com.evtetec.wf.api.AgentUtil;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.base.NodeOrder;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.INodeUser;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.global.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺签节点处理
 */
public class NodeOrderImpl extends NodeOrder {
	/**
	 * 是否预估为结束
	 */
	private boolean isPass = true;
	
	//**************************************************************************************
	// 下面属于新增的可变更规则(一般情况不需要变更)
	//**************************************************************************************
	
	@Override
	public void setChangeRule() {
		//清除自己的作者(处理自己)
		setChangeRule(getRunningData().getCurUser().getAuthName(), "Done");
		// doCurNode calls this before checkNextAuthor runs, while isPass still has its starting
		// value.
		if (isPass) {//设置自己的作者为照阅
			setOtherChangeRule(getRunningData().getCurUser().getAuthName(), "CReader");
			setOtherChangeRule("SecondAuthor", "CReader");
		}
	}
	
	//**************************************************************************************
	// 实现 IWorkNode
	//**************************************************************************************
	
	@Override
	public boolean doCurNode() {
		//首先需要为顺序传阅定义状态处理的规则(下一个规则是需要处理的)
		setChangeRule();
		RunningData runningdata = getRunningData();
		IRunUser curUser = runningdata.getCurUser();
		//获得目前的作者标识
		List<DBWorkAuth> list = runningdata.getXAuthListForCurNode("Author");
		DBTrack curTrack = runningdata.getCurTrack();
		boolean result = checkNextAuthor(curTrack, curUser, list);
		// A false result has already set InitResult 9 and a back message, and the statuses are
		// left unchanged.
		if (!result) {
			return false;
		}
		//只需要处理当前用户的,其余的不需要进行处理
		if (CollectionUtil.isListNotEmpty(list)) {
			int n = list.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth auth = list.get(i);
				//因传阅节点可能会涉及到多个人员，因此当是自己节点的时候，只处理自己的数据
				if (auth.equalsRunUser(curUser)) {
					auth.setStatus(getChangeRule(curUser.getAuthName()));
				}
			}
		}
		//所有节点预估是否完成,当有驳回等状态时,将不会使用到
		curTrack.setEnd(this.isPass);
		
		//第二拟稿人处理
		if (isPass) {
			//处理第二拟稿人
			List<DBWorkAuth> sList = runningdata.getXAuthListForGet("SecondAuthor");
			// SecondAuthor entries take the other-change status and join the author list only when
			// the node passes.
			if (CollectionUtil.isListNotEmpty(sList)) {
				int n = sList.size();
				for (int i = 0; i < n; i++) {
					DBWorkAuth auth = sList.get(i);
					auth.setStatus(getOtherChangeRule("SecondAuthor"));
					list.add(auth);
				}
			}
			runningdata.setCurAuthToMap(list);
		}
		
		return this.isPass;
	}
	
	//**************************************************************************************
	// 处理函数
	//**************************************************************************************
	
	/**
	 * 检查当前用户是否符合顺签顺序,并分配下一个处理的用户
	 *
	 * @param curTrack 当前轨迹
	 * @param curUser  当前用户
	 * @param list     作者列表
	 * @return 是否可以继续处理
	 */
	private boolean checkNextAuthor(DBTrack curTrack, IRunUser curUser, List<DBWorkAuth> list) {
		//首先获得总共的分配用户
		ITrackNodeJson trackNode = curTrack._getTrackNode();
		ITrackUserJson trackUser = trackNode.getTrackUserImpl(curUser.getAuthName());
		String allplan = trackUser.getPlanId();
		// The parsed plan order defines the signing sequence.
		List<AuthUserImpl> allPlanList = AuthUserImpl.getAuthUserList(allplan);
		//获得已经处理的用户
		ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", curUser.getAuthName());
		// The Done count m is the index of the user expected next. Example: plan A;B;C with A done
		// gives m 1, so only B may submit now.
		String rdy = trackRdyUser.getNowId();
		List<AuthUserImpl> rdyDoneList = AuthUserImpl.getAuthUserList(rdy);
		//总共已经处理了多少
		int m = rdyDoneList.size();
		//使用计划进行约束
		if (m >= allPlanList.size()) {
			// The done count already reaches the plan size, so the submit is stopped with
			// InitResult 9.
			this.setInitResult(9);
			this.setBackMsg("\u5df2\u529e\u7406\u4eba\u6570\u8d85\u8fc7\u5e94\u529e\u7406\u4eba\u6570.");
			return false;
		}
		//判断当前的用户是否和计划征询的相同
		AuthUserImpl pUser = allPlanList.get(m);
		AuthUserImpl rUser = AuthUserImpl.getAuthUserByStr(curUser.getFullName());
		//不是当前已经完成的下一个用户
		if (!rUser.isSameAuthWithoutAgentid(pUser)) {
			// The current user is not the planned user at index m, so the submit is stopped with
			// InitResult 9.
			this.setInitResult(9);
			this.setBackMsg("\u5f53\u524d\u529e\u7406\u4eba\u4f4d\u7f6e\u4e0d\u7b26\u5408\u987a\u7b7e\u987a\u5e8f.");
			return false;
		}
		// m now points past the current user; if it is still inside the plan, the node stays open
		// for the next user.
		m++;
		if (m < allPlanList.size()) {
			//不是最后一个
			this.isPass = false;
			String posUser = allPlanList.get(m)._getFullNameWithAgent();
			//判断是否需要代理处理
			INodeAuthUser xmluser = getFlowNode().getParticipantsUser("Author");
			if (null != xmluser) {
				//判断是否需要代理
				if (xmluser.getControlAttribute().indexOf("AgentFlag") != -1) {
					// When the Author participant's control attribute contains AgentFlag, the next
					// user is replaced by the agent AgentUtil returns for this work and flow.
					DBWork work = getRunningData().getWork();
					//获取代理
					posUser = AgentUtil.getInstance()
							.getAgentUser(posUser, work.getId(), work.getFlowid(),
									getRunningData().getInitData().getFlowIdentifier());
				}
			}
			//查看是否做过代理,如果是重新设置变量方便后面获得数据
			checkAgentAndChgPlanId(trackUser, allPlanList, posUser, m);
			//需要继续增加一个作者处理(直接设置成了下一个待办作者)
			List<INodeUser> ulist = new ArrayList<>();
			// The new node user carries the current role, the next user as both plan and now id,
			// and empty url, title and send type; doNodeUserForCurNode then runs with the author
			// list.
			setListUserByNodeInit(ulist);
			INodeUser nUser = (INodeUser) InterfaceFactory.getNewInterface("com.evtetec.wf.entity.run.NodeUser");
			ulist.add(nUser);
			nUser.setAuthType(curUser.getAuthName());
			nUser.setPlanid(posUser);
			nUser.setNowid(posUser);
			nUser.setOpenUrl("");
			nUser.setSendTitle("");
			nUser.setSendType("");
			//开始分配用户
			doNodeUserForCurNode(list);
		}
		// Returns true whether the current user was the last in the plan or a next user was
		// assigned.
		return true;
	}
	
	/**
	 * 是不是有代理
	 *
	 * @param trackUser   轨迹用户
	 * @param allPlanList 计划列表
	 * @param posUser     位置用户
	 * @param m           可控制变量
	 */
	private void checkAgentAndChgPlanId(ITrackUserJson trackUser, List<AuthUserImpl> allPlanList, String posUser, int m) {
		//不一样,有代理,重新处理计划参数
		if (!posUser.equals(allPlanList.get(m)._getFullNameWithAgent())) {
			// Only when the resolved user differs from the plan entry at m: that entry is
			// replaced, and the plan is rewritten on the track user. Example: A;B;C with agent X
			// for B becomes A;X;C;.
			AuthUserImpl newAuth = AuthUserImpl.getAuthUserByStr(posUser);
			allPlanList.remove(m);
			allPlanList.add(m, newAuth);
			StringBuilder sb = new StringBuilder(200);
			int n = allPlanList.size();
			for (int i = 0; i < n; i++) {
				sb.append(allPlanList.get(i)._getFullNameWithAgent()).append(";");
			}
			getRunningData().setPlanId_ForTrackUser(trackUser, sb.toString());
		}
	}
}
