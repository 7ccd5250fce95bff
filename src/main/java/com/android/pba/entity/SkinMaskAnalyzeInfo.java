/*
 * Holds two messages and a percentage as three strings, each stored and returned as given.
 */
package com.android.pba.entity;

/**
 * The analysis of a skin test.
 */
public class SkinMaskAnalyzeInfo {
	private String message1;
	private String message2;
	/**
	 * A String, so the percentage is not range-checked and must be parsed before use as a number.
	 */
	private String above_percent;

	public String getMessage1() {
		return message1;
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public String getAbove_percent() {
		return above_percent;
	}

	public void setAbove_percent(String above_percent) {
		this.above_percent = above_percent;
	}
}
