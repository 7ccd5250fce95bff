/*
 * Carries a point total and a monthly point figure as text, plus a list of nested point_log
 * entries. The list field is null until set, so readers should check it before iterating.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The member's points with the points log.
 */
public class IntegralEntity {
	private String point;
	private String month_get_point;
	/**
	 * The field and the nested class share the name point_log. The field's declared type refers to
	 * the nested class.
	 */
	private List<point_log> point_log;

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getMonth_get_point() {
		return month_get_point;
	}

	public void setMonth_get_point(String month_get_point) {
		this.month_get_point = month_get_point;
	}

	public List<point_log> getPoint_log() {
		return point_log;
	}

	public void setPoint_log(List<point_log> point_log) {
		this.point_log = point_log;
	}

	/**
	 * One log line: content, time added and a remark, all text, stored without checks.
	 */
	public static class point_log {
		private String content;
		private String add_time;
		private String remark;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
