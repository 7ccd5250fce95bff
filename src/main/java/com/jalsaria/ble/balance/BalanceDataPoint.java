/*
 * One point of a history curve; compareTo looks at day alone, so sorting orders points by day and
 * two points with the same day compare as equal.
 */
package com.jalsaria.ble.balance;

/**
 * 历史曲线上的一个点：day 为周内/月内/季内的第几天，按 day 排序
 */
public class BalanceDataPoint implements Comparable<BalanceDataPoint> {
	public int day;
	public double weight;
	public double fat;
	public double bmr;

	public int getDay() {
		return day;
	}

	public double getWeight() {
		return weight;
	}

	public double getFat() {
		return fat;
	}

	@Override
	public int compareTo(BalanceDataPoint another) {
		return day < another.day ? -1 : (day == another.day ? 0 : 1);
	}
}
