/*
 * Holds one skin reading, with id, moisture, oil, impedance and add_time as strings, plus a
 * related_skin of type MaskAfterInfo holding a second reading of the same five fields.
 * MaskAfterInfo is a non-static inner class, so it must be created from a record, as record.new
 * MaskAfterInfo().
 */
package com.android.pba.entity;

public class SkinMaskRecordInfo {

	private String skin_id;
	private String moisture;
	private String oil;
	private String impedance;
	private String add_time;
	/**
	 * Null when no related reading was set; callers must check before reading its fields.
	 */
	private MaskAfterInfo related_skin;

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

	public MaskAfterInfo getRelated_skin() {
		return related_skin;
	}

	public void setRelated_skin(MaskAfterInfo related_skin) {
		this.related_skin = related_skin;
	}

	/**
	 * Repeats the five reading fields of the outer class instead of reusing it, so a field added
	 * to one type is not present in the other.
	 */
	public class MaskAfterInfo {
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
