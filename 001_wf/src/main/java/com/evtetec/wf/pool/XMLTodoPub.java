package com.evtetec.wf.pool;

import com.evtetec.wf.expand.impl.ITodoInterface;
import com.evtetec.wf.plugins.PluginsUtil;

import java.util.List;
import java.util.Map;

public class XMLTodoPub {
	private static ITodoInterface xmlTodo = PluginsUtil.getSingleInstance().getSendTodoInfo();
	
	private XMLTodoPub() {
		
	}
	
	public static void startThread(String workid, List<String> tmpIdList, String identifier) {
		// A null or empty id list queues nothing.
		if (tmpIdList == null || tmpIdList.isEmpty()) {
			return;
		}
		PluginsUtil.getSingleInstance().getTaskInterface().addTaskForTodo(workid, tmpIdList, identifier);
	}
	
	public static void startThreadForNoActiveMsg(String workid, String trackid, String identifier) {
		PluginsUtil.getSingleInstance().getTaskInterface().addTaskForTodoNoActiveMsg(workid, trackid, identifier);
	}
	
	public static synchronized boolean sendMsg(String sendType, Map<String, Object> lhm, String tenantId) {	//根据发送类型决定调用该类的哪个具体方法
		// The tenant is stored on the shared sender, so it is set before every send, one send at a time.
		xmlTodo.setTenantid(tenantId);
		if (sendType.equalsIgnoreCase("Mail")) {
			return xmlTodo.sendMail(lhm);
		} else if (sendType.equalsIgnoreCase("Msg")) {
			return xmlTodo.sendMsg(lhm);
		} else if (sendType.equalsIgnoreCase("SMS")) {
			return xmlTodo.sendNode(lhm);
		} else if (sendType.equalsIgnoreCase("IM")) {
			return xmlTodo.sendRTF(lhm);
		} else {
			lhm.put("SENDTYPE", sendType);
			return xmlTodo.sendOther(lhm);
		}
	}
}
