package com.android.pba.entity;

/**
 * A measuring device listed on the devices page.
 */
public class DeviceInfo {
	private String name;
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
