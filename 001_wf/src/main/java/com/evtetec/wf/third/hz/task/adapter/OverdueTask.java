/*
 * For every identifier known to ThirdAdapterFactory, resolves its tenant id and calls
 * InstanceExtend.reMsg with both.
 */
package com.evtetec.wf.third.hz.task.adapter;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.third.hz.overdue.InstanceExtend;

import java.util.List;

public class OverdueTask extends AbstractEntityTaskAdapter{
	
	public boolean execute(){
		
		List<String> allIdentifier = ThirdAdapterFactory.getAllIdentifierList();
		
		//逐个识别码处理超期消息
		for(int i=0,n=allIdentifier.size();i<n;i++){
			String identifier = allIdentifier.get(i);
			String tenantid = ThirdAdapterFactory.getTenantidByIdentifier(identifier);
			InstanceExtend.reMsg(tenantid,identifier);
		}
		
		// Always reports success; an empty identifier list simply skips the loop.
		return true;
	}

}
