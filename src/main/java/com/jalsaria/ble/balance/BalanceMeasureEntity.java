/*
 * The body values of one measurement, each held as already formatted text and set and read through
 * plain accessors; getString joins them all into a single line.
 */
package com.jalsaria.ble.balance;

/**
 * 一次测量算出的身体参数，数值均为格式化后的文本
 */
public class BalanceMeasureEntity {
	private String weight;
	private String fat;
	private String bmi;
	private String bmr;
	private String water;
	private String muscle;
	private String bone;
	private String age;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFat() {
		return fat;
	}

	public void setFat(String fat) {
		this.fat = fat;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getBmr() {
		return bmr;
	}

	public void setBmr(String bmr) {
		this.bmr = bmr;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public String getMuscle() {
		return muscle;
	}

	public void setMuscle(String muscle) {
		this.muscle = muscle;
	}

	public String getBone() {
		return bone;
	}

	public void setBone(String bone) {
		this.bone = bone;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Joins every field as name=value pairs separated by spaces, in field order; a field never set
	 * shows as null, e.g. "weight=60.5 fat=null bmi=..." when only weight was set.
	 */
	public String getString() {
		return "weight=" + weight + " fat=" + fat + " bmi=" + bmi + " bmr=" + bmr
				+ " water=" + water + " muscle=" + muscle + " bone=" + bone + " age=" + age;
	}
}
