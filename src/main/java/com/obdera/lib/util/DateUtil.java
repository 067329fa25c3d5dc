/*
 * Formats and parses dates as "yyyy-MM-dd HH:mm:ss" in the default time zone.
 */
package com.obdera.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date) {
		// A new SimpleDateFormat on each call keeps this class out of shared use, because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}

	/** 距给定时间的分钟数；为空或无法解析时返回 -1 */
	public static int minutesSince(String time) {
		if (StringUtil.isEmpty(time)) {
			return -1;
		}
		try {
			Date date = new SimpleDateFormat(PATTERN, Locale.US).parse(time);
			// The division truncates toward zero. A future time gives zero or less, so 90 seconds
			// ahead gives -1.
			return (int) ((System.currentTimeMillis() - date.getTime()) / 60000L);
		} catch (java.text.ParseException e) {
			return -1;
		}
	}
}
