/*
 * Declares a node handler record's plan and current ids and auth type, plus setters only for send
 * type, title and open URL.
 */
package com.evtetec.wf.entity.user;

/**
 * 节点初始化时确定的一类办理人(Author/SecondAuthor/Reader)
 */
public interface INodeUser {

	String getPlanid();

	void setPlanid(String planid);

	String getAuthType();

	void setAuthType(String authType);

	String getNowid();

	void setNowid(String nowid);

	void setSendType(String sendType);

	void setSendTitle(String sendTitle);

	void setOpenUrl(String openUrl);
}
