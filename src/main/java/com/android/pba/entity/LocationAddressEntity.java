/*
 * Pairs an int region id with an int parent id and a name. Rows can be linked by matching one
 * row's parent_id to another row's region_id.
 */
package com.android.pba.entity;

/**
 * A region row of the local region database.
 */
public class LocationAddressEntity {
	private int region_id;
	private int parent_id;
	private String region_name;
	/**
	 * The empty constructor leaves both ids at 0 and the name null. The three-argument constructor
	 * sets all three fields at once.
	 */
	public LocationAddressEntity() {
	}

	public LocationAddressEntity(int region_id, int parent_id, String region_name) {
		this.region_id = region_id;
		this.parent_id = parent_id;
		this.region_name = region_name;
	}

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
