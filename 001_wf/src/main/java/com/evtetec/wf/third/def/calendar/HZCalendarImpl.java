/*
 * Work-calendar adapter: setTenantid fetches the tenant's WorkCalendar and library identifier from
 * ThirdAdapterFactory, and each calculation method forwards to that calendar with the stored
 * identifier appended.
 */
package com.evtetec.wf.third.def.calendar;

import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.third.WorkCalendar;
import com.evtetec.wf.expand.impl.IHZCalendar;

import java.util.Date;

public class HZCalendarImpl implements IHZCalendar {
	private WorkCalendar calendar;
	private String identifier;

	/**
	 * Must be called before any other method; until then calendar is null and every call throws a
	 * NullPointerException.
	 */
	public void setTenantid(String tenantid) {
		this.calendar = ThirdAdapterFactory.getCalendarInstance(tenantid);
		this.identifier = ThirdAdapterFactory.getIdentifierFromTenantid(tenantid);
	}

	public int getWorkdaysFromTwoDate(Date date1, Date date2, int datetype) {
		return this.calendar.getWorkdaysFromTwoDate(date1, date2, datetype, this.identifier);
	}

	public int getWorkdaysFromTwoDate(String date1, String date2, int datetype) {
		return this.calendar.getWorkdaysFromTwoDate(date1, date2, datetype, this.identifier);
	}

	public Date getDateAfter(Date date, int datetype, int days) {
		return this.calendar.getDateAfter(date, datetype, days, this.identifier);
	}
}
