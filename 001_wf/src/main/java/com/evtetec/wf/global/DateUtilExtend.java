package com.evtetec.wf.global;

import com.evtetec.wf.expand.impl.IHZCalendar;
import com.evtetec.wf.tools.CStrUtil;
import com.evtetec.wf.tools.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the engine; getNow comes from DateUtil, so both give the same text.
 */
public class DateUtilExtend extends DateUtil {

	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; null for blank or unreadable text.
	 */
	public static Date getDateTime(String s) {
		if (CStrUtil.isNull(s)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATETIME).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isAfter(Date d1, Date d2) {
		return d1 != null && d2 != null && d1.after(d2);
	}

	/**
	 * True when the time d1 lies before d2; false when d1 is blank.
	 */
	public static boolean date1BeforeDate2(String d1, Date d2) {
		return isAfter(d2, getDateTime(d1));
	}

	public static boolean date1BeforeDate2(String d1, String d2) {
		return date1BeforeDate2(d1, getDateTime(d2));
	}

	/**
	 * start + limit units; limit types: 0 work days (by the calendar), 1 days, 2 hours, 3 minutes. A limit of 0 is
	 * none: null, no time.
	 */
	public static Date addDateForTask(String start, int limitType, int limit, IHZCalendar calendar) {
		if (limit == 0) {
			return null;
		}
		Date date = getDateTime(start);
		if (limitType == 0) {
			return calendar.getDateAfter(date, limitType, limit);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(limitType == 1 ? Calendar.DATE : limitType == 2 ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, limit);
		return c.getTime();
	}

	/**
	 * True when start + limit (in units of limitType) lies before now.
	 */
	public static boolean isOverPass(String now, String start, int limit, String limitType, IHZCalendar calendar) {
		return isAfter(getDateTime(now), addDateForTask(start, Integer.parseInt(limitType), limit, calendar));
	}

	/**
	 * Time from d1 to d2 as text, e.g. "1天2小时5分钟".
	 */
	public static String getSubtractDHM(String d1, String d2) {
		long min = minutes(d1, d2);
		StringBuilder sb = new StringBuilder();
		if (min >= 1440) {
			sb.append(min / 1440).append("天");
		}
		if (min % 1440 >= 60) {
			sb.append(min % 1440 / 60).append("小时");
		}
		return sb.append(min % 60).append("分钟").toString();
	}

	public static String getTimeDifferenceMin(String d1, String d2) {
		return String.valueOf(minutes(d1, d2));
	}

	private static long minutes(String d1, String d2) {
		return (getDateTime(d2).getTime() - getDateTime(d1).getTime()) / 60000;
	}
}
