/*
 * Formats and parses dates as text in the default locale and time zone. Day boundaries come from
 * dayStart, which rebuilds today's midnight by parsing the current date string. Relative labels
 * for server times and day lists for charts rest on Calendar arithmetic.
 */
package cn.com.sollelor.obbetia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间工具。
 * 数据库里的时间都用 yyyy-MM-dd HH:mm:ss，日期用 yyyy-MM-dd：这两种字符串按字符比较
 * 就是按时间先后比较，SQLite 的 date() 也能直接取出日期。
 */
public class DateUtils {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// Each call makes a new SimpleDateFormat, so no formatter instance is ever shared between
		// threads.
		return new SimpleDateFormat(TIME_PATTERN).format(new Date());
	}

	/**
	 * 今天的日期，yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return getDateToString(new Date());
	}

	/**
	 * 日期，yyyy-MM-dd
	 */
	public static String getDateToString(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * 积分表 date_time 用的日期，yyyy-MM-dd
	 */
	public static String getDateToString6(Date date) {
		return getDateToString(date);
	}

	/**
	 * yyyy-MM-dd 字符串转为当天零点
	 */
	public static Date getStringToDate(String strDate) throws ParseException {
		return new SimpleDateFormat(DATE_PATTERN).parse(strDate);
	}

	/**
	 * 今天零点，yyyy-MM-dd HH:mm:ss
	 */
	public static String beforeTimeMillis() throws ParseException {
		return new SimpleDateFormat(TIME_PATTERN).format(dayStart(0));
	}

	/**
	 * 今天最后一秒，yyyy-MM-dd HH:mm:ss
	 */
	public static String afterTimeMillis() throws ParseException {
		// Tomorrow's midnight minus one second gives 23:59:59 today.
		return new SimpleDateFormat(TIME_PATTERN).format(new Date(dayStart(1).getTime() - 1000));
	}

	/**
	 * 昨天零点，yyyy-MM-dd HH:mm:ss
	 */
	public static String beforeYesTimeMillis() throws ParseException {
		return new SimpleDateFormat(TIME_PATTERN).format(dayStart(-1));
	}

	/**
	 * 星期几，如“星期一”
	 */
	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the index
		// into WEEK_DAYS.
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 图表上的日期标签，MM-dd
	 */
	public static String getSimpleTime(Date date) {
		return new SimpleDateFormat("MM-dd").format(date);
	}

	/**
	 * 把服务器给的 yyyy-MM-dd HH:mm:ss 时间显示为“刚刚”、“5分钟前”、“3小时前”，
	 * 一天以前的显示日期；无法解析的原样返回
	 */
	public static String getNormalTime(String strTime) {
		try {
			Date date = new SimpleDateFormat(TIME_PATTERN).parse(strTime);
			// Counts whole minutes since strTime, truncated; a time in the future gives a negative
			// count and falls into the first branch.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				// 150 minutes gives 150 / 60 = 2 hours; from 1440 minutes on, the date is shown
				// instead.
				return (minutes / 60) + "小时前";
			}
			return getDateToString(date);
		} catch (ParseException e) {
			return strTime;
		}
	}

	/**
	 * 从开始到结束（含）每天一项，时刻与开始日期相同
	 */
	public static List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
		List<Date> dates = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		// The end is inclusive and each step keeps beginDate's time of day. Beginning at 10:00 and
		// ending at 09:00 two days later yields only the first two days; a beginDate after endDate
		// yields an empty list.
		while (!cal.getTime().after(endDate)) {
			dates.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * 今天之后第 days 天的零点（负数为之前），由日期字符串解析得到
	 */
	private static Date dayStart(int days) throws ParseException {
		Calendar cal = Calendar.getInstance();
		// Round-tripping through yyyy-MM-dd drops the time of day and leaves local midnight;
		// adding days then lets Calendar roll over months and years.
		cal.setTime(getStringToDate(getCurrentDate()));
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}
}
