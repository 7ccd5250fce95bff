/*
 * Holds one tip's title, intro and code as text, each null until set.
 */
package com.android.pba.entity;

/**
 * A tip of the period week page.
 */
public class AuntItemEntity {
	private String title;
	private String intro;
	private String code;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * code is text, so matching it means equals, not a numeric comparison.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
