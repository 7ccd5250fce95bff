/*
 * Wraps a single config_content string, null until set, with a getter and setter.
 */
package com.android.pba.entity;

public class TipEntity {
	private String config_content;

	public String getConfig_content() {
		return config_content;
	}

	public void setConfig_content(String config_content) {
		this.config_content = config_content;
	}
}
