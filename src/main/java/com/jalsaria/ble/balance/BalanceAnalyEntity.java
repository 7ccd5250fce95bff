/*
 * Holds one body-composition record as plain strings, with field names that match the JSON keys
 * Gson fills from the record list response in the report screen. Numbers stay as text, so any
 * parsing happens where a value is used. The report screen shows the eight measurement fields in
 * its grid and copies them into a BalanceMeasureEntity for the analysis request.
 */
package com.jalsaria.ble.balance;

public class BalanceAnalyEntity {
    private String add_time;
    private String people_id;
    private String record_age;
    private String record_bmi;
    private String record_bmr;
    private String record_fat;
    private String record_id;
    private String record_water;
    private String record_weight;
    private String record_muscle;
    private String record_bone;
    /**
     * Measurement day as whole seconds since the epoch, in text form. The report screen parses it
     * with Integer.valueOf and multiplies by 1000 to get milliseconds, so it must hold an integer
     * string.
     */
    private String day_time;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getPeople_id() {
        return people_id;
    }

    public void setPeople_id(String people_id) {
        this.people_id = people_id;
    }

    public String getRecord_age() {
        return record_age;
    }

    public void setRecord_age(String record_age) {
        this.record_age = record_age;
    }

    public String getRecord_bmi() {
        return record_bmi;
    }

    public void setRecord_bmi(String record_bmi) {
        this.record_bmi = record_bmi;
    }

    public String getRecord_bmr() {
        return record_bmr;
    }

    public void setRecord_bmr(String record_bmr) {
        this.record_bmr = record_bmr;
    }

    public String getRecord_fat() {
        return record_fat;
    }

    public void setRecord_fat(String record_fat) {
        this.record_fat = record_fat;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_water() {
        return record_water;
    }

    public void setRecord_water(String record_water) {
        this.record_water = record_water;
    }

    public String getRecord_weight() {
        return record_weight;
    }

    public void setRecord_weight(String record_weight) {
        this.record_weight = record_weight;
    }

    public String getRecord_muscle() {
        return record_muscle;
    }

    public void setRecord_muscle(String record_muscle) {
        this.record_muscle = record_muscle;
    }

    public String getRecord_bone() {
        return record_bone;
    }

    public void setRecord_bone(String record_bone) {
        this.record_bone = record_bone;
    }

	public String getDay_time() {
		return day_time;
	}

	public void setDay_time(String day_time) {
		this.day_time = day_time;
	}
}
