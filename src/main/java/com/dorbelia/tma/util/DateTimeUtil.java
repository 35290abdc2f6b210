/*
 * Formats a Date to minute precision, making a new SimpleDateFormat per call so no formatter is
 * shared between callers.
 */
package com.dorbelia.tma.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	/** Formats a date as "yyyy-MM-dd HH:mm". */
	public static String formatMinute(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
