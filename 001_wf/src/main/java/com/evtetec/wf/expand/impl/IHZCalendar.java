package com.evtetec.wf.expand.impl;

import java.util.Date;

/**
 * 工作日历接口
 */
public interface IHZCalendar {
	
	/**
	 * 设置租户id
	 *
	 * @param tenantid 租户id
	 */
	void setTenantid(String tenantid);
	
	/**
	 * 计算两个日期间的工作日
	 *
	 * @param startTime 开始时间
	 * @param endTime   结束时间
	 * @return int
	 */
	int getWorkdaysFromTwoDate(Date startTime, Date endTime, int interval);
	
	/**
	 * 计算两个日期间的工作日
	 *
	 * @param startTime 开始时间
	 * @param endTime   结束时间
	 * @return 工作日
	 */
	int getWorkdaysFromTwoDate(String startTime, String endTime, int interval);
	
	/**
	 * 指定时间起始计算工作日
	 *
	 * @param startTime 开始时间
	 * @param workday   工作日
	 * @return Date
	 */
	Date getDateAfter(Date startTime, int workday, int interval);
	
}
