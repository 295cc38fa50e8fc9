/*
 * Sample interaction rule. When a cluster server address is set, it builds a mutual task and
 * queues the task's insert SQL for the flow handler to run. With the empty address it has now, it
 * only prints a note and returns true.
 */
package com.evtetec.wf.api.mutual;

import com.evtetec.wf.core.rule.BaseRuleImpl;
import com.evtetec.wf.core.rule.IBaseRule;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.entity.db.DBMutualTask;
import com.evtetec.wf.tools.CStrUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HZInteractiveSample extends BaseRuleImpl implements IBaseRule {
	
		
	/**
	 * 互认业务处理示例类
	 */
	@Override
	public boolean executeRule() {
		System.out.println("交互处理类,比如从其他系统中获取数据,如果成功返回true流程继续往下流转,如果不成功则返回false,系统撤销本次操作");
		RunningData runningdata = this.getRunningdata();
		
		// The work ID and next track ID come from rule parameters set by the caller.
		String workid = (String)this.getParameter("workid"); //工作实例ID
		String nxtTrackid = (String)this.getParameter("nxtTrackid"); //下一个轨迹ID
		
		//业务处理得到目标服务器的地址	--集群的服务器地址	
		String clusterUrl = "";
		String clusterClassName ="";
		
		/**
		 * 如果对C#进行集群部署，则集群服务器地址，应该提供一个WEB服务，或者X*可以访问的地址
		 */
		
		if(CStrUtil.isNotNull(clusterUrl)){ 
			//制作MutualTask表的对象			
			DBMutualTask sTask = HZInstance.getInstance().makeDBMutualTask(workid, nxtTrackid, clusterUrl,clusterClassName);
			
					
			Map<String,List<Object>> saveMap = new LinkedHashMap<String,List<Object>>();
			sTask.getSQL(saveMap,runningdata.getResultJson());
			//因为交互处理类处理在流转处理类之前,所以这里将待执行的sqL放到dataMap中,在流程处理类中完成此内容的处理
			runningdata.putSQLToDataMap(saveMap);
			
			// Sets the cluster flag "1" and returns the task object so later processing knows a
			// task was queued.
			this.setResult("IsCluster", "1"); //设置集群标志
			this.setResult("DBMutualTask", sTask);
			//如果业务确认联动提交且未成功或者客户编写的集群的程序未成功保存，则返回false,系统自动会取消本操作
		}
		
		return true;
	}

 

}
