package com.evtetec.wf.action.common;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeException;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.expand.impl.IMessageMould;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.pool.XMLTodoPub;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionCommon {

	private static ActionCommon AC = null;

	private ActionCommon() {
	}

	public static ActionCommon getInstance() {
		if (null == AC) {
			return new ActionCommon();
		}
		return AC;
	}

	/**
	 * 通过消息模板获取待办标题
	 * 
	 * @param trackid
	 * @param newNode
	 * @param rd
	 * @param msgType
	 * @param authType
	 * @return
	 */
	public String getTodoTitle(String trackid, IFlowNode newNode, RunningData rd, String msgType, String authType) {
		// Without a message-template plugin the title falls back to the running title when it is
		// set, otherwise to the work's stored title.
		IMessageMould mm = PluginsUtil.getSingleInstance().getMessageMould();
		if (mm == null) {
			rd.putMsgToConsole("[Msg]IMessageMould is null.");
			return StringUtilExtend.isNotNull(rd.getTitle()) ? rd.getTitle() : rd.getWork().getTitle();
		}
		return mm.getTodoTitle(trackid, newNode, rd, msgType, authType);
	}

	/**
	 * 通过消息模板获取待办标题
	 * 
	 * @param title
	 * @param rd
	 * @param msgType
	 * @return
	 */
	public String getTodoTitle(String title, RunningData rd, String msgType) {
		// Without a message-template plugin the given title is returned unchanged.
		IMessageMould mm = PluginsUtil.getSingleInstance().getMessageMould();
		if (mm == null) {
			rd.putMsgToConsole("[Msg]IMessageMould is null.");
			return title;
		}
		return mm.getTodoTitle(title, rd, msgType);
	}

	/**
	 * A null exception counts as handled and returns true. Otherwise the call builds the parameter
	 * bean that the four-argument handleException needs.
	 */
	public boolean handleException(INodeException e, RunningData rd, IFlowNode node) {
		if (null == e) {
			return true;
		}
		Object obj = rd.getWorkResultBean();
		WorkParaBean wpb = new WorkParaBean();
		// When the running data already has a result bean, its parameter bean is reused and only
		// the title is refreshed. Otherwise a bean is filled from the current work, track, user
		// and init data.
		if (null != obj) {
			wpb = (WorkParaBean) rd.getWorkParaBean();
			wpb.setTitle(rd.getTitle());
		} else {
			wpb.setWorkId(rd.getWork().getId());
			wpb.setTrackId(rd.getCurTrack().getId());
			wpb.setUserId(rd.getCurUser().getUserid());
			wpb.setFlowIdentifier(rd.getInitData().getFlowIdentifier());
			wpb.setDataIdentifier(rd.getInitData().getDataIdentifier());
			wpb.setTitle(rd.getTitle());
			// The |workid| placeholder becomes the work id, so work id W1 gives
			// index.html?workId=W1.
			wpb.setUrlApp("/workflow/module/workflow/index.html?workId=|workid|".replace("|workid|", rd.getWork().getId()));
		}
		return handleException(e, node, wpb, rd);
	}

	/**
	 * Stores the exception and node in the running data's delay map under IXmlException and
	 * IXmlNode and sends nothing now. The map is cleared first, so only the latest exception is
	 * kept. Always returns true.
	 */
	public boolean handleExceptionDelay(INodeException e, RunningData rd, IFlowNode node) {
		Map<String, Object> handleDelayPara = rd.getHandleDelayPara();
		handleDelayPara.clear();
		handleDelayPara.put("IXmlException", e);
		handleDelayPara.put("IXmlNode", node);
		return true;
	}

	/**
	 * 发送异常消息并处理异常
	 * 
	 * @param e
	 * @param node
	 * @param wpb
	 * @param rd
	 * @return
	 */
	public boolean handleException(INodeException e, IFlowNode node, WorkParaBean wpb, RunningData rd) {
		if (null == e) {
			return true;
		}
		IRunUser curUser = rd.getCurUser();
		DBWork work = rd.getWork();
		DBTrack curTrack = rd.getCurTrack();
		IFlowInfo flowInfo = rd.getInstanceDefinition().getFlowinfo();
		String tenantid = rd.getInitData().getTenantid();
		String identifier = rd.getInitData().getFlowIdentifier();
		JSONObject json = rd.getResultJson();
		String sendMsgType = e.getExceptionMsg();
		if (StringUtilExtend.isNotNull(sendMsgType)) {
			StaticFunExtend.println("[msg]exception senMsgType:" + sendMsgType);
			// Each early return from here to the empty-recipient check returns true without
			// running the deal.
			if (null == curUser || null == work || null == node || null == curTrack) {
				StaticFunExtend.println("[msg]get Object from Runningdata is null.");
				StaticFunExtend.println("[msg]RunUser:" + curUser + ";DBWork:" + work + ";IXmlNode:" + node + ";DBTrack:" + curTrack);
				return true;
			}
			String todoUserid = "";
			String sendUser = e.getExceptionSendUser();
			if (StringUtilExtend.isNull(sendUser)) {
				StaticFunExtend.println("[msg]exception sendUser is null.");
				return true;
			} else {
				StaticFunExtend.println("[msg]exception sendUser:" + sendUser);
			}
			// Recipient "1" is the creator and "2" is the flow manager from the tenant's authority
			// plugin. Any other value is a rule class created through InterfaceFactory, whose
			// result becomes the recipient only when executeRule returns true.
			if ("1".equals(sendUser)) {
				todoUserid = rd.getCreatorFullName();
			} else if ("2".equals(sendUser)) {
				String flowid = flowInfo.getFlowid();
				todoUserid = PluginsUtil.getMultiInstance().getAuthority(tenantid).getManager(flowid);
			} else {
				IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(sendUser);
				br.setParameter("workParaBean", wpb);
				br.setParameter("dbWork", work);
				br.setParameter("curUser", curUser);
				br.setParameter("dbTrack", curTrack);
				br.setParameter("xmlException", e);
				boolean flag = br.executeRule();
				if (flag) {
					todoUserid = (String) br.getResult();
				}
			}
			if ("".equals(todoUserid)) {
				return true;
			}
			// 消息中的执行人是当前人，流程。节点信息都是当前的
			DBTodo todo = new DBTodo();
			todo.setSenduserid(curUser.getUserid());
			todo.setSendusername(curUser.getUsername());
			todo.setSendsubjectionid(curUser.getSubjectionid());
			todo.setSendsubjectiontype(curUser.getSubjectiontype());
			todo.setSendtime(DateUtil.getNow());
			todo.setFlowid(work.getFlowid());
			todo.setFlowname(work.getFlowname());
			todo._setUrl("");
			todo._setIdentifier(identifier);
			todo._setLimit_time("0");
			todo._setLimit_type("1");
			todo._setIdentifier(identifier);
			todo._setOtherstatus("");
			// Index 0 of the node limit is the limit type and index 1 the limit time. These
			// replace the "1" and "0" defaults set above.
			int[] nodelimit = node.getNodeLimit();
			todo._setLimit_time(String.valueOf(nodelimit[1]));
			todo._setLimit_type(String.valueOf(nodelimit[0]));
			PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
			// Title is the work title, a colon and the tenant text Exception_Msg0001 with
			// |codename| and |code| filled from the exception's name and code.
			todo.setTitle(work.getTitle() + ":"
					+ pubInfo.getInfo("Exception_Msg0001", "异常[|codename|(代码|code|)]").replace("|codename|", e.getExceptionName()).replace("|code|", e.getExceptionCode()));
			todo.setWorkid(work.getId());
			todo.setAuthId(todoUserid);
			todo.setTrackactive(String.valueOf(curTrack.getActive()));
			todo.setTrackid(curTrack.getId());
			todo.setTrackstatus(String.valueOf(curTrack.getFlowstatus()));
			todo.setWorkver(work.getVersion());
			todo.setNodeid(curTrack.getNodeid());
			todo.setNodename(curTrack.getNodename());
			todo.setIsactive("1");
			// 待办、已办、轨迹主人的写入放在同一个批量更新中
			Map<String, List<Object>> saveMap = (Map<String, List<Object>>) wpb.getOtherPara().get("UPDATETASK");
			if (saveMap == null) {
				saveMap = new LinkedHashMap<String, List<Object>>();
			}
			String[] msgSendTypes = sendMsgType.split(";");
			List<String> tmpIdList = new ArrayList<String>();
			for (String sendType : msgSendTypes) {
				if (sendType.equalsIgnoreCase("Read")) {
					DBTodo tTodo = todo.copy();
					tTodo.setStatus("Reader");
					DBChgTodo rTodo = new DBChgTodo();
					AuthUserImpl authUser = AuthUserImpl.getAuthUserByStr(todo.getAuthId());
					List<String> para = new ArrayList<String>(2);
					para.add("Reader");
					para.add("Readed");
					rTodo._setWhere_and_status_or(para);
					rTodo._setWhere_and_senduserid_equals(curUser.getUserid());
					rTodo._setWhere_and_authId_equals(authUser.getAuthId());
					rTodo._setWhere_and_trackid_equals(todo.getTrackid());
					rTodo.getSQL(saveMap, json);
					// At the Start node the instance does not exist yet. The title becomes tenant
					// text Exception_Msg0002 naming the flow and code, and no work-auth rows are
					// written.
					if ("Start".equals(tTodo.getNodeid())) {
						tTodo.setTitle(pubInfo.getInfo("Exception_Msg0002", "实例不存在.此消息由流程[|flowname|]创建实例时的异常（异常代码|code|)发送.").replace("|flowname|", todo.getFlowname())
								.replace("|code|", e.getExceptionCode()));
					} else {
						// The delete statement for earlier Reader or Readed auth rows is queued
						// before the insert of the new Reader auth row. Work id and version are
						// set on delAuth only afterwards, for updateJson.
						DBWorkAuth delAuth = new DBWorkAuth();
						delAuth.setAuthId(authUser.getAuthId());
						delAuth.setTrackid(tTodo.getTrackid());
						delAuth.setNodeid(tTodo.getNodeid());
						delAuth.setStatus("Reader");
						delAuth.setOldStatus("Readed");
						delAuth.getDelSQLForException(saveMap, json);
						DBWorkAuth auth = new DBWorkAuth();
						auth.setAuthId(tTodo.getAuthId());
						auth.setWorkid(tTodo.getWorkid());
						auth.setTrackid(tTodo.getTrackid());
						auth.setNodeid(tTodo.getNodeid());
						auth.setStatus("Reader");
						auth.setVersion(work.getVersion());
						auth.getSQL(saveMap, json);
						delAuth.setWorkid(tTodo.getWorkid());
						delAuth.setVersion(work.getVersion());
						delAuth.updateJson(saveMap, json, tenantid);
					}
					tTodo.getSQL(saveMap, json);
				} else {
					DBTodo oTodo = todo.copy();
					oTodo.setStatus("");
					oTodo._setOtherstatus(sendType);
					oTodo.getSQL(saveMap, json);
					tmpIdList.addAll(oTodo._getMsgTmpIdList());
				}
			}
			// Messages are sent by a thread only after the whole batch update succeeds.
			if (AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
				XMLTodoPub.startThread(work.getId(), tmpIdList, identifier);
			}
		} else {
			StaticFunExtend.println("[msg]exception senMsgType is null.");
		}
		boolean result = true;
		// The configured deal runs after the messaging step whenever no early return above was
		// taken.
		result = dealException(wpb, e, work, curTrack, tenantid, identifier);
		if (!isFirstStart(curTrack.getId(), identifier)) {
		}
		return result;
	}

	/**
	 * 按异常处理方式处理异常
	 * 
	 * @param wpb
	 * @param e
	 * @param work
	 * @param track
	 * @param tenantid
	 * @param identifier
	 */
	private boolean dealException(WorkParaBean wpb, INodeException e, DBWork work, DBTrack track, String tenantid, String identifier) {
		// Deal types: "0" runs a rule, "1" ignores, "2" jumps to the node id in getExceptionDeal (after
		// a rule, to the next node id the rule set on wpb), "3" pauses, "4" stops. Empty or unknown
		// types give false.
		String exceptionDealType = e.getExceptionDealType();
		if (StringUtilExtend.isNull(exceptionDealType)) {
			StaticFunExtend.println("[msg]exception deal type is null.");
			return false;
		}
		boolean result = false;
		if ("0".equals(exceptionDealType)) {
			if (null == wpb) {
				return false;
			}
			IBaseRule br = (IBaseRule) InterfaceFactory.getNewInterface(e.getExceptionDeal());
			br.setParameter("workParaBean", wpb);
			br.setParameter("dbWork", work);
			br.setParameter("dbTrack", track);
			br.setParameter("xmlException", e);
			result = br.executeRule();
			if (result) {
				return true;
			}
			// When the rule returns false, its result is read as a new deal type and goes through
			// the checks below. For example, a result of "4" stops the work.
			exceptionDealType = (String) br.getResult();
		}
		if ("1".equals(exceptionDealType)) {
			result = true;
		} else if ("2".equals(exceptionDealType)) {
			if (null == e || null == wpb) {
				return false;
			}
			// After a rule, the target is the next node id the rule set on the bean. For a direct
			// "2" type, the deal value itself is the node id.
			result = gotoAction(wpb, "0".equals(e.getExceptionDealType()) ? wpb.getNextNodeId() : e.getExceptionDeal());
		} else if ("3".equals(exceptionDealType)) {
			result = stopOrPauseWorkForException(work.getId(), track.getId(), tenantid, "com.evtetec.wf.action.ActionPause", identifier);
		} else if ("4".equals(exceptionDealType)) {
			result = stopOrPauseWorkForException(work.getId(), track.getId(), tenantid, "com.evtetec.wf.action.ActionStop", identifier);
		}
		StaticFunExtend.println("exception deal result:" + result);
		return result;
	}

	/**
	 * 挂起或终止实例
	 */
	private boolean stopOrPauseWorkForException(String workid, String trackid, String tenantid, String className, String identifier) {
		// The work is opened as HZWFSYSTEM without the open event. A result of 100 means the open
		// succeeded.
		WorkParaBean paraBean = new WorkParaBean();
		paraBean.setFlowIdentifier(identifier);
		paraBean.setUserId("HZWFSYSTEM");
		paraBean.setTrackId(trackid);
		paraBean.setWorkId(workid);
		paraBean.setTenantCode(tenantid);
		IWorkflowOperator operator = WorkflowFactory.getWorkflowOperator();
		IWorkResult resultBean = operator.openNotExeOpenEvent(paraBean);
		if (resultBean.getResult() == 100) {
			paraBean.setActionClass(className);
			paraBean.setSubmitflag("0");
			// 非终止动作且轨迹状态为140时不再执行
			if (!"com.evtetec.wf.action.ActionStop".equals(className) && 140 == resultBean.getCurTrackInfo().getFlowstatus()) {
				operator.close(workid, trackid, "HZWFSYSTEM");
				return true;
			}
			resultBean = operator.operator(paraBean);
			// An operator result of 0 means the action class ran. Any other outcome closes the
			// work and returns false.
			if (resultBean.getResult() == 0) {
				return true;
			}
		}
		operator.close(workid, trackid, "HZWFSYSTEM");
		return false;
	}

	private boolean gotoAction(WorkParaBean wpb, String nextNodeId) {
		IWorkflowOperator wo = WorkflowFactory.getWorkflowOperator();
		String workid = wpb.getWorkId();
		String trackid = wpb.getTrackId();
		// Closes the work held by the calling user so that the system user can reopen it. The copy
		// of the bean keeps the caller's node, comments, other parameters and flow variables.
		wo.close(workid, trackid, wpb.getUserId());
		WorkParaBean workPara = new WorkParaBean();
		workPara.setUserId("HZWFSYSTEM");
		workPara.setWorkId(workid);
		workPara.setNodeId(wpb.getNodeId());
		workPara.setTrackId(trackid);
		workPara.setFlowIdentifier(wpb.getFlowIdentifier());
		workPara.setDataIdentifier(wpb.getDataIdentifier());
		workPara.setBussinessClass(wpb.getBussinessClass());
		workPara.setComment(wpb.getComment());
		workPara.setUrlApp(wpb.getUrlApp());
		workPara.setTitle(wpb.getTitle());
		workPara.setSxComment(wpb.getSxComment());
		workPara.setOtherPara(wpb.getOtherPara());
		workPara.setFlowVarMap(wpb.getFlowVarMap());
		IWorkResult wr = wo.openNotExeOpenEvent(workPara);
		// The jump runs only after a successful open (result 100), through the Goto function and
		// ActionGoto with the chosen next node. Success is result 0.
		if (100 == wr.getResult()) {
			workPara.setFunname("Goto");
			workPara.setNextNodeId(nextNodeId);
			workPara.setActionClass("com.evtetec.wf.action.ActionGoto");
			wr = wo.operator(workPara);
			if (0 == wr.getResult()) {
				StaticFunExtend.println("[msg]exception deal goto success.");
				return true;
			}
		}
		wo.close(workid, trackid, "HZWFSYSTEM");
		StaticFunExtend.println("[msg]exception deal goto error.result:" + wr.getResult() + ";backmsg:" + wr.getBackMsg());
		return false;
	}

	/**
	 * Returns the first exception in list order whose code matches, or null for an empty list or
	 * no match. code must not be null.
	 */
	public INodeException getExceptionByCode(String code, List<INodeException> exceptions) {
		if (CollectionUtil.isListNotEmpty(exceptions)) {
			for (INodeException e : exceptions) {
				if (code.equals(e.getExceptionCode())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * 获取实例的创建人
	 * 
	 * @param work
	 */
	private String getFlowCreator(DBWork work) {
		return work.getCreator();
	}

	/**
	 * The tenant is resolved from the identifier. When the track activates, notice messages are
	 * sent by a thread. A false result or any exception raises WFE_0140 on that track and returns
	 * false.
	 */
	public boolean activeTrigger(String workid, String trackid, String actionname, String interfaceClass, String identifier) {
		String tenantid = ThirdAdapterFactory.getTenantidByIdentifier(identifier);
		try {
			IWorkflowManager iwm = WorkflowFactory.getWorkflowManager();
			if (iwm.activeTrack(workid, trackid, actionname, interfaceClass, tenantid, identifier)) {
				XMLTodoPub.startThreadForNoActiveMsg(workid, trackid, identifier);
				return true;
			}
			handleException(workid, trackid, tenantid, identifier, "WFE_0140");
			return false;
		} catch (Exception e) {
			handleException(workid, trackid, tenantid, identifier, "WFE_0140");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the track as the system user, finds the current node's exception with the given code
	 * and handles it. When the code is not on the node, null is passed and the call returns at
	 * once. The finally block closes the work on every path.
	 */
	public void handleException(String workid, String trackid, String tenantid, String identifier, String exceptionCode) {
		IWorkflowOperator ica = WorkflowFactory.getWorkflowOperator();
		try {
			WorkParaBean xfb = new WorkParaBean();
			xfb.setUserId("HZWFSYSTEM");
			xfb.setFlowIdentifier(identifier);
			xfb.setWorkId(workid);
			xfb.setTrackId(trackid);
			IWorkResult wb = ica.open(xfb);
			IFlowNode node = wb.getCurFlowNode();
			INodeException exception = getExceptionByCode(exceptionCode, node.getExceptions());
			handleException(exception, node, xfb, wb.getRunningdata());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ica.close(workid, trackid, "HZWFSYSTEM");
		}
	}

	/**
	 * True when no track row with this id has been saved yet.
	 */
	private boolean isFirstStart(String trackId, String identifier) {
		String sql = "select * from TW_HZ_TRACK where id=?";
		List<String> conditionList = new ArrayList<String>();
		conditionList.add(trackId);
		int counts = AccessUtil.getInstance().getRsCount(sql, conditionList, identifier);
		return counts == 0;
	}

	/**
	 * 
	 * @param para
	 * @return
	 */
	private DBLog makeDbLog(Map<String, String> para) {
		// Keys missing from the map give null fields on the log.
		String workid = para.get("workid");
		String trackid = para.get("trackid");
		String actionname = para.get("actionname");
		String memo = para.get("memo");
		String actionUserid = para.get("actionUserid");
		String actionUsername = para.get("actionUsername");
		String identifier = para.get("identifier");

		DBLog trackLog = new DBLog();
		// Flow id, flow name and title are copied only when a work id is given and the work is
		// found.
		if (StringUtilExtend.isNotNull(workid)) {
			DBWork work = DBWork.getWorkById(null, workid, identifier);
			if (null != work) {
				trackLog.setFlowid(work.getFlowid());
				trackLog.setFlowname(work.getFlowname());
				trackLog.setTitle(work.getTitle());
			}
		}
		// Action, node id and node name come from the stored track row. They stay unset when the
		// track id is empty or no row is found.
		if (StringUtilExtend.isNotNull(trackid)) {
			String trackSql = "select * from TW_HZ_TRACK where id=?";
			List<String> conditionList = new ArrayList<String>();
			conditionList.add(trackid);
			DBTrack track = AccessUtil.getInstance().getSingleObject(trackSql, conditionList, DBTrack.class, identifier);
			if (null != track) {
				trackLog.setAction(track.getFunname());
				trackLog.setNodeid(track.getNodeid());
				trackLog.setNodename(track.getNodename());
			}
		}
		trackLog.setActionname(actionname);
		trackLog.setActiontime(DateUtil.getNow());
		trackLog.setId(StaticFunExtend.getUnid());
		trackLog.setWorkid(workid);
		trackLog.setTrackid(trackid);
		trackLog.setUserid(actionUserid);
		trackLog.setUsername(actionUsername);
		trackLog.setSxcomments("");
		trackLog.setLimittime("0");
		trackLog.setMemo(memo);
		trackLog.setIsover("0");
		// Both ends of the span are the current time, so the recorded duration is essentially
		// zero, matching dotimemin "0".
		trackLog.setDotime(DateUtilExtend.getSubtractDHM(DateUtilExtend.getNow(), DateUtilExtend.getNow()));
		trackLog.setDotimemin("0");
		return trackLog;
	}

	/**
	 * Manager and system logs are built the same way.
	 */
	public DBLog makeDbLogForMgr(Map<String, String> para) {
		return makeDbLog(para);
	}

	public DBLog makeDbLogForSys(Map<String, String> para) {
		return makeDbLog(para);
	}

	/**
	 * 串行节点用50表示；并行节点用10-39之间表示
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isNormalNode(int nodetype) {
		// For example 10 and 39 give true and 40 gives false, unless 40 equals Node_Progressively.
		if (NodeTypeEnum.Node_Progressively == nodetype || (nodetype >= 10 && nodetype < 40)) {
			return true;
		}
		return false;
	}

	/**
	 * 特殊节点用40-99之间表示（50除外）
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isSpecialNode(int nodetype) {
		// For example 40 and 99 give true, except Node_Progressively, and 100 gives false. No
		// value passes both this test and isNormalNode.
		if (NodeTypeEnum.Node_Progressively != nodetype && nodetype >= 40 && nodetype < 100) {
			return true;
		}
		return false;
	}

	/**
	 * 子流程环节：60
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isSubFlowNode(int nodetype) {
		if (NodeTypeEnum.Node_Sub == nodetype) {
			return true;
		}
		return false;
	}

	public boolean isAutoNode(int nodetype) {
		if (NodeTypeEnum.Node_Auto == nodetype || NodeTypeEnum.Node_Auto_Program == nodetype || NodeTypeEnum.Node_Auto_Rule == nodetype || NodeTypeEnum.Node_Auto_Service == nodetype) {
			return true;
		}
		return false;
	}

	public boolean isEventNode(int nodetype) {
		if (NodeTypeEnum.Node_Event_Timer == nodetype || NodeTypeEnum.Node_Event_Message == nodetype || NodeTypeEnum.Node_Event_Signal_Catch == nodetype || NodeTypeEnum.Node_Event_Signal_Throw == nodetype
				|| NodeTypeEnum.Node_Event_Intermediate == nodetype) {
			return true;
		}
		return false;
	}

	public boolean isGateWayNode(int nodetype) {
		if (NodeTypeEnum.Node_GateWay_Merge == nodetype || NodeTypeEnum.Node_GateWay_Split == nodetype) {
			return true;
		}
		return false;
	}

	/**
	 * 自动启动节点用1、2、3表示
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isAutoStartNode(int nodetype) {
		if (NodeTypeEnum.Node_Timer_Start == nodetype || NodeTypeEnum.Node_Msg_Start == nodetype || NodeTypeEnum.Node_Signal_Start == nodetype) {
			return true;
		}
		return false;
	}

	/**
	 * 开始结点，人工启动用0表示，或为自动启动节点
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isStartNode(int nodetype) {
		// Covers the manual start type and the three automatic start types.
		if (isAutoStartNode(nodetype) || NodeTypeEnum.Node_Start == nodetype) {
			return true;
		}
		return false;
	}

	/**
	 * 结束结点：100或101
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isEndNode(int nodetype) {
		if (NodeTypeEnum.Node_End == nodetype || NodeTypeEnum.Node_End_Instance == nodetype) {
			return true;
		}
		return false;
	}

	/**
	 * 结束实例结点：101
	 * 
	 * @param nodetype
	 * @return
	 */
	public boolean isEndInstanceNode(int nodetype) {
		if (NodeTypeEnum.Node_End_Instance == nodetype) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the node id and track id from the running data's current node and track.
	 */
	public void dowithTimer(String status, int nodetype, RunningData rd, String identifier) {
		String curNodeid = rd.getCurFlowNode().getNodeid();
		String trackid = rd.getCurTrack().getId();
		dowithTimer(status, nodetype, curNodeid, trackid, rd, identifier);
	}

	/**
	 * 处理定时器
	 */
	public void dowithTimer(String status, int nodetype, String nodeid, String trackid, RunningData rd, String identifier) {
		// Only auto and event nodes have triggers. Restore moves the rows of the three trigger
		// tables from status 0 to 1, and pause moves them from 1 to 0. The task plugin then adds
		// its own statements to the same map.
		if (isAutoNode(nodetype) || isEventNode(nodetype)) {
			ITaskInterface ti = PluginsUtil.getSingleInstance().getTaskInterface();
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			String workid = rd.getWork().getId();
			if ("restore".equals(status)) {// 恢复
				changeTriggerStatus("0", "1", "TW_HZ_MSG_TRIGGER", saveMap, workid, trackid, nodeid);
				changeTriggerStatus("0", "1", "TW_HZ_TASK_TRIGGER", saveMap, workid, trackid, nodeid);
				changeTriggerStatus("0", "1", "TW_HZ_SIGNAL_TRIGGER", saveMap, workid, trackid, nodeid);
				ti.restore(workid, nodeid, saveMap, identifier);
			} else {// 暂停
				changeTriggerStatus("1", "0", "TW_HZ_MSG_TRIGGER", saveMap, workid, trackid, nodeid);
				changeTriggerStatus("1", "0", "TW_HZ_TASK_TRIGGER", saveMap, workid, trackid, nodeid);
				changeTriggerStatus("1", "0", "TW_HZ_SIGNAL_TRIGGER", saveMap, workid, trackid, nodeid);
				ti.pause(workid, nodeid, saveMap, identifier);
			}
			// Statements are not run here. They are handed to the running data's SQL map, which
			// holds them for a later save.
			if (!saveMap.isEmpty()) {
				for (Map.Entry<String, List<Object>> e : saveMap.entrySet()) {
					rd.putSQLToDataMap(e.getKey(), e.getValue());
				}
			}
		}
	}

	/**
	 * The SQL text is the map key, so each table gives its own entry. Parameters follow the
	 * placeholders: new status, work, track, node, old status.
	 */
	private void changeTriggerStatus(String oldstatus, String newstatus, String tablename, Map<String, List<Object>> saveMap, String workid, String trackid, String curNodeid) {
		String updateMsg = "update " + tablename
				+ "  set status=? where workid=? and trackid=? and nodeid=? and status=?";
		List<Object> msgCondition = new ArrayList<Object>();
		msgCondition.add(newstatus);
		msgCondition.add(workid);
		msgCondition.add(trackid);
		msgCondition.add(curNodeid);
		msgCondition.add(oldstatus);
		saveMap.put(updateMsg, msgCondition);
	}

	/**
	 * The control is chosen by the user's control node name. Returns the form ids in the control's
	 * form order, or null, not an empty array, when there is no control or it has no forms.
	 */
	public String[] setFormIdsByRunningdata(IFlowNode curNode, IRunUser curUser) {
		String[] formids = null;
		String controlNodeName = curUser.getControlNodeName();
		INodeControl control = curNode.getParticipantsControl(controlNodeName);
		if (null != control) {
			List<INodeForm> nodeForms = control.getAllNodeForms();
			if (CollectionUtil.isListNotEmpty(nodeForms)) {
				formids = new String[nodeForms.size()];
				for (int i = 0; i < nodeForms.size(); i++) {
					String formid = nodeForms.get(i).getFormid();
					formids[i] = formid;
				}
			}
		}
		return formids;
	}

	/**
	 * Gives its result in one of two ways. It either appends ";" and a name to sb and returns "",
	 * or it returns a single name. Base node "0" means relative to the running work, "1" means the
	 * previous node's author, and any other value is a node id.
	 */
	public String getSingleRelation(RunningData runningdata, StringBuilder sb, String baseNode, int baseTemp, String relation, String authname) {
		String creator = runningdata.getCreatorFullName();
		String author = "";
		if ("0".equals(baseNode)) {
			// With base template 0, relation 10 or Creator appends the creator, 0 or PreDone
			// appends the previous node's author and CurUser appends the current user. Any other
			// relation appends nothing.
			if (baseTemp == 0) {
				if ("10".equals(relation) || "Creator".equals(relation)) {
					sb.append(";");
					sb.append(creator);
				} else if ("0".equals(relation) || "PreDone".equals(relation)) {
					sb.append(";");
					sb.append(runningdata.getPreNodeAuthor(authname));
				} else if ("CurUser".equals(relation)) {
					sb.append(";");
					sb.append(runningdata.getCurUser().getFullName());
				}
				return "";
			} else if (baseTemp == 2 || baseTemp == 3) {
				if (baseTemp == 2) {
					author = creator;
				} else {
					author = runningdata.getCurUser().getFullName();
				}
				if ("99".equals(relation)) {
					sb.append(";").append(author);
				} else {
					return author;
				}
				return "";
			}
			return "";
		} else if ("1".equals(baseNode)) {
			author = runningdata.getPreNodeAuthor(authname);
		} else {
			author = runningdata.getNodeAuthor(baseNode, authname);
		}
		// For example, base node N5 with relation 99 appends ";" and N5's author and returns "".
		// Any other relation returns that author.
		if ("99".equals(relation)) {
			sb.append(";").append(author);
		} else {
			return author;
		}
		return "";
	}
}
