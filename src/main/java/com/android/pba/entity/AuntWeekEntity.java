/*
 * Serializable display data: directions, a day text, a last time, a button-show flag, an int
 * status with its text, a forecast text and a countdown. status and status_text are separate
 * fields, so setting one does not change the other.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AuntWeekEntity implements Serializable  {
	private static final long serialVersionUID = 1L;

	private String directions;
	private String day_text;
	private String lasted_time;
	/**
	 * An int flag with no range checked here; it is 0 until set.
	 */
	private int btn_show;
	private int status;
	private String status_text;
	private String forecast_text;
	/**
	 * Held as a String, not an int, so using it as a number needs parsing.
	 */
	private String countdown_day;

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getDay_text() {
		return day_text;
	}

	public void setDay_text(String day_text) {
		this.day_text = day_text;
	}

	public String getLasted_time() {
		return lasted_time;
	}

	public void setLasted_time(String lasted_time) {
		this.lasted_time = lasted_time;
	}

	public int getBtn_show() {
		return btn_show;
	}

	public void setBtn_show(int btn_show) {
		this.btn_show = btn_show;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getForecast_text() {
		return forecast_text;
	}

	public void setForecast_text(String forecast_text) {
		this.forecast_text = forecast_text;
	}

	public String getCountdown_day() {
		return countdown_day;
	}

	public void setCountdown_day(String countdown_day) {
		this.countdown_day = countdown_day;
	}
}
