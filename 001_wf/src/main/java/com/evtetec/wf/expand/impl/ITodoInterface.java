package com.evtetec.wf.expand.impl;

import java.util.Map;

/**
 * 流程触发表接口每次发送平台自动待办会进行自动调用
 */
public interface ITodoInterface {
	
	/**
	 * 设置租户id
	 *
	 * @param tenantid 租户id
	 */
	void setTenantid(String tenantid);
	
	/**
	 * 自动发送邮件的处理(如果是使用自定义发送,目前平台不会考虑从用户自动获得邮件,同时自己通过此方法进行控制)
	 *
	 * @return true 已经成功处理/否使用平台自己的发送
	 */
	boolean sendMail(Map params);
	
	/**
	 * 自动发送消息的处理(如果是使用自定义发送,目前平台不会考虑从用户自动获得邮件,同时自己通过此方法进行控制)
	 *
	 * @return true 已经成功处理/否使用平台自己的发送
	 */
	boolean sendMsg(Map params);
	
	/**
	 * 自动发送nodejs的处理(如果是使用自定义发送)
	 * time yyyy-mm-dd hh:mm
	 *
	 * @return true 已经成功处理/否使用平台自己的发送
	 */
	boolean sendNode(Map params);
	
	/**
	 * 自动发送钉钉的处理(如果是使用自定义发送)
	 * time yyyy-mm-dd hh:mm
	 *
	 * @return true 已经成功处理/否使用平台自己的发送
	 */
	boolean sendRTF(Map params);
	
	/**
	 * 自动发送其它的处理(如果是使用自定义发送)
	 * time yyyy-mm-dd hh:mm
	 *
	 * @return true 已经成功处理/否使用平台自己的发送
	 */
	boolean sendOther(Map params);
}
