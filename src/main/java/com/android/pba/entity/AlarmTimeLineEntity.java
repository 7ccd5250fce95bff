/*
 * Serializable entry of an alarm check-in timeline. It holds a log id, the alarm time and the time
 * the alarm was set, a violence flag, a status, the alarm type name and id, a penalty value and an
 * expiry time. Only expired_time is numeric; the other times are Strings returned as received, so
 * no parsing or comparison happens here.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AlarmTimeLineEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String clock_log_id; // 打卡id
	private String clock_time; // 闹钟时间
	private String clock_timestamp; // 闹钟设置时间
	private int is_violence; // 是否暴力
	private String status; // 状态
	private String clock_name; // 闹钟类型名字
	private String clock_system_type_id; // 闹钟类型id
	/**
	 * A String, not a number, so any arithmetic on the penalty needs parsing by the caller.
	 */
	private String punish_integral;// 罚逻辑
	/**
	 * The only long field and the only numeric time; its unit is not fixed by this class.
	 */
	private long expired_time;// 失效时间
	
	public long getExpired_time() {
		return expired_time;
	}

	public void setExpired_time(long expired_time) {
		this.expired_time = expired_time;
	}

	public String getPunish_integral() {
		return punish_integral;
	}

	public void setPunish_integral(String punish_integral) {
		this.punish_integral = punish_integral;
	}

	public String getClock_log_id() {
		return clock_log_id;
	}

	public void setClock_log_id(String clock_log_id) {
		this.clock_log_id = clock_log_id;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public String getClock_timestamp() {
		return clock_timestamp;
	}

	public void setClock_timestamp(String clock_timestamp) {
		this.clock_timestamp = clock_timestamp;
	}

	public int getIs_violence() {
		return is_violence;
	}

	public void setIs_violence(int is_violence) {
		this.is_violence = is_violence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClock_name() {
		return clock_name;
	}

	public void setClock_name(String clock_name) {
		this.clock_name = clock_name;
	}

	public String getClock_system_type_id() {
		return clock_system_type_id;
	}

	public void setClock_system_type_id(String clock_system_type_id) {
		this.clock_system_type_id = clock_system_type_id;
	}

}
