/*
 * Provides the workflow API for creating, opening, operating on and closing instances, plus batch
 * variants of create and operate. Each entry point first validates the WorkParaBean, which also
 * fills in whichever of tenant code or flow identifier is missing. It then copies the bean's
 * fields into an engine object (CreateInstance, OpenInstance or a TaskWork), runs it, and copies
 * the engine's running data into a WorkResultBean. Flow variables pass between calls through
 * MemoryOperator, keyed by work id: create and open store the merged map there, and
 * setOperatorPara reads it back before applying the caller's values. The two transactional methods
 * run several instances under one IHZTransaction and merge each instance's pending SQL map into
 * one multi-update; they release batch locks and roll back when anything fails.
 */
package com.evtetec.wf.api;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.IWorkResult;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.action.ActionReaded;
import com.evtetec.wf.action.common.MemoryOperator;
import com.evtetec.wf.api.common.SerializableUtil;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.bean.WorkResultBean;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.config.PubInfo;
import com.evtetec.wf.core.instance.CreateInstance;
import com.evtetec.wf.core.instance.OpenInstance;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.core.work.ITaskWork;
import com.evtetec.wf.core.work.TaskWork;
import com.evtetec.wf.core.work.data.InitData;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.InstanceDefinitionUtil;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeControl;
import com.evtetec.wf.definition.pub.node.INodeForm;
import com.evtetec.wf.definition.pub.node.control.INodeButton;
import com.evtetec.wf.entity.db.DBDone;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.entity.db.DBSubflowRecord;
import com.evtetec.wf.entity.db.DBTodo;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWorkAuth;
import com.evtetec.wf.entity.user.IRunUser;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;
import com.evtetec.wf.expand.impl.IHZTransaction;
import com.evtetec.wf.global.CollectionUtil;
import com.evtetec.wf.global.StringUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.event.EventUtil;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Operator类是API的底层实现，用于外部插入API调用。
 */
public class WorkflowOperator implements IWorkflowOperator {
	/**
	 * Log rows for one work id, ordered by action time. getHistory swaps the table name for an
	 * archive table by text replacement, so the string must keep the literal name TW_HZ_LOG.
	 */
	static final String runningSQL = "SELECT ID,FLOWID,FLOWNAME,WORKID,NODEID,NODENAME,USERID,USERNAME,ACTIONTIME,ACTION,COMMENTS,DOTIME,DOTIMEMIN,LIMITTIME,TITLE,SXCOMMENTS,TRACKID,ACTIONNAME,ISOVER,NEXTNODEIDS,MEMO FROM TW_HZ_LOG WHERE WORKID=? ORDER BY ACTIONTIME";

	/**
	 * 关闭实例
	 */
	public void close(String workid,String trackid,String userid){
		// The cache returns a flag only when the work record itself has to be removed. A non-null
		// flag is passed on to deleteWork with an empty second argument; null leaves the record in
		// place.
		String flag = MemCacheUtil.closeForOpen(workid, trackid, userid);
		if (flag!=null){
			WorkflowFactory.getWorkflowManager().deleteWork(workid,"",flag);
		}
	}
	
	/**
	 * 关闭实例
	 */
	public void close(String workid,String trackid,String userid,String tenantid){
		// Same as the three-argument close, but the cache lookup also uses the tenant id.
		String flag = MemCacheUtil.closeForOpen(workid, trackid, userid,tenantid);
		if (flag!=null){
			WorkflowFactory.getWorkflowManager().deleteWork(workid,"",flag);
		}
	}
	
	/**
	 * Both validators call this first. It needs a tenant code or a flow identifier, derives the
	 * missing one through ThirdAdapterFactory and writes it back into the bean, so later steps see
	 * both. Example: tenant code empty and identifier "X" sets the tenant code to the one mapped
	 * from "X". A null bean gives result 9; both values empty gives 290.
	 */
	private boolean checkTenantidForWorkParaBean(WorkParaBean workParaBean,WorkResultBean wb){
		if(null==workParaBean){
			String backMsg = "参数WorkParaBean对象为空";
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		String tenantCode=workParaBean.getTenantCode();
		String identifier = workParaBean.getFlowIdentifier();
		if(null==tenantCode||"".equals(tenantCode)){
			if(null==identifier||"".equals(identifier)){
				wb.setBackMsg("数据源标识符和租户id同时为空!");
				wb.setResult(290);
				return false;
			}
			tenantCode=ThirdAdapterFactory.getTenantidByIdentifier(identifier);
			workParaBean.setTenantCode(tenantCode);
		}else{
			if(null==identifier||"".equals(identifier)){
				identifier = ThirdAdapterFactory.getIdentifierFromTenantid(tenantCode);
				workParaBean.setFlowIdentifier(identifier);
			}
		}
		return true;
	}

	private void testPrintln(String str,long start){
	}
	
	
	/**
	 * 创建新的流程工作实例
	 * @param workParaBean 实例化需要的参数类，请查看WorkParaBean类属性说明
	 * @return 返回映射返回结果的WorkResultBean实例
	 */
	public IWorkResult create(WorkParaBean workParaBean) {
		long start = System.currentTimeMillis();
		WorkResultBean wrb = new WorkResultBean();
		// If validation fails, wrb already holds the validation code and message and is returned
		// unchanged.
		if(this.checkCreatePara(workParaBean, wrb)){
			CreateInstance ci = new CreateInstance();
			this.setCreatePara(workParaBean, ci);
			int result = ci.doAction();
			testPrintln("创建实例API",start);
			// Only codes 100 and 4 copy the instance's running data, node, user and variables into
			// the result. Every other code returns just the code and the engine's message.
			if(100 == result){
				this.setCreateReturnPara(wrb, ci, workParaBean);
			}else if(4 == result){
				this.setCreateReturnPara(wrb, ci, workParaBean);
			}
			
			wrb.setResult(result);
			wrb.setBackMsg(ci.getBackMsg());
		}
		testPrintln("创建实例",start);
		return wrb;
	}
	
	/**
	 * 创建多实例事务一致性
	 */
	public boolean createTransactionalConsistency(List<WorkParaBean> workParaBeans) {
		// A null or empty list returns false without opening a transaction.
		if(CollectionUtil.isListNotEmpty(workParaBeans)){
			boolean isSuccess = false;
			// Collects "workid;" for each instance created so far, so the batch locks can be
			// released in one call on failure.
			StringBuilder workids = new StringBuilder(3200) ;
			IHZTransaction ht = PluginsUtil.getSingleInstance().getHZTransaction();
			long startTime = Calendar.getInstance().getTimeInMillis();
			try {
				ht.begin();
				Map<String ,List<Object>> saveMap = new LinkedHashMap<>();
				List<RunningData> worklist = new ArrayList<>();
				WorkParaBean wpb;
				CreateInstance ci;
				RunningData rd;
				WorkResultBean wrb;
				int result;
				for(int i  = 0 ,n=workParaBeans.size();i<n;i++){
					wpb = workParaBeans.get(i);
					// The flag is set on every bean before it runs. The instance's pending SQL is
					// then collected from its running data's flow map and written once for the
					// whole batch below.
					wpb.setMultiInstanceTransaction(true);
					wrb = new WorkResultBean();
					if(this.checkCreatePara(wpb, wrb)){
						ci = new CreateInstance();
						this.setCreatePara(wpb, ci);
						result  = ci.doAction();
						if(100 == result){
							workids.append(ci.getWorkid()).append(";");
							rd = ci.getRunningdata();
							//获取到动态数据map
							Map<String ,List<Object>> map = rd.getFlowMap();
							// excuteMap merges this instance's table-keyed SQL lists into the
							// batch map, so one multi-update covers all instances.
							for(Iterator<Map.Entry<String, List<Object>>> iter = map.entrySet().iterator();iter.hasNext();){
								Map.Entry<String, List<Object>> entry = iter.next();
								excuteMap(entry,saveMap);
							}
							// This stays true after the loop only if every bean succeeded, because
							// each failure branch sets false and breaks.
							isSuccess = true;
							worklist.add(rd);
						}else{
							// The first failure stops the batch. If the engine already assigned a
							// work id (non-empty), that instance is closed so its cache state is
							// released.
							ht.rollback();
							String workid = ci.getWorkid();
							if(!"".equals(workid)){
								this.close(workid, ci.getTrackid(), wpb.getUserId());
							}
							isSuccess = false;
							break;
						}//end if
					}else{
						ht.rollback();
						isSuccess = false;
						break;
					}//end if
				}//end for循环
				
				long nowTime = Calendar.getInstance().getTimeInMillis();
				testPrintln("创建实例["+workParaBeans.size()+"]_引擎逻辑处理用时",startTime);
				
				//执行动态数据SQL保存
				if(isSuccess){
					// The whole batch is written through the first bean's flow identifier, so all
					// beans are expected to share one data source.
					String identifier = workParaBeans.get(0).getFlowIdentifier();
					isSuccess = AccessUtil.getInstance().executeMultiUpdate(saveMap,identifier);
					startTime = Calendar.getInstance().getTimeInMillis();//记录重置
					testPrintln("创建实例["+workParaBeans.size()+"]_数据写库处理用时",nowTime);
					saveMap.clear();
				}
				if(isSuccess){
					// Post-save processing runs only when the transaction reports success after
					// the commit; only then does the method return true.
					ht.commit();
					boolean isOk = ht.isSuccess();
					if(isOk){
						//事务提交成功后的后续处理
						this.excuteAfterSaveToDB_MultiInstanceTransaction(worklist);
						return true;
					}
				}
				//回退实例锁,让其他用户可以操作
				MemCacheUtil.unLockForBatch(workids.toString());
				ht.rollback();
			} catch (Exception e) {
				e.printStackTrace();
				//回退实例锁,让其他用户可以操作
				MemCacheUtil.unLockForBatch(workids.toString());
				try{
					ht.rollback();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}finally{
				// The transaction is closed on every path, including the early return true.
				try{
					ht.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * Adds one table's statement list to the batch map. A new key stores the instance's own list
	 * object; an existing key has the new statements appended. Example: saveMap holds "T"→[a], and
	 * the entry "T"→[b] makes it "T"→[a,b].
	 */
	private void excuteMap(Map.Entry<String, List<Object>> entry,Map<String ,List<Object>> saveMap ){
		String key=entry.getKey();
		List<Object> value=entry.getValue();
		List<Object> oldValue = saveMap.get(key);
		if(oldValue == null){
			saveMap.put(key, value);
		}else{
			oldValue.addAll(value);
		}
	}
	
	/**
	 * Runs each instance's post-save step, in creation order, after the shared commit succeeded.
	 */
	private void excuteAfterSaveToDB_MultiInstanceTransaction(List<RunningData> worklist){
		RunningData rd ;
		for(int i = 0,n=worklist.size();i<n;i++){
			rd = worklist.get(i);
			rd.excuteAfterSaveToDB_MultiInstanceTransaction();
		}
	}

	/**
	 * Fills the result after a successful create. Flow variables are built from the engine's map,
	 * or an empty map if it is null, with the caller's map applied on top so caller values win for
	 * the same key. This happens only when an instance definition exists.
	 */
	private void setCreateReturnPara(WorkResultBean wb,CreateInstance ci,WorkParaBean workParaBean){
		wb.setWorkParaBean(workParaBean);
		RunningData rd = ci.getRunningdata();
		wb.setRunningdata(rd);
		DBTrack track = rd.getCurTrack();
		wb.setCurTrackInfo(track);
		
		wb.setWork(ci.getWork());
		String workid = ci.getWorkid();
		InitData initData = rd.getInitData();
		if(null!=initData){
			wb.setHashMap(initData.getHashMap());
		}
		
		InstanceDefinitionUtil idu = rd.getInstanceDefinition();
		if(null!=idu){
			IFlowInfo flowInfo=idu.getFlowinfo();
			wb.setFlowInfo(flowInfo);
			Map<String, String> flowVarMap = rd.getFlowVar().getAllFlowVarMap();
			if(null==flowVarMap){
				flowVarMap=new LinkedHashMap<>();
			}
			flowVarMap.putAll(workParaBean.getFlowVarMap());
			if(CollectionUtil.isMapNotEmpty(flowVarMap)){
				// Stores the variables under the new work id so a later operator call on this
				// instance can pick them up.
				MemoryOperator.putValueToMap(workid, flowVarMap);
			}
			wb.setFlowVarMap(flowVarMap);
		}
		
		IRunUser curUser = ci.getCurUser();
		IFlowNode curNode = ci.getCurNode();
		wb.setCurButton(ci.getCurButton());
		wb.setCurUser(curUser);
		wb.setCurNode(curNode);
		wb.setCreateInstance(ci);
	}
	
	/**
	 * Copies the create parameters into CreateInstance. The user id string is parsed by
	 * AuthUserImpl, and its auth id and subjection values are what the engine receives, not the
	 * raw string.
	 */
	private void setCreatePara(WorkParaBean workParaBean,CreateInstance ci){
		String allUserids =	workParaBean.getAllUserids();
		String userid = workParaBean.getUserId();
		AuthUserImpl user = AuthUserImpl.getAuthUserByStr(userid);	
		String flowIdentifier = workParaBean.getFlowIdentifier();
		// The organization lookup of all user ids runs when no ids were supplied and the user is
		// not HZWFSYSTEM, and also whenever the user is RobotUser.
		if((!StringUtilExtend.isNotNull(allUserids))
				&&(!userid.equals("HZWFSYSTEM"))||
				(userid.equals("RobotUser"))){
			ci.getRunningdata().putMsgToConsole("[Msg]getAllUserid...start");
			allUserids = PluginsUtil.getMultiInstance().getOrganization(workParaBean.getTenantCode()).getAllUserids(user.getAuthId(), flowIdentifier);
			ci.getRunningdata().putMsgToConsole("[Msg]getAllUserid...end");
		}
		ci.setAllUserid(allUserids);
		ci.setDataIdentifier(workParaBean.getDataIdentifier());
		ci.setFlowid(workParaBean.getFlowId());
		ci.setFlowIdentifier(flowIdentifier);
		ci.setOuterConfig(workParaBean.getOuterConfig());
		ci.setParentWorkid(workParaBean.getParentWorkid());
		ci.setUserid(user.getAuthId());
		ci.setSubjectionid(user.getSubjectionId());
		ci.setSubjectionType(user.getSubjectionType());
		ci.setSubjection(workParaBean.getSubjection());
		ci.setTenantid(workParaBean.getTenantCode());
		ci.setTitle(workParaBean.getTitle());

		// HZWFSYSTEM and RobotUser get a localized display name, used also as the department name.
		if(userid.equals("HZWFSYSTEM")){
			workParaBean.setUserName(PubInfo.getPubInfo(ci.getRunningdata().getLangInfo()).getInfo("System_Name","工作流系统"));
			workParaBean.setDeptName(workParaBean.getUserName());
		}else if (userid.equals("RobotUser")){
			workParaBean.setUserName(PubInfo.getPubInfo(ci.getRunningdata().getLangInfo()).getInfo("Manager_Log_Username","系统管理员"));
			workParaBean.setDeptName(workParaBean.getUserName());
		}else{
			//人为发起流程
			workParaBean.putMsgSendFlagMap("Author", "Todo");
			workParaBean.setFunname("autofirst");
			workParaBean.setActionClass("com.evtetec.wf.action.ActionSubmitFirst");
			workParaBean.setSubmitflag("0");
			Map<String, String> onlyForCreateMap = workParaBean.getOnlyForCreateMap();
			String key = "Author";
			onlyForCreateMap.put(key, ci.getCurUser().getFullName());
		}
		if(workParaBean.isDoNotToFirstNode()){
			ci.doNotToFirstNode();
		}
		// Name and department are read only here, after the special-user branch may have replaced
		// them.
		ci.setUsername(workParaBean.getUserName());
		ci.setDeptname(workParaBean.getDeptName());
		ci.setFlowVarValueMap(workParaBean.getFlowVarMap());
		if(workParaBean instanceof WorkParaBean){
			ci.setBusinessImpl(workParaBean.getBussinessImpl());
		}
		ci.setClassNameForBusiness(workParaBean.getBussinessClass());
		ci.setOtherPara(workParaBean.getOtherPara());
		ci.setWorkParaBean(workParaBean);
	}
	
	/**
	 * 打开工作流的实例
	 * @param workParaBean 实例化需要的参数类，请查看WorkParaBean类属性说明
	 * @return 返回映射返回结果的WorkResultBean实例，其中Work对象有值
	 */
	public IWorkResult open(WorkParaBean workParaBean) {
		return openWithLock(workParaBean,false);
	}
	
	
	/**
	 * 打开实例，isLock为true时先对实例加批量锁
	 */
	private IWorkResult openWithLock(WorkParaBean workParaBean,boolean isLock) {
		// Runs OpenInstance and then, for code 100, the current node's "flowopen" event. If the
		// event fails, HZWFSYSTEM gets code 290 and a message at once. Every other user gets a
		// fresh open without the event, and its result is returned in place of this one. Code 120
		// fills the result with the lock holder. Any other code returns only the code and message.
		long start = System.currentTimeMillis();
		WorkResultBean wb = new WorkResultBean();
		if(this.checkOpenPara(workParaBean,wb)){
			OpenInstance newInstance = new OpenInstance();
			this.setOpenPara(workParaBean,newInstance);
			// The lock must be taken before doAction. operatorsTransactionalConsistency passes
			// true so that each instance stays locked until its batch commits or its locks are
			// released.
			if(isLock){
				newInstance.lockInstanceForBatch();
			}
			int result = newInstance.doAction(); //调用打开实例方法
			testPrintln("打开实例API",start);
			if(100 == result){
				boolean isSuccess = this.excuteOpenEvent(newInstance.getRunningdata(), "flowopen");
				if(!isSuccess){
					if(workParaBean.getUserId().equals("HZWFSYSTEM")){
						wb.setResult(290);
						wb.setBackMsg(PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0002", "节点进入事件执行失败或者异常.如果异常已处理请重新打开."));
						return wb;
					}
					return this.openNotExeOpenEvent(workParaBean); //内置，不执行进入事件，直接打开
				}else{
					this.setOpenReturnPara(wb, newInstance, workParaBean,result);
				}
			}else if(120 == result){
				this.setOpenReturnPara(wb, newInstance, workParaBean,result);
			}//end if 判断实例结果
			wb.setWorkParaBean(workParaBean);
			wb.setBackMsg(newInstance.getBackMsg());
			wb.setResult(result);
		}
		testPrintln("打开实例",start);
		return wb;
	}
	
	/**
	 * openNotExeOpenEvent 打开实例（内置方法）不执行进入事件
	 */
	public IWorkResult openNotExeOpenEvent(WorkParaBean workParaBean){
		// Unlike openWithLock, this fills the return data for whatever code doAction returns,
		// since no event can fail here.
		WorkResultBean wb = new WorkResultBean();
		if(this.checkOpenPara(workParaBean,wb)){
			OpenInstance newInstance = new OpenInstance();
			this.setOpenPara(workParaBean,newInstance);
			int result = newInstance.doAction(); //调用打开实例方法
			this.setOpenReturnPara(wb, newInstance, workParaBean,result);
			wb.setBackMsg(newInstance.getBackMsg());
			wb.setResult(result);
		}
		return wb;
	}
	
	/**
	 * Variables are merged in this order: the engine's map, then the caller's map, then any values
	 * returned by finished subflows, each overriding the ones before. The result is stored in
	 * memory under the work id for later operator calls.
	 */
	private void setOpenReturnPara(WorkResultBean wb ,OpenInstance newInstance,WorkParaBean workParaBean,int result){
		wb.setWorkParaBean(workParaBean);
		RunningData rd = newInstance.getRunningdata();
		wb.setRunningdata(rd);
		wb.setCurTrackInfo(rd.getCurTrack());
		InitData initData = rd.getInitData();
		if(null!=initData){
			wb.setHashMap(initData.getHashMap());
		}
		InstanceDefinitionUtil idu = rd.getInstanceDefinition();
		if(null!=idu){
			wb.setFlowInfo(idu.getFlowinfo());
		}
		IRunUser curUser = newInstance.getCurUser();
		IFlowNode curNode = newInstance.getCurNode();
		Map<String, String> flowVarMap = new LinkedHashMap<>();
		Map<String, String> tempMap = rd.getFlowVar().getAllFlowVarMap();
		if(null!=tempMap && !tempMap.isEmpty()){
			flowVarMap.putAll(tempMap);
		}
		if(null!=workParaBean.getFlowVarMap()){
			flowVarMap.putAll(workParaBean.getFlowVarMap());
		}
	
		//子流程全部结束时，将子流程回传的数据写入当前流程变量
		if(curNode!=null){
			this.doWithSubflowRecord(rd,flowVarMap,curNode.getNodeid(), newInstance.getSubEndBean());
		}
		
		wb.setFlowVarMap(flowVarMap);
		// Code 120 means the work is locked by another user: no button is offered, and the lock
		// holder is reported. Otherwise the current button is set and, if the engine asks for it,
		// the work is marked as read.
		if(120 == result){
			wb.setCurButton(null);
			//打开的工作被锁定。
			wb.setLockUser(newInstance.getLockUser());
		}else{
			wb.setCurButton(newInstance.getCurButton());
			if(newInstance.isAutoReaded()){
				this.autoReaded(rd, curUser);
			}
		}
		List<INodeButton> btns = wb.getCurNodeButton();
		// When the instance is not locked by someone else and the current node offers no buttons,
		// the in-memory lock is removed, so the instance is not held by a user who has no action
		// available.
		if(120 != result && (btns==null||btns.size()==0)){
			newInstance.removeLockFromMem();
		}
		wb.setCurUser(curUser);
		wb.setCurNode(curNode);
		wb.setWork(newInstance.getWork());
		String workId = newInstance.getWorkid();
		//设置活动节点信息
		wb.setActiveTrackInfos(newInstance.getActiveTrackInfo());
		wb.setOpenInstance(newInstance);
		
		//已办用户按已办记录调整当前节点的表单权限
		String authName = wb.getCurUser().getAuthName();
		if (HZResourceBundle.getInstance().isDoneAuthFormAuthorNode() && "Done".equals(authName)) {
			List<DBDone> listDone = DBDone.getListDone(rd.getResultJson(), workId, curUser.getUserid(), curNode.getNodeid(),
					rd.getInitData().getFlowIdentifier());
			if (!listDone.isEmpty()) {
				wb.setCurNode(chgCurXmlNode(wb.getCurFlowNode().getDataString(), listDone));
			}
		}

		if(CollectionUtil.isMapNotEmpty(flowVarMap)){
			MemoryOperator.putValueToMap(workId, flowVarMap);
		}
	}
	
	/**
	 * 改变当前节点（字段权限）
	 */
	private IFlowNode chgCurXmlNode(String xml,List<DBDone> listDone){
		// Parses a node from the current node's data string and returns it; the caller replaces
		// the result's node with it. All forms under the "Done" control are removed first. Each
		// done record then sets a form's button and field-permission id. A FlowTrack record is
		// handled once afterwards, with an empty button and empty permission id.
		IFlowNode curXmlNode = FlowDefinitionUtil.getNodeByStr(xml);
		INodeControl control = curXmlNode.getParticipantsControl("Done");
		// Without a "Done" participant control the node is kept as it is.
		if(control==null)return curXmlNode;
		List<INodeForm> listOldForms = control.getAllNodeForms();//获取老的表单集合
		for(int i=0,n=listOldForms.size();i<n;i++){
			INodeForm tmpForm = listOldForms.get(i);
			control.delNodeForm(tmpForm.getFormid());//并逐个删除之
		}
		boolean isHaveTrack = false;//判断是否有FlowTrack表单
		for(int i=0,n=listDone.size();i<n;i++){
			DBDone done = listDone.get(i);
			if ("FlowTrack".equals(done.getFormid())) {
				isHaveTrack = true;
			} else {
				INodeForm newForm = control.getNodeForm(done.getFormid());
				newForm.setFormButton(done.getFormbutton());// 设置表单按钮权限
				newForm.setRealFormid(done.getFieldauthid()); // 设置字段权限编号
			}
		}
		if(isHaveTrack){  //如果有FlowTrack表单加上
			INodeForm newForm = control.getNodeForm("FlowTrack");
			newForm.setFormButton("");  //设置表单按钮权限为只读
			newForm.setRealFormid(""); //设置字段权限编号
		}
		return curXmlNode;
	}
	
	
	/**
 	 * 判断是否挂载子流程，若有则将子流程结束后的数据集合赋值到当前流程中
	 */
	private void doWithSubflowRecord(RunningData runningData, Map<String, String> flowVarMap,String nodeid, IBaseRule subEndBean) {
		// Nothing changes unless the subflow-end rule holds records and reports that every subflow
		// has ended. Then the current track's status is set to 110. For each record that has both
		// a mapping and variable data, each [parentVar, subVar] pair copies a subflow value into
		// the parent's variable map. Example: the pair ["amount","total"] with subflow vars
		// {total:"50"} sets amount to "50"; a missing subflow var puts null.
		if (subEndBean == null) {
			return;
		}
		DBTrack curTrack = runningData.getCurTrack();
		@SuppressWarnings("unchecked")
		List<DBSubflowRecord> srList = (List<DBSubflowRecord>) subEndBean.getResult("DBSubflowRecord");
		if (CollectionUtil.isListNotEmpty(srList)) {
			boolean isAllEnd = (Boolean) subEndBean.getResult("checkSubflowIsAllEnd");
			if(!isAllEnd){
				return;
			}
			curTrack.setFlowstatus(110);
			for (int i = 0, n = srList.size(); i < n; i++) {
				DBSubflowRecord sr = srList.get(i);
				String subtoparentdata = sr.getSubtoparentdata();
				if (StringUtilExtend.isNotNull(subtoparentdata)) {
					String subflowData = sr.getSubflowvardata();
					if(null==subflowData || "".equals(subflowData)){
						continue;
					}
					// Both strings are decoded before deserialization: the mapping becomes a list
					// of two-element lists, and the variable data becomes a map.
					subtoparentdata = CStrUtil.decode(subtoparentdata);
					subflowData = CStrUtil.decode(subflowData);
					
					@SuppressWarnings("unchecked")
					List<List<String>> paras = (List<List<String>>) SerializableUtil.stringToObject(subtoparentdata);
					@SuppressWarnings("unchecked")
					Map<String, String> subflowVar = (HashMap<String, String>) SerializableUtil.stringToObject(subflowData);
					if (CollectionUtil.isListNotEmpty(paras)) {
						for (int j = 0, m = paras.size(); j < m; j++) {
							List<String> list = paras.get(j);
							flowVarMap.put(list.get(0), subflowVar.get(list.get(1)));
						}
					}
				}
			}
		}

	}
	
	/**
	 * Returns false at the first record whose end flag is "0", and true otherwise, including for
	 * an empty list.
	 */
	private boolean checkSubflowIsAllEnd(List<DBSubflowRecord> srList){
		for(int i = 0,n=srList.size();i<n;i++){
			DBSubflowRecord sr = srList.get(i);
			if("0".equals(sr.getSubflowend())){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 验证创建参数是否为空
	 */
	private boolean checkCreatePara(WorkParaBean workParaBean,WorkResultBean wb) {
		// After the tenant check, a create needs a user id and a flow id. Each missing value gives
		// code 290 and a tenant-localized message with a built-in default.
		if(!this.checkTenantidForWorkParaBean(workParaBean, wb)){
			return false;
		}
		String userid = workParaBean.getUserId();
		if(StringUtilExtend.isNull(userid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0003", "用户id为空,无法创建实例!");
			wb.setBackMsg(backMsg);
			wb.setResult(290);
			return false;
		}
		String flowid= workParaBean.getFlowId();
		if(StringUtilExtend.isNull(flowid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0004", "流程id为空,无法创建实例!");
			wb.setBackMsg(backMsg);
			wb.setResult(290);
			return false;
		}
		return true;
	}
	
	/**
	 * 验证打开参数是否为空
	 */
	private boolean checkOpenPara(WorkParaBean workParaBean,WorkResultBean wb) {
		// An open needs a user id and a work id; each missing value gives code 9.
		if(!this.checkTenantidForWorkParaBean(workParaBean, wb)){
			return false;
		}
		String userid = workParaBean.getUserId();
		if(StringUtilExtend.isNull(userid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0005", "用户id为空,无法打开实例!");
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		String workid= workParaBean.getWorkId();
		if(StringUtilExtend.isNull(workid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0006", "实例id为空,无法打开实例!");
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		return true;
	}
	
	/**
	 * 验证操作参数是否为空
	 */
	private boolean checkOperatorPara(WorkParaBean workParaBean,WorkResultBean wb) {
		// An operation needs a user id, a work id and an action class; each missing value gives
		// code 9.
		if(!this.checkTenantidForWorkParaBean(workParaBean, wb)){
			return false;
		}
		String userid = workParaBean.getUserId();
		if(StringUtilExtend.isNull(userid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0007", "用户id为空,无法对实例进行操作!");
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		String workid= workParaBean.getWorkId();
		if(StringUtilExtend.isNull(workid)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0008", "实例id为空,无法对实例进行操作!");
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		String actionClass = workParaBean.getActionClass();
		if(StringUtilExtend.isNull(actionClass)){
			String backMsg = PubInfo.getPubInfo(workParaBean.getTenantCode()).getInfo("Operator_Msg0009", "操作类为空,无法对实例进行操作!");
			wb.setBackMsg(backMsg);
			wb.setResult(9);
			return false;
		}
		return true;
	}

	/**
	 * 设置打开工作的参数
	 */
	private void setOpenPara(WorkParaBean workParaBean,OpenInstance newInstance) {
		// Same user handling as setCreatePara, except that the organization lookup is skipped for
		// both HZWFSYSTEM and RobotUser. No action or business class is set for an open.
		String allUserids =	workParaBean.getAllUserids();
		String userid = workParaBean.getUserId();
		AuthUserImpl user = AuthUserImpl.getAuthUserByStr(userid);	
		String flowIdentifier = workParaBean.getFlowIdentifier();
		if((!StringUtilExtend.isNotNull(allUserids))&&(!userid.equals("HZWFSYSTEM"))&&(!userid.equals("RobotUser"))){
			newInstance.getRunningdata().putMsgToConsole("[Msg]getAllUserid...start");
			allUserids = PluginsUtil.getMultiInstance().getOrganization(workParaBean.getTenantCode()).getAllUserids(user.getAuthId(), flowIdentifier);
			newInstance.getRunningdata().putMsgToConsole("[Msg]getAllUserid...end");
		}
		newInstance.setAllUserid(allUserids);
		// The caller's track id picks which track of the instance is opened.
		newInstance.setCurTrack(workParaBean.getTrackId());
		newInstance.setDataIdentifier(workParaBean.getDataIdentifier());
		newInstance.setFlowIdentifier(flowIdentifier);
		newInstance.setUserid(user.getAuthId());
		newInstance.setSubjectionid(user.getSubjectionId());
		newInstance.setSubjectionType(user.getSubjectionType());
		newInstance.setSubjection(workParaBean.getSubjection());
		newInstance.setWorkid(workParaBean.getWorkId());
		newInstance.setTenantid(workParaBean.getTenantCode());
		if(userid.equals("HZWFSYSTEM")){
			workParaBean.setUserName(PubInfo.getPubInfo(newInstance.getRunningdata().getLangInfo()).getInfo("System_Name","工作流系统"));
			workParaBean.setDeptName(workParaBean.getUserName());
		}else if (userid.equals("RobotUser")){
			workParaBean.setUserName(PubInfo.getPubInfo(newInstance.getRunningdata().getLangInfo()).getInfo("Manager_Log_Username","系统管理员"));
			workParaBean.setDeptName(workParaBean.getUserName());
		}
		newInstance.setUsername(workParaBean.getUserName());
		newInstance.setDeptname(workParaBean.getDeptName());
		newInstance.setWorkParaBean(workParaBean);
	}
	/**
	 * 设置操作执行的参数，并获得返回的值
	 */
	private void setOperatorPara(WorkParaBean workParaBean,ITaskWork work) {
		// Prepares a TaskWork for one action. It uses the same parsed auth id as create and open,
		// so the user seen by the action matches the one who opened the instance.
		work.setClassNameForAction(workParaBean.getActionClass());
		if(workParaBean instanceof WorkParaBean){
			work.setBusinessImpl(workParaBean.getBussinessImpl());
		}
		work.setClassNameForBusiness(workParaBean.getBussinessClass());
		work.setDataIdentifier(workParaBean.getDataIdentifier());
		work.setFlowIdentifier(workParaBean.getFlowIdentifier());
		work.setTrackid(workParaBean.getTrackId());
		AuthUserImpl user = AuthUserImpl.getAuthUserByStr(workParaBean.getUserId());
		work.setUserid(user.getAuthId());
		String workid = workParaBean.getWorkId();
		work.setTenantid(workParaBean.getTenantCode());
		work.setWorkid(workid);
		// Variables stored by an earlier create or open are loaded first and then overlaid with
		// the caller's map. getFlowVarMap must not return null here, because putAll is called on
		// it directly.
		Map<String ,String> flowVarMap = new LinkedHashMap<>();
		Map<String ,String> map = (HashMap<String ,String>)MemoryOperator.getValueFromMap(workid);
		if(CollectionUtil.isMapNotEmpty(map)){
			flowVarMap.putAll(map);
		}
		flowVarMap.putAll(workParaBean.getFlowVarMap()); //外部传入的变量优先
		work.setFlowVarValueMap(flowVarMap);
		work.setOtherPara(workParaBean.getOtherPara());
		work.setWorkParaBean(workParaBean);
	}
	/**
	 *执行操作实例的命令 
	 */
	public IWorkResult operator(WorkParaBean workParaBean) {
		// If the work produced its own result bean, that bean replaces the local one. The code and
		// message always come from the work's running data, and 0 is the code the batch methods
		// treat as success.
		long start = System.currentTimeMillis();
		WorkResultBean wb = new WorkResultBean();
		if(this.checkOperatorPara(workParaBean,wb)){
			ITaskWork work = TaskWork.getTaskWork();
			this.setOperatorPara(workParaBean,work);
			work.executeWork();
			Object obj = work.getWorkResultBean();
			//获得执行方法后的返回值
			if(obj!=null){
				wb = (WorkResultBean)obj;
			}
			wb.setBackMsg(work.getRunningdata().getBackMsg());
			wb.setResult(work.getRunningdata().getResultCode());
		}
		testPrintln("操作实例",start);
		return wb;
	}
	
	/**
	 * 实例操作多实例事务一致性
	 */
	public boolean operatorsTransactionalConsistency(List<WorkParaBean> workParaBeans) {
		// For each bean the instance is opened with a batch lock and then operated on. Success
		// needs open code 100 and action code 0. The first failure rolls back, closes that
		// instance and stops; otherwise the merged SQL is written and committed like the create
		// batch.
		if(CollectionUtil.isListNotEmpty(workParaBeans)){
			boolean isSuccess = false;
			StringBuilder workids = new StringBuilder(3200) ;
			IHZTransaction ht = PluginsUtil.getSingleInstance().getHZTransaction();
			long startTime = Calendar.getInstance().getTimeInMillis();
			try {
				ht.begin();
				Map<String ,List<Object>> saveMap = new LinkedHashMap<>();
				List<RunningData> worklist = new ArrayList<>();
				WorkParaBean wpb;
				ITaskWork work;
				RunningData rd;
				IWorkResult r;
				for(int i  = 0 ,n=workParaBeans.size();i<n;i++){
					wpb = workParaBeans.get(i);
					wpb.setMultiInstanceTransaction(true);
					r = this.openWithLock(wpb,true);
					if(r.getResult() == 100){
						workids.append(r.getWorkid()).append(";");
						work = TaskWork.getTaskWork();
						this.setOperatorPara(wpb, work);
						work.executeWork();
						rd = work.getRunningdata();
						if(rd.getResultCode()==0){
							//获取到动态数据map
							Map<String ,List<Object>> map = rd.getFlowMap();
							// Same merge as excuteMap: a new key keeps the instance's own list, an
							// existing key has the statements appended.
							for(Iterator<Map.Entry<String, List<Object>>> iter = map.entrySet().iterator();iter.hasNext();){
								Map.Entry<String, List<Object>> entry = iter.next();
								String key=entry.getKey();
								List<Object> value=entry.getValue();
								List<Object> oldValue = saveMap.get(key);
								if(oldValue == null){
									saveMap.put(key, value);
								}else{
									oldValue.addAll(value);
								}
							}
							isSuccess = true;
							worklist.add(rd);
						}else{
							ht.rollback();
							this.close(wpb.getWorkId(),wpb.getTrackId(),	wpb.getUserId());
							isSuccess = false;
							break;
						}//end if
					}else{
						ht.rollback();
						isSuccess = false;
						this.close(wpb.getWorkId(),wpb.getTrackId(),	wpb.getUserId());
						break;
					}//end if
				}//end for循环
				
				long nowTime = Calendar.getInstance().getTimeInMillis();
				testPrintln("实例提交["+workParaBeans.size()+"]引擎逻辑处理用时",startTime);
				
				//执行动态数据SQL保存
				if(isSuccess){
					String identifier = workParaBeans.get(0).getFlowIdentifier();
					isSuccess = AccessUtil.getInstance().executeMultiUpdate(saveMap,identifier);
					testPrintln("实例提交["+workParaBeans.size()+"]_数据写库处理用时",nowTime);
					saveMap.clear();
				}
				if(isSuccess){
					ht.commit();
					boolean isOk = ht.isSuccess();
					if(isOk){
						//事务提交成功后的后续处理
						int workCount = worklist.size();
						// Post-save steps run for each operated instance only after the shared
						// commit reports success.
						for(int k = 0;k<workCount;k++){
							rd = worklist.get(k);
							rd.excuteAfterSaveToDB_MultiInstanceTransaction();
						}
						return true;
					}
				}
				//回退实例锁,让其他用户可以操作
				MemCacheUtil.unLockForBatch(workids.toString());
				ht.rollback();
			} catch (Exception e) {
				e.printStackTrace();
				//回退实例锁,让其他用户可以操作
				MemCacheUtil.unLockForBatch(workids.toString());
				try{
					ht.rollback();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}finally{
				try{
					ht.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * 多实例操作处理,适用于定时器的逻辑处理
	 */
	public List<IWorkResult> operators(List<WorkParaBean> workParaBeans) {
		// Runs open-then-operate independently for each bean, with no shared transaction. The
		// returned entry is the open result when the open did not return 100, and the operator
		// result otherwise. An operator code other than 0 closes that instance. A null or empty
		// input returns null.
		if(CollectionUtil.isListNotEmpty(workParaBeans)){
			List<IWorkResult> results = new ArrayList<>();
			WorkParaBean wpb;
			IWorkResult r ;
			for(int i  = 0 ,n=workParaBeans.size();i<n;i++){
				wpb = workParaBeans.get(i);
				r = this.open(wpb);
				if(r.getResult() == 100){
					r = this.operator(wpb);
					if(r.getResult()!=0){
						this.close(wpb.getWorkId(),wpb.getTrackId(),	wpb.getUserId());
					}
				}
				results.add(r);
			}
			return results;
		}else{
			return null;
		}
	}
	//执行打开事件脚本
	private boolean excuteOpenEvent(RunningData rd,String eventType){
		// Runs the current node's event scripts of the given type; false makes openWithLock
		// abandon this open.
		IFlowNode curNode = rd.getCurFlowNode();
		return EventUtil.getInstance().excuteEventsForOpen(curNode, eventType, rd);
	}
	
	private void autoReaded(RunningData rd, IRunUser curUser) {
		List<DBWorkAuth> singleAuths = new ArrayList<>();
		List<DBTodo> todoLst = new ArrayList<>();
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();
		ActionReaded.doReaded(rd, curUser, true, singleAuths, todoLst);
		JSONObject json = null;
		if (CollectionUtil.isListNotEmpty(singleAuths)) {
			json = rd.getResultJson();
			for (int i = 0, n = singleAuths.size(); i < n; i++) {
				DBWorkAuth auth = singleAuths.get(i);
				auth.getSQL(saveMap, json);
			}
		}
		if (CollectionUtil.isListNotEmpty(todoLst)) {
			for (int i = 0, n = todoLst.size(); i < n; i++) {
				DBTodo todo = todoLst.get(i);
				todo.getSQL(saveMap, json);
			}
		}
		AccessUtil.getInstance().executeMultiUpdate(saveMap, rd.getInitData().getFlowIdentifier());
	}
	
	/**
	 * 查询流程处理历史;实例在内存中已有结束标记时直接查询归档表
	 */
	public List<DBLog> getHistory( String workid, String identifier){
		// Blank work id or identifier returns null. The live log table is skipped when memory
		// already marks the instance as ended. An empty or null live result falls back to the
		// archive table, whose name is TW_HZ_LOG plus the suffix memory holds for this work, for
		// example "_A" makes it TW_HZ_LOG_A.
		if (StringUtilExtend.isNull(workid) || StringUtilExtend.isNull(identifier)) {
			return null;
		}
		List<String> listConditions = new ArrayList<>();
		listConditions.add(workid);
		List<DBLog> lst = null;
		String sql = runningSQL;
		if(!MemCacheUtil.checkInstanceIsHaveEndFlagFromMem(workid)){
			lst = AccessUtil.getInstance().getMultiObject(sql, listConditions, DBLog.class, identifier);
		}
		if (lst == null || lst.isEmpty()) {
			//为空的时候去查询归档表数据
			String suffix = MemCacheUtil.getSuffix(workid);
			sql = sql.replaceAll("TW_HZ_LOG", "TW_HZ_LOG"+suffix);
			lst = AccessUtil.getInstance().getMultiObject(sql, listConditions, DBLog.class, identifier);
		}
		return lst;
	}
	
	/**
	 * 对单个流程进行修改其流程时限。
	 */
	public boolean chgFlowLimit(String workid, int type, int days, String tenantid,String identifier) {
		// Loads the instance's flow definition as HZWFSYSTEM, sets its time limit to the pair
		// [type, days], and returns the outcome of saving it under the given tenant.
		FlowDefinitionUtil flowUtil = new FlowDefinitionUtil("HZWFSYSTEM","HZWFSYSTEM");
		IFlowInfo flowXml = flowUtil.getWork(workid,identifier);
		int[] limit = new int[2];
		limit[0] = type;
		limit[1] = days;
		flowXml.setLimitSet(limit);
		return flowUtil.saveWork(tenantid);
	}

}
