/*
 * Provides tenant-level administration of workflow instances: handover, pause, stop, version
 * restore, reassignment, deletion, refresh, task queries and table copying. Most public operations
 * come in pairs: the short overload resolves the database identifier from the tenant code through
 * the inherited getIdentifierByTenantid and delegates to the long one. Data-changing operations
 * collect SQL into an ordered map keyed by statement text, with parameter lists as values, and
 * hand it to one AccessUtil.executeMultiUpdate call. On success they evict the instance from
 * MemCacheUtil. Engine-driven operations instead run an action class as a robot or system user,
 * through ITaskWork or IWorkflowOperator, and judge success by the returned result code.
 */
package com.evtetec.wf.api;

import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowManager;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.management.InstanceManagement;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.runmsg.RunMsgUtil;
import com.evtetec.wf.core.work.ITaskWork;
import com.evtetec.wf.core.work.TaskWork;
import com.evtetec.wf.definition.FlowDBUtil;
import com.evtetec.wf.definition.tools.NodeTypeEnum;
import com.evtetec.wf.entity.db.DBHandover;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBNodeMessageTrigger;
import com.evtetec.wf.entity.db.DBNodeSignalTrigger;
import com.evtetec.wf.entity.db.DBNodeTaskTrigger;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.expand.impl.IAppInterface;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作管理类
 * 
 */
public class WorkflowManager extends WfmWorkList implements IWorkflowManager {
	/**
	 * 日志对象
	 * 
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowManager.class);
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#handoverWork(List, boolean, String)
	 */
	@Override
	public boolean handoverWork(List<? extends Map<String, String>> list, boolean preservePermissions, String tenantid) {
		// The identifier is looked up once here, so the long overload can be called directly when
		// the caller already knows which database holds the work.
		String identifier = getIdentifierByTenantid(tenantid);
		
		return handoverWork(list, preservePermissions, tenantid, identifier);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#handoverWork(List, boolean, String, String)
	 */
	@Override
	public boolean handoverWork(List<? extends Map<String, String>> list, boolean preservePermissions, String tenantid, String identifier) {
		// Insertion order is kept, so each handover row's insert is followed by its own log
		// statement. A statement text that appears twice keeps only the last parameter list put
		// under it.
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// PubInfo is fetched once per call because every entry belongs to the same tenant; it
		// supplies the log's action name and memo text, with the literal second argument as
		// fallback.
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		// Each map must carry the keys newusername, oldusername, olduserid, newuserid, workid and
		// trackid. An empty list leaves saveMap empty, and the method returns false without
		// touching the database.
		for(Map<String, String> map : list) {
			DBHandover handover = new DBHandover();
			// Every handover row gets a fresh unique id, so handing over the same work twice
			// produces two separate rows.
			handover.setId(StaticFunExtend.getUnid());
			handover.setNewname(map.get("newusername"));
			handover.setOldname(map.get("oldusername"));
			String olduserid = map.get("olduserid");
			String newuserid = map.get("newuserid");
			
			// The user strings are parsed into AuthUserImpl so that the stored fields hold the
			// resolved auth id rather than the raw string. The raw new user string is also kept in
			// newuserid.
			AuthUserImpl newAuth = AuthUserImpl.getAuthUserByStr(newuserid);
			handover.setNewuser(newAuth.getAuthId());
			handover.setNewuserid(newuserid);
			
			AuthUserImpl auth = AuthUserImpl.getAuthUserByStr(olduserid);
			handover.setOlduser(auth.getAuthId());
			// Only the old user's subjection id and type are recorded; the new user contributes
			// just its auth id and name.
			handover.setOldsubjection(auth.getSubjectionId());
			handover.setOldsubjectiontype(auth.getSubjectionType());
			
			// New handover rows start with status "0"; the preservePermissions flag is likewise
			// stored as "1" or "0".
			handover.setStatus("0");
			handover.setWorkid(map.get("workid"));
			handover.setPreservepermissions(preservePermissions ? "1" : "0");
			handover.setTrackid(map.get("trackid"));	
			// getSQL appends this row's insert into the shared saveMap rather than executing it,
			// so all rows and logs commit in the single call at the end.
			handover.getSQL(saveMap);
			
			Map<String, String> para = new HashMap<String, String>();
			para.put("workid", map.get("workid"));
			para.put("trackid", map.get("trackid"));
			para.put("identifier", identifier);
			para.put("actionname", pubInfo.getInfo("Magr_Msg0001", "工作移交"));
			// The log entry is attributed to the old owner, since that user is giving the work
			// away.
			para.put("actionUserid", handover.getOlduser());
			para.put("actionUsername", handover.getOldname());
			// The memo template's |name| placeholder is replaced by the new owner's name; for a
			// new name Li it becomes the template text with Li in place of |name|.
			para.put("memo", pubInfo.getInfo("Magr_Msg0002", "移交给[|name|]").replace("|name|", handover.getNewname()));
			DBLog trackLog = StaticFunExtend.getActionCommon().makeDbLogForMgr(para);
			trackLog.getSQL(saveMap);
		}
		
		if(saveMap.isEmpty()) {
			return false;
		}
		
		// One batch for all handovers: its boolean is the method's result, and a failure reports
		// false for the whole list rather than per entry.
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);	
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#receiveHandoverWork(List, String)
	 */
	@Override
	public Map<DBHandover, String> receiveHandoverWork(List<DBHandover> list, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return receiveHandoverWork(list, tenantid, identifier);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#receiveHandoverWork(List, String, String)
	 */
	@Override
	public Map<DBHandover, String> receiveHandoverWork(List<DBHandover> list, String tenantid, String identifier) {
		// Each handover is processed independently, so one failure does not stop the rest. The
		// value is the string "true" or "false" from handleHandoverAuthor.
		Map<DBHandover, String> resultMap = new HashMap<DBHandover, String>();
		int n = list.size();
		for(int i =0; i < n; i++) {
			DBHandover handover = list.get(i);
			boolean result = handleHandoverAuthor(handover, tenantid, identifier);
			resultMap.put(handover, String.valueOf(result));
		}
		
		return resultMap;
	}
	
	/**
	 * 处理移交工作
	 * 
	 * @param handover 移交对象
	 * @param tenantid String 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果
	 */
	private boolean handleHandoverAuthor(DBHandover handover, String tenantid, String identifier) {
		// A fresh task work runs ActionHandoverWork under a per-thread robot user id, such as
		// RobotUser42 on thread 42. Both flow and data identifiers point at the same database.
		ITaskWork work = TaskWork.getTaskWork();
		work.setUserid("RobotUser"+Thread.currentThread().getId());
		work.setWorkid(handover.getWorkid());   	
		work.setTrackid(handover.getTrackid());
		work.setFlowIdentifier(identifier);
		work.setDataIdentifier(identifier);
		work.setTenantid(tenantid);
		work.setClassNameForAction("com.evtetec.wf.action.manage.ActionHandoverWork");
		// The handover bean and a return URL are passed as work variables for the action to read.
		// For workid W1 and identifier db1 the URL is
		// /workflow/module/workflow/index.html?workId=W1&dbIdentifier=db1&isembedded=false.
		work.setVariable("handover", handover);
		work.setVariable("urlapp", "/workflow/module/workflow/index.html?workId=|workid|".replace("|workid|", handover.getWorkid()) + "&dbIdentifier=" + identifier + "&isembedded=false");		
		work.executeWork();
		
		// Only result code 0 counts as an accepted handover.
		return work.getRunningdata().getResultCode() == 0;
	}

	/**
	 * @see com.evtetec.wf.IWorkflowManager#activeTrack(String, String, String, String, String, String)
	 */
	@Override
	public boolean activeTrack(String workid, String trackid, String actionname, String interfaceClass, String tenantid, String identifier) throws Exception {	
		// Runs ActionActiveTrack as a per-thread robot user. The variables Active, Funname,
		// interfaceClass and Actionname are the inputs that action reads.
		ITaskWork work = TaskWork.getTaskWork();
		work.setWorkid(workid);
		work.setTrackid(trackid);
		work.setUserid("RobotUser"+Thread.currentThread().getId());
		work.setClassNameForAction("com.evtetec.wf.action.manage.ActionActiveTrack");
		work.setTenantid(tenantid);
		work.setFlowIdentifier(identifier);
		work.setVariable("Active", "1");
		work.setVariable("Funname", "Active");
		work.setVariable("interfaceClass", interfaceClass);
		work.setVariable("Actionname", actionname);		
		work.setFlowIdentifier(identifier);
		work.executeWork();
		
		// Result codes 0 and 280 are both treated as success; any other code returns false.
		// Exceptions from executeWork propagate to the caller.
		int result = work.getRunningdata().getResultCode();
		return (result == 0 || result == 280);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#replaceWork(String, int, String)
	 */
	@Override
	public boolean replaceWork(String workid, int version, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return replaceWork(workid, version, tenantid, identifier);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#replaceWork(String, int, String, String)
	 */
	@Override
	public boolean replaceWork(String workid, int version, String tenantid, String identifier) {
		// Version 0 is rejected along with an empty workid, matching getWorkMaxVersion, which
		// returns 0 for invalid input.
		if(StringUtilExtend.isNull(workid) || version == 0) {
			return false;
		}
		
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// Every registered app plugin first adds its own data-rollback statements to saveMap. None
		// of these are executed until the final batch.
		IAppInterface[] appInterface = PluginsUtil.getMultiInstance().getAppInterface();
		if (appInterface != null) {
			for (IAppInterface appImpl : appInterface) {
				appImpl.setTenantid(tenantid);
				appImpl.replaceAppData(workid, version, saveMap);
			}
		}
				
		// A null map means the instance SQL for that version could not be built. The method then
		// returns false before anything in saveMap has been sent to the database.
		Map<String, List<Object>> workSqlMap = InstanceManagement.getRevertToTheSpecifiedVersionSQLMap(workid, version, identifier);
		if(null == workSqlMap) {
			return false;
		}
		
		// putAll keeps the plugin statements first and appends the instance revert statements. An
		// identical SQL text from the revert map would overwrite the plugin's parameters for that
		// statement.
		saveMap.putAll(workSqlMap);
		PubInfo pubInfo = PubInfo.getPubInfo(tenantid);
		Map<String, String> para = new HashMap<String, String>();
		para.put("workid", workid);
		para.put("trackid", "");
		para.put("identifier", identifier);
		para.put("actionname", pubInfo.getInfo("Magr_Msg0003", "恢复实例版本"));
		// Restores are logged as the fixed RobotUser with an administrator display name. The memo
		// substitutes the version number, so version 3 puts 3 in place of |version|.
		para.put("actionUserid", "RobotUser");
		para.put("actionUsername", pubInfo.getInfo("Manager_Log_Username", "系统管理员"));
		para.put("memo", pubInfo.getInfo("Magr_Msg0004", "恢复到|version|版本").replace("|version|", String.valueOf(version)));
		DBLog trackLog = StaticFunExtend.getActionCommon().makeDbLogForMgr(para);
		trackLog.getSQL(saveMap);
		// Subflow records and trigger logs are rolled back next, then the task plugin adds its own
		// restore statements. All of these go into the same map, so they commit together.
		restoreOperatorRecord(workid, version, saveMap, identifier);
		PluginsUtil.getSingleInstance().getTaskInterface().restore(workid, version, saveMap, identifier);
		
		if (!saveMap.isEmpty()) {
			RunMsgUtil.getInstance().getStaticInfo().printMapSQL(saveMap);
			
			// The cache entry for the work is dropped only after a successful commit, so readers
			// never see the restored version evicted while the database still holds the old one.
			if (AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {			
				MemCacheUtil.removeByWorkid(workid, tenantid);
				return true;
			}
		}
		
		return false;	
	}
	
	/**
	 * 获取工作的最大的版本号
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 授权租户编码
	 * @return int 工作(实例)最大版本
	 */
	@Override
	public int getWorkMaxVersion(String workid, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return getWorkMaxVersion(workid, tenantid, identifier);
	}
	
	/**
	 * 获取工作的最大的版本号
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 授权租户编码
	 * @param identifier 数据库标识符
	 * @return int 工作(实例)最大版本
	 */
	@Override
	public int getWorkMaxVersion(String workid, String tenantid, String identifier) {
		// Invalid input yields 0 rather than an exception; replaceWork treats 0 as no version.
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workid + ";identifier=" + identifier + ";");
			return 0;
		}
		
		return DBWork.getMaxVersionByWorkid(workid, identifier);
	}
	
	/**
	 * 获取实例历史版本集合
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantCode 租户编码
	 * @return List<Integer> 历史版本列表
	 */
	@Override
	public List<Integer> getInstanceVers(String workid, String tenantCode) {
		String identifier = getIdentifierByTenantid(tenantCode);
		
		return getInstanceVers(workid, tenantCode, identifier);
	}
	
	/**
	 * 获取实例历史版本集合
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return List<Integer> 历史版本列表
	 */
	@Override
	public List<Integer> getInstanceVers(String workid, String tenantid, String identifier) {
		// Invalid input returns null, whereas a valid work with no stored versions returns an
		// empty list. Callers must handle both.
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workid + ";identifier=" + identifier);			
			return null;
		}
		
		String sql;
		// The configuration switch chooses which version table to read; both queries return
		// versions in ascending order.
		if(HZResourceBundle.getInstance().isVerUseJson()) {
			sql = "SELECT VERSION FROM TW_HZ_JSON_VER WHERE WORKID=? ORDER BY VERSION";
		}
		else {
			sql = "SELECT VERSION FROM TW_HZ_INSTANCE_VER WHERE WORKID=? ORDER BY VERSION";
		}
		
		List<Object> para = new ArrayList<Object>();
		para.add(workid);
		List<List<Object>> result = AccessUtil.getInstance().getMultiList(sql, para, identifier);
		List<Integer> back = new ArrayList<Integer>();
		if (result == null || result.isEmpty()) {
			return back;
		}
		
		int n = result.size();
		for (int i = 0; i < n; i++) {
			List<Object> row = result.get(i);
			// Each first column value is turned into a string and parsed. A value that is not an
			// integer string raises NumberFormatException. A version column of 5 becomes Integer
			// 5.
			back.add(new Integer("" + row.get(0)));
		}
		
		return back;
	}
	
	/**
	 * 暂停工作
	 *
	 * @param workid 工作(实例)ID
	 * @param trackid 跟踪ID
	 * @param tenantCode 租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean pauseWork(String workid, String trackid, String tenantCode) {
		String identifier = this.getIdentifierByTenantid(tenantCode);
		
		return pauseWork(workid, trackid, tenantCode, identifier);
	}
	
	/**
	 * 暂停工作
	 *
	 * @param workid 工作(实例)ID
	 * @param trackid 跟踪ID
	 * @param tenantCode 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean pauseWork(String workid, String trackid, String tenantCode, String identifier) {
		// Both workid and trackid are required because pausing targets one track of the work.
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(trackid) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workid + ";trackid=" + trackid + ";identifier=" + identifier + ";");
			
			return false;
		}
		
		// Pause and stop share one routine and differ only in the action class name passed in.
		return stopOrPauseWork(workid, trackid, tenantCode, "com.evtetec.wf.action.ActionPause", identifier);
	}
	
	/**
	 * 批量暂停工作
	 *
	 * @param workids 工作(实例)ID集合
	 * @param trackids 跟踪ID集合
	 * @param tenantid 租户编码
	 * @return String 未暂停成功的工作ID拼接串
	 */
	@Override
	public String pauseWork(String[] workids, String[] trackids, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return pauseWork(workids, trackids, tenantid, identifier);
	}
	
	/**
	 * 批量暂停工作
	 *
	 * @param workids 工作(实例)ID集合
	 * @param trackids 跟踪ID集合
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return String 未暂停成功的工作ID拼接串
	 */
	@Override
	public String pauseWork(String[] workids, String[] trackids, String tenantid, String identifier) {
		// Either array being empty, or a missing identifier, gives an empty string; that result
		// looks the same as every work pausing successfully.
		if (CollectionUtil.isStringArrayEmpty(workids) || CollectionUtil.isStringArrayEmpty(trackids) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workids + ";trackid=" + trackids + ";identifier=" + identifier + ";");			
			return "";
		}
		
		StringBuilder sb = new StringBuilder(1000);
		int n = workids.length;
		// trackids is read at the same index as workids, so the two arrays are paired by position
		// and trackids needs at least workids.length entries.
		for (int i = 0; i < n; i++) {
			boolean result = pauseWork(workids[i], trackids[i], tenantid, identifier);
			if (!result) {
				// Failed workids are collected with a leading comma. For failures W2 and W5 the
				// builder holds ",W2,W5", and deleting the first character gives "W2,W5".
				sb.append(",").append(workids[i]);
			}
		}
		
		return sb.length() > 0 ? sb.deleteCharAt(0).toString() : "";
	}
	
	/**
	 * 停止工作
	 *
	 * @param workid 工作(实例)ID
	 * @param trackid 跟踪ID
	 * @param tenantid 租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean stopWork(String workid, String trackid, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return stopWork(workid, trackid, tenantid, identifier);
	}
	
	/**
	 * 停止工作
	 *
	 * @param workid 工作(实例)ID
	 * @param trackid 跟踪ID
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean stopWork(String workid, String trackid, String tenantid, String identifier) {
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(trackid) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workid + ";trackid=" + trackid + ";identifier=" + identifier + ";");
			return false;
		}
		
		// The class name passed here is also compared as a string inside stopOrPauseWork to decide
		// whether already-finished states count as success.
		return stopOrPauseWork(workid, trackid, tenantid, "com.evtetec.wf.action.ActionStop", identifier);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#getSelectType(String, String, String)
	 */
	@Override
	public int getSelectType(String workid, String trackid, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return getSelectType(workid, trackid, tenantid, identifier);
	}	
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#getSelectType(String, String, String, String)
	 */
	@Override
	public int getSelectType(String workid, String trackid, String tenantid, String identifier) {
		// Stays 0 when the work cannot be opened or the current node type is none of the six
		// listed.
		int selectType = 0;
		IWorkflowOperator iwo = WorkflowFactory.getWorkflowOperator();
		WorkParaBean wpb = new WorkParaBean();
		// The work is opened as the system user HZWFSYSTEM with submit settings. This only
		// inspects the current node; no operator call is made.
		wpb.setActionClass("com.evtetec.wf.action.ActionSubmit");
		wpb.setDataIdentifier(identifier);
		wpb.setFlowIdentifier(identifier);
		wpb.setFunname("Submit");
		wpb.setUserId("HZWFSYSTEM");
		wpb.setAllUserids("HZWFSYSTEM");
		wpb.setWorkId(workid);
		wpb.setTrackId(trackid);

		IWorkResult wr = iwo.open(wpb);
		if (100 == wr.getResult()) {
			int nodetype = wr.getCurFlowNode().getNodetype();

			// Multi-handler, multi-single and ordered nodes map to 2. Progressive, merge and
			// single nodes map to 1.
			if (NodeTypeEnum.Node_Multi_Single == nodetype || NodeTypeEnum.Node_Multi == nodetype || NodeTypeEnum.Node_Order == nodetype) {
				selectType = 2;
			} else if (NodeTypeEnum.Node_Progressively == nodetype || NodeTypeEnum.Node_Merger == nodetype || NodeTypeEnum.Node_Single == nodetype) {
				selectType = 1;
			}
		}
		
		// close runs whether or not open succeeded, releasing what open acquired for HZWFSYSTEM.
		iwo.close(workid, trackid, "HZWFSYSTEM");
		return selectType;
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#replaceAuthor(String, String, String, String)
	 */
	@Override
	public boolean replaceAuthor(String workid, String trackid, String userids, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return replaceAuthor(workid, trackid, userids, tenantid, identifier);
	}
	
	/**
	 * @see com.evtetec.wf.IWorkflowManager#replaceAuthor(String, String, String, String, String)
	 */
	@Override
	public boolean replaceAuthor(String workid, String trackid, String userids, String tenantid, String identifier) {
		// All four values are required; userids is passed whole as the new author value.
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(trackid) ||
				StringUtilExtend.isNull(userids) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workid + ";trackid=" + trackid + ";userids=" + userids +
					";identifier=" + identifier + ";");
			
			return false;
		}
		
		WorkParaBean paraBean = new WorkParaBean();
		paraBean.setFlowIdentifier(identifier);
		paraBean.setUserId("RobotUser");
		paraBean.setTrackId(trackid);
		paraBean.setWorkId(workid);
		paraBean.setTenantCode(tenantid);
		IWorkflowOperator operator = WorkflowFactory.getWorkflowOperator();
		// Open must return 100 before the action runs; any other code ends in false without
		// calling operator.
		IWorkResult resultBean = operator.open(paraBean);
		if (resultBean.getResult() == 100) {
			paraBean.setActionClass("com.evtetec.wf.action.ActionReplaceAuthor");
			// The same bean is reused for the action call, now carrying ActionReplaceAuthor,
			// submit flag "0" and the Author entry holding userids.
			paraBean.setSubmitflag("0");
			Map<String, String> selectAuthorMap = new HashMap<String, String>();
			selectAuthorMap.put("Author", userids);
			paraBean.setSelectAuthorMap(selectAuthorMap);
			resultBean = operator.operator(paraBean);
			// Only result code 0 from the action counts as success.
			if (resultBean.getResult() == 0) {
				return true;
			}
		}
		
		return false;	
	}	

	/**
	 * 删除工作
	 *
	 * @param workids 工作ID列表
	 * @param tenantid 授权租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean deleteWork(String[] workids, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return deleteWork(workids, tenantid, identifier);
	}
	
	/**
	 * 删除工作
	 *
	 * @param workids 工作ID列表
	 * @param identifier 数据库标识符
	 * @param tenantid 授权租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean deleteWork(String[] workids, String tenantid, String identifier) {
		// A null or empty array skips all work and returns false.
		if (CollectionUtil.isStringArrayNotEmpty(workids)) {
			List<Object> delPara = new ArrayList<Object>();
			Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
			// Per-work instance deletes are generated first, so they run ahead of the shared
			// statements added below.
			for (String workid : workids) {				
				InstanceManagement.getDeleteInstanceSQL(workid, saveMap);		
				List<String> tmpPara = new ArrayList<String>(1); 
				tmpPara.add(workid);
				// delPara gets one single-element list per workid, each matching the one
				// placeholder in the TW_HZ_DONE delete below.
				delPara.add(tmpPara);
			}			
			
			saveMap.put("DELETE FROM TW_HZ_DONE WHERE WORKID=?", delPara);
			IAppInterface[] appInterface = PluginsUtil.getMultiInstance().getAppInterface();
			Map<String, Map<String, List<Object>>> appMap = new LinkedHashMap<String, Map<String, List<Object>>>();
			if (appInterface != null) {
				for (IAppInterface appImpl : appInterface) {
					appImpl.setTenantid(tenantid);
					// tmpMap is keyed by database identifier. The entry for this identifier joins
					// the main batch and is removed; the other databases of every plugin gather in
					// appMap for the second pass.
					Map<String, Map<String, List<Object>>> tmpMap = appImpl.deleteAppData(workids, identifier);
					if (CollectionUtil.isMapNotEmpty(tmpMap) && CollectionUtil.isMapNotEmpty(tmpMap.get(identifier))) {
						saveMap.putAll(tmpMap.get(identifier));
						tmpMap.remove(identifier);
					}
					if (CollectionUtil.isMapNotEmpty(tmpMap)) {
						for (Map.Entry<String, Map<String, List<Object>>> entry : tmpMap.entrySet()) {
							// Plugins aiming at the same other database are merged into one map
							// per identifier. An identical SQL text from a later plugin replaces
							// the earlier one's parameters.
							appMap.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<String, List<Object>>()).putAll(entry.getValue());
						}
					}
				}
			}
			
			// The operator-record deletes use IN lists built from the same workids and are
			// appended last to the main batch.
			deleteOperatorRecord(workids, saveMap);
			// The other databases' deletes run only after the main batch commits. Their own
			// results do not change the true returned here.
			if (!saveMap.isEmpty() && AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
				if (CollectionUtil.isMapNotEmpty(appMap)) {
					for (Map.Entry<String, Map<String, List<Object>>> entry : appMap.entrySet()) {
						if (!identifier.equals(entry.getKey())) {
							AccessUtil.getInstance().executeMultiUpdate(entry.getValue(), entry.getKey());
						}
					}
				}
				
				// Every deleted work's cache entry is evicted, in one call with the whole array.
				MemCacheUtil.removeByWorkid(workids, tenantid);
				return true;
			}
		}		
		
		return false;
	}
	
	/**
	 * 删除工作
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean deleteWork(String workid, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return deleteWork(workid, tenantid, identifier);
	}
	
	/**
	 * 删除工作
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean deleteWork(String workid, String tenantid, String identifier) {
		// A single workid is wrapped into a one-element array so both forms share the batch path.
		if (StringUtilExtend.isNotNull(workid)) {
			return deleteWork(new String[] { workid }, tenantid, identifier);
		}
		
		return false;
	}
	
	/**
	 * 更新实例
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean updateWork(String workid, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return updateWork(workid, tenantid, identifier);
	}
	
	/**
	 * 更新实例
	 *
	 * @param workid 工作(实例)ID
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean updateWork(String workid, String tenantid, String identifier) {
		// The result is exactly what InstanceManagement.updateInstance reports.
		if (InstanceManagement.updateInstance(workid, tenantid, identifier)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 批量更新实例
	 *
	 * @param workids 工作(实例)ID
	 * @param tenantid 租户编码
	 * @return Map<String, Boolean> 更新结果
	 */
	@Override
	public Map<String, Boolean> updateWork(String[] workids, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return updateWork(workids, tenantid, identifier);
	}
	
	/**
	 * 批量更新实例
	 *
	 * @param workids 工作(实例)ID
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return Map<String, Boolean> 更新结果
	 */
	@Override
	public Map<String, Boolean> updateWork(String[] workids, String tenantid, String identifier) {
		// A null or empty array returns an empty map. A workid listed twice is updated twice, and
		// only its last result is kept.
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
		if (CollectionUtil.isStringArrayNotEmpty(workids)) {
			for (String s : workids) {
				boolean result = updateWork(s, tenantid, identifier);
				resultMap.put(s, result);
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 暂停工作或者停止工作
	 *
	 * @param workid 工作(实例)ID
	 * @param trackid 跟踪ID
	 * @param tenantCode 租户编码
	 * @param className 节点动作类路径
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	private boolean stopOrPauseWork(String workid, String trackid, String tenantCode, String className, String identifier) {
		// Opens the track as RobotUser; opening must return 100 before any action is attempted.
		WorkParaBean paraBean = new WorkParaBean();
		paraBean.setFlowIdentifier(identifier);
		paraBean.setUserId("RobotUser");
		paraBean.setTrackId(trackid);
		paraBean.setWorkId(workid);
		paraBean.setTenantCode(tenantCode);
		IWorkflowOperator operator = WorkflowFactory.getWorkflowOperator();
		IWorkResult resultBean = operator.open(paraBean);		
		if (resultBean.getResult() == 100) {
			// When stopping, a flow status of 170 or 180 is taken as already done and reported as
			// success without running the stop action. Pause always runs its action.
			int status = resultBean.getCurTrackInfo().getFlowstatus();
			if ((status == 180 || status == 170) && className.equals("com.evtetec.wf.action.ActionStop")) {
				return true;
			}
			
			paraBean.setActionClass(className);
			paraBean.setSubmitflag("0");
			// Submit flag "0" is passed with the chosen action class; success requires result code
			// 0.
			resultBean = operator.operator(paraBean);
			if (resultBean.getResult() == 0) {
				return true;
			}
		} else {
			return false;
		}
		
		return false;	
	}
	
	/**
	 * 批量停止
	 *
	 * @param workids 工作ID集合
	 * @param trackids 跟踪ID集合
	 * @param tenantid 租户编号
	 * @return String 未停止成功的工作ID拼接串
	 */
	@Override
	public String stopWork(String[] workids, String[] trackids, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return stopWork(workids, trackids, tenantid, identifier);
	}
	
	/**
	 * 批量停止
	 *
	 * @param workids 工作ID集合
	 * @param trackids 跟踪ID集合
	 * @param tenantid 租户编号
	 * @param identifier 数据库标识符
	 * @return String 未停止成功的工作ID拼接串
	 */
	@Override
	public String stopWork(String[] workids, String[] trackids, String tenantid, String identifier) {
		if(CollectionUtil.isStringArrayEmpty(workids) || CollectionUtil.isStringArrayEmpty(trackids) || StringUtilExtend.isNull(identifier)) {
			StaticFunExtend.println("parameter is null.workid=" + workids + ";trackid=" + trackids + ";identifier=" + identifier + ";");			
			return "";
		}
		
		StringBuilder sb = new StringBuilder(1000);
		int n = workids.length;
		for(int i=0;i<n;i++) {
			boolean result = stopWork(workids[i], trackids[i], tenantid, identifier);
			if(!result) {
				sb.append(",").append(workids[i]);
			}
		}
		
		return sb.length() > 0 ? sb.deleteCharAt(0).toString() : "";
	}
	
	/**
	 * 创建删除工作拼接SQL
	 *
	 * @param workids 工作ID
	 * @param saveMap SQL Map
	 */
	private void deleteOperatorRecord(String[] workids, Map<String, List<Object>> saveMap) {
		// A single flat parameter list holds every workid once, matching the placeholders that
		// makeQuestionMark builds. The same list object is shared by all statements below.
		List<Object> conditionList = new ArrayList<Object>();
		for(String workid : workids) {
			conditionList.add(workid);
		}		
		
		// The fragment is built once for WORKID and reused; the subflow tables use their own
		// column names, so they get separate fragments.
		String sql = makeQuestionMark(workids, "WORKID");
		String deleteSubflowRecord = "DELETE FROM TW_HZ_SUBFLOW_RECORD WHERE " + makeQuestionMark(workids, "parentworkid");
		String deleteSubflowRecordVer = "DELETE FROM TW_HZ_SUBFLOW_RECORD_VER WHERE " + makeQuestionMark(workids, "parentworkid");
		String deleteSubflowRelation = "DELETE FROM TWR_HZ_SUBFLOW WHERE " + makeQuestionMark(workids, "workid");
		String deleteWorkApp = "DELETE FROM TWR_HZ_INSTANCE WHERE " + sql;
		String deleteMutual = "DELETE FROM TW_HZ_MUTUAL WHERE " + sql;
		String deleteHandover = "DELETE FROM TW_HZ_HANDOVERWORK WHERE " + sql;
		String deleteHandoverSuccess = "DELETE FROM TW_HZ_HANDOVERWORK_SUCCESS WHERE " + sql;
		String deleteRobotTask = "DELETE FROM TW_HZ_ROBOT_TASK WHERE " + sql;
		String deleteTodoSuccess = "DELETE FROM TW_HZ_TODO_SUCCESS WHERE " + sql;
		String deleteTodoTemp = "DELETE FROM TW_HZ_TEMPTODO WHERE " + sql;
		String deleteNodeMsg = "DELETE FROM TW_HZ_MSG_TRIGGER WHERE " + sql;
		String deleteNodeMsgLog = "DELETE FROM TW_HZ_MSG_TRIGGER_LOG WHERE " + sql;
		String deleteNodeSignal = "DELETE FROM TW_HZ_SIGNAL_TRIGGER WHERE " + sql;
		String deleteNodeSignalLog = "DELETE FROM TW_HZ_SIGNAL_TRIGGER_LOG WHERE " + sql;
		String deleteNodeTask = "DELETE FROM TW_HZ_TASK_TRIGGER WHERE " + sql;
		String deleteNodeTaskLog = "DELETE FROM TW_HZ_TASK_TRIGGER_LOG WHERE " + sql;
		String deleteRelationTimmer = "DELETE FROM TW_HZ_RELATION_TIMER WHERE " + sql;
		String deleteRelationTimmerLog = "DELETE FROM TW_HZ_RELATION_TIMER_LOG WHERE " + sql;
		// The put order fixes the execution order within the batch, after the statements
		// deleteWork added earlier.
		saveMap.put(deleteSubflowRecord, conditionList);
		saveMap.put(deleteSubflowRecordVer, conditionList);
		saveMap.put(deleteSubflowRelation, conditionList);
		saveMap.put(deleteWorkApp, conditionList);
		saveMap.put(deleteMutual, conditionList);
		saveMap.put(deleteHandover, conditionList);
		saveMap.put(deleteHandoverSuccess, conditionList);
		saveMap.put(deleteRobotTask, conditionList);
		saveMap.put(deleteTodoSuccess, conditionList);
		saveMap.put(deleteTodoTemp, conditionList);
		saveMap.put(deleteNodeMsg, conditionList);
		saveMap.put(deleteNodeMsgLog, conditionList);
		saveMap.put(deleteNodeSignal, conditionList);
		saveMap.put(deleteNodeSignalLog, conditionList);
		saveMap.put(deleteNodeTask, conditionList);
		saveMap.put(deleteNodeTaskLog, conditionList);
		saveMap.put(deleteRelationTimmer, conditionList);
		saveMap.put(deleteRelationTimmerLog, conditionList);
	}
	
	/**
	 * 根据工作ID创建SQL问号替代符
	 *
	 * @param workids 工作ID集合
	 * @param para SQL条件字段名
	 * @return String SQL问号替代符
	 */
	private String makeQuestionMark(String[] workids, String para) {
		// Builds the WHERE condition for the given column. For one workid and WORKID it returns "
		// WORKID =?", and for three it returns " WORKID IN(?,?,?)". Its only caller, via
		// deleteWork, reaches it with a non-empty array.
		StringBuilder qm = new StringBuilder("");
		int len = workids.length;
		if(len == 1) {
			qm.append(" ").append(para).append(" =?");
		}
		else {
			qm.append(" ").append(para).append(" IN(");
			// The comma is skipped after the last placeholder, so there are exactly len question
			// marks.
			for(int i=1; i<=len; i++) {
				qm.append("?");
				if(len != i) {
					qm.append(",");
				}
			}
			qm.append(")");
		}
		
		return qm.toString();
	}
	
	/**
	 * 创建恢复实例版本SQL
	 *
	 * @param workid 工作ID
	 * @param version 版本号
	 * @param saveMap 执行SQL存放Map
	 * @param identifier 数据库标识符
	 */
	private void restoreOperatorRecord(String workid, int version, Map<String, List<Object>> saveMap, String identifier) {
		// Both parameters, workid then version, feed every statement in this method, in the order
		// of their two placeholders.
		List<Object> cList = new ArrayList<Object>(2);
		cList.add(workid);
		cList.add(version);		
		// Subflow records are removed from the restored version upward (>=), while the version and
		// relation tables drop only versions after it (>). For version 3, records of 3 and later
		// go, but version rows of 3 remain.
		String delSubRecordSql = "DELETE FROM TW_HZ_SUBFLOW_RECORD WHERE PARENTWORKID =? AND VERSION>=?";
		String delSubRecordVerSql = "DELETE FROM TW_HZ_SUBFLOW_RECORD_VER WHERE PARENTWORKID =? AND VERSION>?";
		saveMap.put(delSubRecordSql, cList);
		saveMap.put(delSubRecordVerSql, cList);		
		String delSubRelationSql = "DELETE FROM TWR_HZ_SUBFLOW WHERE WORKID =? AND VERSION>?";
		saveMap.put(delSubRelationSql, cList);

		// Trigger logs recorded exactly at the restored version are read now, before the batch
		// runs, so they reflect the current database contents.
		String msgSql = "SELECT * FROM TW_HZ_MSG_TRIGGER_LOG WHERE WORKID=? AND VERSION=?";
		List<DBNodeMessageTrigger> msgTriggers = AccessUtil.getInstance().getMultiObject(msgSql, cList, DBNodeMessageTrigger.class, identifier);
		if (CollectionUtil.isListNotEmpty(msgTriggers)) {
			int n = msgTriggers.size();
			for (int i = 0; i < n; i++) {
				DBNodeMessageTrigger msg = msgTriggers.get(i);
				// Each matching log is marked status "1", and getSQL adds its statement to the
				// same batch.
				msg.setStatus("1");
				msg.getSQL(saveMap, null);
			}
		}
		
		String taskSql = "SELECT * FROM TW_HZ_TASK_TRIGGER_LOG WHERE WORKID=? AND VERSION=?";
		List<DBNodeTaskTrigger> taskTriggers = AccessUtil.getInstance().getMultiObject(taskSql, cList, DBNodeTaskTrigger.class, identifier);
		if (CollectionUtil.isListNotEmpty(taskTriggers)) {
			int n = taskTriggers.size();
			for (int i = 0; i < n; i++) {
				DBNodeTaskTrigger taskTrigger = taskTriggers.get(i);
				taskTrigger.setStatus("1");
				taskTrigger.getSQL(saveMap, null);
			}
		}
		
		String signalSql = "SELECT * FROM TW_HZ_SIGNAL_TRIGGER_LOG WHERE WORKID=? AND VERSION=?";
		List<DBNodeSignalTrigger> signalTriggers = AccessUtil.getInstance().getMultiObject(signalSql, cList, DBNodeSignalTrigger.class, identifier);
		if (CollectionUtil.isListNotEmpty(signalTriggers)) {
			int n = signalTriggers.size();
			for (int i = 0; i < n; i++) {
				DBNodeSignalTrigger signalTrigger = signalTriggers.get(i);
				signalTrigger.setStatus("1");
				signalTrigger.getSQL(saveMap, null);
			}
		}
	}
	
	/**
	 * The query starts with WHERE 1=1 so that any caller condition can be appended directly. That
	 * condition must therefore begin with AND or a similar connector.
	 */
	private String getTaskSql = "SELECT * FROM TW_HZ_TASK A WHERE 1=1  ";
	
	/**
	 * 查询异步任务
	 *
	 * @param where 拼SQL：条件语句
	 * @param para SQL参数值
	 * @param tenantid 租户编码
	 * @return List<DBTask> 异步任务列表
	 */
	@Override
	public List<DBTask> getTask(String where, List<? extends Object> para, String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		return getTask(where, para, tenantid, identifier);
	}
	
	/**
	 * 查询异步任务
	 *
	 * @param where 拼SQL：条件语句
	 * @param para SQL参数值
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return List<DBTask> 异步任务列表
	 */
	@Override
	public List<DBTask> getTask(String where, List<? extends Object> para, String tenantid, String identifier) {
		String sql = getTaskSql;
		// With a condition such as " AND A.FLOWNAME=?" the final text is the base query, that
		// condition, then the ORDER BY clause.
		if(where != null && !"".equals(where)) {
			sql = getTaskSql + where;
		}
		else {
			// Without a condition the parameters are dropped, because the base query has no
			// placeholders to bind.
			para = null;
		}		
		
		sql = sql + " ORDER BY A.FLOWNAME,A.STARTTIME DESC";
		
		// Results are ordered by flow name, then newest start time first within each flow.
		return AccessUtil.getInstance().getMultiObject(sql, para, DBTask.class, identifier);
	}

	/**
	 * 代理人员设置
	 *
	 * @param hashMap 信息存放Map
	 * @param tenantid 租户编码
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean agentUserSet(Map<String, String> hashMap, String tenantid) {
		String identifier = getIdentifierByTenantid(tenantid);
		
		return agentUserSet(hashMap, tenantid, identifier);
	}
	
	/**
	 * 代理人员设置
	 *
	 * @param hashMap 信息存放Map
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 * @return boolean 结果true or false
	 */
	@Override
	public boolean agentUserSet(Map<String, String> hashMap, String tenantid, String identifier) {
		AgentUtil agentUtil = AgentUtil.getInstance();
		// Entirely delegated to the AgentUtil singleton; its result is returned unchanged.
		return agentUtil.agentUserSet(hashMap, tenantid, identifier);
	}

	/**
	 * 清除所有实例数据
	 *
	 * @param tenantid 租户编码
	 */
	public void clearAllInstance(String tenantid) {
		String identifier = this.getIdentifierByTenantid(tenantid);
		
		clearAllInstance(tenantid, identifier);
	}
	
	/**
	 * 清除所有实例数据
	 *
	 * @param tenantid 租户编码
	 * @param identifier 数据库标识符
	 */
	public void clearAllInstance(String tenantid, String identifier) {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// Every table name in the target database is listed and filtered in memory.
		List<Object> lst = AccessUtil.getInstance().getAllTablesNameList(identifier);
		//清除TW开头的流程数据表，但流程定义表、权限表、表单字段表不能清除
		String sql = "DELETE FROM table";
		int n = lst.size();
		for(int i=0; i<n; i++) {
			String tblName = (String)lst.get(i);
			// Table names must start with uppercase TW, a case-sensitive check, while the four
			// protected definition and permission tables are excluded case-insensitively.
			if(tblName.startsWith("TW") && !"tw_hz_flow_def".equalsIgnoreCase(tblName) && !"tw_hz_flow_auth".equalsIgnoreCase(tblName)
					&& !"tw_hz_form_field".equalsIgnoreCase(tblName) && !"tw_hz_form_fieldauth".equalsIgnoreCase(tblName)) {
				// Each statement has a null parameter list since DELETE FROM without WHERE has no
				// placeholders. The batch result is not returned.
				saveMap.put(sql.replace("table", tblName), null);		
			}
		}
		
		AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier);
	}
	
	/**
	 * 将在结束表中的实例数据还原回运行表中
	 *
	 * @param workid 工作ID
	 * @param suffix 要还原时表的后缀
	 * @param identifier 数据库标识符
	 * @return boolean 结果是否成功还原
	 */
	public boolean moveEndInstanceToRunning(String workid, String suffix, String identifier) {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// The copy statements are built from the workid and table suffix. An empty map means
		// nothing to copy and returns false.
		InstanceManagement.getCopyEndToRunningSQL(workid, suffix, saveMap);
		if(!saveMap.isEmpty()) {
			if(AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
				// This eviction uses the workid-only form, unlike the tenant-aware eviction in the
				// other methods.
				MemCacheUtil.removeByWorkid(workid);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 将实例移动到其他的数据库，不删除原库的实例数据
	 *
	 * @param workid 工作ID
	 * @param suffix 要还原时表的后缀
	 * @param identifier 数据库标识符
	 * @return boolean 结果是否成功还原
	 */
	public boolean moveInstanceToOtherIdentifier(String workid, String suffix, String identifier) {
		Map<String, List<Object>> saveMap = new LinkedHashMap<String, List<Object>>();
		// Builds the running-to-end copy statements with the suffix and executes them against the
		// given identifier. No delete statements are added here.
		InstanceManagement.getCopyRunningToEndSQL(workid, suffix, saveMap);
		if(!saveMap.isEmpty()) {
			if(AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
				MemCacheUtil.removeByWorkid(workid);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 添加监控用户
	 *
	 * @param workId 工作ID
	 * @param users 添加的人的权限编号列表，是list格式的userid
	 * @param tenantId 租户编码
	 * @param identifier 数据库标识
	 * @return 添加结果，成功返回success，失败返回失败的原因
	 */
	@Override
	public String addCReader(String workId, List<String> users, String tenantId, String identifier) {
		String result = FlowDBUtil.addCReader(workId, users, identifier);
		// The cache is evicted only when FlowDBUtil reports the literal "success". Any other
		// string is returned as the failure reason.
		if ("success".equals(result)) {
			MemCacheUtil.removeByWorkid(workId, tenantId);
		}
		
		return result;
	}
}
