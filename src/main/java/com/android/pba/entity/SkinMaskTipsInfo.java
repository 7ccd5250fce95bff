/*
 * Carries three strings, mask_time, tips and remind_text, with plain accessors; mask_time is text,
 * so a caller using it as a number must parse it.
 */
package com.android.pba.entity;

public class SkinMaskTipsInfo {

	private String mask_time;
	private String tips;
	private String remind_text;
	
	public String getMask_time() {
		return mask_time;
	}

	public void setMask_time(String mask_time) {
		this.mask_time = mask_time;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getRemind_text() {
		return remind_text;
	}

	public void setRemind_text(String remind_text) {
		this.remind_text = remind_text;
	}

}
