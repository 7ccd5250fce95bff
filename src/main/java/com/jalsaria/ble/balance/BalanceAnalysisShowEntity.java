/*
 * Holds one report row as three strings, name, value and unit, with plain unchecked getters and
 * setters.
 */
package com.jalsaria.ble.balance;

/**
 * 分析报告中的一行：名称、数值、单位
 */
public class BalanceAnalysisShowEntity {
	private String name;
	private String value;
	private String unit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
