/*
 * Handles a multi-participant node. doCurNode collects the current track's author-like entries and
 * moves SecondAuthor entries aside, then runs either the serial path in doNormal or a parallel
 * path, chosen by the node's asyn setting. Both paths register status change rules, rewrite
 * statuses on the entries and collect the changed ones into a list that is handed to the running
 * data. The isPass field is shared state: doNormal may clear it by pass type, and setChangeRule,
 * the track end flag and the return value all follow it.
 */
package com.evtetec.wf.expand.node;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.node.base.NodeMulti;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackNodeJson;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 多分支点处理
 */
public class NodeMultiImpl extends NodeMulti {
	/**
	 * 是否预估为结束
	 */
	private boolean isPass = true;
	
	public NodeMultiImpl() {
	}
	
	//**************************************************************************************
	// 下面属于新增的可变更规则(一般情况不需要变更)
	//**************************************************************************************
	
	@Override
	public void setChangeRule() {
		String authName = getRunningData().getCurUser().getAuthName();
		//清除自己的作者
		setChangeRule(authName, "Done");
		// The CReader rules are added only while isPass holds; doNormal calls this after deciding
		// isPass, while the parallel branch never changes isPass.
		if (isPass) {
			//清除其他角色的作者
			setOtherChangeRule(authName, "CReader");
			setOtherChangeRule("SecondAuthor", "CReader");
		}
	}
	
	//**************************************************************************************
	// 实现from IWorkNode
	//**************************************************************************************
	
	/**
	 * 运行当前节点规则(InitResult=9表示中断提交,或自动预估为结束,isPass)
	 */
	@Override
	public boolean doCurNode() {
		RunningData runningdata = getRunningData();
		IFlowNode xmlNode = runningdata.getCurFlowNode();
		IRunUser curUser = runningdata.getCurUser();
		
		// getSecondAuth removes SecondAuthor entries from this list, so they are handled only once
		// the track has ended.
		List<DBWorkAuth> list = runningdata.getListAuthLikeAuthorByTrackid(runningdata.getCurTrack().getId());
		List<DBWorkAuth> sencondList = getSecondAuth(list);
		List<DBWorkAuth> returnAuthlist = new ArrayList<>();
		//流程定义上的多分支点设置，0表示顺序，1表示并行
		int asyn = xmlNode.getAsyn();
		// asyn 0 goes through doNormal; any other value takes the parallel branch.
		if (asyn == 0) {//串行
			doNormal(runningdata, xmlNode, curUser, list, returnAuthlist);
		} else {//并行
			setChangeRule();
			int m = 0;
			int n = list.size();
			// Only the current user's Author entries change status and are returned; m counts
			// every other entry. Example: three entries, one of them the current user's Author
			// entry, gives m = 2, and the track stays open.
			for (int i = 0; i < n; i++) {
				DBWorkAuth auth = list.get(i);
				//只需要处理当前用户的,其余的不需要进行处理
				if (auth.equalsRunUser(curUser) && auth.getStatus().equals("Author")) {
					auth.setStatus(getChangeRule("Author"));
					returnAuthlist.add(auth);
				} else {
					m++;
				}
			}
			
			//只剩余自己一个人,修改为串行,方便后面正常处理
			if (m == 0) {
				// The current user is the last open author; if the plan lists just one
				// participant, the node is switched to serial.
				DBTrack curTrack = runningdata.getCurTrack();
				ITrackNodeJson trackNode = curTrack._getTrackNode();
				//计算可以配置计划,从用户开始到下一个用户结束,有多少没有处理,如果等于1表示没有配置同级别
				int allNum = getAllParticipantNum(curTrack, curUser, trackNode);
				if (allNum == 1) {
					runningdata.chgCurNodeAsyn(0);
				}
				
			}
			//所有节点完成,继续
			runningdata.getCurTrack().setEnd(m == 0);
		}
		//第二拟稿人处理
		if (runningdata.getCurTrack()._isEnd() && sencondList != null && !sencondList.isEmpty()) {
			// Runs only once the track has ended, by either branch; each SecondAuthor entry takes
			// the other-change status and joins the returned list.
			int n = sencondList.size();
			for (int i = 0; i < n; i++) {
				DBWorkAuth auth = sencondList.get(i);
				auth.setStatus(getOtherChangeRule("SecondAuthor"));
				returnAuthlist.add(auth);
			}
		}
		runningdata.setCurAuthToMap(returnAuthlist);
		// The return value mirrors isPass.
		return this.isPass;
	}
	
	//**************************************************************************************
	// 处理函数
	//**************************************************************************************
	
	/**
	 * 正常处理
	 *
	 * @param runningdata    运行中的数据
	 * @param xmlNode        当前的流程节点
	 * @param curUser        当前用户
	 * @param list           作者列表
	 * @param returnAuthlist 返回的作者列表
	 */
	private void doNormal(RunningData runningdata, IFlowNode xmlNode, IRunUser curUser, List<DBWorkAuth> list,
			List<DBWorkAuth> returnAuthlist) {
		DBTrack curTrack = runningdata.getCurTrack();
		//doPassType,"1=参数指定个数(两个人时,都可以进行,如果都没有处理或只有一个处理了,是不会提交到下一个的)\r2=参数指定哪个用户才可以往后\r3=必须是当前用户所有人才可以()\r4=百分比(和1的使用方法相同)"
		int passtype = xmlNode.getDoPassType();
		String para = xmlNode.getDoPassParameter();
		ITrackNodeJson trackNode = curTrack._getTrackNode();
		//计算可以配置计划数量
		int m = getAllParticipantNum(curTrack, curUser, trackNode);
		//计算当前已处理
		int needAddDoneNum = getNeedAddDoneNum(curUser, list);
		// rdy is the number handled once this submit is counted: planned count, minus open
		// entries, plus the current user's own Author entries. Example: plan 3, list 2 with one
		// belonging to the current user gives 3 - 2 + 1 = 2.
		int rdy = m - list.size() + needAddDoneNum;
		if (rdy <= 0) {
			rdy = 1;//至少要有一个办理人才可以
		}
		WorkParaBean wpb = (WorkParaBean) runningdata.getWorkParaBean();
		switch (passtype) {
			case 1:
				// Pass type 1 parses para as a required count. It passes when rdy reaches it, or
				// when all planned users have handled and the plan is smaller than the count.
				// Example: para 2 and m 3 pass at rdy 2 but not at rdy 1.
				int iPara = Integer.parseInt(para);
				// 当前完成+当前增加办理=总的,同时小于参数指定,不继续向下走
				if ((m == rdy && m < iPara) || rdy >= iPara) {
					//继续
				} else {
					isPass = false;
				}
				break;
			case 2:
				//只有参数指定的用户才可以向下走
				List<AuthUserImpl> pusers = AuthUserImpl.getAuthUserList(para);
				AuthUserImpl curUserAuth = AuthUserImpl.getAuthUserByStr(curUser.getFullName());
				boolean isHave = false;
				int n = pusers.size();
				for (int i = 0; i < n; i++) {
					AuthUserImpl puser = pusers.get(i);
					if (curUserAuth.equalsAuth(puser)) {
						isHave = true;
						break;
					}
				}
				isPass = isHave;
				// Everyone planned has handled, yet the condition failed: the submit is stopped
				// with InitResult 9 and the PubInfo message keyed Multi_Msg0001.
				if ((rdy == m) && !isPass) {
					//提交到下一个节点的条件不满足
					setInitResult(9);
					setBackMsg(PubInfo.getPubInfo(runningdata.getLangInfo())
							.getInfo("Multi_Msg0001", "\u529e\u7406\u4eba\u5df2\u5904\u7406\u5b8c\u6bd5\uff0c\u4e0d\u7b26\u5408\u63d0\u4ea4\u81f3\u4e0b\u4e00\u8282\u70b9\u7684\u6761\u4ef6."));
				}
				break;
			case 3:
				// Pass type 3 builds the handled set from the track's Done ids plus the current
				// user; the first user in para missing from that set clears isPass.
				ITrackUserJson trackRdyUser = trackNode.getTrackUserImpl("Done", curUser.getAuthName());
				String rdyuser = trackRdyUser.getNowId() + ";" + curUser.getFullName();
				List<AuthUserImpl> pallusers = AuthUserImpl.getAuthUserList(para);
				List<AuthUserImpl> rdyusers = AuthUserImpl.getAuthUserList(rdyuser);
				n = pallusers.size();
				//任何一个没有完成,都会为否
				for (int i = 0; i < n; i++) {
					AuthUserImpl puser = pallusers.get(i);
					boolean noHave = true;
					int t = rdyusers.size();
					for (int j = 0; j < t; j++) {
						AuthUserImpl rdyall = rdyusers.get(j);
						if (rdyall.equalsAuth(puser)) {
							noHave = false;
							break;
						}
					}
					if (noHave) {
						isPass = false;
						break;
					}
				}
				if ((rdy == m) && !isPass) {
					//提交到下一个节点的条件不满足
					setInitResult(9);
					setBackMsg(PubInfo.getPubInfo(runningdata.getLangInfo())
							.getInfo("Multi_Msg0001", "\u529e\u7406\u4eba\u5df2\u5904\u7406\u5b8c\u6bd5\uff0c\u4e0d\u7b26\u5408\u63d0\u4ea4\u81f3\u4e0b\u4e00\u8282\u70b9\u7684\u6761\u4ef6."));
				}
				break;
			case 4:
				// Pass type 4 compares para, a minimum percentage, with the truncated share of rdy
				// out of m. Example: m 3 and rdy 2 give 66, so para 70 blocks and para 60 passes.
				if (Integer.parseInt(para) > getDonePresent(m, rdy)) {
					isPass = false;
				}
				break;
			default:
				//动态使用回调
				IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(para);
				br.setParameter("workParaBean", wpb);
				br.setParameter("curXmlNode", xmlNode);
				br.setRunningData(runningdata);
				isPass = br.executeRule();
				break;
		}
		
		//--------------------------------------------------------------------
		// 设置相关的变更
		//--------------------------------------------------------------------
		
		setChangeRule();
		// Collects full names, with agent, of the entries reset when the node does not pass; they
		// are stored below to limit the next author selection.
		StringBuilder authors = new StringBuilder(500);
		int n = list.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth auth = list.get(i);
			
			//0.当前用户的作者状态
			if (auth.equalsRunUser(curUser) && auth.getStatus().equals("Author")) {
				auth.setStatus(getChangeRule(curUser.getAuthName()));
				returnAuthlist.add(auth);
			} else {
				//1.下一个处理
				if (this.isPass) {
					// When passing, every entry other than the current user's Author entries takes
					// the other-change rule for the current role. Otherwise each such entry has
					// its status and old status cleared, and it is listed in authors unless it is
					// marked HuiQian plus the role name.
					String otherChangeRule = getOtherChangeRule(curUser.getAuthName());
					auth.setStatus(otherChangeRule);
					returnAuthlist.add(auth);
				} else {//2.不继续变成之前已经处理的,转化成选定的
					//已经有会签的情况不加入选定的作者
					if (!auth.getStatus().equals("HuiQian" + curUser.getAuthName())) {
						authors.append(auth._getFullNameWithAgent());
						authors.append(";");
					}
					auth.setStatus(null);
					auth.setOldStatus(null);
				}
			}
		}
		
		//已经找到需要的用户就不需要再次出来选择,使用这个进行规制用户的范围
		if (authors.length() > 0) {
			// The key joins the node id and the current role with a hyphen; the value is the
			// semicolon-terminated author list.
			wpb.putSelectAuthor(getNodeid() + "-" + getRunningData().getCurUser().getAuthName(), authors.toString());
		}
		
		// The track ends exactly when the node passes.
		curTrack.setEnd(this.isPass);
	}
	
	/**
	 * 获得第二拟稿人,并从作者列表中移除
	 *
	 * @param list 作者列表
	 * @return 第二拟稿人列表
	 */
	private List<DBWorkAuth> getSecondAuth(List<DBWorkAuth> list) {
		// Matching entries are also removed from the caller's list; the returned list is empty,
		// not null, when none is found.
		List<DBWorkAuth> sencondLst = new ArrayList<>();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth auth = list.get(i);
			//查找第二拟稿人
			if (auth.getStatus().equals("SecondAuthor")) {
				sencondLst.add(auth);
			}
		}
		//第二拟稿人不是空,不进行普通处理
		if (!sencondLst.isEmpty()) {
			int n1 = sencondLst.size();
			for (int i = 0; i < n1; i++) {
				DBWorkAuth auth = sencondLst.get(i);
				list.remove(auth);
			}
		}
		return sencondLst;
	}
	
	/**
	 * 获得做了多少个已办理
	 *
	 * @param curUser 当前用户
	 * @param list    作者
	 * @return 返回做了多少个已办理
	 */
	private int getNeedAddDoneNum(IRunUser curUser, List<DBWorkAuth> list) {
		// Counts entries that both belong to the current user and have status Author, the ones
		// this submit turns into handled.
		int num = 0;
		int n = list.size();
		for (int i = 0; i < n; i++) {
			DBWorkAuth auth = list.get(i);
			//计算当前做了几个已办理
			if (auth.equalsRunUser(curUser) && auth.getStatus().equals("Author")) {
				num++;
			}
		}
		return num;
	}
	
	/**
	 * 获得总的计划
	 *
	 * @param curTrack  轨迹
	 * @param curUser   当前用户
	 * @param trackNode 轨迹节点
	 * @return 获得总的计划
	 */
	private int getAllParticipantNum(DBTrack curTrack, IRunUser curUser, ITrackNodeJson trackNode) {
		// Counts non-blank ids in the role's plan string split on semicolons; for example "a;b; ;"
		// gives 2.
		ITrackUserJson trackUser = trackNode.getTrackUserImpl(curUser.getAuthName());
		String[] users = trackUser.getPlanId().split(";");
		//统计总共多少个
		int m = 0;
		int n = users.length;
		for (int i = 0; i < n; i++) {
			if (users[i].trim().length() > 0) {
				m++;
			}
		}
		return m;
	}
	
	/**
	 * 获得办理的百分比
	 *
	 * @param allParticipant  拟稿人总数
	 * @param doneParticipant 已办理人数
	 */
	private static int getDonePresent(int allParticipant, int doneParticipant) {
		// A zero total returns 0 and avoids a division by zero; otherwise done over all, times
		// 100, is truncated, so 1 of 3 gives 33.
		if (allParticipant == 0) {
			return 0;
		}
		float percent = (float) doneParticipant / allParticipant;
		percent = percent * 100;
		return (int) percent;
	}
}
