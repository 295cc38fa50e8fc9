package com.evtetec.wf.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers; times are stored and compared as "yyyy-MM-dd HH:mm:ss" text.
 */
public class DateUtil {
	protected static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	public static String getNow() {
		return formatDateTime(new Date(), DATETIME);
	}

	public static String formatDateTime(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
