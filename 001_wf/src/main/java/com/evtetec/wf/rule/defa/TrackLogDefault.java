/*
 * Builds one DBLog entry describing the current workflow action and returns it through the rule's
 * results. executeRule fills the shared fields first, then takes one of three paths: no current
 * track, a request with a parameter bean, or a system action on a track. On the parameter-bean
 * path it works out the receive time, the time limit, whether the task is overdue, the elapsed
 * time and the action name. The time lookups read the "DBTodo" array of the running data's result
 * JSON where it exists, and otherwise query the worklist and log tables through AccessUtil.
 * Results are set under "DBLog" and "CurNodeExtends", plus the statement map filled by
 * DBLog.getSQL.
 */
package com.evtetec.wf.rule.defa;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.action.base.BaseAction;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackLogDefault extends BaseRuleImpl implements IBaseRule {

	@Override
	public boolean executeRule() {
		RunningData runningdata = this.getRunningdata();
		// DBLog.getSQL fills this map, and it is passed to setResult only if it received entries.
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		DBWork work = runningdata.getWork();
		DBTrack track = runningdata.getCurTrack();
		
		// 设值工单Log对象
		DBLog trackLog = new DBLog();
		trackLog.setActiontime(DateUtil.getNow());
		trackLog.setFlowid(work.getFlowid());
		trackLog.setFlowname(work.getFlowname());
		trackLog.setId(StaticFunExtend.getUnid());
		trackLog.setWorkid(work.getId());
		trackLog.setIsover("0");
		trackLog.setMemo("");
		// Registered before any branching, so every path, including the one without a track,
		// returns the log under "DBLog".
		this.setResult("DBLog", trackLog);//设置返回的工单Log对象
		
		String funname = runningdata.getFunname();
		
		// 获取多国语言对象
		PubInfo pubInfo = PubInfo.getPubInfo(runningdata.getLangInfo());
		
		// With no current track the entry is completed and stored at once, and the method returns
		// before "CurNodeExtends" is set.
		if(null == track){
			saveLogWhenTrackNull(trackLog, pubInfo, saveMap);
			return true;
		}
		// 生成Log
		trackLog.setAction(funname);//设值执行动作
		trackLog.setTitle(runningdata.getTitle());//设置标题
		trackLog.setTrackid(track.getId());//设置任务节点运行时ID
		
		Object obj = runningdata.getWorkParaBean();
		WorkParaBean paraBean = null;
		try {
			paraBean = (WorkParaBean) obj;
		} catch (Exception e) {
		}
		if(null != obj ){
			String nodeid = runningdata.getCurTaskNode().getNodeid();
			StringBuilder nextNodeIds = new StringBuilder("");
			// Next node ids are joined with a trailing ';'; for example, nodes N2 and N3 give
			// "N2;N3;". Without a next-node list the current node id is stored instead.
			// getLastLogTime relies on the trailing ';' in its LIKE pattern.
			List<INextNode> nextNodes = runningdata.getCurTaskNode().getGNextNodes();
			if(null != nextNodes){
				int n = nextNodes.size();
				for (int i = 0; i < n; i++) {
					INextNode node = nextNodes.get(i);
					nextNodeIds.append(node.getNodeid()).append(";");
				}
			}else{
				nextNodeIds.append(nodeid).append(";");
			}
			
			trackLog.setNextnodeids(nextNodeIds.toString());
			String actionname = paraBean.getActionname();
			
			String nowtime = DateUtilExtend.getNow();
			String receivetime = nowtime;
			if (runningdata.getCurUser().getUserid().equals("HZWFSYSTEM")) {
				// 系统自动办理，采用Log表中最近一条的ACTIONTIME
				receivetime = getLastLogTime();
			} else if (runningdata.getCurUser().getAuthName().equals("Author")) {
				if (runningdata.getFunname().equals("Claim")) {
					// 领取操作，采用对应待办的SendTime
					receivetime = getClaimTime();
				} else {
					if (work.getVersion() > 0) {
						// 根据TRACKID、NODEID和办理人查询待办信息，获取它的SendTime
						receivetime = getStartTimeForOrder();
					}

					// The task is loaded for every non-claim Author action, whether or not the
					// version check above ran.
					DBTask task = getNodeTask(track.getWorkid(), track.getId(), nodeid, runningdata.getInitData().getFlowIdentifier());
					
					if (null != task) {
						// A non-zero node limit overrides the flow limit; for example, node limit
						// 0 and flow limit 3 give limitdate 3 with the flow limit type appended.
						int limitdate = task.getNodelimitdate() == 0 ? task.getFlowlimitdate() : task.getNodelimitdate();
						if (limitdate != 0) {
							String limittype = getLimitTypeStr(pubInfo, task);
							trackLog.setLimittime(String.valueOf(limitdate) + limittype);
						} else {
							trackLog.setLimittime("");
						}
						
						Date nowDate = DateUtilExtend.getNowDate();
						// The task counts as overdue if now is past the flow deadline; only if it
						// is not does the node deadline decide. The resulting "1" or "0" also sets
						// "CurNodeExtends".
						boolean isOver = DateUtilExtend.isAfter(nowDate, DateUtilExtend.getDateTime(task.getFlowlimittime()));
						if (!isOver) {
							isOver = DateUtilExtend.isAfter(nowDate, DateUtilExtend.getDateTime(task.getNodelimittime()));
						}
						trackLog.setIsover(isOver ? "1" : "0");// 是否超时
					}
				}
			}
			// Any lookup that found nothing returns "", which falls back to now and gives a zero
			// duration.
			if (receivetime.equals("")) {
				receivetime = nowtime;
			}
			
			// The elapsed time is stored twice: as day/hour/minute text and as a minute count.
			trackLog.setDotime(getDoTimeStr(receivetime, nowtime));
			trackLog.setDotimemin(DateUtilExtend.getTimeDifferenceMin(receivetime, nowtime));
			trackLog.setNodeid(nodeid);
			trackLog.setNodename(runningdata.getCurTaskNode().getNodename());
			trackLog.setUserid(runningdata.getCurUser().getUserid());
			trackLog.setUsername(runningdata.getCurUser().getUsername());
			trackLog.setSxcomments(paraBean.getSxComment());
			trackLog.setComments(paraBean.getComment());
			trackLog.setMemo(paraBean.getMemo());
			
			// An action name given in the parameter bean is kept; otherwise it is looked up from
			// the current node's button configuration.
			if (StringUtilExtend.isNull(actionname)) {
				actionname = saveLogForActionname(actionname, funname, paraBean.getFunname());
			}
			trackLog.setActionname(actionname);
			
		}else{
			// A track with no parameter bean is logged as the robot user at the track's own node.
			saveLogWhenSystem(trackLog, pubInfo, track);
		}
		
		trackLog.getSQL(saveMap);
		this.setResult("CurNodeExtends", Boolean.valueOf("1".equals(trackLog.getIsover())));
		if (!saveMap.isEmpty())
			this.setResult(saveMap);
		return true;
	}

	/**
	 * Completes a log for an action with no track under the robot user. funname
	 * "UpdatesInstanceXml" gets the Xml_Msg0001 text and any other funname gets Xml_Msg0002, with
	 * the Chinese defaults used when pubInfo has no entry. It writes saveMap itself because
	 * executeRule returns right after calling it.
	 */
	private void saveLogWhenTrackNull(DBLog trackLog, PubInfo pubInfo, Map<String, List<Object>> saveMap) {
		String funname = getRunningdata().getFunname();
		trackLog.setAction(funname);
		trackLog.setTrackid("");
		trackLog.setTitle(getRunningdata().getWork().getTitle());
		trackLog.setNodeid("");
		trackLog.setNodename("");
		trackLog.setUserid("RobotUser");
		trackLog.setUsername(pubInfo.getInfo("Manager_Log_Username", "系统管理员"));
		trackLog.setSxcomments("");
		trackLog.setLimittime("");
		trackLog.setComments("");
		if(funname.equals("UpdatesInstanceXml")){
			trackLog.setActionname(pubInfo.getInfo("Xml_Msg0001", "更新实例的流程定义数据"));
		}else{
			trackLog.setActionname(pubInfo.getInfo("Xml_Msg0002", "修改实例的流程定义数据"));
		}
		trackLog.setDotime("");
		trackLog.setDotimemin("0");
		trackLog.getSQL(saveMap);
		if (!saveMap.isEmpty())
			this.setResult(saveMap);
	}

	/**
	 * Fills only the node, user and empty comment fields. The duration is computed from now to
	 * now, and the caller still runs getSQL.
	 */
	private void saveLogWhenSystem(DBLog trackLog, PubInfo pubInfo,	DBTrack track) {
		trackLog.setNodeid(track.getNodeid());
		trackLog.setNodename(track.getNodename());
		trackLog.setUserid("RobotUser");
		trackLog.setUsername(pubInfo.getInfo("Manager_Log_Username", "系统管理员"));
		trackLog.setSxcomments("");
		trackLog.setLimittime("0");
		trackLog.setComments("");
		trackLog.setActionname("");
		trackLog.setDotime(getDoTimeStr(DateUtilExtend.getNow(), DateUtilExtend.getNow()));
		trackLog.setDotimemin("0");
	}

	/**
	 * Splits the user's node auths on ';' and removes duplicates. Any auth containing "Author"
	 * after its first character, except "SecondAuthor", is read as "Author", and "Readed" as
	 * "Reader". Each auth then looks up control "<auth>_DO". A button matches when its id equals
	 * either funname, ignoring case. A match with a rename keeps scanning, so a later match can
	 * replace it. A match without a rename takes the button name and stops that button list. With
	 * no match, the passed-in name is returned.
	 */
	private String saveLogForActionname(String actionname, String funname,String paraFunname) {
		// 根据当前节点的按钮配置获取动作名称
		IFlowNode node = getRunningdata().getCurFlowNode();
		if (null != node) {
			String nodeAuths = getRunningdata().getCurUser().getCurNodeAuths();
			if (StringUtilExtend.isNotNull(nodeAuths)) {
				String[] auths = nodeAuths.split(";");
				auths = StringUtilExtend.unique(auths);
				for (String auth : auths) {
					if (auth.indexOf("Author") > 0 && !auth.equals("SecondAuthor")) {
						auth = "Author";
					} else if (auth.equals("Readed")) {
						auth = "Reader";
					}
					INodeControl control = node.getParticipantsControl(auth + "_DO");
					if (null != control) {
						List<INodeButton> btns = control.getButton();
						if (CollectionUtil.isListNotEmpty(btns)) {
							int n = btns.size();
							for (int i = 0; i < n; i++) {
								INodeButton btn = btns.get(i);
								if (btn.getButtonId().equalsIgnoreCase(paraFunname)
										|| btn.getButtonId().equalsIgnoreCase(funname)) {
									actionname = btn.getButtonReName();
									if (StringUtilExtend.isNull(actionname)) {
										actionname = btn.getButtonName();
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return actionname;
	}

	/**
	 * 
	 * @Description: 获取某节点运行时ID的Task对象
	 * @Title: getNodeTask
	 * @param workid
	 * @param trackid
	 * @param nodeid
	 * @param identifier
	 * @return DBTask
	 */
	private DBTask getNodeTask(String workid, String trackid, String nodeid, String identifier) {
		getRunningdata().putMsgToConsole("[IO]getNodeTask...Start");
		
		// The lookup uses the result JSON with the track id and flow identifier only.
		DBTask task = DBTask.getTaskByTrackid(getRunningdata().getResultJson(), trackid, identifier);
		
		getRunningdata().putMsgToConsole("[IO]getNodeTask...End");
		return task;
	}

	private String getLastLogTime() {
		// Finds this work's log rows whose NEXTNODEIDS contains the current track node followed by
		// ';'; node N2 gives the pattern "%N2;%". Because of the descending order, the first row
		// is the newest action time, and "" is returned when there are no rows.
		String sql = "SELECT ACTIONTIME FROM TW_HZ_LOG WHERE NEXTNODEIDS LIKE ? AND WORKID=? ORDER BY ACTIONTIME DESC  ";
		List<Object> para = new ArrayList<Object>();
		para.add("%" + getRunningdata().getCurTrack().getNodeid() + ";%");
		para.add(getRunningdata().getWork().getId());

		getRunningdata().putMsgToConsole("[IO]getLastLogTime...Start");
		
		List<List<Object>> result = AccessUtil.getInstance().getMultiList(sql, para,getRunningdata().getInitData().getFlowIdentifier());
		
		getRunningdata().putMsgToConsole("[IO]getLastLogTime...End");
		if (result == null || result.size() == 0) {
			return "";
		}

		return (String) (result.get(0).get(0));
	}

	private String getClaimTime() {
		JSONObject json = this.getRunningdata().getResultJson();
		if(json==null){
			return getClaimTime_DB();
		}
		return getClaimTime_JSON(json);
	}

	private String getClaimTime_DB() {
		// Matches this track, node and user subjection with status "Author" and AUTH_ID equal to
		// the literal "-null-". The newest SENDTIME comes first.
		String sql = "SELECT SENDTIME FROM TW_HZ_WORKLIST WHERE TRACKID=? AND NODEID=? AND AUTH_ID=? AND SUBJECTION_ID=? AND STATUS=? ORDER BY SENDTIME DESC";
		List<Object> para = new ArrayList<Object>();
		para.add(getRunningdata().getCurTrack().getId());
		para.add(getRunningdata().getCurTaskNode().getNodeid());
		para.add("-null-");
		para.add(getRunningdata().getCurUser().getSubjectionid());
		para.add("Author");

		getRunningdata().putMsgToConsole("[IO]getClaimTime_DB...Start");
		
		List<List<Object>> result = AccessUtil.getInstance().getMultiList(sql, para,getRunningdata().getInitData().getFlowIdentifier());
		
		getRunningdata().putMsgToConsole("[IO]getClaimTime_DB...End");
		if (result == null || result.size() == 0) {
			return "";
		}

		return (String) (result.get(0).get(0));
	}
	
	private String getClaimTime_JSON(JSONObject json) {
		JSONArray jsonArr = json.getJSONArray("DBTodo");
		if(jsonArr == null ){
			return this.getClaimTime_DB();
		}
		String trackid = getRunningdata().getCurTrack().getId();
		String nodeid = getRunningdata().getCurTaskNode().getNodeid();
		IRunUser user = getRunningdata().getCurUser();
		String subjectionid = user.getSubjectionid();

		String startTime = "";
		JSONObject todo;
		int n = jsonArr.size();
		// Every entry is scanned, so the last matching one in array order wins, whereas the
		// database path takes the newest send time.
		for (int i = 0; i < n; i++) {
			todo = jsonArr.getJSONObject(i);
			if (trackid.equals(todo.getString("trackid"))
					&& nodeid.equals(todo.getString("nodeid"))
					&& "Author".equals(todo.getString("status"))
					&& "-null-".equals(todo.getString("authId"))
					&& subjectionid.equals(todo.getString("subjectionId"))) {
				startTime = todo.getString("sendtime");
			}
		}
		return startTime;
	}

	private String getStartTimeForOrder() {
		JSONObject json = this.getRunningdata().getResultJson();
		if(json==null){
			return this.getStartTimeForOrder_DB();
		}
		return this.getStartTimeForOrder_JSON(json);
	}
	
	private String getStartTimeForOrder_JSON(JSONObject json) {
		JSONArray jsonArr = json.getJSONArray("DBTodo");
		if(jsonArr == null ){
			return this.getStartTimeForOrder_DB();
		}
		String trackid = getRunningdata().getCurTrack().getId();
		String nodeid = getRunningdata().getCurTaskNode().getNodeid();
		IRunUser user = getRunningdata().getCurUser();
		
		String userid = user.getUserid();
		// An agent user, when set and non-empty, replaces the user's own id in the match.
		if(user.getAgentUser()!=null&&(!"".equals(user.getAgentUser()))){
			userid = user.getAgentUser();
		}
		String subjectionid = user.getSubjectionid();
		
		String startTime = "";
		JSONObject todo;
		int n = jsonArr.size();
		// Each match on track, node, user and status replaces the start time. The loop stops at
		// the first match whose subjectionId equals the user's, so that entry is preferred.
		for (int i = 0; i < n; i++) {
			todo = jsonArr.getJSONObject(i);
			if (trackid.equals(todo.getString("trackid")) 
					&& nodeid.equals(todo.getString("nodeid"))
					&& userid.equals(todo.getString("authId"))
					&& "Author".equals(todo.getString("status"))) {
				startTime = todo.getString("sendtime");
				if(subjectionid.equals(todo.getString("subjectionId"))){
					break;
				}
			}
		}
		return startTime;
	}
	
	private String getStartTimeForOrder_DB() {
		
		String sql = "SELECT SENDTIME,SUBJECTION_ID FROM TW_HZ_WORKLIST WHERE TRACKID=? AND NODEID=? AND AUTH_ID=? AND STATUS=? ORDER BY SENDTIME DESC";
		String identifier = getRunningdata().getInitData().getFlowIdentifier();
		IRunUser user = getRunningdata().getCurUser();
		String agentUser = user.getAgentUser();
		List<Object> conditionList = new ArrayList<Object>();
		conditionList.add(getRunningdata().getCurTrack().getId());
		conditionList.add(getRunningdata().getCurTaskNode().getNodeid());
		// The AUTH_ID parameter follows the same agent-user rule as the JSON path.
		if(agentUser!=null&&(!"".equals(agentUser))){
			conditionList.add(agentUser);
		}else{
			conditionList.add(user.getUserid());
		}
		conditionList.add("Author");

		getRunningdata().putMsgToConsole("[IO]getStartTimeForOrder...Start");

		List<List<Object>> result = AccessUtil.getInstance().getMultiList(sql, conditionList, identifier);

		getRunningdata().putMsgToConsole("[IO]getStartTimeForOrder...End");
		// With several rows, the newest one whose SUBJECTION_ID equals the user's subjection wins.
		// Otherwise the newest row is used, and "" is returned when there are no rows.
		if(result.size()>1){
			String subjectionid = user.getSubjectionid();
			int n = result.size();
			for (int i = 0; i < n; i++) {
				List<Object> lst = result.get(i);
				if(lst.get(1).equals(subjectionid)){
					return (String) lst.get(0);
				}
			}
		}
		if (result.size() == 0) {
			return "";
		}
		return (String) (result.get(0).get(0));
	}

	private String getLimitTypeStr(PubInfo pubInfo, DBTask task) {
		// Mirrors the limitdate choice in executeRule: the flow limit type applies when the node
		// limit date is 0.
		String type = task.getNodelimitdate() == 0 ? task.getFlowlimittype() : task.getNodelimittype();
		return BaseAction.chgLimitType(pubInfo, type);
	}

	private String getDoTimeStr(String date1, String date2) {
		// The result is the gap from date1 to date2 as day/hour/minute text.
		return DateUtilExtend.getSubtractDHM(date1, date2);
	}

}
