/*
 * Pairs a reduction amount, kept as text, with a FreightData object. Both stay null until their
 * setters run.
 */
package com.android.pba.entity;

public class PaySaleBean {
	
	private String reduceMoney;
	private FreightData freightData;
	
	public String getReduceMoney() {
		return reduceMoney;
	}
	public void setReduceMoney(String reduceMoney) {
		this.reduceMoney = reduceMoney;
	}
	public FreightData getFreightData() {
		return freightData;
	}
	public void setFreightData(FreightData freightData) {
		this.freightData = freightData;
	}
	
	
}
