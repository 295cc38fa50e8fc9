package com.evtetec.wf.entity.user;

/**
 * 节点初始化时确定的一类办理人(Author/SecondAuthor/Reader)
 */
public interface INodeUser {

	String getPlanid();

	void setPlanid(String planid);

	String getAuthType();

	void setAuthType(String authType);

	String getDescription();

	void setDescription(String description);

	String getNowname();

	void setNowname(String nowname);

	String getNowid();

	void setNowid(String nowid);

	String getSendType();

	void setSendType(String sendType);

	String getSendTitle();

	void setSendTitle(String sendTitle);

	String getOpenUrl();

	void setOpenUrl(String openUrl);

	String getLimitType();

	void setLimitType(String limitType);

	String getTimeLimit();

	void setTimeLimit(String timeLimit);
}
