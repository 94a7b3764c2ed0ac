/*
 * Formats dates and times as text with shared SimpleDateFormat patterns in the default locale and
 * time zone. Inputs are the current time, epoch milliseconds or a date string.
 */
package cn.com.sollelor.obbetia.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDateUtils {


    private static SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * "HH" is a 24-hour clock, like the other HH patterns here.
     */
    private static SimpleDateFormat mdhmFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat yhmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat msFormat = new SimpleDateFormat("ss:SS");


    /**
     * 根据字符串时间格式化 日期时间格式字符串
     *
     * @param strDate
     * @return
     */
    public static String getDateTime(String strDate) {
        String timeDate = "";
        if (!TextUtils.isEmpty(strDate)) {
            // A null or empty string returns "" without parsing. Otherwise the Date(String)
            // constructor parses the string, and the result is shown as month-day hour:minute.
            Date date = new Date(strDate);
            timeDate = mdhmFormat.format(date);
        }
        return timeDate;
    }

    /**
     * 获取yyyy/MM/dd HH:mm类型的当前日期字符串
     * @return
     */
    public static String getYearDateTime(){
        String timeDate = dataFormat.format(new Date());
        return timeDate;
    }

    /**
     * 根据毫秒时间格式化 小时：分钟格式字符串 HH:mm
     *
     * @param strDate
     * @return
     */
    public static String getHourTime(long strDate) {
        Date dt = new Date(strDate);
        String timeDate = hmFormat.format(dt);
        return timeDate;
    }

    public static String getCurrentTime() {
        Date date = new Date();
        String time = mdhmFormat.format(date);
        return time;
    }

    /**
     * 当前毫秒时间对100000取余
     *
     * @return 毫秒数
     */
    public static long getCurMiliSec() {
        // Keeps only the last five digits of epoch milliseconds, giving 0 to 99999, so 1234567
        // gives 34567.
        return System.currentTimeMillis() % 100000;
    }

    public static String getFlauntCurrentTime() {
        Date date = new Date();
        String time = yhmFormat.format(date);
        return time;
    }

    public static String getCountDownTime(long time) {
        // The long is read as epoch milliseconds, and only seconds and milliseconds are shown
        // because minutes are dropped. For example, 5123 gives "05:123" and 65000 gives "05:00".
        String mTime = msFormat.format(time);
        return mTime;
    }


}
