/*
 * Parses a yyyy-MM month and returns its number of days from Calendar's actual maximum, e.g.
 * 2024-02 gives 29.
 */
package com.evvotro.gov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {

    /**
     * 某月(yyyy-MM)的天数
     */
    public static int getDayOfMonth(String month) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(month));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
