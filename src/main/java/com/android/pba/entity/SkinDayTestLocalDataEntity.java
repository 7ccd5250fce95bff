/*
 * Carries three strings, shuifen, testNum and message, through getters and setters that do no
 * checks; each field is null until its setter runs.
 */
package com.android.pba.entity;

public class SkinDayTestLocalDataEntity {

	private String shuifen;
	private String testNum;
	private String message;
	
	public String getShuifen() {
		return shuifen;
	}

	public void setShuifen(String shuifen) {
		this.shuifen = shuifen;
	}

	public String getTestNum() {
		return testNum;
	}

	public void setTestNum(String testNum) {
		this.testNum = testNum;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
