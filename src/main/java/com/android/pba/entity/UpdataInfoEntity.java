/*
 * Holds one numeric version code and three text fields behind plain accessors.
 */
package com.android.pba.entity;

/**
 * The newest app version.
 */
public class UpdataInfoEntity {
	/**
	 * An int, so it reads 0 before setVersion_code runs and can be compared with < or > directly,
	 * unlike the text fields.
	 */
	private int version_code;
	private String version_name;
	private String update_info;
	private String apk_url;

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}
}
