/*
 * Holds one day-test record: a time-quantum string, a skin reading, tips and progress text, and a
 * list of per-day entries, each a day string paired with an is_finish string. Both nested types
 * are non-static inner classes, so each instance holds a hidden reference to an enclosing
 * SkinDayTestEntity, and outside code must create one as outer.new SkinDayTestDaysEntity().
 */
package com.android.pba.entity;

import java.util.List;

public class SkinDayTestEntity {

	private String time_quantum;
	private SkinDayTestDataEntity skin;
	private String tips;
	private String progress;
	/**
	 * The getter returns this same list object, not a copy, so edits made through it change this
	 * entity; it stays null until setDays is called.
	 */
	private List<SkinDayTestDaysEntity> days;

	public String getTime_quantum() {
		return time_quantum;
	}

	public void setTime_quantum(String time_quantum) {
		this.time_quantum = time_quantum;
	}

	public SkinDayTestDataEntity getSkin() {
		return skin;
	}

	public void setSkin(SkinDayTestDataEntity skin) {
		this.skin = skin;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public List<SkinDayTestDaysEntity> getDays() {
		return days;
	}

	public void setDays(List<SkinDayTestDaysEntity> days) {
		this.days = days;
	}

	public class SkinDayTestDaysEntity {
		private String day;
		/**
		 * is_finish is kept as raw text; nothing here turns it into a boolean, so callers compare
		 * the string themselves.
		 */
		private String is_finish;

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getIs_finish() {
			return is_finish;
		}

		public void setIs_finish(String is_finish) {
			this.is_finish = is_finish;
		}
	}

	public class SkinDayTestDataEntity {
		private String skin_id;
		private String moisture;
		private String oil;
		private String impedance;
		private String add_time;

		public String getSkin_id() {
			return skin_id;
		}

		public void setSkin_id(String skin_id) {
			this.skin_id = skin_id;
		}

		public String getMoisture() {
			return moisture;
		}

		public void setMoisture(String moisture) {
			this.moisture = moisture;
		}

		public String getOil() {
			return oil;
		}

		public void setOil(String oil) {
			this.oil = oil;
		}

		public String getImpedance() {
			return impedance;
		}

		public void setImpedance(String impedance) {
			this.impedance = impedance;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

	}

}
