/*
 * Implements ITodoInterface by reporting success for each send request without reading its
 * parameters, and by ignoring the tenant id it is given.
 */
package com.evtetec.wf.third.hz.todo;

import com.evtetec.wf.expand.impl.ITodoInterface;

import java.util.Map;

public class TodoImpl implements ITodoInterface{

	@Override
	public boolean sendNode(Map params) {
		return true;
	}

	@Override
	public boolean sendMsg(Map params) {
		return true;
	}

	@Override
	public boolean sendMail(Map params) {
		return true;
	}

	@Override
	public boolean sendRTF(Map params) {
		return true;
	}

	@Override
	public boolean sendOther(Map params) {
		return true;
	}

	/**
	 * The tenant id is not stored, so it has no effect on later calls.
	 */
	@Override
	public void setTenantid(String tenantid) {
		
		
	}

}
