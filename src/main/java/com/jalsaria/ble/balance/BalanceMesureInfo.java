/*
 * Two text fields, weight and type, set and read through plain accessors; type holds "1" or "2" as
 * a string.
 */
package com.jalsaria.ble.balance;

/**
 * 分享测量结果的内容，以 JSON 作为 share_content 提交；type 1 体重减少，2 体重增加
 */
public class BalanceMesureInfo {
	private String weight;
	private String type;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
