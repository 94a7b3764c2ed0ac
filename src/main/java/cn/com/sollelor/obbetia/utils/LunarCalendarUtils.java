/*
 * Converts today's local date to a lunar month and day, then names it in Chinese. It counts days
 * from the table's start and walks the month lengths of each year in LUNAR_INFO. Dates before the
 * start or past the table's end yield an empty string.
 */
package cn.com.sollelor.obbetia.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历，支持农历2000年正月初一（公历2000-02-05）至农历2100年底。
 */
public class LunarCalendarUtils {

	/**
	 * 每个农历年一项，从2000年起：低4位为闰月月份（0为无闰月）；
	 * 0x8000到0x10右移依次为正月到腊月，置位为大月（30天），否则29天；0x10000置位时闰月为大月。
	 * 数据按北京时间的朔日算出。
	 */
	private static final int[] LUNAR_INFO = {
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06aa0, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520 };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_NAMES = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 今天的农历月日，如“农历五月初三”、“农历闰四月廿一”；超出支持范围时为空串
	 */
	public static String lunarToday() {
		Calendar today = Calendar.getInstance();
		// 按本地日期算距农历2000年正月初一的天数，用UTC避开夏令时
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Only year, month and day are copied, so both instants are UTC midnights and their
		// difference is an exact number of days.
		utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		long todayMillis = utc.getTimeInMillis();
		utc.set(2000, Calendar.FEBRUARY, 5);
		// The count is zero-based: on the table's first day offset is 0, and the first month
		// returns day 1.
		int offset = (int) ((todayMillis - utc.getTimeInMillis()) / 86400000L);
		if (offset < 0) {
			return "";
		}
		// Each month subtracts its length until offset falls inside one; a leap month is handled
		// right after the month with the same number. offset + 1 is then the day within that
		// month.
		for (int info : LUNAR_INFO) {
			int leapMonth = info & 0xf;
			for (int month = 1; month <= 12; month++) {
				// Shifting 0x10000 right by the month number tests 0x8000 for month 1 and 0x10 for
				// month 12.
				int days = (info & (0x10000 >> month)) != 0 ? 30 : 29;
				if (offset < days) {
					return format(false, month, offset + 1);
				}
				offset -= days;
				if (month == leapMonth) {
					days = (info & 0x10000) != 0 ? 30 : 29;
					if (offset < days) {
						return format(true, month, offset + 1);
					}
					offset -= days;
				}
			}
		}
		return "";
	}

	private static String format(boolean leap, int month, int day) {
		String strDay;
		if (day == 10) {
			strDay = "初十";
		} else if (day == 20) {
			strDay = "二十";
		} else if (day == 30) {
			strDay = "三十";
		} else {
			// Other days take a prefix by tens and a digit by units: 3 gives 初三, 15 gives 十五, 23
			// gives 廿三. Multiples of ten are special-cased because day % 10 - 1 would be -1.
			strDay = new String[] { "初", "十", "廿" }[day / 10] + DAY_NAMES[day % 10 - 1];
		}
		return "农历" + (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + strDay;
	}
}
