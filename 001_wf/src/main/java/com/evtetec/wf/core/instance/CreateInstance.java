/*
 * Creates a workflow instance in memory and can run its first submit. Setters fill the inputs, and
 * then doAction loads the flow definition. It builds a fresh RunningData that holds the instance,
 * one active track on the start node and the creator's Author authority. It then runs the flow's
 * start rule if the flow names one, and may pass the running data to TaskWork together with an
 * action class. Outcomes that are not returned directly are rebuilt if needed, cached as opened
 * and locked. build reads the fields at the moment it runs, so every setter must come before
 * doAction.
 */
package com.evtetec.wf.core.instance;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.track.json.impl.ITrackUserJson;
import com.evtetec.wf.core.track.json.impl.TrackJson;
import com.evtetec.wf.core.work.TaskWork;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.InstanceDefinitionUtil;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.info.IFlowVar;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.entity.user.impl.RunUserImpl;
import com.evtetec.wf.global.StaticVarExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.DateUtil;
import com.evtetec.wf.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建实例:实例与起始节点上的轨迹,然后执行首次提交(创建人进入起始节点)并保存
 */
public class CreateInstance {
	private String allUserid;
	private String dataIdentifier;
	private String flowid;
	private String flowIdentifier;
	private String outerConfig;
	private String parentWorkid;
	private String userid;
	private String subjectionid;
	private String subjectionType;
	private String subjection;
	private String tenantid;
	private String title;
	private String username;
	private String deptname;
	private boolean toFirstNode = true;
	private Map<String, String> flowVarValueMap;
	private IBaseRule businessImpl;
	private String classNameForBusiness;
	private Map<String, Object> otherPara;
	private WorkParaBean workParaBean;
	private RunningData runningdata = new RunningData();
	private RunUserImpl curUser;

	public void setAllUserid(String allUserid) {
		this.allUserid = allUserid;
	}

	public void setDataIdentifier(String dataIdentifier) {
		this.dataIdentifier = dataIdentifier;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public void setFlowIdentifier(String flowIdentifier) {
		this.flowIdentifier = flowIdentifier;
	}

	public void setOuterConfig(String outerConfig) {
		this.outerConfig = outerConfig;
	}

	public void setParentWorkid(String parentWorkid) {
		this.parentWorkid = parentWorkid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSubjectionid(String subjectionid) {
		this.subjectionid = subjectionid;
	}

	public void setSubjectionType(String subjectionType) {
		this.subjectionType = subjectionType;
	}

	public void setSubjection(String subjection) {
		this.subjection = subjection;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
		// This InitData uses whatever flow and data identifiers were set before this call. build
		// later replaces the whole running data with one made from the fields at that time.
		runningdata.setInitData(new InitData(tenantid, flowIdentifier, dataIdentifier, null));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 只创建实例,不执行首次提交
	 */
	public void doNotToFirstNode() {
		this.toFirstNode = false;
	}

	public void setUsername(String username) {
		this.username = username;
		// Clearing the cached user makes getCurUser rebuild it with the new name. setUserid does
		// not clear the cache, so the user id must be set before the first getCurUser call.
		this.curUser = null;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public void setFlowVarValueMap(Map<String, String> flowVarValueMap) {
		this.flowVarValueMap = flowVarValueMap;
	}

	public void setBusinessImpl(IBaseRule businessImpl) {
		this.businessImpl = businessImpl;
	}

	public void setClassNameForBusiness(String classNameForBusiness) {
		this.classNameForBusiness = classNameForBusiness;
	}

	public void setOtherPara(Map<String, Object> otherPara) {
		this.otherPara = otherPara;
	}

	public void setWorkParaBean(WorkParaBean workParaBean) {
		this.workParaBean = workParaBean;
	}

	/**
	 * 100 创建成功(已完成首次提交并保存,或只在内存中创建), 4 创建但起始节点之后的节点需要选择办理人, 其他为失败
	 */
	public int doAction() {
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		runningdata.putMsgToConsole("[msg]create instance start:" + flowid);
		IFlowInfo flow = new FlowDefinitionUtil(false, userid, username).getFlowInfo(flowid, "", flowIdentifier);
		if (flow == null) {
			runningdata.setBackMsg(pubInfo.getInfo("Instance_Msg0001", "流程[|flowid|]不存在").replace("|flowid|", flowid));
			// The flow was not found, so the method returns 9 and creates nothing.
			return 9;
		}
		// The id is generated once and reused if the instance is rebuilt, so a rebuilt instance
		// keeps the same id.
		String workid = UUIDFun.getUnid();
		build(flow, workid);
		RunningData rd = runningdata;
		IBaseRule startRule = StringUtil.isNull(flow.getStartRuleClassName()) ? null
				: (IBaseRule) InterfaceFactory.getNewInterface(flow.getStartRuleClassName());
		if (startRule != null) {
			startRule.setRunningData(rd);
			if (!startRule.executeRule()) {
				// A message set by the rule itself is kept. The default text is used only when the
				// rule left none.
				if (StringUtil.isNull(rd.getBackMsg())) {
					rd.setBackMsg(pubInfo.getInfo("Instance_Msg0002", "当前用户不能启动该流程"));
				}
				return StaticVarExtend.F_STATUS_StartRule_Error;
			}
		}
		int result = 100;
		String actionClass = workParaBean.getActionClass();
		// The first submit runs only when creation is allowed to go on to the first node and
		// either an action class is given or funname is "autofirst". For example, with no class
		// and funname "autofirst", ActionSubmitFirst runs.
		if (toFirstNode && (StringUtil.isNotNull(actionClass) || "autofirst".equals(workParaBean.getFunname()))) {
			if (StringUtil.isNull(actionClass)) {
				actionClass = "com.evtetec.wf.action.ActionSubmitFirst";
			}
			if (StringUtil.isNull(workParaBean.getFunname())) {
				workParaBean.setFunname("autofirst");
			}
			TaskWork.doWork(rd, actionClass, businessImpl, classNameForBusiness);
			int code = rd.getResultCode();
			if (code == 0) {
				// Result code 0 returns 100. The instance is cached and locked here only in a
				// multi-instance transaction.
				return rd.isMultiInstanceTransaction() ? lock(100) : 100;
			}
			// Codes other than 0 and 4 are returned unchanged, and the instance is not cached or
			// locked.
			if (code != 4) {
				return code;
			}
			// 未保存:恢复到起始节点,由创建人选择办理人后再提交
			String msg = rd.getBackMsg();
			// build replaces the running data and drops the failed submit's state. The message is
			// saved before the rebuild and set again afterwards, because the new RunningData
			// starts without it.
			build(flow, workid);
			runningdata.setBackMsg(msg);
			result = 4;
		}
		// A message left by the first submit or by the start rule takes precedence over the
		// generic success text.
		if (StringUtil.isNull(runningdata.getBackMsg())) {
			runningdata.setBackMsg(pubInfo.getInfo("Instance_Msg0003", "创建实例成功"));
		}
		return lock(result);
	}

	// 只在内存中的实例(及批量创建的实例)作为创建人打开的实例保存在内存中并加锁
	private int lock(int result) {
		// The opened copy is stored first and then locked, both using the same running data.
		MemCacheUtil.putOpen(runningdata);
		MemCacheUtil.lock(runningdata, workParaBean.isMultiInstanceTransaction());
		return result;
	}

	// 新的运行数据:实例、起始节点上的轨迹与创建人的办理权、流程变量
	private void build(IFlowInfo flow, String workid) {
		// Each call works on a new RunningData and assigns it to the field only at the end, so
		// nothing from an earlier build or submit carries over.
		RunningData rd = new RunningData();
		IFlowNode start = flow.getStartNode();
		IRunUser user = getCurUser();
		DBWork work = new DBWork();
		work.setId(workid);
		work.setFlowid(flowid);
		work.setFlowname(flow.getFlowname());
		work.setFlowver(flow.getVersion());
		// An empty title falls back to the flow name.
		work.setTitle(StringUtil.isNull(title) ? flow.getFlowname() : title);
		work.setCreator(user.getFullName());
		work.setStarttime(DateUtil.getNow());
		work.setParentworkid(parentWorkid);
		work.setWorkxml(flow.getDataString());
		String author = workParaBean.getOnlyForCreateMap().get("Author");
		// The creator's full name is the Author unless a handler was supplied for creation only.
		// Either string is parsed by AuthUserImpl into the ids of the authority row.
		if (StringUtil.isNull(author)) {
			author = user.getFullName();
		}
		TrackJson doc = new TrackJson();
		ITrackUserJson plan = doc.addNode(start.getNodeid()).getTrackUserImpl("Author", "");
		DBTrack track = new DBTrack();
		track.setId(UUIDFun.getUnid());
		track.setWorkid(workid);
		track.setNodeid(start.getNodeid());
		track.setNodename(start.getNodename());
		// The new track starts active with status 110, which WorkResultBean names as the normal
		// status.
		track.setFlowstatus(110);
		track.setActive(1);
		track._setTrackJson(doc);
		AuthUserImpl au = AuthUserImpl.getAuthUserByStr(author);
		DBWorkAuth auth = new DBWorkAuth();
		auth.setId(UUIDFun.getUnid());
		auth.setWorkid(workid);
		auth.setTrackid(track.getId());
		auth.setNodeid(start.getNodeid());
		auth.setAuthId(au.getAuthId());
		auth.setSubjectionId(au.getSubjectionId());
		auth.setSubjectionType(au.getSubjectionType());
		auth.setAuthType(au.getAuthType());
		auth.setStatus("Author");
		rd.setWork(work);
		rd.setInstanceDefinition(new InstanceDefinitionUtil(flow));
		rd.setInitData(new InitData(tenantid, flowIdentifier, dataIdentifier, rd.getFlowVar().getAllFlowVarMap()));
		rd.setPlanId_ForTrackUser(plan, author);
		rd.setNowId_ForTrackUser(plan, author);
		Map<String, String> vars = rd.getFlowVar().getAllFlowVarMap();
		// Initial values from the definition are put first and the caller's values then override
		// them. For example, a variable "amount" with initial "0" and a caller value "5" ends as
		// "5".
		for (IFlowVar var : flow.getAllVar()) {
			vars.put(var.getVarId(), var.getInitialValue());
		}
		if (flowVarValueMap != null) {
			vars.putAll(flowVarValueMap);
		}
		if (otherPara != null) {
			rd.getInitData().getHashMap().putAll(otherPara);
		}
		rd.getAllTracks().add(track);
		rd.getAllAuths().add(auth);
		rd.setCurTrack(track);
		rd.setCurUser(user);
		rd.isNewDoc("0");
		rd.setWorkParaBean(workParaBean);
		// The creator gets the Author authority and the Author_DO control node. getCurButton uses
		// that control node name to find the buttons.
		user.setAuthName("Author");
		user.setControlNodeName("Author_DO");
		user.setCurNodeAuths("Author");
		runningdata = rd;
	}

	public String getBackMsg() {
		return runningdata.getBackMsg();
	}

	public String getWorkid() {
		return runningdata.getWork() == null ? "" : runningdata.getWork().getId();
	}

	public String getTrackid() {
		return runningdata.getCurTrack() == null ? "" : runningdata.getCurTrack().getId();
	}

	public RunningData getRunningdata() {
		return runningdata;
	}

	public DBWork getWork() {
		return runningdata.getWork();
	}

	/**
	 * 创建人(doAction之前也可取得)
	 */
	public IRunUser getCurUser() {
		// The user is built once. The name is looked up through the organization plug-in only when
		// no username was given and a tenant is set. The manager flag becomes true if either the
		// user already counts as manager or the authority plug-in says so for this flow.
		if (curUser == null) {
			String name = username;
			if (StringUtil.isNull(name) && tenantid != null) {
				name = PluginsUtil.getMultiInstance().getOrganization(tenantid).getNameByIds(userid, flowIdentifier);
			}
			curUser = new RunUserImpl(userid, name, subjectionid, subjectionType, allUserid);
			if (tenantid != null && flowid != null) {
				curUser.setManager(curUser.isManager()
						|| PluginsUtil.getMultiInstance().getAuthority(tenantid).isManager(flowid, userid));
			}
		}
		return curUser;
	}

	public IFlowNode getCurNode() {
		return runningdata.getCurFlowNode();
	}

	/**
	 * 当前用户在当前节点上的按钮
	 */
	public List<INodeButton> getCurButton() {
		IFlowNode node = runningdata.getCurFlowNode();
		INodeControl control = node == null ? null : node.getParticipantsControl(getCurUser().getControlNodeName());
		// Returns an empty list, not null, when there is no current node or the node has no
		// control for the user's control node name.
		return control == null ? new ArrayList<INodeButton>() : control.getButton();
	}
}
