/*
 * Maps java.util.Date to tick counts and reads or builds calendar fields in UTC, so results don't
 * depend on the machine's time zone; each field read makes a fresh UTC Calendar.
 */
package fm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date helpers; dates are read and made in UTC, ticks are 100 ns units since 0001-01-01. */
public class DateExtensions {
	/**
	 * Added after scaling milliseconds, so Date(0) maps to this value and Date(1) to it plus
	 * 10000.
	 */
	private static final long TICKS_AT_EPOCH = 621355968000000000L;
	private static final long TICKS_PER_MILLISECOND = 10000L;

	public static Date getUtcNow() {
		return new Date();
	}

	public static long getTicks(Date date) {
		return date.getTime() * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;
	}

	public static Date createDate(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = utcCalendar();
		// clear zeroes the milliseconds, which set leaves alone, so the result falls on a whole
		// second.
		calendar.clear();
		// Calendar months count from 0, so month here is 1-based: 1 means January.
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTime();
	}

	public static int getYear(Date date) { return field(date, Calendar.YEAR); }

	public static int getMonth(Date date) { return field(date, Calendar.MONTH) + 1; }

	public static int getDay(Date date) { return field(date, Calendar.DAY_OF_MONTH); }

	public static int getHour(Date date) { return field(date, Calendar.HOUR_OF_DAY); }

	public static int getMinute(Date date) { return field(date, Calendar.MINUTE); }

	public static int getSecond(Date date) { return field(date, Calendar.SECOND); }

	private static int field(Date date, int field) {
		Calendar calendar = utcCalendar();
		calendar.setTime(date);
		return calendar.get(field);
	}

	private static Calendar utcCalendar() {
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}
}
