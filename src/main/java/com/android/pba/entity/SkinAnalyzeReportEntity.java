/*
 * Holds one analysis report: a generated flag, promotion text, a score, a nested range object,
 * profile fields and three text sections. All fields are strings except skin_estimate. The outer
 * class and the inner MoistureRange only store and return values, so reading the range means
 * calling getSkin_estimate and checking the result for null before using its getters.
 */
package com.android.pba.entity;

/**
 * 肤质检测报告实体
 */
public class SkinAnalyzeReportEntity {

	/**
	 * 检测是否已经生成报告
	 */
	private String is_generated;

	/**
	 * 推广
	 */
	private String report_promotion;

	/**
	 * 综合评分
	 */
	private String composite_score;

	/**
	 * 水润范围评估
	 */
	private MoistureRange skin_estimate;

	private String member_nickname;

	/**
	 * 性别
	 */
	private String sex;

	/**
	 * 年龄
	 */
	private String age;

	/**
	 * 测试日期
	 */
	private String period;

	/**
	 * 综合评语
	 */
	private String skin_comment;

	/**
	 * 肤质分析
	 */
	private String skin_analyse;

	/**
	 * 护理建议
	 */
	private String skin_advice;

	/**
	 * The generated flag is text, not a boolean, so callers compare strings; null means it was
	 * never set.
	 */
	public String getIs_generated() {
		return is_generated;
	}

	public void setIs_generated(String is_generated) {
		this.is_generated = is_generated;
	}

	public String getReport_promotion() {
		return report_promotion;
	}

	public void setReport_promotion(String report_promotion) {
		this.report_promotion = report_promotion;
	}

	/**
	 * The score is also text, so parse it before comparing or averaging.
	 */
	public String getComposite_score() {
		return composite_score;
	}

	public void setComposite_score(String composite_score) {
		this.composite_score = composite_score;
	}

	public MoistureRange getSkin_estimate() {
		return skin_estimate;
	}

	public void setSkin_estimate(MoistureRange skin_estimate) {
		this.skin_estimate = skin_estimate;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getSkin_comment() {
		return skin_comment;
	}

	public void setSkin_comment(String skin_comment) {
		this.skin_comment = skin_comment;
	}

	public String getSkin_analyse() {
		return skin_analyse;
	}

	public void setSkin_analyse(String skin_analyse) {
		this.skin_analyse = skin_analyse;
	}

	public String getSkin_advice() {
		return skin_advice;
	}

	public void setSkin_advice(String skin_advice) {
		this.skin_advice = skin_advice;
	}

	/**
	 * This is a non-static inner class, so direct creation needs an enclosing report, for example
	 * report.new MoistureRange(). Nothing here requires the three percentages to add up to any
	 * total.
	 */
	public class MoistureRange {

		/**
		 * 不足（干燥）
		 */
		private String dry_percent;

		/**
		 * 合适（正常）
		 */
		private String normal_percent;

		/**
		 * 偏多（过水）
		 */
		private String percent;

		/**
		 * result is the only field in this class without a description, and nothing in the code
		 * links it to the three percentage fields.
		 */
		private String result;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getDry_percent() {
			return dry_percent;
		}

		public void setDry_percent(String dry_percent) {
			this.dry_percent = dry_percent;
		}

		public String getNormal_percent() {
			return normal_percent;
		}

		public void setNormal_percent(String normal_percent) {
			this.normal_percent = normal_percent;
		}

		/**
		 * percent holds the third band, next to dry_percent and normal_percent; the getter name
		 * alone does not say which band it is.
		 */
		public String getPercent() {
			return percent;
		}

		public void setPercent(String percent) {
			this.percent = percent;
		}
	}
}
