/*
 * Holds one long system_time with plain accessors; it reads 0 until set.
 */
package com.android.pba.entity;

public class SystemTimeEntity {

	

	private long system_time;

	public long getSystem_time() {
		return system_time;
	}

	public void setSystem_time(long system_time) {
		this.system_time = system_time;
	}
	
	
}
