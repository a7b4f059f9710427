/*
 * Builds date, time and weekday strings from the current clock; getTime and getDate cut fixed
 * character ranges out of one formatted string.
 */
package com.almebex.usay.malls.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TitleViewUtil {

    /**
     * 获取当前时间
     */
    public static String getTime() {
        // E.g. "03月05日 14:07:09" has 15 characters, so substring(6, 12) gives " 14:07", keeping
        // the space after the date.
        String formattedDate = getFormattedDate();
        // 6 = "MM月dd日".length()，
        // formattedDate.length() - 3 = "MM月dd日 HH:mm".length()，去掉秒数
        return formattedDate.substring(6, formattedDate.length() - 3);
    }

    /**
     * 获取当前日期
     */
    public static String getDate() {
        // 6 = "MM月dd日".length()
        return getFormattedDate().substring(0, 6);
    }

    /**
     * 获取当前星期
     */
    public static String getWeek() {

        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // Pattern E gives the short weekday name in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("E");
        return formatter.format(date);
    }

    private static String getFormattedDate() {
        Calendar c = Calendar.getInstance();//获取当前时间
        // Zero-padded month and day keep the date part at exactly six characters, which the
        // substrings above rely on.
        SimpleDateFormat sdf =new SimpleDateFormat("MM月dd日 HH:mm:ss");
        return sdf.format(c.getTime());
    }
}
