/*
 * Static helpers that convert between double and String: two-decimal formatting, and lenient
 * parsing that falls back to zero.
 */
package com.evvotro.gov.util;

/*
    格式化相关
 */


public class Formatter {
    /*
        Double convert String ,小数点留2位，不足的补齐
     */
    public static String  double2StrDecimal2(double d){
        // The # flag always keeps the decimal point and precision 2 rounds, so 3.14159 gives
        // "3.14" and 2 gives "2.00", using the default locale.
        String format="%#.2f";

        return String.format(format, d);
    }

    /*
        String convert double, 缺失或非数字的值按0计
     */
    public static double str2Double(String value) {
        try {
            // Trimming lets " 2.5 " parse as 2.5.
            return Double.valueOf(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
