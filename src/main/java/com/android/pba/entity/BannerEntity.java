/*
 * Holds one config_content String for a banner, with get/set and a toString that prints it.
 */
package com.android.pba.entity;

public class BannerEntity {
	private String config_content;

	public String getConfig_content() {
		return config_content;
	}

	public void setConfig_content(String config_content) {
		this.config_content = config_content;
	}

	@Override
	public String toString() {
		return "BannerEntity [config_content=" + config_content + "]";
	}
	
	
}
