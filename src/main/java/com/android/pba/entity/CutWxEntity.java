/*
 * Holds a bargain share card: title, picture, description and link, plus an error flag. The flag
 * is false until setError is called, and the string fields stay null until set.
 */
package com.android.pba.entity;

public class CutWxEntity {
	
	private boolean isError;
	
	private String bargain_title;
	
	private  String bargain_pic;
	
	private String bargain_desc;
	
	private String bargain_url;
	
	
	/**
	 * Boolean getter uses the is-prefix and the setter is setError, matching the field isError.
	 */
	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public String getBargain_title() {
		return bargain_title;
	}

	public void setBargain_title(String bargain_title) {
		this.bargain_title = bargain_title;
	}

	public String getBargain_pic() {
		return bargain_pic;
	}

	public void setBargain_pic(String bargain_pic) {
		this.bargain_pic = bargain_pic;
	}

	public String getBargain_desc() {
		return bargain_desc;
	}

	public void setBargain_desc(String bargain_desc) {
		this.bargain_desc = bargain_desc;
	}

	public String getBargain_url() {
		return bargain_url;
	}

	public void setBargain_url(String bargain_url) {
		this.bargain_url = bargain_url;
	}

	
	
	
	
	
	

}
