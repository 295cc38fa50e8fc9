/*
 * Decides which role a user holds when opening a workflow instance, and writes the result onto the
 * IRunUser given as a rule parameter. executeRule reads its inputs from named rule parameters and
 * sorts each work-auth entry that matches the user by where it sits. It sends their statuses into
 * separate ';'-joined builders. Entries from other tracks are downgraded from Author or
 * SecondAuthor to CReader. The participants list ranks roles by index, and getRolePos keeps the
 * lowest matching index. returnCheck then ties the chosen role to a concrete entry and fills the
 * claim, agent and subjection fields.
 */
package com.evtetec.wf.rule.defa;

import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.common.RuleUtil;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于工作流执行过程中权限控制的规则当前类
 * Para_CheckRoleForOpenRules_RunUser：当前动作的用户对象
 */
public class CheckRoleForOpenInstanceDefault extends BaseRuleImpl implements IBaseRule {
	//当前节点上的权责集合字符串
	private StringBuilder curNodeAuths = new StringBuilder(200);

	/**
	 * Holds statuses from the node before the current one on this track, where nodenum equals the
	 * current node count minus 2; that node's id is kept beside it.
	 */
	private StringBuilder preNodeAuthsOnCurTrack = new StringBuilder(200);
	private String preNodeidOnCurTrack = "";

	/**
	 * Holds statuses from the last node of a track named in preTrack. It is filled only when there
	 * is exactly one current node.
	 */
	private StringBuilder lastNodeAuthsOnPreTrack = new StringBuilder(200);
	private String lastNodeidOnPreTrack = "";

	//表示其他节点上的权责集合字符串
	private StringBuilder otherNodeAuths = new StringBuilder(200);
	
	/**
	 * Role codes and display names from RuleUtil are read by the same index, and a lower index
	 * means a higher-ranked role.
	 */
	List<String> participants = null;
	List<String> participantsName = null;
	
	int curNodesLen = 0;//当前节点的数量
	
	IRunUser userObj;
	
	IOrganizationInterface org;
	
	/**
	 * Matching entries that are not on the current node; they are searched in order for a fallback
	 * entry when no current-node entry fits the chosen role.
	 */
	private List<DBWorkAuth> tmpOtherDB = new ArrayList<DBWorkAuth>();
	
	/**
	 * These lists are filled by checkReader and compared in getCurPos to choose between Reader and
	 * Readed.
	 */
	private List<DBWorkAuth> readerDB = new ArrayList<DBWorkAuth>();		//状态为 Reader 的 DBWorkAuth 集合
	private List<DBWorkAuth> readedDB = new ArrayList<DBWorkAuth>();		//状态为 Readed 的 DBWorkAuth 集合

	@Override
	public boolean executeRule() {
		// The user object is both input and output: every path that returns true writes the
		// granted role into it.
		userObj = (IRunUser)this.getParameter("Para_CheckRoleForOpenRules_RunUser");
		//系统用户或isNewDoc为0时直接赋予Author权限
		if ((userObj.getUserid().equals("HZWFSYSTEM")) || (getRunningdata().isNewDoc() == 0)) {
			userObj.setAuthName("Author");
			userObj.setControlNodeName("Author_DO");
			userObj.setCurNodeAuths("Author");
			return true;
		}

		// Used by isRole to expand a department id into its sub-department ids.
		org = PluginsUtil.getMultiInstance().getOrganization(getRunningdata().getInitData().getTenantid());
		String[] tracks = (String[])this.getParameter("Para_CheckRoleForOpenRules_Trackids");
		String[] curNodes = (String[])this.getParameter("Para_CheckRoleForOpenRules_AllNodes");
		String preTrack = (String)getParameter("Para_CheckRoleForOpenRules_PreTrack");
		@SuppressWarnings("unchecked")
		Map<String, List<DBWorkAuth>> auths = (HashMap<String, List<DBWorkAuth>>)getParameter("Para_CheckRoleForOpenRules_Auths");
		
		if (CollectionUtil.isStringArrayEmpty(tracks)) {
			return false;
		}
		if (CollectionUtil.isStringArrayEmpty(curNodes)) {
			return false;
		}
		
		curNodesLen = curNodes.length;
		this.participants = RuleUtil.getParticipants(getRunningdata());
		this.participantsName = RuleUtil.getParticipantsName(getRunningdata());
		
		IFlowNode curNode = getRunningdata().getCurFlowNode();
		if (null == curNode) {
			return false;
		}
		
		// participants.size() means no role found yet; getRolePos only returns a smaller index, so
		// curPos only moves toward higher-ranked roles.
		int curPos = participants.size();
		List<DBWorkAuth> list = new ArrayList<DBWorkAuth>();
		
		boolean isEndNode = ActionCommon.getInstance().isEndNode(curNode.getNodetype());
		// On an end node the full list from the Para_CheckRoleForOpenRules_AllAuths parameter is
		// examined instead of the current track's entries.
		if (isEndNode) {
			@SuppressWarnings("unchecked")
			List<DBWorkAuth> allAuths = (List<DBWorkAuth>)getParameter("Para_CheckRoleForOpenRules_AllAuths");
			list.addAll(allAuths);
		} else {
			DBTrack curTrack = getRunningdata().getCurTrack();
			// Flow status 170 on an inactive track grants Reader directly, and list stays empty,
			// so no entry is classified here.
			if ((170 == curTrack.getFlowstatus()) && (0 == curTrack.getActive())) {
				curNodeAuths.append("Reader").append(";");
				curPos = getRolePos(participants, "Reader", curPos);
			} else {
				// The map may hold no entry for this track, giving null; the loop below checks for
				// that.
				list = auths.get(curTrack.getId());		//该轨迹下面的所有 DBWorkAuth，既包括当前节点上的，也包括其他节点上的
				checkIsOnlyIHaveAuthor(list);//统计当前轨迹上 Author 的数量
			}
		}
		
		List<DBWorkAuth> tmpCur = new ArrayList<DBWorkAuth>();//当前节点上与当前用户匹配的 DBWorkAuth
		if (null != list && !list.isEmpty()) {
			DBWorkAuth xAuth;
			for (int i = 0, n = list.size(); i < n; i++) {
				xAuth = list.get(i);
				
				// The user test and the id/subjection tests are separate, so one entry can be
				// classified by both; the id match passes isDBAuth true.
				if (xAuth.equalsRunUser(userObj)) {
					curPos = this.doCurTrackClassify(curPos, xAuth, tmpCur, false);
				}
				
				if (isRoleByAuthId(xAuth)) {	//与ID相匹配
					curPos = this.doCurTrackClassify(curPos, xAuth, tmpCur, true);
				} else if (isRoleBySubjectid(xAuth)) {		//与类型主体相匹配
					curPos = this.doCurTrackClassify(curPos, xAuth, tmpCur, false);
				}
			}
		}
		
		// Only the single-current-node path records the last node of the previous track.
		if (curNodesLen == 1) {
			doNotCurTrackClassifyForOnlyOneCurNode(tracks, preTrack, auths);
		} else {
			doNotCurTrackClassifyForMultiNode(tracks, auths);
		}
		
		doFlowManger();
		
		// These values are stored before getCurPos, which appends the other builders onto
		// curNodeAuths and then overwrites the user's current auths with the merged list.
		userObj.setCurNodeAuths(CStrUtil.unique(this.curNodeAuths.toString(), ";"));
		userObj.setPreNodeAuthsOnCurTrack(CStrUtil.unique(this.preNodeAuthsOnCurTrack.toString(), ";"));
		userObj.setLastNodeAuthsOnPreTrack(CStrUtil.unique(this.lastNodeAuthsOnPreTrack.toString(), ";"));
		userObj.setOtherNodeAuths(CStrUtil.unique(this.otherNodeAuths.toString(), ";"));
		userObj.setPreNodeidOnCurTrack(this.preNodeidOnCurTrack);
		userObj.setLastNodeidOnPreTrack(this.lastNodeidOnPreTrack);
		
		curPos = getCurPos(curPos);
		// No role matched anywhere, so the user cannot open the instance.
		if (curPos == participants.size()) {
			return false;
		} else {
			// On an end node the found role is replaced by Manager for managers and by Reader for
			// everyone else, searched over the whole participants list.
			if (isEndNode) {
				if (userObj.isManager()) {
					curPos = getRolePos(participants, "Manager", participants.size());
				} else {
					curPos = getRolePos(participants, "Reader", participants.size());
				}
			}
		}

		String curAuth = participants.get(curPos);
		// Among current-node entries whose status starts with the role, prefer the user's own
		// entry. Next comes the last one with the user's subjection id, compared
		// case-insensitively, and then the last other match.
		if (!tmpCur.isEmpty()) {
			DBWorkAuth singleAuth = null;
			DBWorkAuth userAuth = null;
			DBWorkAuth tmpAuth = null;
			DBWorkAuth xAuth;
			for (int i = 0, n = tmpCur.size(); i < n; i++) {
				xAuth = tmpCur.get(i);
				if (xAuth.getStatus().startsWith(curAuth)) {
					if (xAuth.equalsRunUser(userObj)) {
						userAuth = xAuth;
					} else {
						tmpAuth = xAuth;
						if (xAuth.getSubjectionId()
										.equalsIgnoreCase(
												userObj.getSubjectionid())) {
							singleAuth = xAuth;
						}
					}
				}
			}
			if (userAuth != null) {
				return returnCheck(curAuth, participantsName.get(curPos),
						userAuth);
			} else if (singleAuth != null) {
				return returnCheck(curAuth, participantsName.get(curPos),
						singleAuth);
			} else if (tmpAuth != null) {
				return returnCheck(curAuth, participantsName.get(curPos),
						tmpAuth);
			}
		}

		// This is the merged list that getCurPos wrote, so the fallback runs whenever any source
		// gave a status, even with no current-node match.
		String allAuth = userObj.getCurNodeAuths();	//修改后的权责集合
		if (allAuth.length() > 0) {
			// Takes the first non-current-node entry whose status starts with the role; if there
			// is none, the role is granted with no entry attached.
			int n = tmpOtherDB.size();
			DBWorkAuth xAuth;
			for (int i = 0; i < n; i++) {
				xAuth = tmpOtherDB.get(i);
				if (xAuth.getStatus().startsWith(curAuth)) {
					return returnCheck(curAuth, participantsName.get(curPos), xAuth);
				}
			}
			return returnCheck(participants.get(curPos), participantsName.get(curPos));
		} else {
			return false;
		}
	}
	
	/**
	 * 统计权责集合中状态为 Author 的数量
	 * @param list
	 */
	private void checkIsOnlyIHaveAuthor(List<DBWorkAuth> list) {
		// A null or empty list leaves the user's Author count unchanged.
		if(null == list || list.isEmpty())  return;
		int authorNum = 0;
		for(int i=0,n=list.size();i<n;i++){
			DBWorkAuth auth = list.get(i);
			if("Author".equals(auth.getStatus())) authorNum++;
		}
		userObj.setCurAuthorNum(authorNum);
	}

	private boolean returnCheck(String auth, String control, DBWorkAuth dbAuth) {
		// Any role containing Author, SecondAuthor included, on an entry whose auth id is -null-
		// makes the user able to claim, and records the entry id.
		if ((auth.indexOf("Author") != -1) && (dbAuth.getAuthId().equals("-null-"))) {	//状态为 Author，但 DBWorkAuth.getAuthId() 为 "-null-"
			userObj.setAuthObjId(dbAuth.getId());		//设置权责数据ID
			userObj.setRdyClaim(true);		//可以被签收
		}
		
		userObj.setIsClaim(dbAuth.getIsclaim());	//设置是否签收
		userObj.setAuthName(auth);		//设置该用户最终的权责
		userObj.setControlNodeName(control);		//设置该用户最终权责对应的名称
		
		// When the entry's agent is this user, the entry's auth id is stored as the agent user.
		if (dbAuth.getAgentId().equals(userObj.getUserid()))
		{
			userObj.setAgentUser(dbAuth.getAuthId());
		}
		
		// A user whose subjection is -null- inherits the entry's subjection id and type.
		if ("-null-".equals(userObj.getSubjectionid())) {
			userObj.setSubjectionid(dbAuth.getSubjectionId());
			userObj.setSubjectiontype(dbAuth.getSubjectionType());
		}
		
		return true;
	}

	/**
	 * Places an entry by its nodenum. With 3 current nodes, nodenum 2 is the current node, 1 the
	 * previous one, and anything else counts as other. Current-node entries always join tmpCur. An
	 * Author status reached through an id match neither joins curNodeAuths nor moves curPos.
	 */
	private int doCurTrackClassify(int pos, DBWorkAuth auth, List<DBWorkAuth> tmpCur, boolean isDBAuth) {
		String status = auth.getStatus();
		checkReader(auth, status);
		int curPos = pos; boolean isAdd = true;
		if (auth.getNodenum() == curNodesLen - 1) {
			if (isDBAuth) {
				if (status.equals("Author")) {
					isAdd = false;
				}
			}
			if (isAdd){
				this.curNodeAuths.append(";").append(status);
				curPos = getRolePos(participants, status, pos);
			}
			
			tmpCur.add(auth);
		} else {
			if (auth.getNodenum() == curNodesLen - 2) {
				this.preNodeAuthsOnCurTrack.append(";").append(status);
				preNodeidOnCurTrack = auth.getNodeid();
				this.tmpOtherDB.add(auth);
			} else {
				this.otherNodeAuths.append(";").append(status);
				this.tmpOtherDB.add(auth);
			}
		}
		return curPos;
	}
	
	/**
	 * Skips tracks[0], and changes Author or SecondAuthor to CReader on the matching entry objects
	 * inside auths. For a track whose id occurs in the preTrack string, node names "a;b;c" make
	 * nodenum 2 its last node. Entries there go to lastNodeAuthsOnPreTrack, and the rest go to
	 * otherNodeAuths.
	 */
	private void doNotCurTrackClassifyForOnlyOneCurNode(String[] tracks, String preTrack, Map<String, List<DBWorkAuth>> auths) {
		int m;
		String[] preTrackNodes;
		int preTrackNodeLen;
		if (tracks.length > 1) {
			int j;
			List<DBWorkAuth> trackAuths;
			int n = tracks.length;
			for (int i = 1; i < n; i++) {
				trackAuths = auths.get(tracks[i]);
				if (null == trackAuths || trackAuths.isEmpty()) {
					continue;
				}

				DBWorkAuth xAuth;
				if (preTrack.indexOf(tracks[i]) != -1) {
					preTrackNodes = this.getRunningdata().getNodesOfTrackid(tracks[i]).split(";");
					preTrackNodeLen = preTrackNodes.length - 1;
					m = trackAuths.size();
					for (j = 0; j < m; j++) {
						xAuth = trackAuths.get(j);
						if (isRoleByAuthId(xAuth) || isRoleBySubjectid(xAuth)) {
							if (xAuth.getStatus().equals("Author") || xAuth.getStatus().equals("SecondAuthor")) {
								xAuth.setStatus("CReader");
							}
							if (xAuth.getNodenum() == preTrackNodeLen) {
								lastNodeAuthsOnPreTrack.append(";").append(xAuth.getStatus());
								lastNodeidOnPreTrack = xAuth.getNodeid();
							} else {
								otherNodeAuths.append(";").append(xAuth.getStatus());
							}

							tmpOtherDB.add(xAuth);
							checkReader(xAuth, xAuth.getStatus());
						}
					}
				} else {
					m = trackAuths.size();
					for (j = 0; j < m; j++) {
						xAuth = trackAuths.get(j);
						if (isRoleByAuthId(xAuth) || isRoleBySubjectid(xAuth)) {
							if (xAuth.getStatus().equals("Author") || xAuth.getStatus().equals("SecondAuthor")) {
								xAuth.setStatus("CReader");
							}
							otherNodeAuths.append(";").append(xAuth.getStatus());
							tmpOtherDB.add(xAuth);
							checkReader(xAuth, xAuth.getStatus());
						}
					}
				}
			}
		}
	}
	
	private void checkReader(DBWorkAuth xAuth, String status) {
		if (status.equals("Reader")) {
			readerDB.add(xAuth);
		} else if (status.equals("Readed")) {
			readedDB.add(xAuth);
		}
	}
	
	/**
	 * Downgrades every entry of tracks[1..] before the match test, not only matching ones, and
	 * puts all matches into otherNodeAuths.
	 */
	private void doNotCurTrackClassifyForMultiNode(String[] tracks, Map<String, List<DBWorkAuth>> auths) {
		int m;
		int n = tracks.length;
		for (int i = 1; i < n; i++) {
			List<DBWorkAuth> trackAuths = auths.get(tracks[i]);
			if (null == trackAuths || trackAuths.isEmpty()) {
				continue;
			}

			DBWorkAuth xAuth;
			m = trackAuths.size();
			for (int j = 0; j < m; j++) {
				xAuth = trackAuths.get(j);
				if (xAuth.getStatus().equals("Author") || xAuth.getStatus().equals("SecondAuthor")) {
					xAuth.setStatus("CReader");
				}

				if (isRoleByAuthId(xAuth) || isRoleBySubjectid(xAuth)) {
					otherNodeAuths.append(";").append(xAuth.getStatus());
					tmpOtherDB.add(xAuth);
					checkReader(xAuth, xAuth.getStatus());
				}
			}
		}
	}
	
	
	/**
	 * Managers get Manager added as an other-node status so that getCurPos ranks it.
	 */
	private void doFlowManger() {
		if (userObj.isManager()) {
			otherNodeAuths.append(";").append("Manager");
		}
	}
	
	/**
	 * Ranks each merged status, counting Readed and CReader as Reader. It then rebuilds the user's
	 * current auths without Reader or Readed, and re-adds at most one of them.
	 */
	private int getCurPos(int pos) {
		String allAuths = this.curNodeAuths.append(this.preNodeAuthsOnCurTrack).append(this.lastNodeAuthsOnPreTrack).append(this.otherNodeAuths).toString();		//将所有角色的名称字符串拼接起来
		String allAuth = CStrUtil.unique(allAuths, ";");	//过滤掉重复的权责状态
		String[] allAuthArr = allAuth.split(";");	//将权责集合具体到数组中
		int curPos = pos;

		boolean isReaded = false;		//已阅状态存在
		boolean isReader = false;		//知会状态存在
		StringBuilder sb = new StringBuilder(200);
		
		for (String auth : allAuthArr) {
			if (auth.equals("Readed")) {
				isReaded = true;
			} else if (auth.equals("Reader")) {
				isReader = true;
			} else {
				sb.append(";").append(auth);		//重新拼接后的权责的状态字符串成员（除去reader、readed）
			}
			
			curPos = getRolePos(participants, auth.equals("Readed") || auth.equals("CReader") ? "Reader" : auth, curPos);
			
		}
		
		//权限中同时存在知会、已阅的控制
		if (readerDB.size()>0 && readedDB.size()>0) {
			// Each reader entry resets the flag, so the last one examined decides. A reader with a
			// real auth id stops the scan with Readed cleared. A reader whose auth id is -null-
			// keeps Readed only if a Readed entry shares its non-null subjection id.
			DBWorkAuth readerAuth;
			DBWorkAuth readedAuth;
			for (int i = 0, n = readerDB.size(); i < n; i++) {
				readerAuth = readerDB.get(i);
				
				if (!readerAuth.getAuthId().equals("-null-")) {
					isReaded = false;
					break;
				} else {
					isReaded = false;
				}
				
				for (int j = 0, m = readedDB.size(); j < m; j++) {
					readedAuth = readedDB.get(j);
					if (!readedAuth.getSubjectionId().equals("-null-") && (readedAuth.getSubjectionId().equals(readerAuth.getSubjectionId()) )) {
						isReaded = true;
						break;
					}
				}
			}
		}
		
		// Readed takes precedence over Reader.
		if (isReaded) {
			sb.append(";").append("Readed");
		} else if (isReader) {
			sb.append(";").append("Reader");
		}
		
		// Every builder entry starts with ';', so the first character is dropped.
		userObj.setCurNodeAuths(sb.deleteCharAt(0).toString());
		
		return curPos;
	}
	
	/**
	 * 确定被获取对象的权责在列表中的优先顺序
	 * @param participants		流程定义的权责集合列表，按顺序排列
	 * @param auth				当前用户的权责字符串
	 * @param curPos			之前已经找过的权责名次
	 * @return					当前用户权责名次
	 */
	private int getRolePos(List<String> participants, String auth, int curPos) {
		// Matching is by prefix. Example: with participants [Author, Reader, Manager] and curPos
		// 3, Reader gives 1, a later Author gives 0, and Manager then leaves it at 0.
		for (int i = 0; i < curPos; i++) {
			if (auth.startsWith(participants.get(i))) {
				return i;
			}
		}
		return curPos;
	}
	
	/**
	 * 设置最终的权责
	 * @param auth			权责
	 * @param control		权责对应的名称
	 * @return
	 */
	private boolean returnCheck(String auth, String control) {
		userObj.setAuthName(auth);
		userObj.setControlNodeName(control);
		
		return true;
	}
	
	/**
	 * 判断节点权责集合对象的授权者和授权类型是否有当前用户或用户所在组
	 * @param auth
	 * @return
	 */
	private boolean isRoleByAuthId(DBWorkAuth auth) {
		return isRole(auth.checkId(), auth.getAuthType(), auth.getStatus());
	}

	private boolean isRoleBySubjectid(DBWorkAuth auth) {
		// Subjection is tried only when the entry has no auth id.
		if (auth.getAuthId().equals("-null-")) {
			return isRole(auth.getSubjectionId(), auth.getSubjectionType(), auth.getStatus());
		}
		
		return false;
	}

	/**
	 * 
	 * @param users			当前用户或用户所在部门主体ID
	 * @param authType		权责对象类型，部门为D
	 * @param authname		权责对象状态
	 * @return
	 */
	private boolean isRole(String users, String authType, String authname) {
		String user = users;
		if (user.equals("-null-")) {
			return false;
		}
		
		String identifier = this.getRunningdata().getInitData().getFlowIdentifier();
		
		// For department entries, userObj.isRole receives the department id followed by its
		// ';'-separated sub-department ids.
		if ("D".equals(authType)) {	//用户所在部门
			String subdept = org.getSubDeptIdById(user, identifier);
			if (!"-null-".equals(subdept)) {
				user = user + ";" + subdept;
			}
		}
		
		return userIsRole(user);
	}
	
	/**
	 * 判断当前用户是否属于role中的角色
	 * @param role
	 * @return
	 */
	private boolean userIsRole(String role) {
		return userObj.isRole(role);
	}
}
