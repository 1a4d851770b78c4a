package com.zentetix.framework.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date checks of the actions' schedules. Last executions are in milliseconds as SettingsManager
 * records them, 0 meaning never; the repeat values are counts of the rule's unit, e.g. "2" for
 * every two days.
 */
public class ActionsDateUtils {

	public static boolean canExecuteWeekly(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.WEEK_OF_YEAR, value);
	}

	public static boolean canExecuteMonthly(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.MONTH, value);
	}

	public static boolean canExecuteDayly(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.DAY_OF_YEAR, value);
	}

	public static boolean canExecuteInHourRange(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.HOUR_OF_DAY, value);
	}

	public static boolean canExecuteInMinutesRange(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.MINUTE, value);
	}

	public static boolean canExecuteInSecondsRange(long lastExecution, String value) {
		return canExecuteAfter(lastExecution, Calendar.SECOND, value);
	}

	/**
	 * True when the time of day now lies between start and end ("HH:mm" or "HH:mm:ss"), both
	 * included; a window whose end comes before its start runs over midnight, e.g. 22:00 to
	 * 06:00.
	 */
	public static boolean isInTimeRange(String start, String end) {
		int startSeconds = secondsOfDay(start);
		int endSeconds = secondsOfDay(end);
		if (startSeconds < 0 || endSeconds < 0) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		// E.g. 14:30:15 gives 52215.
		int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		if (startSeconds <= endSeconds) {
			return nowSeconds >= startSeconds && nowSeconds <= endSeconds;
		}
		// Window over midnight, e.g. 22:00 to 06:00 (79200 to 21600): 23:00 and 05:00 fall inside,
		// 12:00 does not.
		return nowSeconds >= startSeconds || nowSeconds <= endSeconds;
	}

	/**
	 * True when now lies between start and end ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"); a date
	 * without a time starts at 00:00 and ends at the end of that day.
	 */
	public static boolean isInDateRange(String start, String end) {
		Date startDate = parseDate(start);
		Date endDate = parseDate(end);
		if (startDate == null || endDate == null) {
			return false;
		}
		// Only a 10-character end is a date alone. It moves to the last millisecond of that day
		// (23:59:59.999).
		if (end.trim().length() == 10) {
			Calendar endOfDay = Calendar.getInstance();
			endOfDay.setTime(endDate);
			// Adding a calendar day rather than 24 hours keeps days with a clock change right.
			endOfDay.add(Calendar.DAY_OF_YEAR, 1);
			endDate = new Date(endOfDay.getTimeInMillis() - 1);
		}
		Date now = new Date();
		return !now.before(startDate) && !now.after(endDate);
	}

	/**
	 * Never executed, or at least value units of field passed since the last execution.
	 */
	private static boolean canExecuteAfter(long lastExecution, int field, String value) {
		// A time of 0 (never run), or a negative one, allows the action at once.
		if (lastExecution <= 0) {
			return true;
		}
		int amount;
		try {
			// Parsed as a float so "1.5" is accepted. It is truncated to 1.
			amount = (int) Float.parseFloat(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unreadable value blocks the action rather than running it.
			return false;
		}
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(lastExecution);
		// Calendar units, so a month follows the real length of the month.
		next.add(field, amount);
		return System.currentTimeMillis() >= next.getTimeInMillis();
	}

	/**
	 * Seconds since midnight of "HH:mm" or "HH:mm:ss", or -1 when the text is neither.
	 */
	private static int secondsOfDay(String time) {
		String[] parts = time.trim().split(":");
		// E.g. "7" or "1:2:3:4" gives -1.
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			// E.g. "08:05" gives 29100.
			int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
			if (parts.length == 3) {
				seconds += Integer.parseInt(parts[2]);
			}
			return seconds;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static Date parseDate(String date) {
		String text = date.trim();
		// Locale.US keeps the digits and separators fixed whatever the device locale. The length
		// picks the pattern.
		SimpleDateFormat format = new SimpleDateFormat(text.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss", Locale.US);
		// Strict, so an impossible month or day fails instead of rolling over.
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			// A null here makes both range checks false.
			return null;
		}
	}
}
