/*
 * No-op application-data hook: setting the tenant and replacing data do nothing, and deleteAppData
 * always returns null, so callers must handle a null result.
 */
package com.evtetec.wf.third.hz.application;

import com.evtetec.wf.expand.impl.IAppInterface;

import java.util.List;
import java.util.Map;

public class AppImpl implements IAppInterface {
	public AppImpl(){
	}
	public void setTenantid(String tenantid) {
	}
	public void replaceAppData(String workid, int version, Map<String, List<Object>> saveMap){
	}
	public Map<String, Map<String, List<Object>>> deleteAppData(String[] workids, String identifier){
		return null;
	}
}
