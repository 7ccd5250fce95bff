/*
 * Date arithmetic on java.util.Calendar for weeks that run Monday to Sunday, for calendar months
 * and for quarters. The quarter helpers find the month in four fixed three-month lists, pin the
 * day to the 1st, move to the quarter's first or last month and then call the month helpers for
 * the final day and time. The day-count helpers build on those results, reading day-of-month or
 * day-of-year numbers from fresh calendars. Each method builds its own Calendar or formatter in
 * the default time zone per call, so the only shared state is the quarter lists.
 */
package com.jalsaria.ble.balance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PbaDateUtil {
	// 第一季度 月份
	private static final List<Integer> SEASON1 = new ArrayList<Integer>(
			Arrays.asList(new Integer[] { Calendar.JANUARY,
					Calendar.FEBRUARY, Calendar.MARCH }));
	// 第二季度 月份
	private static final List<Integer> SEASON2 = new ArrayList<Integer>(
			Arrays.asList(new Integer[] { Calendar.APRIL,
					Calendar.MAY, Calendar.JUNE }));
	// 第三季度 月份
	private static final List<Integer> SEASON3 = new ArrayList<Integer>(
			Arrays.asList(new Integer[] { Calendar.JULY,
					Calendar.AUGUST, Calendar.SEPTEMBER }));
	// 第四季度 月份
	private static final List<Integer> SEASON4 = new ArrayList<Integer>(
			Arrays.asList(new Integer[] { Calendar.OCTOBER,
					Calendar.NOVEMBER, Calendar.DECEMBER }));

	/**
	 * 获得周数
	 * 
	 * @param date
	 * @return
	 */
	public static int getWeekOfYear(Date date) {
		// Weeks start on Monday and must have all seven days inside the year, so week 1 is the
		// first full Monday-to-Sunday week; if 1 January is a Wednesday, 1 to 5 January still
		// count in the previous year's last week and week 1 begins on Monday 6 January.
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(7);
		calendar.setTime(date);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 计算某年内有多少周
	 * 
	 * @param year
	 * @return
	 */
	public static int getMaxWeekNumOfYear(int year) {
		// Reads the week number of 31 December at 23:59:59 with the same Monday-start, seven-day
		// rule as getWeekOfYear.
		Calendar c = new GregorianCalendar();
		c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
		return getWeekOfYear(c.getTime());
	}

	/**
	 * 取得指定年第几周的周一日期
	 * 
	 * @param year
	 * @param week
	 * @return Date
	 */
	public static Date getFirstDayOfWeek(int year, int week) {
		// The calendar starts at the current instant; the time of day it carries is replaced with
		// 00:00:00 by getFirstDayOfWeek(Date) at the end.
		Calendar calFirst = new GregorianCalendar();
		calFirst.set(Calendar.YEAR, year);
		calFirst.set(Calendar.MONDAY, Calendar.JANUARY);
		calFirst.set(Calendar.DATE, 1);

		Calendar calFirstDay = (GregorianCalendar) calFirst.clone();
		// Lands week*7-1 days after Jan 1 (week 2 gives Jan 14) and then snaps to that week's
		// Monday. The lenient calendar carries overflow into later years.
		calFirstDay.add(Calendar.DATE, week * 7 - 1);

		return getFirstDayOfWeek(calFirstDay.getTime());
	}

	/**
	 * 取得指定年第几周的周日日期
	 * 
	 * @param year
	 * @param week
	 *            第几周
	 * @return Date
	 */
	public static Date getLastDayOfWeek(int year, int week) {
		// Starts from 1 January of the year at the current time of day; getLastDayOfWeek(Date)
		// later replaces that time with 23:59:59.
		Calendar calFirst = new GregorianCalendar();
		calFirst.set(Calendar.YEAR, year);
		calFirst.set(Calendar.MONDAY, Calendar.JANUARY);
		calFirst.set(Calendar.DATE, 1);

		Calendar calLastDay = (GregorianCalendar) calFirst.clone();
		// Moves week*7 days past 1 January, so week 2 lands on Jan 15, and then takes the Sunday
		// that closes the Monday-based week containing that day.
		calLastDay.add(Calendar.DATE, week * 7);

		return getLastDayOfWeek(calLastDay.getTime());
	}

	/**
	 * 获得所在周的第一天（周一）
	 * 
	 * @param date
	 * @return
	 */
	public static Date getFirstDayOfWeek(Date date) {
		// With Monday as first day, setting DAY_OF_WEEK to Monday moves back within the week, so a
		// Sunday maps six days back to the Monday before it, not forward to the next Monday; the
		// time becomes 00:00:00.
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		return calendar.getTime();
	}
	/**
	 * 获得所在周的最后一天（周日）
	 * 
	 * @param date
	 * @return
	 */
	public static Date getLastDayOfWeek(Date date) {
		// Gives the Sunday that closes the Monday-start week at 23:59:59, so a Monday moves
		// forward six days and a Sunday stays put.
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// Monday (2) plus 6 is 8, past SATURDAY (7); the lenient calendar resolves it as six days
		// after the week's Monday, which is its Sunday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
		return calendar.getTime();
	}
	
	/**
	 * 获得本周开始的时间（周一）
	 * 
	 * 
	 * @see #getFirstDayOfWeek(Date)
	 * @return
	 */
	public static Date getFirstDayOfWeek() {
		// Same snapping as getFirstDayOfWeek(Date) applied to now, but the current time of day is
		// kept instead of being reset to midnight.
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(new Date());
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		return calendar.getTime();
	}

	/**
	 * 获得本周结束的时间（周日）
	 * 
	 * 
	 * @see #getLastDayOfWeek(Date)
	 * @return
	 */
	public static Date getLastDayOfWeek() {
		// Like getLastDayOfWeek(Date) for today, keeping the current time of day instead of
		// 23:59:59; the value 8 resolves to Sunday as there.
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(new Date());
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
		return calendar.getTime();
	}

	/**
	 * 将一个日期对象转换为指定的日期格式
	 * 
	 * @param date
	 *            需要转换的日期对象
	 * @return 转换之后的日期字符串
	 */
	public static String getDateString(Date date, String format) {
		// A new formatter per call, because SimpleDateFormat keeps internal working state and must
		// not be shared between threads; a pattern it cannot read makes the constructor throw
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}
	/**
	 * 获取本月第一天的时间
	 * 
	 * @param date
	 *            日期实体（格式是年月日）
	 * @return
	 */
	public static Date getFirstDayOfMonth(Date date) { // 获取本月第一天的时间
		// Moves to day 1 of the same month at 00:00:00, keeping year and month;
		// getFirstDayOfSeason uses it to finish its result.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date firstTime = calendar.getTime();
		return firstTime;
	}
	/**
	 * 获取本月结束的时间
	 * 
	 * @param date
	 *            日期实体
	 * @return
	 */
	public static Date getLastDayOfMonth(Date date) { // 获取本月结束的时间
		// Returns the last day of the date's month at 23:59:59; getSumNumMonth and
		// getLastDayOfSeason rely on it.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// Setting day 1 and then rolling DAY_OF_MONTH back by one wraps within the same month
		// instead of into the previous one, so any day of a 30-day month gives day 30 and February
		// of a leap year gives day 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		Date lastTime = calendar.getTime();
		return lastTime;
	}
	/**
	 * 获取本月最后一天的时间
	 * 
	 * @param date
	 *            日期实体（格式是年月日）
	 * @return 格式是年月日
	 */
	public static Date getLastDayOfMonth2(Date date) { // 获取本月最后一天的时间
		// getActualMaximum gives the length of this particular month (28 to 31); unlike
		// getLastDayOfMonth the time of day is left as given.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		int maxdate = calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DAY_OF_MONTH, maxdate);
		Date lastTime = calendar.getTime();
		return lastTime;
	}

	/**
	 * 获取本月最后一天的时间
	 * 
	 * @param date
	 *            日期实体（格式是年月日）
	 * @return 格式是年月日
	 */
	public static Date getLastDayOfMonth3(Date date) { // 获取本月最后一天的时间
		// Day 1 must be set first: adding a month to Jan 31 would clamp to the end of February,
		// and stepping back a day would then land in February instead of on Jan 31. The time of
		// day is kept.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		calendar.set(Calendar.DATE, 1);// 设置为该月第一天
		calendar.add(Calendar.MONTH, 1);// 再加一个月，也就是下个月的第一天
		calendar.add(Calendar.DATE, -1);// 减一天。就是本月最后一天
		Date lastTime = calendar.getTime();
		return lastTime;
	}

	/**
	 * 获取本月最后一天的时间
	 * 
	 * @param date
	 *            日期实体（格式是年月日）
	 * @return 格式是年月日
	 */
	public static Date getLastDayOfMonth4(Date date) { // 获取本月最后一天的时间
		// Steps forward one day at a time until a 1st of the month, then back one day, so at most
		// 31 steps; a date that is already the last day returns itself because the first step
		// reaches the next 1st. The time is kept.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		while (true) {
			calendar.add(Calendar.DATE, 1);
			// 把日期增加一天
			if (calendar.get(Calendar.DATE) == 1) {
				// 如果是某个月的1号，那么那么他前一天就是一个月的最后一天
				break;
			}
		}
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}
	
	public static int getSumNumMonth(Date date) {
		// The day count is the DATE field of the month's last day, e.g. 29 for February in a leap
		// year.
		Date last = PbaDateUtil.getLastDayOfMonth(date);
		Calendar cd = Calendar.getInstance(Locale.CHINA);
		cd.clear();
		cd.setTime(last);
		return cd.get(Calendar.DATE);
	}
	
	/**
	 * 获取指定日期所在季度开始的时间
	 * 
	 * @param date
	 *            日期实体（格式是年月日）
	 * @return
	 */
	public static Date getFirstDayOfSeason(Date date) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(date); // 设置
		int month = c.get(Calendar.MONTH);
		// The day is pinned to 1 before the month changes, because a day such as 31 does not exist
		// in every quarter's first month: May 31 moved to April would overflow into May 1.
		c.set(Calendar.DATE, 1);

		// Example: an August date is month 7, found in SEASON3, moved to July and finished by
		// getFirstDayOfMonth as July 1 00:00:00.
		if (SEASON1.contains(month)) {
			c.set(Calendar.MONTH, SEASON1.get(0));
		} else if (SEASON2.contains(month)) {
			c.set(Calendar.MONTH, SEASON2.get(0));
		} else if (SEASON3.contains(month)) {
			c.set(Calendar.MONTH, SEASON3.get(0));
		} else if (SEASON4.contains(month)) {
			c.set(Calendar.MONTH, SEASON4.get(0));
		}

		return getFirstDayOfMonth(c.getTime());
	}

	/**
	 * 获取指定日期所在季度结束的时间
	 * 
	 * @param date
	 * @return
	 */
	public static Date getLastDayOfSeason(Date date) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(date); // 设置
		int month = c.get(Calendar.MONTH);
		// num is 2, the index of the third month in each three-element list; with the day pinned
		// to 1 as in getFirstDayOfSeason, a November date becomes Dec 1 and getLastDayOfMonth
		// turns that into Dec 31 23:59:59.
		int num = SEASON1.size() - 1;
		c.set(Calendar.DATE, 1);

		if (SEASON1.contains(month)) {
			c.set(Calendar.MONTH, SEASON1.get(num));
		} else if (SEASON2.contains(month)) {
			c.set(Calendar.MONTH, SEASON2.get(num));
		} else if (SEASON3.contains(month)) {
			c.set(Calendar.MONTH, SEASON3.get(num));
		} else if (SEASON4.contains(month)) {
			c.set(Calendar.MONTH, SEASON4.get(num));
		}

		return getLastDayOfMonth(c.getTime());
	}

	public static List<Integer> getElemSeason(Date date) {
		// Returns the shared static list itself, not a copy, so a caller that changes it changes
		// the quarter table for every later call in this class; MONTH is always 0 to 11, and the
		// four lists cover those between them.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(date); // 设置
		int month = c.get(Calendar.MONTH);
		int num = SEASON1.size() - 1;

		List<Integer> elem = null;
		if (SEASON1.contains(month)) {
			return SEASON1;
		} else if (SEASON2.contains(month)) {
			return SEASON2;
		} else if (SEASON3.contains(month)) {
			return SEASON3;
		} else if (SEASON4.contains(month)) {
			return SEASON4;
		}

		return elem;
	}
	/**
	 * 取得指定日所在季度第一天到指定日的天数
	 * 
	 * @param date
	 * @return
	 */
	public static int getCurrentNumDayOfSeason(Date date) {
		// Counts days inclusively from the quarter's first day: in a non-leap year Apr 1 is day 91
		// and May 10 is day 130, giving 130 - 91 + 1 = 40; both days lie in the same year, so
		// their day-of-year values compare directly.
		Calendar star = Calendar.getInstance(Locale.CHINA);
		star.clear();
		star.setTime(PbaDateUtil.getFirstDayOfSeason(date));
		int set = star.get(Calendar.DAY_OF_YEAR);

		Calendar last = Calendar.getInstance(Locale.CHINA);
		last.clear();
		last.setTime(date);
		int mbc = last.get(Calendar.DAY_OF_YEAR);
		return Math.abs(mbc - set + 1);
	}
	public static int getSumNumSeason(Date date) {
		// getElemSeason must give a three-element list; each month is rebuilt at day 1 of the same
		// year and measured by getSumNumMonth, so the first quarter of a leap year gives 31 + 29 +
		// 31 = 91.
		List<Integer> arr = PbaDateUtil.getElemSeason(date);
		Calendar star = Calendar.getInstance(Locale.CHINA);
		star.setTime(date);
		int year = star.get(Calendar.YEAR);
		// Clearing drops the time and other fields, so the set calls below build midnight on day 1
		// of each month.
		star.clear();
		star.set(Calendar.YEAR, year);
		star.set(Calendar.MONTH, arr.get(0));
		star.set(Calendar.DATE, 1);
		int one = getSumNumMonth(star.getTime());

		star.clear();
		star.set(Calendar.YEAR, year);
		star.set(Calendar.MONTH, arr.get(1));
		star.set(Calendar.DATE, 1);
		int two = getSumNumMonth(star.getTime());

		star.clear();
		star.set(Calendar.YEAR, year);
		star.set(Calendar.MONTH, arr.get(2));
		star.set(Calendar.DATE, 1);
		int three = getSumNumMonth(star.getTime());

		return one + two + three;
	}
}
