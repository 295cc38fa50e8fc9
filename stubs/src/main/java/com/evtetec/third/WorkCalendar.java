// Stand-in for the maker's platform library: the work calendar (com.evtetec.third.WorkCalendar); work days are Monday to Friday.
package com.evtetec.third;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** datetype: 0 work days, 1 days, 2 hours, 3 minutes (the engine's limit types). */
public class WorkCalendar {

	/** Whole units from date1 to date2; for work days, the work days after date1's day up to date2's day. */
	public int getWorkdaysFromTwoDate(Date date1, Date date2, int datetype, String identifier) {
		if (datetype != 0) {
			long unit = datetype == 1 ? 86400000L : datetype == 2 ? 3600000L : 60000L;
			return (int) ((date2.getTime() - date1.getTime()) / unit);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date1);
		Calendar end = Calendar.getInstance();
		end.setTime(date2);
		int n = 0;
		while (c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) < end.get(Calendar.YEAR) * 1000 + end.get(Calendar.DAY_OF_YEAR)) {
			c.add(Calendar.DATE, 1);
			if (isWorkday(c)) {
				n++;
			}
		}
		return n;
	}

	/** Dates as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
	public int getWorkdaysFromTwoDate(String date1, String date2, int datetype, String identifier) {
		return getWorkdaysFromTwoDate(parse(date1), parse(date2), datetype, identifier);
	}

	/** date plus days units of datetype; work days skip Saturday and Sunday and keep the time of day. */
	public Date getDateAfter(Date date, int datetype, int days, String identifier) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (datetype != 0) {
			c.add(datetype == 1 ? Calendar.DATE : datetype == 2 ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, days);
			return c.getTime();
		}
		for (int n = 0; n < days;) {
			c.add(Calendar.DATE, 1);
			if (isWorkday(c)) {
				n++;
			}
		}
		return c.getTime();
	}

	private static boolean isWorkday(Calendar c) {
		int d = c.get(Calendar.DAY_OF_WEEK);
		return d != Calendar.SATURDAY && d != Calendar.SUNDAY;
	}

	private static Date parse(String s) {
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
	}
}
