/*
 * Static helpers that format and parse "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings and turn
 * timestamps into relative Chinese day labels. Most parsing and formatting goes through per-thread
 * SimpleDateFormat instances. friendlyFormat and dateFormat share one labelling logic, comparing
 * calendar days through getBegin, which cuts a Date to midnight by formatting and then reparsing
 * it. getCurrentTime and getCurrentDay instead use the shared public formatters and store their
 * results in public static fields.
 */
package com.evvotro.gov.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTimeUtils {
    /**
     * Used within this class only by getCurrentTime, as dateFormat2 is only by getCurrentDay.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * initialValue gives each thread its own formatter, so threads using these ThreadLocal-backed
     * methods do not share parser state.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat3 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * These hold the last values set by getCurrentTime and getCurrentDay and are overwritten on
     * each call.
     */
    public static Date date;
    public static String currentTime;
    public static String currentDay;

    //获取当前时间
    public static String getCurrentTime() {
        date = new Date(System.currentTimeMillis());
        currentTime = dateFormat.format(date);
        return currentTime;
    }

    //获取当前日期
    public static String getCurrentDay() {
        date = new Date(System.currentTimeMillis());
        currentDay = dateFormat2.format(date);
        return currentDay;
    }

    public static Date getDate() {
        return new Date();
    }

    public static Calendar getCal() {
        return Calendar.getInstance();
    }

    public static String dateToStr(Date date) {
        // A null date gives null back rather than throwing.
        return (date == null) ? null : dateFormat3.get().format(date);
    }

    public static String timeToStr(Date date) {
        return (date == null) ? null : timeFormat.get().format(date);
    }

    public static Date strToDate(String strDate) {
        Date d = null;
        try {
            // A null or malformed string lands in the catch, which prints the stack trace and
            // returns null, so callers must check the result.
            d = dateFormat3.get().parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date strToTime(String strDate) {
        Date d = null;
        try {
            d = timeFormat.get().parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String friendlyFormat(String str) {

        // Unparsable input gives ":)" instead of a label.
        Date date = strToTime(str);
        if (date == null) {
            return ":)";
        }
        Calendar cal = getCal();
        SimpleDateFormat format_time = new SimpleDateFormat("HH:mm:ss");
        String dateStr = format_time.format(date);

        // Comparing the formatted day strings finds the same calendar day, so 09:00 today and now
        // both give "今天HH:mm:ss".
        String curDate = dateFormat3.get().format(cal.getTime());
        String paramDate = dateFormat3.get().format(date);
        if (curDate.equals(paramDate)) {
            return "今天" + dateStr;
        }
        // Difference between the two midnights in whole days: an input from three days ago at
        // 23:59 gives 3, and a later day gives a negative number.
        int days = (int) ((getBegin(getDate()).getTime() - getBegin(date).getTime()) / DateUtils.DAY_IN_MILLIS);
        if (days > 2 || days < 1) {
            // Outside 1..2, up to 7 gives a form like "5天前"; 8 or more, or a later day, gives just
            // the date.
            return days > 0 && days <= 7 ? days + "天前" : dateToStr(date);
        }
        String format;
        // Here days is 1 or 2: 1 gives "昨天 HH:mm:ss" and 2 gives "前天 HH:mm:ss".
        if (days == 1) {
            format = "昨天 ";
        } else {
            format = "前天 ";
        }
        return format + dateStr;
    }

    public static Date getBegin(Date date) {
        // Keeps only the date part and reparses it with a zero time; a null date becomes "null
        // 00:00:00", which fails to parse, so null comes back.
        return strToTime(dateToStr(date) + " 00:00:00");
    }

    /**
     * @desc 转换时间
     */
    public static String dateFormat(long lngDate) {
        // Applies the same relative-day labelling as friendlyFormat, but to epoch milliseconds
        // instead of a string.
        Date date = new Date(lngDate);
        if (date == null) {
            return ":)";
        }
        Calendar cal = getCal();
        SimpleDateFormat format_time = new SimpleDateFormat("HH:mm:ss");
        String dateStr = format_time.format(date);

        String curDate = dateFormat3.get().format(cal.getTime());
        String paramDate = dateFormat3.get().format(date);
        if (curDate.equals(paramDate)) {
            return "今天" + dateStr;
        }
        int days = (int) ((getBegin(getDate()).getTime() - getBegin(date).getTime()) / DateUtils.DAY_IN_MILLIS);
        if (days > 2 || days < 1) {
            return days > 0 && days <= 7 ? days + "天前" : dateToStr(date);
        }
        String format;
        if (days == 1) {
            format = "昨天 ";
        } else {
            format = "前天 ";
        }
        return format + dateStr;
    }

    /**
     * Calendar clamps the day of month, so on a 31st the result is the last day of a shorter next
     * month.
     */
    public static String getNextMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        return dft.format(cal.getTime());
    }

    /**
     * Same clamping as getNextMonth, one month back.
     */
    public static String getPreviousMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        return dft.format(cal.getTime());
    }
}
