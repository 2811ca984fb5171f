/*
 * Stand-in for com.taigu.framework.utils.CaladerUtils of the app's outside framework, which can't
 * be had: date text.
 */
package com.taigu.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaladerUtils {

    public static String getDateFromTimeMillis(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getCurrentDay() {
        return getDateFromTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
