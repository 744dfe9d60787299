/*
 * Converts between date strings and Date objects with SimpleDateFormat, defaulting to the pattern
 * yyyy-MM-dd HH:mm:ss, and builds short display labels relative to the current day. The parsing
 * helpers return null on empty or unparseable input. The label methods parse through convert, then
 * choose a format by comparing year, month and day with now. Local methods use the device's
 * default time zone, while getGMTimeStr and getDateByGMTimeStr format and parse in GMT+0. A new
 * formatter is created on each call, so no formatter is shared between threads.
 */
package cn.zenrerio.padbotlib.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间处理工具
 */
public class DateUtils {

    /**
     * Pattern used whenever a caller passes no pattern, or a null or empty one where that is
     * checked; e.g. 2015-03-10 13:01:05.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param date
     * @Description 转换时间
     */
    public static Date convert(String date) {
        if (!StringUtils.isEmpty(date)) {
            try {
                // Parsed in the default time zone. SimpleDateFormat is lenient by default, so
                // out-of-range fields such as month 13 roll over instead of failing, and text
                // after a matching prefix is ignored.
                return new SimpleDateFormat(DATE_TIME_FORMAT).parse(date);
            } catch (ParseException e) {
                Log.i("DateUtils", "failed to convert the date string");
            }
        }
        return null;
    }

    /**
     * @param date
     * @Description 转换时间
     */
    public static Date convert(String date, String dateFormat) {
        if (!StringUtils.isEmpty(date)) {
            try {
                // dateFormat must be non-null here; the SimpleDateFormat constructor throws
                // NullPointerException for null, and only ParseException is caught.
                return new SimpleDateFormat(dateFormat).parse(date);
            } catch (ParseException e) {
                Log.i("DateUtils", "failed to convert the date string");
            }
        }
        return null;
    }

    public static String convert(Date date) {
        return convert(date, DATE_TIME_FORMAT);
    }

    /**
     * @param date
     * @param dateFormat 和字符串时间anDate预设约定的dateFormat相同
     * @Description 转换时间
     */
    public static String convert(Date date, String dateFormat) {
        if (date == null) {
            return null;
        }

        // A null pattern falls back to the default instead of making the formatter constructor
        // throw.
        if (dateFormat == null) {
            dateFormat = DATE_TIME_FORMAT;
        }

        return new SimpleDateFormat(dateFormat).format(date);
    }

    /**
     * @param date1
     * @param date2
     * @Description 计算两个时间间隔多长时间, 以分钟为单位
     */
    public static int getRangeMinutesWithBeginDateAndEndDate(String date1, String date2) {
        if (StringUtils.isEmpty(date1) || StringUtils.isEmpty(date2)) {
            return 0;
        } else {
            Date beginDate = convert(date1);
            Date endDate = convert(date2);
            if (beginDate == null || endDate == null) {
                return 0;
            }
            // The absolute difference makes argument order irrelevant, and minutes are truncated;
            // e.g. 10:00:00 to 10:02:59 is 179000 ms / 60 / 1000 = 2.
            int minutes = (int) (Math.abs(endDate.getTime() - beginDate.getTime()) / 60 / 1000);
            // Gaps under one minute, identical times included, report 1, so 0 only ever means
            // empty or unparseable input.
            return minutes == 0 ? 1 : minutes;
        }
    }

    /**
     * @Description 输入日期字符串，返回模糊的时间字符串：Today 10:00， 3-15，10-10，2015-03-10
     */
    public static String getVagueTodayAndOtherMinuteWithDateString(String date) {
        return getVagueTodayAndOtherMinuteWithDateString(date, DATE_TIME_FORMAT);
    }

    /**
     * @Description 输入日期字符串，返回模糊的时间字符串：Today 10:00， 3-15，10-10，2015-03-10
     */
    public static String getVagueTodayAndOtherMinuteWithDateString(String date, String dateFormat) {
        // Returns null for null or unparseable input, whereas getVagueTodayWithDateString returns
        // an empty string in both cases.
        if (date == null) {
            return null;
        }

        if (StringUtils.isEmpty(dateFormat)) {
            dateFormat = DATE_TIME_FORMAT;
        }

        Date 	dateObject = convert(date, dateFormat);
        if (dateObject == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateObject);
        int year 		= calendar.get(Calendar.YEAR);
        int month 		= calendar.get(Calendar.MONTH);
        int dayOfMonth 	= calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(today);
        int todayYear 		= calendar.get(Calendar.YEAR);
        int todayMonth 		= calendar.get(Calendar.MONTH);
        int todayDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Same calendar day gives "Today 10:00", another day in the current year "03-15", another
        // year "2015-03-10"; the MM and dd patterns zero-pad, so March 5 shows as 03-05.
        if (todayYear == year) {
            if (todayMonth == month && todayDayOfMonth == dayOfMonth) {
                stringBuilder.append("Today ");
                stringBuilder.append(convert(dateObject, "HH:mm"));
            } else {
                /*
                 * 3-15, 3-16, 10-8
                 */
                stringBuilder.append(convert(dateObject, "MM-dd"));
            }
        } else {
            stringBuilder.append(convert(dateObject,"yyyy-MM-dd"));
        }
        return stringBuilder.toString();
    }

    /**
     * @Description 输入日期字符串，返回模糊的时间字符串：Today 10:00， 3-15，10-10，2015-03-10 13:01
     */
    public static String getVagueTodayWithDateString(String date) {
        return getVagueTodayWithDateString(date, DATE_TIME_FORMAT);
    }

    /**
     * @Description 输入日期字符串，返回模糊的时间字符串：Today 10:00， 3-15，10-10，2015-03-10 13:01
     */
    public static String getVagueTodayWithDateString(String date, String dateFormat) {
        if (date == null) {
            return "";
        }
        if (StringUtils.isEmpty(dateFormat)) {
            dateFormat = DATE_TIME_FORMAT;
        }
        Date dateObject = convert(date, dateFormat);
        // A failed parse passes null on, which getVagueTodayWithDate turns into an empty string.
        return getVagueTodayWithDate(dateObject);
    }

    public static String getVagueTodayWithGMTimeString(String gmTimeStr) {
        if (gmTimeStr == null) {
            return "";
        }

        // The text is read as GMT+0 but labelled in the device's zone, so 2015-03-10 02:00:00
        // shows as 10:00 on a UTC+8 device.
        Date date = getDateByGMTimeStr(gmTimeStr);

        return getVagueTodayWithDate(date);
    }

    public static String getVagueTodayWithDate(Date date) {
        // Stays empty for a null date, so this method never returns null.
        String vagueDate = "";

        if (date != null) {
            Date today = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year 		= calendar.get(Calendar.YEAR);
            int month 		= calendar.get(Calendar.MONTH);
            int dayOfMonth 	= calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(today);
            int todayYear 		= calendar.get(Calendar.YEAR);
            int todayMonth 		= calendar.get(Calendar.MONTH);
            int todayDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // Same rules as the variant without time of day, but every label keeps the hour and
            // minute: "Today 10:00", "03-15 10:00", "2015-03-10 13:01".
            if (todayYear == year) {
                if (todayMonth == month && todayDayOfMonth == dayOfMonth) {
                    /*
                     * Today 10:00
                     */
                    vagueDate = "Today " + convert(date, "HH:mm");
                } else {
                    /*
                     * 3-15 10:00, 3-16 12:24, 10-8 13:12
                     */
                    vagueDate = convert(date, "MM-dd HH:mm");
                }
            } else {
                /*
                 * 2015-03-10 13:01
                 */
                vagueDate = convert(date,"yyyy-MM-dd HH:mm");
            }
        }
        return vagueDate;
    }

    public static String getGMTimeStr(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // GMT+0 makes the result independent of the device zone; 18:30 on a UTC+8 device is
        // written as 10:30 the same day, and getDateByGMTimeStr reads it back to the same instant.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(date);
    }

    public static Date getDateByGMTimeStr(String gmeTimeStr) {
        // Null or empty input returns null without attempting a parse.
        if (StringUtils.isNotEmpty(gmeTimeStr)) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
            format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            try {
                return format.parse(gmeTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
