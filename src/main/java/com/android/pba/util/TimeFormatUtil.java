/*
 * Turns timestamps in Unix seconds, passed as strings, into display text: absolute dates in
 * several patterns, relative labels such as "刚刚" or "昨天", and countdown or expiry labels. The
 * relative methods take "now" from the device clock plus the shared AppConfig.lastSyncTime
 * correction, then convert both times to milliseconds. Each call builds its own SimpleDateFormat
 * in the default time zone and locale. Non-numeric input makes the parse throw
 * NumberFormatException, and only some methods return early on empty strings.
 */
package com.android.pba.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具
 *
 */
public class TimeFormatUtil {

	/**
	 * 数字转化为int
	 *
	 * @param str
	 * @return
	 */
	public static String toIntString(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Truncates toward zero, so "12.9" gives "12" and "-1.5" gives "-1".
			float f = Float.parseFloat(str);
			int i = (int) f;
			return String.valueOf(i);
		}
	}

	/**
	 * 时间格式化
	 *
	 * @param s
	 * @return
	 */
	public static String formatMinuteSecond(String s) {
		if (TextUtils.isEmpty(s)) {
			return "0'00\"";
		} else {
			// Converts seconds to minutes'seconds", padding seconds to two digits: "125" gives
			// 2'05" and "59" gives 0'59".
			long total = Long.parseLong(s);
			int minute = (int) (total / 60);
			int sencond = (int) (total - minute * 60);
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf(minute)).append("'");
			if (sencond < 10) {
				sb.append("0");
			}
			sb.append(String.valueOf(sencond)).append("\"");
			return sb.toString();
		}
	}

	/**
	 * 给定时间戳，拼装天 或 小时
	 *
	 * @return
	 */
	public static String formatDaysOrHours(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		long currtTime = System.currentTimeMillis() / 1000;
		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;


		long distance = currtTime - Long.parseLong(date) * 1000;
		// A timestamp later than the corrected "now" is shown as an absolute date and time rather
		// than a relative label.
		if (distance < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			return sdf.format(Long.parseLong(date) * 1000);
		}
		// 差距多少天
		int day = (int) (distance / 3600.0 / 24.0 / 1000.0);

		// Days are distance divided by 86,400,000 and truncated. Under one day, hours are printed
		// as a decimal: 19,800,000 ms gives "5.5小时", and 36 hours gives "1天".
		if (day >= 1) {
			return day + "天";
		} else {
			return String.valueOf(distance / 3600.0 / 1000.0) + "小时";
		}
	}

	/**
	 * 根据开始时间与结束时间，拼装有效期
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	public static String formatValidPeriod(String start, String end) {
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return null;
		}

		String startTime = formatDate(start);
		String endTime = formatDate(end);

		// Returns null when either end is empty.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			return null;
		}
		return "有效期：" + startTime + "-" + endTime;
	}

	/**
	 * 将时间戳格式化成时间串
	 *
	 * @param date
	 * @return
	 */
	public static String formatDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式化日期
	 *
	 * @param date
	 * @return
	 */
	public static String formatDateTime(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		long currtTime = System.currentTimeMillis() / 1000;

		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;


		long distance = currtTime - Long.parseLong(date) * 1000;
		SimpleDateFormat sdf;
		if (distance < 0) {
			sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			return sdf.format(Long.parseLong(date) * 1000);
		}
		sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式化日期 5分种前、1小时前、昨天等等
	 *
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeTime(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		long currtTime = System.currentTimeMillis() / 1000;

		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;

		long distanceSec = currtTime - Long.parseLong(date) * 1000;
		// 0、如果是未来时间，返回绝对时间
		if (distanceSec < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			return sdf.format(Long.parseLong(date) * 1000);
		}
		// Counts whole elapsed hours, truncated. Under one hour, more than one minute prints
		// rounded minutes (5.6 minutes gives "6分钟前"), and one minute or less gives "刚刚".
		int distance = (int) (distanceSec / 1.0 / 3600 / 1000);
		// 1、1小时以内，显示分钟前
		if (distance < 1) {
			float min_f = (float) (distanceSec / 1.0 / 60.0 / 1000.0);
			if (min_f > 1) {
				return toPlainNumber(min_f) + "分钟前";
			}
			return "刚刚";
		} else if (distance >= 1 && distance < 48) {
			Time t = new Time();
			t.setToNow();
			int nowHour = t.hour;
			// For 1 to 47 hours the label depends on the current hour. If the elapsed hours reach
			// back past midnight it is "昨天", or "前天" if they also pass the midnight before;
			// otherwise it is "N小时前". At 10:00, 3 hours gives "3小时前", while 12 hours gives 10−12 ≤
			// 0 and 10+24−12 > 0, so "昨天". From 48 to 71 hours it is "前天"; older times get a
			// yyyy-MM-dd date.
			if (nowHour - distance <= 0) {
				return nowHour + 24 - distance <= 0 ? "前天" : "昨天";
			} else {
				return distance + "小时前";
			}
		} else if (distance >= 48 && distance < 72) {
			return "前天";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(Long.parseLong(date) * 1000);
		}
	}

	/**
	 * 格式化日期 5分种前、1小时前、昨天等等
	 *
	 * @param date
	 * @return
	 */
	public static String formatRelativeDay(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		long currtTime = System.currentTimeMillis() / 1000;
		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;

		long distance = currtTime - Long.parseLong(date) * 1000;

		// 0、如果是未来时间，返回绝对时间
		if (distance < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			return sdf.format(Long.parseLong(date) * 1000);
		}

		// 1、1小时以内，显示分钟前
		int days = (int) (distance / 3600 / 24 / 1.0 / 1000);
		// Days are whole days of elapsed time, truncated, so 0 means under 24 hours ago rather
		// than today. 1 gives "昨天", 2 gives "前天", and 3 or more gives an MM-dd date.
		switch (days) {
			case 0: {
				int hours = (int) (distance / 3600 / 1.0 / 1000);
				if (hours >= 1) {
					return hours + "小时前";
				} else {
					int minutes = (int) (distance / 1.0 / 60.0 / 1.0 / 1000.0);
					// Fewer than two whole minutes gives "刚刚"; 2 minutes gives "2分钟前".
					if (minutes > 1) {
						return minutes + "分钟前";
					} else {
						return "刚刚";
					}
				}
			}
			case 1:
				return "昨天";
			case 2:
				return "前天";
			default: {
				// 如果以前的时间超过2天前
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				return sdf.format(Long.parseLong(date) * 1000);
			}
		}
	}

	/**
	 * 数字类型float 转 string 保留0位小数
	 *
	 * @param f
	 * @return
	 */
	private static String toPlainNumber(float f) {
		// DecimalFormat "0" rounds to the nearest whole number with ties going to even, so 2.5
		// gives "2" and 3.5 gives "4".
		DecimalFormat df = new DecimalFormat("0");
		return df.format(f);
	}

	/**
	 * 格式化为 yyyy-MM-dd  HH:mm
	 *
	 * @param dateStr
	 * @return String
	 */
	public static String formatDateTimeDash(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		return sdf.format(Long.parseLong(dateStr) * 1000);
	}

	/**
	 * 得到月日
	 *
	 * @param dateStr
	 * @return
	 */
	public static String formatMonthDay(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(Long.parseLong(dateStr) * 1000);
	}

	/**
	 * 格式化时间为20:12
	 *
	 * @param time
	 * @return
	 */
	public static String formatMinuteSecondClock(String time) {
		// The value is read as an epoch time and only minutes and seconds are kept, so in a zone
		// whose offset is whole hours, 125 gives "02:05" and so does 3725.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		return sdf.format(Long.parseLong(time) * 1000);
	}

	/**
	 * 格式化完整的日期和时间 如：2013.11.20  06:15:20
	 *
	 * @return
	 */
	public static String formatFullDateTime(String dateStr) {
		if (!TextUtils.isEmpty(dateStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
			return sdf.format(Long.parseLong(dateStr) * 1000);
		}
		return "";
	}

	/**
	 * 精确到分
	 *
	 * @param date
	 * @return
	 */
	public static String formatDateMinute(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式化中文日期，X月X日
	 *
	 * @param date
	 * @return
	 */
	public static String formatChineseMonthDay(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式中文日期，"X月X日 H：m"
	 *
	 * @param date
	 * @return
	 */
	public static String formatChineseDateTime(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式化完整的日期和时间 如：2013-11-20  06:15:20
	 *
	 * @return
	 */
	public static String formatDashFullDateTime(String dateStr) {
		if (!TextUtils.isEmpty(dateStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			return sdf.format(Long.parseLong(dateStr) * 1000);
		}
		return "";
	}

	/**
	 * 格式化完整日期 如：2013-01-08
	 *
	 * @param date
	 * @return
	 */
	public static String formatDashDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(Long.parseLong(date) * 1000);
	}

	/**
	 * 格式化剩余过期时间
	 *
	 * @param time
	 * @return
	 */
	public static String formatExpiry(String time) {
		long currtTime = System.currentTimeMillis() / 1000;
		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;

		long distance = Long.parseLong(time) * 1000 - currtTime;

		// 整数天数
		float day = distance / 3600 / 1000 / 24;
		// The division is done on integers, so days are truncated before becoming a float. Only 2
		// or more whole days gives "N天失效", e.g. 2.5 days gives "2天失效". Anything less, including a
		// past time, shows the expiry's own clock time as HH:mm:ss.
		if (day > 1) {
			return String.valueOf((int) day) + "天失效";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			return sdf.format(Long.parseLong(time) * 1000);
		}
	}

	/**
	 * 是否在8：30-23：59之间
	 *
	 * @return
	 */
	public static boolean isWithinBusinessHours() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Returns false only before 08:30; any time from 08:30 through 23:59 counts as inside, so
		// 08:29 gives false and 08:30 gives true.
		if ((hour < 8 || (hour == 8 && minute < 30))
				|| hour > 23) {
			return false;
		}
		return true;
	}

	/**
	 * 是否超过七天
	 *
	 * @param date
	 * @return
	 */
	public static boolean isOlderThanWeek(String date) {
		if (TextUtils.isEmpty(date)) {
			return false;
		}
		long currtTime = System.currentTimeMillis() / 1000;
		// 修正时间
		if (AppConfig.lastSyncTime > 0) {
			currtTime += AppConfig.lastSyncTime;
		} else {
			currtTime -= Math.abs(AppConfig.lastSyncTime);
		}
		currtTime *= 1000;

		long distance = currtTime - Long.parseLong(date) * 1000;

		// 天数（含小数）
		float day = distance / 3600f / 1000 / 24;

		// Days keep their fraction because of 3600f, so exactly seven days is not older, but seven
		// days and one hour is.
		if (day > 7.0f) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 格式化月 "MM"
	 *
	 * @param str
	 * @return
	 */
	public static String formatMonth(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return sdf.format(Long.parseLong(str) * 1000);
	}

	/**
	 * 格式化年 "yyyy"
	 *
	 * @param str
	 * @return
	 */
	public static String formatYear(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(Long.parseLong(str) * 1000);
	}

	/**
	 * 格式化成 "yyyy-MM-dd HH:mm"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateTimeMillis(Long date) {
		// Unlike the other formatters, this takes milliseconds, not seconds.
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sfd.format(date);
	}

	/**
	 * 计算时间差
	 */
	public static String formatCountdown(long time) {

		// Input is milliseconds. Each part is zero-padded to two digits by prefixing 0, and more
		// than 24 hours switches to whole days: 3,723,000 gives "01:02:03", while 90,061,000 is 25
		// hours and gives "1天失效".
		time = time / 1000;// 总秒数
		String hour = time / 3600 + "";
		String minute = time % 3600 / 60 + "";
		String second = time % 60 + "";

		if (hour.length() == 1) {
			hour = 0 + hour;
		}
		if (minute.length() == 1) {
			minute = 0 + minute;
		}
		if (second.length() == 1) {
			second = 0 + second;
		}
		Integer h = Integer.valueOf(hour);
		if (h > 24) {
			return h / 24 + "天失效";
		}
		return hour + ":" + minute + ":" + second;
	}

	/**
	 * 格式化成x天,x小时这类
	 */
	public static String formatExpiryLabel(long secondTotal) {
		String hour = secondTotal / 3600 + "";
		String minute = secondTotal % 3600 / 60 + "";
		String second = secondTotal % 60 + "";

		Integer h = Integer.valueOf(hour);
		Integer m = Integer.valueOf(minute);
		// Input is seconds and the thresholds are strict. Exactly 48 hours gives "2天失效" and
		// exactly 24 gives "24小时失效". 7200 gives "2小时失效" and 90 gives "1分钟失效". Under 60 seconds,
		// zero or negative input returns null.
		if (h > 48) {
			return "3天失效";
		}
		if (h > 24) {
			return "2天失效";
		}
		if (h > 0) {
			return hour + "小时失效";
		}
		if (m > 0) {
			return m + "分钟失效";
		}
		return null;
	}

	/**
	 * 从当前时间和创建时间，获取三天期限内的剩余秒数
	 */
	public static long getRemainingTrialSeconds(String createStr) {
		if (!TextUtils.isEmpty(createStr)) {
			long createTime = Long.valueOf(createStr);
			long currTime = System.currentTimeMillis() / 1000;
			// The trial window is 3 × 86,400 = 259,200 seconds from creation, measured on the raw
			// device clock without the lastSyncTime correction. A record created an hour ago gives
			// 255,600; one past the window, or an empty string, gives 0.
			if (createTime + (60 * 60 * 24 * 3) > currTime) {
				return createTime + (60 * 60 * 24 * 3) - currTime;
			}
		}
		return 0;
	}

}
