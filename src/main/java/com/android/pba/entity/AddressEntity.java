package com.android.pba.entity;

/**
 * One region (province, city or district) of the address picker, built in code from the region
 * list.
 */
public class AddressEntity {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
