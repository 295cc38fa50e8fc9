/*
 * Collects the node ids of a work's tasks that are overdue: a task counts when its flow limit,
 * measured from starttime with the tenant calendar, has passed, or when its node limit time is
 * earlier than now.
 */
package com.evtetec.wf.third.hz.overdue;

import com.alibaba.fastjson.JSONObject;
import com.evtetec.wf.core.responsible.ICurExtendedNode;
import com.evtetec.wf.entity.db.DBTask;
import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.global.DateUtilExtend;
import com.evtetec.wf.plugins.PluginsUtil;

import java.util.ArrayList;
import java.util.List;

public class CurExtendedNodeImpl  implements ICurExtendedNode{

	public List<String> getCurExtendedNodes(JSONObject json,String workid, String tenantid, String identifier) {
		List<String> result = new ArrayList<String>();
		// Never returns null: an empty workid or no tasks give an empty list.
		if(workid==null || workid.length()==0)
			return result;
		
		List<DBTask> lstTask = DBTask.getTaskLstByWorkid(json,workid, identifier);
		if(lstTask == null || lstTask.size()==0)
			return result;
		
		String nowDate = DateUtilExtend.getNow();
		IHZCalendar calendar = PluginsUtil.getMultiInstance().getCalendar(tenantid);
		int n = lstTask.size();
		for(int i=0;i<n;i++){
			DBTask task = lstTask.get(i);
			
			int ftime = task.getFlowlimitdate();
			if(ftime > 0){
				if(DateUtilExtend.isOverPass(nowDate, task.getStarttime(), ftime,
						task.getFlowlimittype(), calendar)){
					result.add(task.getNodeid());
					// continue keeps a task already flagged for the flow limit from being added a
					// second time by the node check.
					continue;
				}
			}
			
			//判断节点超期
			ftime = task.getNodelimitdate();
			if(ftime > 0){
				if(DateUtilExtend.date1BeforeDate2(task.getNodelimittime(), nowDate)){
					result.add(task.getNodeid());
				}
			}
		}
		return result;
	}
}
