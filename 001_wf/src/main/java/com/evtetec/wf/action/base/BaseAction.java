package com.evtetec.wf.action.base;

import com.alibaba.fastjson.JSONArray;
import com.evtetec.utils.json.JsonUtil;
import com.evtetec.wf.action.common.ActionCommon;
import com.evtetec.wf.action.common.MemoryOperator;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.bean.WorkResultBean;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.node.INextNode;
import com.evtetec.wf.core.node.ITaskNode;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackJson;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeAuthUser;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBChgTodo;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.INodeUser;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.pool.XMLTodoPub;
import com.evtetec.wf.rule.event.EventUtil;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 工作流引擎操作类基类.提供引擎中所有操作类使用的变量与方法,实现单一的操作入口.<br/>
 */
public abstract class BaseAction {

	protected ActionCommon ac = StaticFunExtend.getActionCommon();

	/**
	 * 选择的办理人,Map的key为"nodeid-授权名称"或授权名称.<br/>
	 * Map的value是办理人id,多个办理人的话用;号分隔.
	 */
	protected Map<String, String> selectedUsers = new LinkedHashMap<String, String>();

	/**
	 * Display names for the chosen handlers. The memo helpers look them up by "keyid-authtype" and
	 * check them against the ids before using them.
	 */
	protected Map<String, String> selectedUserNames = new LinkedHashMap<String, String>();
	/**
	 * 临时变量
	 */
	protected Map<String, String> tmpUsers = new LinkedHashMap<String, String>();

	/**
	 * Set by doAction from the running data. Every helper that reads paraBean assumes doAction has
	 * already run.
	 */
	protected WorkParaBean paraBean;

	/**
	 * Built up across doAction and returned by getWorkResultBean. It holds the final track, flow,
	 * user and next-node information.
	 */
	protected WorkResultBean resultBean = new WorkResultBean();

	/**
	 * Stays at -1 until doAction copies the value from the running data.
	 */
	protected int isnewdoc = -1;

	/**
	 * 待保存的TODO列表
	 */
	protected List<DBTodo> todoLst = new ArrayList<DBTodo>();

	/**
	 * 引擎内部运行全局数据
	 */
	protected RunningData runningdata;

	/**
	 * Result code written by doWithNextNodeResult and the event helpers. They use 9 for failure, 0
	 * for success, and 1 to 4 for the next-node problems.
	 */
	protected int result = 0;

	/**
	 * Localized message that goes with result. It is also set when the after-save event fails,
	 * even though result is left unchanged then.
	 */
	protected String msg = "";

	protected boolean isNotSaveToDB = false;

	/**
	 * Resolved from the running data's language at the start of doAction. It supplies every
	 * localized message and unit label.
	 */
	protected PubInfo pubInfo;

	/**
	 * 选择下一节点的ID,多个节点时以&符号分隔
	 */
	protected String nextNodeId = "";

	/**
	 * 获取节点的list
	 */
	protected List<String> nextNodeList = new ArrayList<String>();

	protected StringBuilder memoBuffer = new StringBuilder(5000);

	/**
	 * Flow identifier taken from the init data. It is used for task lookups and organization name
	 * lookups.
	 */
	protected String identifier;

	/**
	 * True when the incoming memo is blank. In that case the memo helpers write into memoBuffer
	 * instead of doing nothing.
	 */
	private boolean isGetMemo = false;

	/**
	 * Tenant taken from the init data. It selects the organization and calendar plugins for that
	 * tenant.
	 */
	private String tenantid;

	/**
	 * Organization plugin for the tenant. It turns semicolon-separated ids into display names when
	 * no selected name can be used.
	 */
	private IOrganizationInterface org;

	/**
	 * 执行逻辑方法,主要逻辑在此编写
	 * 
	 * @return doAction返回的布尔值
	 */
	abstract public boolean execute(ITaskNode taskNode);

	/**
	 * Runs the operation in a fixed order. Setup happens first because execute and the helpers
	 * read paraBean, pubInfo, org and the flags. On any early failure the running data gets result
	 * code 9 and a message, and false is returned. If execute fails, only the base result fields
	 * are filled. If it succeeds, next tracks, selections, hash maps, extra parameters and the
	 * memo are copied into the result.
	 */
	public final boolean doAction() {

		// -------------------------------
		// in init data.
		// -------------------------------
		runningdata.putMsgToConsole("[msg]operator start.");
		// Loaded first so that even the early error paths below can produce localized messages.
		pubInfo = PubInfo.getPubInfo(runningdata.getLangInfo());
		ITaskNode curTaskNode = runningdata.getCurTaskNode();

		resultBean.setRunningdata(runningdata);

		// With no parameter bean nothing else can be read, so the call fails with code 9 before
		// touching any other state.
		Object obj = runningdata.getWorkParaBean();
		if (null == obj) {
			runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0001", "获取参数对象失败！"));
			runningdata.setResultCode(9);
			return false;
		}
		paraBean = (WorkParaBean) obj;

		String funname = paraBean.getFunname();
		runningdata.putMsgToConsole("[msg]funname:" + funname);
		if (StringUtilExtend.isNull(funname)) {
			funname = "unknowOperator";
			runningdata.putMsgToConsole("[msg]funname is null,default value:"
					+ funname);
		}
		runningdata.setFunname(funname);
		if (paraBean.getTitle() != null) {
			runningdata.setTitle(paraBean.getTitle());
		}

		// Every operation except "autofirst" must send back the id of the current track. This
		// blocks acting on a track that has changed since the caller loaded it.
		if (!funname.equals("autofirst")) {
			if (!getCurTrackid().equals(paraBean.getTrackId())) {
				runningdata.setBackMsg(pubInfo.getInfo("Action_Msg0015",
						"trackid不合法!"));
				runningdata.setResultCode(9);
				return false;
			}
		}

		// These values replace the field defaults, so selectedUsers and selectedUserNames hold
		// exactly what the caller sent.
		nextNodeId = paraBean.getNextNodeId();
		selectedUsers = paraBean.getSelectAuthorMap();
		selectedUserNames = paraBean.getSelectAuthorNameMap();

		runningdata.putMsgToConsole("[msg]execute operator start.");

		// Must run after paraBean is set, because isSaveToDB reads the submit flag from it.
		isnewdoc = runningdata.isNewDoc();
		isNotSaveToDB = !isSaveToDB();

		// A blank incoming memo turns on auto-memo generation. A memo the user typed is never
		// overwritten.
		isGetMemo = CStrUtil.isNull(paraBean.getMemo());
		tenantid = runningdata.getInitData().getTenantid();
		identifier = runningdata.getInitData().getFlowIdentifier();
		// The organization plugin is looked up per tenant here. getUsernameFormSelectedOrFromDB
		// depends on it.
		org = PluginsUtil.getMultiInstance().getOrganization(tenantid);

		// On failure, only the track, flow, result code, message, user, node and work are written
		// to the result. Next-node data and extra parameters are skipped.
		if (!execute(curTaskNode)) {
			setResultBaseObject();
			return false;
		}

		runningdata.putMsgToConsole("[msg]execute operator end.");
		runningdata.putMsgToConsole("[msg]set result  parameters.");

		// The result is filled before the extra parameters are merged into the running hash map.
		// The result bean therefore takes the init data's map object as it is at that point.
		setResultObject();
		setOtherParaToHashMap(paraBean.getOtherPara());

		if (isGetMemo) {
			paraBean.setMemo(memoBuffer.toString());
		}

		// Passes per-call flags on to the running data so the engine can act on them after the
		// operation ends.
		runningdata.setClearMemAfterAction(paraBean.isClearMemAfterAction());

		if (paraBean.isMultiInstanceTransaction()) {
			runningdata.putMsgToConsole("[msg]multi instance transaction.");
			runningdata.setMultiInstanceTransaction(true);
		}

		runningdata.putMsgToConsole("[msg]operator end.");

		return true;
	}

	/**
	 * 设置结果Bean的对象,只放在doAction方法中使用.<br/>
	 */
	private void setResultObject() {
		// Copies the next tracks, the parameters, the temporary and selected handlers and the next
		// node ids into the result. It then adds the base fields.
		resultBean.setNextTrackInfos(runningdata.getNextTrackList());
		resultBean.setWorkParaBean(paraBean);
		resultBean.setTmpAuthorMap(tmpUsers);

		resultBean.setSelectAuthorMap(selectedUsers);
		resultBean.setNextNodeids(nextNodeId);

		InitData initdata = runningdata.getInitData();
		if (null != initdata) {
			resultBean.setHashMap(initdata.getHashMap());

			resultBean.setFlowVarMap(initdata.getFlowVarMap());
		}

		setResultBaseObject();

		// When execute produced no next nodes, the current node is reported as the next node. The
		// exception is "JumpReject", which keeps an empty or null list.
		List<INextNode> nextNodes = resultBean.getNextNodes();
		if ((nextNodes == null || nextNodes.isEmpty())
				&& !runningdata.getFunname().equals("JumpReject")) {
			nextNodes = new ArrayList<INextNode>();
			nextNodes.add(runningdata.getCurTaskNode().getCurNode());
			resultBean.setNextNodes(nextNodes);

		}
	}

	/**
	 * 处理结果对象的基础属性.
	 * 
	 * <br/>
	 */
	private void setResultBaseObject() {
		// Shared by the success and failure paths, so these fields are always present in the
		// result after doAction.
		resultBean.setCurTrackInfo(getCurTrack());
		resultBean.setFlowInfo(runningdata.getInstanceDefinition()
				.getFlowinfo());
		resultBean.setResult(runningdata.getResultCode());
		resultBean.setBackMsg(runningdata.getBackMsg());
		resultBean.setCurUser(getCurUser());
		resultBean.setCurNode(runningdata.getCurFlowNode());
		resultBean.setWork(runningdata.getWork());
	}

	/**
	 * 根据submitflag判断是否保存到数据库.
	 * 
	 * @return boolean true保存, false 不保存
	 */
	private boolean isSaveToDB() {
		// Submit flag "1" means a non-saving call. It also stops the running data from saving
		// further, and the method returns false.
		String submitflag = paraBean.getSubmitflag();
		if ("1".equals(submitflag.trim())) {
			runningdata.setContinueSave(false);
			return false;
		}
		return true;
	}

	/**
	 * Copies each extra caller parameter into the running hash map under the same key. A null or
	 * empty map adds nothing.
	 */
	private void setOtherParaToHashMap(Map<String, Object> otherPara) {
		if (CollectionUtil.isMapNotEmpty(otherPara)) {
			Set<Map.Entry<String, Object>> valueSet = otherPara.entrySet();
			for (Map.Entry<String, Object> e : valueSet)
				runningdata.putValueToHashMap(e.getKey(), e.getValue());
		}
	}

	public void setRunningData(RunningData runningdata) {
		this.runningdata = runningdata;
	}

	/**
	 * 把流程自定义变量从内存中移除
	 * 
	 * @param work
	 */
	private void saveFlowVarMap(DBWork work, Map<String, List<Object>> saveMap) {
		// Only the in-memory values for this work id are cleared. The saveMap argument is not used
		// here.
		String workid = work.getId();
		MemoryOperator.clearValueByKey(workid);
	}

	protected IRunUser getCurUser() {
		return runningdata.getCurUser();
	}

	protected String getCurUserid() {
		return getCurUser().getUserid();
	}

	protected DBWork getWork() {
		return runningdata.getWork();
	}

	protected String getWorkid() {
		return getWork().getId();
	}

	protected IFlowNode getCurFlowNode() {
		return runningdata.getCurFlowNode();
	}

	protected IFlowNode getCurXMLNode() {
		return runningdata.getCurFlowNode();
	}

	protected int getCurNodeType() {
		return getCurFlowNode().getNodetype();
	}

	protected String getCurNodeid() {
		return getCurFlowNode().getNodeid();
	}

	protected DBTrack getCurTrack() {
		return runningdata.getCurTrack();
	}

	protected String getCurTrackid() {
		return getCurTrack().getId();
	}

	protected int getFlowstatus() {
		return getCurTrack().getFlowstatus();
	}

	protected String getCurAuthName() {
		return getCurUser().getAuthName();
	}

	protected List<DBWorkAuth> getXAuthList(String authname) {
		return runningdata.getXAuthListForGet(authname);
	}

	/**
	 * Splits the selected next node ids on "&". For example, "Node2&Node3" becomes a list of two.
	 * When nextNodeId is empty, the list keeps its previous value.
	 */
	protected void initNextNodePara() {
		runningdata.putMsgToConsole("[msg]init nextNode start.");
		runningdata.putMsgToConsole("[msg]nextNodeId:" + nextNodeId);
		if (StringUtilExtend.isNotNull(nextNodeId)) {
			nextNodeList = Arrays.asList(nextNodeId.split("&"));
		}
		runningdata.putMsgToConsole("[msg]init nextNode end.nextNodeList size:"
				+ (null == nextNodeList ? "" : nextNodeList.size()));
	}

	/**
	 * 获取指定节点的时限
	 * 
	 * @param nodeid
	 *            节点id
	 * @return 时限数组,找不到时返回null
	 */
	protected int[] getNodeLimit(String nodeid) {
		// Returns null for an empty id. It checks the current node first and then the next nodes
		// already placed in the result bean, in that order.
		if (StringUtilExtend.isNull(nodeid)) {
			return null;
		}
		if (nodeid.equals(getCurFlowNode().getNodeid())) {
			return getCurFlowNode().getNodeLimit();
		}
		List<INextNode> nodes = resultBean.getNextNodes();
		if (CollectionUtil.isListNotEmpty(nodes)) {
			for (INextNode node : nodes) {
				if (node.getNodeid().equals(nodeid))
					return node.getFlowNode().getNodeLimit();
			}
		}
		return null;
	}

	public void isNewDoc(String isnewdoc) {
		runningdata.isNewDoc(isnewdoc);
	}

	/**
	 * Looks for the send type in the caller's per-authname send flags first. If none is found, it
	 * uses the node's configured participant flag. If the node has no participant of that type, it
	 * returns "".
	 */
	protected String getSendType(IFlowNode node, String authname,
			WorkParaBean paraBean) {
		String sendType = paraBean.getMsgSendFlagMap().get(authname);
		runningdata.putMsgToConsole("[msg]paraBean sendtype=" + sendType);
		if (StringUtilExtend.isNull(sendType)) {
			INodeAuthUser user = node.getParticipantsUser(authname);
			if (null != user) {
				sendType = user.getSendMsgFlag();
				runningdata
						.putMsgToConsole("[msg]node sendtype=" + sendType);
			} else {
				sendType = "";
			}
		}
		runningdata.putMsgToConsole("[msg]sendtype=" + sendType);
		return sendType;
	}

	/**
	 * Version 0 is never first and version 1 always is. For a higher version, it counts as first
	 * only when versions are being added and the track has previous id "00" and an empty next id.
	 * Its record must also split into exactly two parts on ";". For example, "a;b" gives two parts
	 * and returns true.
	 */
	private boolean isFirstNode() {
		int version = runningdata.getWork().getVersion();
		if (version == 0) {
			return false;
		} else if (version == 1) {
			return true;
		}
		if (runningdata.isAddVersion()) {
			ITrackJson trackXml = runningdata.getCurTrack()._getTrackJson();
			if ("00".equals(trackXml.getPreTrackid())
					&& "".equals(trackXml.getNxtTrackid())) {
				String history = trackXml.getTrueRecord();
				String[] arr = history.split(";");
				int len = arr.length;
				if (len == 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据授权列表中状态发生变化的授权,生成修改todo的对象并加入todo列表.<br/>
	 * 首环节或保存时标题变化,同时修改对应todo的标题.
	 * 
	 * @param auths
	 *            授权列表
	 */
	protected void makeSendInfoByCurAuthList(List<DBWorkAuth> auths) {

		runningdata.putMsgToConsole("[msg]todo send : do with auths start.");

		IRunUser curUser = runningdata.getCurUser();
		String curTrackid = runningdata.getCurTrack().getId();
		if (isFirstNode()) {
			DBChgTodo dTodo = new DBChgTodo();
			String newTitle = ac.getTodoTitle(curTrackid, getCurFlowNode(),
					runningdata, "Todo",
					"Author");
			dTodo._setTitle(newTitle);
			dTodo._setWhere_and_trackid_equals(curTrackid);
			dTodo.setStatus("Author");
			todoLst.add(dTodo);
		} else if ("Save".equals(runningdata.getFunname())
				&& StringUtil.hasValue(runningdata.getTitle())) {
			// 保存时标题发生变化,修改todo标题
			String[] authArr = { "Author",
					"Readed",
					"Done",
					"Reader" };
			for (String auth : authArr) {
				DBChgTodo dTodo = new DBChgTodo();
				if (auth.equals("Author")) {
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Todo", auth);
					dTodo._setTitle(newTitle);
					dTodo._setWhere_and_status_equals(auth);
				} else if (auth.equals("Readed")) {
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Read", auth);
					dTodo._setTitle(newTitle);
					dTodo._setWhere_and_status_equals(auth);
				} else if (auth.equals("Done")) {
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Done", auth);
					dTodo._setTitle(newTitle);
					dTodo._setWhere_and_status_equals(auth);
				} else if (auth.equals("Reader")) {
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Read", auth);
					dTodo._setTitle(newTitle);
					dTodo._setWhere_and_status_equals(auth);
				}
				dTodo._setWhere_and_trackid_equals(curTrackid);
				dTodo.setStatus(auth);
				todoLst.add(dTodo);
			}
		}

		// A null or empty list only skips the per-authorization stage. Any title updates queued
		// above stay in place.
		if (CollectionUtil.isListNotEmpty(auths))
			for (DBWorkAuth auth : auths) {

				String authname = auth.getStatus();
				String oldAuthName = auth._getOldStatus();
				runningdata.putMsgToConsole("[msg]authname:" + authname
						+ ",oldAuthName:" + oldAuthName);
				// Records missing either the new or the old status are skipped, because the change
				// record needs both values.
				if (authname == null || "".equals(authname) || oldAuthName==null || "".equals(oldAuthName)) {
					continue;
				}
				if (authname.equals(oldAuthName) || !auth._isAddNew()) {
					continue;
				}
				// The change record is keyed by the authorization's track, node, auth id and
				// subjection. It carries both the old status and the new one.
				DBChgTodo dTodo = makeDBChgTodoForCurAuth(auth);
				dTodo._setStatus(authname);

				// These are substring tests checked in this order. "SecondAuthor" matches the
				// Author branch. A status that contains both "Done" and another word takes the
				// Done branch.
				if (authname.indexOf("Done") != -1) {
					// 当前用户为代理人时标记为代理办理
					if (curUser.getUserid().equalsIgnoreCase(
							auth.getAgentId())) {
						dTodo._setIsagent("1");
					}
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Done",
							"Done");
					dTodo._setTitle(newTitle);
				} else if (authname.indexOf("Author") != -1) {
					dTodo._setSendtime(DateUtil.getNow());
				} else if (authname.indexOf("CReader") != -1) {
					// 抄送类待阅的标题
					String newTitle = ac.getTodoTitle(curTrackid,
							getCurFlowNode(), runningdata, "Read",
							"CReader");
					dTodo._setTitle(newTitle);
				}
				todoLst.add(dTodo);//把dTodo todo存到集合.

			}
	}

	protected void chgReaderToReaded(List<DBWorkAuth> auths) {}

	/** 发送待办,由需要发送的操作类覆盖 */
	protected void sendTodo() {}

	private DBChgTodo makeDBChgTodoForCurAuth(DBWorkAuth auth) {

		DBChgTodo dTodo = new DBChgTodo();
		dTodo._setDotime(DateUtil.getNow());
		dTodo.setTrackid(auth.getTrackid());
		dTodo.setNodeid(auth.getNodeid());

		// A plain id is used as it is, together with the authorization's own subjection id. An id
		// containing "_" or "/" is parsed by AuthUserImpl into an auth id and a subjection id.
		String auths = auth.getAuthId();
		// 含"_"或"/"的授权串需要解析出authId和subjectionId
		if (auths.indexOf("_") == -1 && auths.indexOf("/") == -1) {
			dTodo.setAuthId(auths);
			dTodo.setSubjectionId(auth.getSubjectionId());
		} else {
			AuthUserImpl authUser = AuthUserImpl.getAuthUserByStr(auths);
			dTodo.setAuthId(authUser.getAuthId());
			dTodo.setSubjectionId(authUser.getSubjectionId());
		}
		dTodo.setStatus(auth._getOldStatus());
		dTodo.setWorkid(auth.getWorkid());
		return dTodo;
	}

	protected DBTodo makeDefaultDBTodo() {
		DBTodo todo = new DBTodo();

		IRunUser user = runningdata.getCurUser();
		todo.setSenduserid(user.getUserid());
		todo.setSendusername(user.getUsername());
		todo.setSendsubjectionid(user.getSubjectionid());
		todo.setSendsubjectiontype(user.getSubjectiontype());
		todo.setSendtime(DateUtil.getNow());
		todo.setFlowid(runningdata.getWork().getFlowid());
		todo.setFlowname(runningdata.getWork().getFlowname());
		todo.setWorkid(getWorkid());
		todo._setUrl(paraBean.getUrlApp());
		todo._setIdentifier(getIdentifier());
		// Defaults are a time of 0 with type "1". doWithLimit later turns them into "0" plus the
		// day label. makeSendInfoForNewAuthBase overwrites both with the node's limits.
		todo._setLimit_time("0");
		todo._setLimit_type("1");

		todo._setIdentifier(getIdentifier());
		todo._setOtherstatus("");

		Map<String, Object> otherPara = paraBean.getOtherPara();
		if (null != otherPara && null != otherPara.get("otherTodoField")) {
			LinkedHashMap<String, String> otherField = (LinkedHashMap) JsonUtil
					.fromJson(JsonUtil.toJson(otherPara.get("otherTodoField")),
							LinkedHashMap.class);
			todo.setOtherField(otherField);
		}

		return todo;
	}

	private List<String> tmpIdList = new ArrayList<String>();
	private JSONArray tmpJson = new JSONArray();

	protected void actionBefore(Map<String, List<Object>> saveMap) {

		DBWork work = runningdata.getWork();
		if (isNotSaveToDB)
			return;

		runningdata.putMsgToConsole("[msg]deleteNotReceiveWork start.");
		// -------------------------------
		// 2. 删除未接收的工作记录.
		// -------------------------------
		deleteNotReceiveWork(saveMap);

		runningdata.putMsgToConsole("[msg]deleteNotReceiveWork end.");

		// -------------------------------
		// 3.生成待发送Todo的保存语句.
		// -------------------------------
		runningdata.putMsgToConsole("[msg]get todo sql start.");
		if (CollectionUtil.isListNotEmpty(todoLst)) {

			int n = todoLst.size();
			for (int i = 0; i < n; i++) {
				DBTodo todo = todoLst.get(i);

				doWithLimit(todo);

				todo.getSQL(saveMap, runningdata.getResultJson());

				tmpIdList.addAll(todo._getMsgTmpIdList());

				tmpJson.addAll(todo._getTmpSQLWhereAndPara());
			}
		}

		// Clearing is keyed only by work id and uses nothing from saveMap.
		runningdata.putMsgToConsole("[msg]get todo sql end.");
		// 4.清除内存中的流程自定义变量.
		saveFlowVarMap(work, saveMap);
		runningdata.putMsgToConsole("[msg]save Flow ver end.");
	}

	/**
	 * start TODO message thread
	 */
	protected void actionStartTodoThread() {
		String workid = getWorkid();
		String identifier = getIdentifier();
		try {
			XMLTodoPub.startThread(workid, tmpIdList, identifier);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doWithLimit(DBTodo todo) {

		if (todo instanceof DBChgTodo) {
			return;
		}
		String limit = todo._getLimit_time()
				+ chgLimitType(pubInfo, todo._getLimit_type());
		todo.setLimittime(limit);
	}

	/**
	 * Maps limit types "0" to "3" to localized work-day, day, hour and minute labels. Any other
	 * value, including null, gives "".
	 */
	public static String chgLimitType(PubInfo pubInfo, String type) {
		if ("0".equals(type)) {
			return pubInfo.getInfo("Calendar_Work", "(日)");
		}

		if ("1".equals(type)) {
			return pubInfo.getInfo("Calendar_Day", "(天)");
		}

		if ("2".equals(type)) {
			return pubInfo.getInfo("Calendar_Hour", "(小时)");
		}
		if ("3".equals(type)) {
			return pubInfo.getInfo("Calendar_Min", "(分钟)");
		}
		return "";
	}

	/**
	 * Countersign variant. The shown status can differ from the status used to choose the title.
	 */
	protected void makeSendInfoForNewAuthForHuiQian(DBTodo todo, String authId,
			String status, String showStatus, String sendtype,
			String otherSendtype, DBTrack track, IFlowNode node) {
		makeSendInfoForNewAuthBase(todo, authId, status, showStatus, sendtype,
				otherSendtype, track, node);
	};

	/**
	 * Common path where the stored status and the status used for the title are the same.
	 */
	protected void makeSendInfoForNewAuth(DBTodo todo, String authId,
			String status, String sendtype, String otherSendtype,
			DBTrack track, IFlowNode node) {
		makeSendInfoForNewAuthBase(todo, authId, status, status, sendtype,
				otherSendtype, track, node);
	}

	private void makeSendInfoForNewAuthBase(DBTodo todo, String authId,
			String status, String showStatus, String sendtype,
			String otherSendtype, DBTrack track, IFlowNode node) {
		int[] nodelimit = node.getNodeLimit();

		// 单独处理iAction函数里面设置了环节的时限信息时，更新环节信息
		int[] tmpNs = paraBean.getNodeLimitByActionSet(node.getNodeid());
		// Limits set by the action for this node replace the configured values index by index.
		// Index 0 is the limit type and index 1 is the time.
		if (tmpNs != null) {// 如果设置了新的时限信息，则更新环节时限信息
			int n = tmpNs.length;
			for (int i = 0; i < n; i++)
				nodelimit[i] = tmpNs[i];
		}

		// Written onto the template, so every copy below shares the same limit values.
		todo._setLimit_time(String.valueOf(nodelimit[1]));
		todo._setLimit_type(String.valueOf(nodelimit[0]));

		todo.setAuthId(authId);

		todo.setTrackactive(String.valueOf(track.getActive()));
		todo.setTrackid(track.getId());
		todo.setTrackstatus(String.valueOf(track.getFlowstatus()));
		todo.setWorkver(track.getVersion());
		todo.setNodeid(track.getNodeid());
		todo.setNodename(track.getNodename());
		todo.setIsactive(todo.getTrackactive());

		DBTodo nTodo = todo.copy();
		nTodo.setStatus(showStatus);
		nTodo.setTitle(ac.getTodoTitle(track.getId(), node, runningdata,
				sendtype, status));
		todoLst.add(nTodo);

		if (StringUtilExtend.isNull(otherSendtype)) {
			return;
		}

		// 其他通知方式以|或;分隔,逐一生成todo.
		String newotherSendtype = otherSendtype.replaceAll("\\|", ";");

		String[] msgSendTypes = newotherSendtype.split(";");

		// Extra copies have an empty status, and the send type goes in otherstatus. The main type
		// is matched without regard to case.
		for (String str : msgSendTypes) {
			if (str.equalsIgnoreCase(sendtype)) {
				// 与主通知方式相同,跳过.
				continue;
			}

			DBTodo oTodo = todo.copy();
			oTodo.setStatus("");
			oTodo._setOtherstatus(str);
			oTodo.setTitle(ac.getTodoTitle(track.getId(), node, runningdata,
					str, status));
			todoLst.add(oTodo);
		}
	}

	/**
	 * 根据环节的类型,获取对应的办理用户.<br/>
	 * 环节类型为25或50且授权为Author时,只返回第一个用户.
	 * 
	 * @param users
	 *            办理用户
	 * @param nodetype
	 *            环节类型
	 * @param authname
	 *            授权名称
	 * @return 办理用户
	 */
	private String getTodoUsersByNodetype(String users, int nodetype,
			String authname) {
		// For progressive or order nodes, an Author list is cut to its first id, so only one
		// person holds the task at a time. For example, "u1;u2" becomes "u1". All other cases
		// return the list unchanged.
		String user = users;
		if (StringUtilExtend.isNotNull(user)
				&& (NodeTypeEnum.Node_Progressively == nodetype || NodeTypeEnum.Node_Order == nodetype)
				&& "Author".equals(authname)) {
			user = user.split(";")[0];
		}
		return user;
	}

	protected void sendTodoForSelectedUsers() {

		runningdata.putMsgToConsole("[msg]todo send start.");
		// chgTodo is created at most once per call, on the first active merger entry, and it is
		// tied to that entry's node and track.
		DBTodo todo = makeDefaultDBTodo();
		DBChgTodo chgTodo = null;

		for (Map.Entry<String, String> entry : selectedUsers.entrySet()) {
			
			String value = entry.getValue();
			if (value == null || "".equals(value)) {
				continue;
			}

			runningdata.putMsgToConsole("[msg]todo send selectedAuthName="
					+ entry.getKey() + ";todo send selectedAuthor="
					+ value);

			// -------------------------------
			// 2. 获取nodeid,根据authname确定Author和SendType.
			// -------------------------------

			String authname = "";
			String nodeid = "";
			// A key such as "Node2-Author" gives node Node2 with Author. "Node2-CReader" becomes
			// Reader because any name without "Author" falls back to Reader. A key without "-"
			// refers to the current node.
			String[] key = entry.getKey().split("-");
			String msgSendType = "";
			int nodetype = 0;
			IFlowNode node = null;

			if (key.length > 1) {
				nodeid = key[0];

				authname = key[1].indexOf("Author") >= 0 ? key[1]
						: "Reader";
			} else {
				// For the current node, the node object is known now. Keyed entries resolve their
				// node from the matched track further below.
				node = getCurFlowNode();
				authname = entry.getKey().indexOf("Author") >= 0 ? entry
						.getKey() : "Reader";
				nodeid = node.getNodeid();
			}
			
			// 判断当前动作是否为需要发送阅知，不需要直接跳过
			String actions = HZResourceBundle.getInstance().getSendReaderAction();
			// When a list of actions that send readers is configured, Reader entries are dropped
			// for any operation not in that list. Without the list, Readers are always sent.
			if(StringUtil.hasValue(actions)) {
				String[] actionArr = actions.split(",");
				if(!Arrays.asList(actionArr).contains(paraBean.getFunname()) && "Reader".equals(authname)) {
					continue;
				}
			}
			
			DBTrack track = getTrackIdByNodeId(nodeid);

			if (null == track) {
				runningdata
						.putMsgToConsole("[msg]get track by nodeid is null.");
				continue;
			}
			
			String trackId = track.getId();
			if(StringUtilExtend.isNull(trackId)) {
				continue;
			}
			
			// The node id is taken again from the track. This matters because the current track
			// can be returned for order and progressive nodes.
			if (node == null) {
				nodeid = track.getNodeid();
				node = runningdata.getInstanceDefinition().getFlowinfo()
						.getNodeById(nodeid);
			}

			nodetype = node.getNodetype();
			msgSendType = getSendType(node, authname, paraBean);
			String dMsg = "Todo";
			if (authname.equals("Reader")) {
				dMsg = "Read";
			}
			
			String todoUser = getTodoUsersByNodetype(entry.getValue(), nodetype,
					authname);
			if (nodetype == NodeTypeEnum.Node_Merger) {
				boolean isAuthor = authname
						.equals("Author");
				if (track.getActive() == 0) {
					if (isAuthor) {
						runningdata.putMsgToConsole("[msg]" + nodeid
								+ " no active(Ignore message sending).");
						continue;
					}
				} else {
					if (chgTodo == null) {
						chgTodo = new DBChgTodo();
						chgTodo._setIsactive("1");
						chgTodo
								._setTrackactive("1");
						// 把该环节Reader和SecondAuthor状态的todo改为Author
						List<String> para = new ArrayList<String>(2);
						para.add("Reader");
						para.add("SecondAuthor");
						chgTodo._setWhere_and_status_or(para);
						
						chgTodo._setWhere_and_nodeid_equals(nodeid);
						chgTodo._setWhere_and_trackid_equals(track.getId());
						chgTodo.setStatus("Author");
						todoLst.add(chgTodo);
					}
					if (isAuthor) {
						// 该环节已存在办理人待办时,不再重复发送
						DBTodo tmpTodo = new DBTodo();
						tmpTodo.setTrackid(track.getId());
						tmpTodo.setNodeid(nodeid);
						tmpTodo.setStatus("Author");
						tmpTodo._setIdentifier(runningdata.getInitData().getFlowIdentifier());
						
						int count = tmpTodo._getCountFromDBTodo();
						if(count > 0) {
							runningdata
							.putMsgToConsole("[msg]" + nodeid
									+ "'s message already exists(Ignore message sending).");

							DBChgTodo aTodo = new DBChgTodo();
							aTodo._setIsactive("1");
							aTodo
									._setTrackactive("1");
							aTodo._setWhere_and_status_equals("Author");
							aTodo._setWhere_and_trackid_equals(track.getId());
							aTodo.setStatus("Author");
							todoLst.add(aTodo);
							continue;
						}
					}

				}

			}
			// The authname becomes the stored status, dMsg the main send type and msgSendType the
			// list of other send types.
			makeSendInfoForNewAuth(todo, todoUser, authname, dMsg,
					msgSendType, track, node);

		}

		runningdata.putMsgToConsole("[msg]todo send end.");
	}

	/**
	 * Matches the next tracks by key id first. If none matches and the current node is an order or
	 * progressive node, the current track is returned because the work stays on it. Otherwise it
	 * returns null.
	 */
	protected DBTrack getTrackIdByNodeId(String nodeid) {
		List<DBTrack> trackInfos = runningdata.getNextTrackList();
		if (CollectionUtil.isListNotEmpty(trackInfos)) {
			for (DBTrack t : trackInfos) {
				if (t._getKeyid().equals(nodeid)) {
					return t;
				}
			}
		}

		int nodetype = getCurFlowNode().getNodetype();
		if (NodeTypeEnum.Node_Order == nodetype
				|| NodeTypeEnum.Node_Progressively == nodetype) {
			return runningdata.getCurTrack();
		}
		return null;
	}

	/**
	 * 获取老节点的信息,默认不提供.
	 * 
	 * @return null
	 */
	public List<DBTrack> getAllOldTrack() {
		return null;
	}

	/**
	 * Adds the statements that delete unreceived work records to saveMap.
	 */
	private void deleteNotReceiveWork(Map<String, List<Object>> saveMap) {
		DBHandover.deleteNotReceiveWorkForSubmit(saveMap, runningdata);
	}

	/**
	 * Combines the init results of all next nodes into one outcome, where the most serious one
	 * wins. From least to most serious: 0 (ok), 4 (choose a handler), 2 (choose a node), 3 (no
	 * handler and cannot skip), 1 (no next node). For example, results 4 and 2 give code 2 with
	 * the choose-a-node message.
	 */
	protected void doWithNextNodeResult(boolean isLeaveCurNode) {
		// init nodes
		List<INextNode> nodes = runningdata.getCurTaskNode().getGNextNodes();

		// Each branch below sets backResult to the larger of its value and its mapped value, so
		// the order of the nodes does not matter.
		int backResult = 0;

		for (INextNode node : nodes) {

			int nextInitResult = node.getInitResult();
			runningdata.putMsgToConsole("[msg]NextNode:" + node.getNodeid()
					+ "=" + nextInitResult);

			if (nextInitResult == 0) {
				backResult = backResult < 1 ? 0 : backResult;
			} else if (nextInitResult == 4) {
				backResult = backResult < 2 ? 1 : backResult;
			} else if (nextInitResult == 1) {
				backResult = backResult < 5 ? 4 : backResult;
			} else if (nextInitResult == 2) {
				backResult = backResult < 3 ? 2 : backResult;
			} else if (nextInitResult == 3) {
				backResult = backResult < 4 ? 3 : backResult;
			} else {
				// Any unknown init result stops the method at once with result 9 and that node's
				// message.
				msg = node.getBackMsg();
				result = 9;
				return;
			}
		}

		// The ok path is taken only when the submit flag is "0". When all nodes are ok but the
		// flag is something else, result and msg keep their earlier values.
		if (backResult == 0 && paraBean.getSubmitflag().equals("0")) {
			// The flow-out event of the current node runs before any flow-in event. If it fails,
			// no next-node event runs.
			if (isLeaveCurNode) {
				// execute the flow-out event of the current node.
				IFlowNode curnode = runningdata.getCurTaskNode().getFlowNode();
				boolean excuteSuccess = EventUtil.getInstance()
						.excuteEventsForOperator(curnode,
								"flowout", runningdata);
				if (!excuteSuccess) {
					result = 9;
					msg = pubInfo.getInfo("Action_Msg0002", "节点离开事件执行失败!");
					return;
				}
			}
			// Flow-in events run node by node. The first failure stops the loop and names that
			// node in the message.
			for (INextNode node : nodes) {
				IFlowNode xmlNode = node.getFlowNode();
				// execute the flow-in event of the next node.
				boolean excuteSuccess = EventUtil.getInstance()
						.excuteEventsForOperator(xmlNode,
								"flowin", runningdata);
				if (!excuteSuccess) {
					result = 9;
					msg = pubInfo
							.getInfo("Action_Msg0003", "节点[|nodename|]进入事件执行失败!")
							.replace("|nodename|", node.getNodename());
					return;
				}
			}
			// Runs only after all events have succeeded. It marks the next nodes as not active.
			StaticFunExtend.getActionExtraData().setNextNodesNoActive(
					runningdata);

			msg = pubInfo.getInfo("Action_Msg0004", "提交成功");
			result = 0;
			return;
		}
		if (backResult == 1) {
			msg = pubInfo.getInfo("Action_Msg0006", "请选择办理人");
			result = 4;
			return;
		}
		if (backResult == 2) {
			result = 2;
			msg = pubInfo.getInfo("Action_Msg0005", "请选择节点");
			return;
		}
		if (backResult == 3) {
			msg = pubInfo.getInfo("Action_Msg0007", "下一节点没有设置办理人,且不能跳过");
			result = 3;
			return;
		}
		if (backResult == 4) {
			result = 1;
			msg = pubInfo.getInfo("Action_Msg0008",
					"流程未能找到下一节点,请检查路由条件是否正确");
			return;
		}

	}

	/**
	 * Runs the "flowsave" event on the current node before saving. A failure sets result 9 and
	 * returns false. Non-saving calls skip it and return true.
	 */
	protected boolean executeEventSave() {

		if (isNotSaveToDB)
			return true;

		// 2、at the before of save executing operator, excute event.
		boolean ex = EventUtil.getInstance().excuteEventsForOperator(
				getCurFlowNode(), "flowsave", runningdata);
		if (!ex) {
			runningdata
					.putMsgToConsole("[err]operator event excute error.");
			msg = pubInfo
					.getInfo(
							"Action_Msg0009",
							"操作完成前事件执行失败.异常处理如果设置为跳转,挂起,终止则异常被忽略处理.");
			result = 9;
			return false;
		}
		return true;
	}

	/**
	 * Runs the "flowover" event after the save. A failure only changes msg and leaves result as it
	 * was.
	 */
	protected void executeEventAfterToDB() {

		if (isNotSaveToDB)
			return;

		// after the operator is saved, excute event.
		boolean ex = EventUtil.getInstance().excuteEventsForOperator(
				getCurFlowNode(), "flowover", runningdata);
		if (!ex) {
			runningdata
					.putMsgToConsole("[err]operator event excute error.");
			msg = pubInfo.getInfo("Action_Msg0056", "操作完成后事件执行失败.");
			return;
		}
	}

	/**
	 * Uses the configured label only when the caller gave no action name. In both cases the final
	 * name is copied to the running data.
	 */
	protected void setActionname(String key, String defaultStr) {
		// 如果为空只获取默认配置
		if(CStrUtil.isNull(paraBean.getActionname())){
			paraBean.setActionname(pubInfo.getInfo(key, defaultStr));
		}
		runningdata.setActionname(paraBean.getActionname());
	}

	/**
	 * 自动取备注run的用户名 <br/>
	 * 1. 获取nextNode的人员列表. <br/>
	 * 2. 把节点名称和办理人、协办人、读者的名称组合到备注中.<br/>
	 * 
	 * @param nextNode
	 */
	protected void doMemoAutoGet(INextNode nextNode) {
		// -------------------------------
		// 5. 备注信息,把节点名称和人名组合在一起.
		// -------------------------------
		if (!isGetMemo)
			return;

		// Active only while auto-memo is on. A node with no users adds just "[nodename]".
		List<INodeUser> nodeUserList = nextNode.getListUserByNodeInit();

		if (nodeUserList == null || nodeUserList.isEmpty()) {
			memoBuffer.append("[").append(nextNode.getNodename()).append("]");
			return;
		}

		// Adds a handler line for every Author entry. Display names come from the organization
		// lookup, because the empty key skips the selected names.
		for (INodeUser nu : nodeUserList) {
			if ("Author".equals(nu.getAuthType())) {// 分办理人和非办理人
				String userids = nu.getNowid();
				String usernames = getUsernameFormSelectedOrFromDB("", userids);
				memoBuffer.append(pubInfo.getInfo("Action_Msg0011",
						"[|nodename|]处理人:|user|").replace("|nodename|",
						nextNode.getNodename()).replace("|user|", usernames));
			}
		}

		// Then adds at most one co-handler part and one reader part, using the selected names
		// stored under "keyid-authtype".
		doMemoForOther(nodeUserList, pubInfo
				.getInfo("Action_Msg0012", ",协办人:|user|"), nextNode.getKeyid(),
				"SecondAuthor");

		doMemoForOther(nodeUserList, pubInfo.getInfo("Action_Msg0013",
				",读者:|user|"), nextNode.getKeyid(), "Reader");
	}

	/**
	 * 
	 * 根据选择的办理人生成下一节点的备注信息.<br/>
	 * 
	 * @param nextNode
	 *            下一节点
	 */
	protected void doMemoFromSelected(INextNode nextNode) {

		// Like doMemoAutoGet, but it also does nothing for non-saving calls, and it prefers the
		// names the caller selected.
		if (!isGetMemo || isNotSaveToDB)
			return;

		List<INodeUser> nodeUserList = nextNode.getListUserByNodeInit();

		if (nodeUserList == null || nodeUserList.isEmpty()) {
			memoBuffer.append("[").append(nextNode.getNodename()).append("]");
			return;
		}
		
		// End nodes show only the node name and readers. They have no handler part.
		int nodeType = nextNode.getFlowNode().getNodetype();
		if(nodeType == NodeTypeEnum.Node_End || nodeType == NodeTypeEnum.Node_End_Instance){
			memoBuffer.append("[").append(nextNode.getNodename()).append("]");
			doMemoForOther(nodeUserList, pubInfo.getInfo("Action_Msg0013",
					",读者:|user|"), nextNode.getKeyid(),
					"Reader");
			return;
		}

		// Only the first Author entry is used. The system user shows as a bare node name instead
		// of a handler line.
		for (INodeUser nu : nodeUserList) {
			if ("Author".equals(nu.getAuthType())) {// 分办理人和非办理人
				String userids = nu.getNowid();
				if(userids.equals("HZWFSYSTEM")){
					memoBuffer.append("[").append(nextNode.getNodename()).append("]");
				}else{
					String key = nextNode.getKeyid() + "-" + nu.getAuthType();
					
					String username = getUsernameFormSelectedOrFromDB(key, userids);
					memoBuffer.append(pubInfo.getInfo("Action_Msg0011",
							"[|nodename|]处理人:|user|").replace("|nodename|",
									nextNode.getNodename()).replace("|user|", username));
				}
				break;
			}
		}

		doMemoForOther(nodeUserList, pubInfo
				.getInfo("Action_Msg0012", ",协办人:|user|"), nextNode.getKeyid(),
				"SecondAuthor");
		
		// 判断当前动作是否需要发送阅知
		String actions = HZResourceBundle.getInstance().getSendReaderAction();
		
		// Readers are added to the memo only when the current operation is in the configured
		// send-reader list. If the list is not configured, no reader part is added.
		if(StringUtil.hasValue(actions)) {
			String[] actionArr = actions.split(",");
			if(Arrays.asList(actionArr).contains(paraBean.getFunname())) {
				doMemoForOther(nodeUserList, pubInfo.getInfo("Action_Msg0013",
						",读者:|user|"), nextNode.getKeyid(),
						"Reader");
			}
		}

	}

	/**
	 * Uses only the first entry of the given auth type, and adds to the memo only when it has ids.
	 * This keeps the memo to one part per type.
	 */
	private void doMemoForOther(List<INodeUser> nodeUserList, String defaultMsg,
			String keyid, String authType) {
		for (INodeUser nu : nodeUserList) {
			if (authType.equals(nu.getAuthType())) {
				String userids = nu.getNowid();
				if (CStrUtil.isNotNull(userids)) {
					String key = keyid + "-" + nu.getAuthType();
					String username = getUsernameFormSelectedOrFromDB(key,
							userids);
					memoBuffer.append(defaultMsg.replace("|user|", username));
				}
				break;
			}
		}
	}

	/**
	 * Returns "" when auto-memo is off or the call is not saving. Fixed system and robot ids map
	 * to localized names. Otherwise the selected name is used when it matches the ids, or the
	 * organization plugin is asked.
	 */
	protected String getUsernameFormSelectedOrFromDB(String key, String userid) {

		if (!isGetMemo || isNotSaveToDB)
			return "";
		if(userid.equals("HZWFSYSTEM")){
			return pubInfo.getInfo("System_Name","工作流系统");
		}
		if(userid.equals("RobotUser")){
			return pubInfo.getInfo("Manager_Log_Username","系统管理员");
		}

		// An empty key always leads to the organization lookup.
		String username = CStrUtil.isNull(key) ? "" : selectedUserNames.get(key);
		if (CStrUtil.isNotNull(username)) {
			// Ids containing "~" need a name that also contains "~". Otherwise the selected name
			// is dropped.
			if (userid.indexOf("~") != -1) {
				if (username.indexOf("~") == -1) {
					username = "";
				}
			} else {
				// Ids and names are split on ";". For example, "u1;u2" with "A;B" keeps "A;B", but
				// "u1;u2" with "A" is dropped for the lookup. An empty id in the middle also drops
				// the name.
				String[] userids = userid.split(";");
				String[] usernames = username.split(";");
				if (userids.length == usernames.length) {
					for (String user : userids) {
						if ("".equals(user)) {
							username = "";
							break;
						}
					}
				} else {
					username = "";
				}
			}
		}
		if (CStrUtil.isNull(username)) {
			username = this.getAllOrgNamesByOrgIds(userid);
			runningdata.putMsgToConsole("[IO]getUserName from DB." + key + ":"
					+ userid + "(" + username + ")");
		}
		return username;
	}

	/**
	 * Resolves a string of ids to names through the tenant's organization plugin, scoped by the
	 * identifier.
	 */
	private String getAllOrgNamesByOrgIds(String ids) {
		return org.getNameByIds(ids,identifier);
	}

	/**
	 * For a finished track, its task rows are deleted. For an open track, the existing task is
	 * updated if one is found, and no new task is created.
	 */
	protected void actionForTask(Map<String, List<Object>> saveMap) {

		DBTrack xTrack = runningdata.getCurTrack();

		List<Object> workidpara = new ArrayList<Object>(1);
		workidpara.add(xTrack.getId());

		if (xTrack._isEnd()) {
			DBTask.delSQLByTrackid(saveMap, runningdata.getResultJson(),
					xTrack.getId());
		} else {
			runningdata.putMsgToConsole("[IO]get Task");
			DBTask xTask = DBTask.getTaskByTrackid(
					runningdata.getResultJson(), xTrack.getId(),
					identifier);
			runningdata.putMsgToConsole("[IO]get Task");
			createTaskObj(xTask, xTrack, saveMap, false, false);
		}
	}

	protected void createTaskObj(DBTask xTask, DBTrack xTrack,
			Map<String, List<Object>> saveMap) {
		createTaskObj(xTask, xTrack, saveMap, true, true);
	}

	/**
	 * Writes the task deadline row for a track. Only tracks whose node id contains "Node" are
	 * handled. With ischeck set, a missing task is looked up first. With isCreateNew set, a task
	 * is created when none exists.
	 */
	protected void createTaskObj(DBTask xTask, DBTrack xTrack,
			Map<String, List<Object>> saveMap, boolean ischeck,
			boolean isCreateNew) {

		DBWork xWork = runningdata.getWork();
		IHZCalendar calendar = PluginsUtil.getMultiInstance().getCalendar(tenantid);

		// Tracks whose node id lacks "Node" never get a task.
		if (xTrack.getNodeid().indexOf("Node") == -1) {
			return;
		}

		if (xTask == null && ischeck) {
			runningdata.putMsgToConsole("[IO]get Task");
			xTask = DBTask.getTaskByTrackid(
					runningdata.getResultJson(), xTrack.getId(),
					identifier);
			runningdata.putMsgToConsole("[IO]get Task");
		}

		if (xTask == null) {
			if (!isCreateNew)
				return;
			xTask = new DBTask();
			IFlowInfo flowInfo = runningdata.getInstanceDefinition()
					.getFlowinfo();
			// Index 0 of the flow and node limit arrays is the type and index 1 is the amount. The
			// node array also holds the warning amount at index 2, the reminder count at index 3
			// and the overdue flag at index 4.
			int[] ls = flowInfo.getLimitSet();

			IFlowNode xmlNode = flowInfo.getNodeById(xTrack.getNodeid());

			int[] ns = xmlNode.getNodeLimit();
			// 单独处理iAction函数里面设置了环节的时限信息时，更新环节信息
			int[] tmpNs = paraBean.getNodeLimitByActionSet(xTrack.getNodeid());
			if (tmpNs != null) {// 如果设置了新的时限信息，则更新环节时限信息
				int n = tmpNs.length;
				for (int i = 0; i < n; i++)
					ns[i] = tmpNs[i];
			}

			// If neither the flow nor the node has a positive limit, nothing is saved, because
			// there is no deadline to track.
			xTask.setFlowlimitdate(ls[1]);
			xTask.setNodelimitdate(ns[1]);

			if (xTask.getFlowlimitdate() <= 0 && xTask.getNodelimitdate() <= 0) {
				return;
			}

			xTask.setId(StaticFunExtend.getUnid());
			xTask.setNew(true);
			xTask.setFlowid(xWork.getFlowid());
			xTask.setFlowname(xWork.getFlowname());
			xTask.setWorkid(xWork.getId());
			xTask.setNodetype(xmlNode.getNodetype());

			xTask.setFlowlimittype(String.valueOf(ls[0]));
			xTask.setStarttime(xWork.getStarttime());
			String nowtime = DateUtil.getNow();
			xTask.setReceivetime(nowtime);

			xTask.setNodelimittype(String.valueOf(ns[0]));

			xTask.setWaringdate(ns[2]);
			xTask.setWaringtype(String.valueOf(ns[0]));
			xTask.setDooverpass(ns[4]);
			xTask.setRemsgnum(ns[3]);
			xTask.setRedonenum(0);

			// The flow deadline is counted from the work's start time, and the node deadline from
			// now. Both are computed through the tenant calendar using each limit type.
			int tp = xTask.getFlowlimitdate();
			Date date = DateUtilExtend.addDateForTask(xTask.getStarttime(),
					ls[0], tp, calendar);
			xTask.setFlowlimittime(DateUtil.formatDateTime(date,
					"yyyy-MM-dd HH:mm:ss"));

			tp = xTask.getNodelimitdate();
			date = DateUtilExtend.addDateForTask(xTask.getReceivetime(), ns[0], tp, calendar);
			xTask.setNodelimittime(DateUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss"));
			xTask.setTrackid(xTrack.getId());
			xTask.setStatus(1);

		} else {
			// An existing task keeps its deadlines. Only its node type is refreshed from the
			// current node.
			xTask.setNodetype(getCurFlowNode().getNodetype());
		}

		// These fields are refreshed for new and existing tasks alike before the SQL is added to
		// saveMap.
		xTask.setFlowstatus(xTrack.getFlowstatus());
		xTask.setTitle(xWork.getTitle());
		xTask.setNodeid(xTrack.getNodeid());
		xTask.setNodename(xTrack.getNodename());
		xTask.setVersion(xTrack.getVersion());

		xTask.getSQL(saveMap, runningdata.getResultJson());
	}

	public Object getWorkResultBean() {
		return resultBean;
	}

	public RunningData getRunningData() {
		return runningdata;
	}

	public PubInfo getPubInfo() {
		return pubInfo;
	}

	/**
	 * 获取引擎标识
	 * 
	 * @return identifier
	 */
	public String getIdentifier() {
		return paraBean.getFlowIdentifier();
	}

	/**
	 * Falls back to the flow identifier when the caller gave no data identifier.
	 */
	protected String getDataIdentifier() {
		String identifier = paraBean.getDataIdentifier();
		if (StringUtilExtend.isNull(identifier)) {
			return paraBean.getFlowIdentifier();
		}

		return identifier;
	}

	public boolean isDynamicCreateNode() {
		return false;
	}
	/**
	 * 返回tenantid 
	 */
	public String getTenantid() {
		return tenantid;
	}
	
	public Map<String, String> getSelectedUsers(){
		return selectedUsers;
	}
	
	public Map<String, String> getSelectedUserNames(){
		return selectedUserNames;
	}
	
	/**
	 * 激活即办环节的所有人的任务
	 * @param activeTrackid 环节原型id
	 * @param authors 办理人授权
	 */
	public void activeTrackAction(String activeTrackid, List<DBWorkAuth> authors) {
		if (isNotSaveToDB) {
			return;
		}
		DBTodo todo = makeDefaultDBTodo();
		String authname = "Author";
		
		// The template is reused across authorizations. Each iteration overwrites every field
		// before the template is copied.
		for (DBWorkAuth auth : authors) {
			IFlowNode node = runningdata.getInstanceDefinition()
					.getFlowinfo().getNodeById(auth.getNodeid());
			node.getNodetype();
			INodeAuthUser user = node.getParticipantsUser(authname);
			String msgSendType = "";
			if (null != user) {
				msgSendType = user.getSendMsgFlag();
			}
			int[] nodelimit = node.getNodeLimit();
			todo._setLimit_time(String.valueOf(nodelimit[1]));
			todo._setLimit_type(String.valueOf(nodelimit[0]));
			todo.setAuthId(auth._getFullNameWithAgent());
			todo.setTrackactive("1");
			todo.setTrackid(auth.getTrackid());
			todo.setTrackstatus(String.valueOf(110));
			todo.setWorkver(auth.getVersion());
			todo.setNodeid(auth.getNodeid());
			todo.setNodename(node.getNodename());
			todo.setIsactive("1");
			
			DBTodo nTodo = todo.copy();
			nTodo.setStatus("Author");
			nTodo.setTitle(ac.getTodoTitle(auth.getTrackid(), node, runningdata,
					"Todo", authname));
			todoLst.add(nTodo);
			if (StringUtilExtend.isNull(msgSendType)) {
				continue;
			}
			String newotherSendtype = msgSendType.replaceAll("\\|", ";");
			String[] msgSendTypes = newotherSendtype.split(";");
			for (String str : msgSendTypes) {
				if (str.equalsIgnoreCase("Todo")) {
					// 与主通知方式相同,跳过.
					continue;
				}
				DBTodo oTodo = todo.copy();
				oTodo.setStatus("");
				oTodo._setOtherstatus(str);
				oTodo.setTitle(ac.getTodoTitle(auth.getTrackid(), node, runningdata,
						str, authname));
				todoLst.add(oTodo);
			}
		}
	}

}
