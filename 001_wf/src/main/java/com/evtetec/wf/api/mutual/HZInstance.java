/*
 * Processes mutual-recognition tasks queued in TW_HZ_MUTUAL, and restores instance data received
 * from another system. On the sending side, getSendData handles each task in one of two ways: a
 * task with no server name is finished by local auto-submit, and a task with a server name has its
 * business data and instance data packaged. sendDataAfterAction pushes packaged data at once
 * through a translation rule. getMutualData instead collects packaged data for every data source
 * for an outside sender, which later confirms results through deleteTmpMutualData. On the
 * receiving side, unpackageInstanceData builds instance SQL, runs a business handler named in the
 * incoming JSON, saves everything, then tries auto-submit, and falls back to adding a local task
 * or deleting the temp rows. The class is a singleton whose fields are only the instance and two
 * SQL strings.
 */
package com.evtetec.wf.api.mutual;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.action.robot.ExcuteAutoSubmit;
import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.factory.InterfaceFactory;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.entity.db.DBMutualTask;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.global.StaticFunExtend;
import com.evtetec.wf.mutual.InstanceDataUtil;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.CStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供互认处理的实例类
 *
 */
public class HZInstance {
	/**
	 * 单实例模式
	 */
	private static HZInstance INSTANCE = new HZInstance();
	/**
	 * Returns the one eagerly created instance; the private constructor keeps any other from being
	 * made.
	 */
	public static HZInstance getInstance(){
		return INSTANCE;
	}
	//单实例模式结束
	
	private HZInstance(){
		
	}
	
	/**
	 * Has no WHERE clause, so every queued task of the data source is read.
	 */
	private final String getMutalTaskSql = "SELECT * FROM TW_HZ_MUTUAL";	
	
	/**
	 * Used as the map key for executeMultiUpdate, paired with the list of task IDs collected for
	 * deletion.
	 */
	private final String deleteTaskSql = "DELETE FROM TW_HZ_MUTUAL WHERE ID=?";	
	
	/**
	 * 对mutualTask进行处理，采取立即推送的方式。
	 * @param tasklist 互认任务列表
	 * @param identifier 数据源标识
	 * @return
	 */
	public boolean sendDataAfterAction(List<DBMutualTask> tasklist,String identifier){
		// Collects IDs only for tasks finished by local auto-submit or by a successful translation
		// rule, so any other task stays queued.
		List<Object> para = new ArrayList<Object>();
		int m = tasklist.size();		
		for(int j = 0  ;  j < m ; j ++){
			DBMutualTask task = tasklist.get(j);
			// A fresh map for each task, so it holds at most this task's packaged data under its
			// work ID.
			Map<String,List<String>> dataMap = new HashMap<String, List<String>>();
			// True means local auto-submit succeeded. False means either the data was packaged, or
			// auto-submit failed and dataMap stayed empty, so SendData below gets null.
			if(getSendData(dataMap,task,identifier)){
				para.add(task.getId());
			 }
			 else{
				// Every task is sent through this translation class, whatever class name the
				// stored task held.
				task.setTransClassname("com.evtetec.wf.api.mutual.HZTranslation");
				
				// If the rule object cannot be created, the task is neither sent nor deleted.
				IBaseRule transObj = (IBaseRule)InterfaceFactory.getNewInterface(task.getTransClassname());
				
				if(transObj!=null){
					//向客户的程序传送文件					
					transObj.setParameter("Server", task.getServername());
					// SendData is the two-item list: business data first, then packaged instance
					// data.
					transObj.setParameter("SendData", dataMap.get(task.getWorkid()));
										
					if(transObj.executeRule())
					{
						para.add(task.getId());
					} 
				} 
			 } 
		}
		
		//删除处理过的数据
		if(!para.isEmpty()){
			Map<String,List<Object>> lm = new HashMap<String,List<Object>>();
			lm.put(deleteTaskSql, para);
			AccessUtil.getInstance().executeMultiUpdate(lm,identifier);
		}
		
		// Returns true no matter how many tasks were sent or deleted.
		return true;
	}
	
	/**
	 * 获取要发送的数据--将业务数据与实例数据进行封装
	 * @param dataMap 保存数据内存
	 * @param task 互认任务对象
	 * @return 返回false表示数据已封装待发送或本地自动提交失败；返回true表示已本地自动提交
	 */
	private boolean getSendData(Map<String,List<String>> dataMap,DBMutualTask task,String identifier){		
		
		// Index 0 holds business data and index 1 holds instance data.
		List<String> data = new ArrayList<String>(2);
		String server = task.getServername();
		// A non-empty server name means the data goes to another system; otherwise the task is
		// finished here by auto-submit.
		if(server != null && !"".equals(server)){
			/**
			 * 调用业务数据提供类，它对外提供业务数据
			 */
			
			String className = task.getClassname();
			// The provider class named by the task gets the work ID and data source, and must
			// leave a String result.
			IBaseRule br =     (IBaseRule)InterfaceFactory.getNewInterface(className);
 			
			if(br != null){				
				br.setParameter("workid", task.getWorkid());	
				br.setParameter("identifier", identifier);	
				if(br.executeRule()){
				  String bisData = (String)br.getResult();			
				  data.add(bisData);								
				}
			}
			
			// Keeps instance data at index 1 even when the provider is missing or fails, e.g. a
			// failed provider yields ["", instanceData].
			if(data.isEmpty()){
				data.add("");
			}
			String instanceData = packageInstanceData(task.getWorkid(),task.getTrackid(),identifier);
			
			data.add(instanceData);
			dataMap.put(task.getWorkid(), data);
			// False here means packaged, not failed; callers tell the cases apart by whether
			// dataMap has an entry.
			return false;
		}
		else{ //表示本地自动提交
			if(autoSubmitOK(task.getWorkid(),task.getTrackid(),"",identifier)){			
				return true;
			}
			else{
				return false;
			}
		}		
	}
	private  String packageInstanceData(String workid,String trackid,String identifier) {
		return InstanceDataUtil.packageInstanceData(workid, trackid, identifier);
	}
	
	/**
	 * 处理接收到的实例数据
	 * @param appdata 业务数据
	 * @param engdata 引擎相关数据
	 * @return
	 */
	public String unpackageInstanceData(String appdata,String engdata,String tenantid,String identifier){
		// LinkedHashMap keeps the SQL statements in the order they are added: instance statements
		// first, then the handler's own.
		Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
		
		Map<String,List<Object>> delMap = new LinkedHashMap<String,List<Object>>();
		
		// Fills saveMap with instance SQL and returns the work, the track and whether the instance
		// already existed, in that order.
		List<Object> objects = InstanceDataUtil.unpackageInstanceData(saveMap,engdata,identifier);
		//处理引擎对象	
		 DBWork work = (DBWork) objects.get(0);
		 DBTrack track = (DBTrack)objects.get(1);
		 boolean isExist = (Boolean)objects.get(2);
		 
		 //先处理客户方的业务数据
		String backApp= unpackageAppData(saveMap,delMap,appdata,isExist,tenantid,identifier); 
		// Any non-empty message from the business handler ends the call before anything is saved.
		if(CStrUtil.isNotNull(backApp)){
			return backApp; //说明业务提交失败
		}
		// Instance and business statements are written in a single executeMultiUpdate call.
		boolean result = AccessUtil.getInstance().executeMultiUpdate(saveMap,identifier);			
		if(!result){
			return "实例数据保存失败!";
		}
		// Uses the received track's node ID. Only a failed auto-submit leads to adding the task
		// locally, and only if that also fails are the temp rows removed.
		if(result && !autoSubmitOK(work.getId(), track.getId(),track.getNodeid(),identifier)){
			//自动提交不成功,加入自己库中
			ITaskInterface ti = PluginsUtil.getSingleInstance().getTaskInterface();
			if(!ti.addTaskForMutualReceive(work, track, tenantid,identifier)){
				//再删掉:工作实例临时表、工作实例轨迹临时表,如果业务对象处理类内部删除成功则这里就不进行删除
				deleteFromTemp(delMap,work.getId(),identifier,isExist);			
				return "实例自动提交执行失败!";
			}			
		}
		 // An empty string signals success; each failure returns a message instead.
		 return "";		
	}	
	/**
	 * 处理业务数据
	 */
	@SuppressWarnings("unchecked")
	private String unpackageAppData(Map<String,List<Object>> saveMap,Map<String,List<Object>> delMap,String data,boolean isExist,String tenantid,String identifier){
		// Missing business data is not an error, and the instance data is still saved.
		if(data == null|| "".equals(data)){ //用于返回为空
			return "";
		}
		// Expects a JSON object with the handler class name under unpackageclass and its payload
		// under data.
		JSONObject json = JSON.parseObject(data);
		if(json == null){
			return "业务数据格式错误,无法转换为JSON对象!";
		}
		String unpackageclass = json.getString("unpackageclass");
		String appdata = json.getString("data");		
		// 只实例化IBaseRule的实现类:类名来自对方系统
		IBaseRule appObj = isBaseRule(unpackageclass) ? (IBaseRule)InterfaceFactory.getNewInterface(unpackageclass) : null;
		if(appObj == null){
			return "未指定业务数据接收处理类或者类不符合IBaseRule接口规范!";
		}
		// The handler gets both maps so it can add its own save statements and the delete
		// statements used for cleanup.
		appObj.setParameter("data", appdata);
		appObj.setParameter("saveMap", saveMap);
		appObj.setParameter("delMap", delMap);
		appObj.setParameter("isExist", isExist);
		appObj.setParameter("tenantid", tenantid);		
		appObj.setParameter("identifier", identifier);
		
		if(appObj.executeRule()){
			return "";
		}
		else{
			return "业务数据接收类执行失败!";
		}
	}
	private static boolean isBaseRule(String className){
		try {
			// Loads without initializing the class, so no static code runs during the check; a
			// null or unknown name, or a link error, gives false.
			return IBaseRule.class.isAssignableFrom(Class.forName(className.trim(), false, HZInstance.class.getClassLoader()));
		} catch (Exception | LinkageError e) {
			return false;
		}
	}
	/**
	 * The map passed in is the delete map the business handler filled, so its statements run
	 * together with the temp-table deletes added here.
	 */
	private void deleteFromTemp(Map<String,List<Object>> saveMap,String workid,String identifier,boolean isExist){
		 
		 // 保存处理了则不能在删除业务处理类中已经删除过的
		if(!isExist) // 如果实例是新创建的，则进行删除，如果是已经创建的则不进行删除
		{
			List<Object> para = new ArrayList<Object>(1);
			para.add(workid);
			// All statements share the one-item parameter list that holds the work ID.
			saveMap.put("DELETE FROM TW_HZ_INSTANCE WHERE ID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_INSTANCE_VER WHERE WORKID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_TRACK WHERE WORKID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_TRACK_VER WHERE WORKID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_TRACK_XML WHERE WORKID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_TRACK_XML_VER WHERE WORKID = ?", para);		
			saveMap.put("DELETE FROM TW_HZ_INSTANCE_XML WHERE WORKID = ?", para);	
			// JSON version tables are cleared only when the configuration enables JSON versions.
			if(HZResourceBundle.getInstance().isVerUseJson()){
				saveMap.put("DELETE FROM TW_HZ_JSON WHERE WORKID = ?", para);
				saveMap.put("DELETE FROM TW_HZ_JSON_VER WHERE WORKID = ?", para);
			}	
		}
		// If the instance already existed and the handler added no deletes, nothing is run.
		if(saveMap.isEmpty()) {
			return;
		}		
		AccessUtil.getInstance().executeMultiUpdate(saveMap,identifier);
		
	}
	
	
	/**
	 * 自动提交
	 */
	private boolean autoSubmitOK(String workid,String trackid,String nodeid,String identifier){		
		ExcuteAutoSubmit autoSubmit = new ExcuteAutoSubmit();
		// Only a return code of 0 counts as success. Local auto-submit passes an empty node ID.
		return autoSubmit.excuteSubmit(workid,trackid,nodeid,identifier) == 0;
			
	}	
	
	
	/**
     * 将一些信息存放到数据库
     * @param workid 工作实例ID
     * @param trackid 节点开始对象中轨迹ID
     * @param clusterUrl 目标系统的URL地址,如果clusterUrl = "" 则说明提交前端后调用集成服务器将任务自动提交,如果有值表示本系统的集成服务将
     *        clusterClassName 集成服务对应业务接口类
     *        业务数据传到目标系统的集成服务器为系统服务器
     * @return 
     */
    public DBMutualTask  makeDBMutualTask(String workid,String trackid,String clusterUrl,String clusterClassName){
    	// Builds the queue row without saving it; callers add its SQL to their own save map. Each
    	// task gets a new unique ID, sort number 1 and status "0".
    	DBMutualTask sTask = new DBMutualTask();
    	sTask.setId(StaticFunExtend.getUnid());//任务ID
    	sTask.setSortnum(1);
    	
    	sTask.setServername(clusterUrl);
    	sTask.setClassname(clusterClassName);
    	
    	sTask.setWorkid(workid);
    	sTask.setStatus("0");
    	sTask.setTrackid(trackid);
    	
    	return sTask;
    }
    
    /**
	 * 获取互认要发送的数据
	 * @return map<identifier,map<workid,list<String>>>
	 *         String[0] 业务数据
	 *         String[1] 实例和流程数据  
	 */
	public Map<String,Map<String,List<String>>> getMutualData() {
		// The result maps data source identifier to work ID to [business data, instance data].
		Map<String,Map<String,List<String>>> allMap = new HashMap<String,Map<String,List<String>>>();
		List<String> allIdentifier = ThirdAdapterFactory.getAllIdentifierList();
		int n = allIdentifier.size();
		for(int i = 0 ; i < n ; i ++){
			String identifier = allIdentifier.get(i);
			List<DBMutualTask> mTasks = AccessUtil.getInstance().getMultiObject(getMutalTaskSql, null, DBMutualTask.class,identifier);
			if(mTasks != null && !mTasks.isEmpty()){
				Map<String,List<String>> dataMap = new HashMap<String,List<String>>(); 
				List<Object> para = new ArrayList<Object>();
				int m = mTasks.size();
				for(int j = 0  ;  j < m ; j ++){
					DBMutualTask task = mTasks.get(j);					
					 // Auto-submitted tasks are deleted at once; packaged tasks stay queued until
					 // deleteTmpMutualData confirms them by work ID.
					 if(getSendData(dataMap,task,identifier)){
						 para.add(task.getId());
					 }
				}
				//立即删除处理过的数据
				if(!para.isEmpty()){
					Map<String,List<Object>> lm = new HashMap<String,List<Object>>();
					lm.put(deleteTaskSql, para);
					AccessUtil.getInstance().executeMultiUpdate(lm,identifier);
				}
				// A data source whose tasks were all auto-submitted or failed gets no entry.
				if(!dataMap.isEmpty()){
					allMap.put(identifier, dataMap);
				}
				
			}
			
		}
		return allMap;
	}	
	
	/**
	 * 删除临时互认信息
	 * @param resultMap 模式 + (案卷ID：true删除，false不删除)
	 * @return key:模式 value:true执行成功，false执行失败
	 */
	public Map<String,Boolean> deleteTmpMutualData(Map<String,Map<String,Boolean>> resultMap) {
		Map<String,Boolean> actionMap = new HashMap<String,Boolean>(); 
		
		// This local string deletes by work ID, not task ID, so every queued row of a confirmed
		// work instance is removed.
		String deleteTaskSql = "DELETE FROM TW_HZ_MUTUAL WHERE WORKID=?";
		
		for(String identifier : resultMap.keySet()){
			// A data source with a null or empty map, or with no work ID marked true, is reported
			// as true.
			boolean result = true;
			Map<String,Boolean> map = resultMap.get(identifier);
			if(map != null && !map.isEmpty()){
				List<Object> para = new ArrayList<Object>();
				
				Map<String,List<Object>> lm = null;
				for(String workid : map.keySet()){
					boolean isSuccess = map.get(workid);
					if(isSuccess){
						para.add(workid);
					}
				}	
				
				if(!para.isEmpty()){
					lm = new HashMap<String,List<Object>>();
					lm.put(deleteTaskSql, para);
					result = AccessUtil.getInstance().executeMultiUpdate(lm,identifier);
				}
			}
			actionMap.put(identifier, result);
		}		
		return actionMap;
	}
	
}
