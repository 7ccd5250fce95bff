/*
 * Holds five text fields about the newest beta release. Each setter stores its argument unchanged
 * and with no check, so null or empty values pass straight through to whoever reads the getters.
 */
package com.android.pba.entity;

/**
 * The newest beta version shown on the honour beta page.
 */
public class HonorBetaTopEntity {
	private String update_content;
	private String plan_content;
	/**
	 * The version code is kept as text. Comparing it with another version code needs a parse by
	 * the caller first, and a non-numeric value would fail there, not here.
	 */
	private String newest_version_code;
	private String newest_version;
	private String update_url;

	public String getUpdate_content() {
		return update_content;
	}

	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}

	public String getPlan_content() {
		return plan_content;
	}

	public void setPlan_content(String plan_content) {
		this.plan_content = plan_content;
	}

	public String getNewest_version_code() {
		return newest_version_code;
	}

	public void setNewest_version_code(String newest_version_code) {
		this.newest_version_code = newest_version_code;
	}

	public String getNewest_version() {
		return newest_version;
	}

	public void setNewest_version(String newest_version) {
		this.newest_version = newest_version;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}
}
