/*
 * Serializable single alarm time inside an AlarmEntity. It holds an id, a time string, the repeat
 * days as a list of Strings, the reminder text, a request code and int flags, all through plain
 * get/set access.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmTimeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// 闹钟ID
	private String alarmID;
	// 时间
	private String time;
	// 重复星期
	private List<String> weeks = new ArrayList<String>();
	// 描述
	private String remindString;
	// PendingIntent RequestCode
	private String piRequestCode;
	// 暴力
	private int force;
	
	/**
	 * Stored as given, with its own getter and setter; toString does not print it.
	 */
	private String tipId;
	// 打开关闭
	private int onOrOff;
	
	// 振动
	private int isTip;

	public String getTipId() {
		return tipId;
	}

	public void setTipId(String tipId) {
		this.tipId = tipId;
	}

	public int getIsTip() {
		return isTip;
	}

	public void setIsTip(int isTip) {
		this.isTip = isTip;
	}

	public int getOnOrOff() {
		return onOrOff;
	}

	public void setOnOrOff(int onOrOff) {
		this.onOrOff = onOrOff;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(String alarmID) {
		this.alarmID = alarmID;
	}

	public String getPiRequestCode() {
		return piRequestCode;
	}

	public void setPiRequestCode(String piRequestCode) {
		this.piRequestCode = piRequestCode;
	}

	public String getRemindString() {
		return remindString;
	}

	public void setRemindString(String remindString) {
		this.remindString = remindString;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes to it show up in this entity.
	 */
	public List<String> getWeeks() {
		return weeks;
	}

	/**
	 * Replaces the list reference outright; a null argument makes getWeeks return null instead of
	 * an empty list.
	 */
	public void setWeeks(List<String> weeks) {
		this.weeks = weeks;
	}

	@Override
	public String toString() {
		// Prints only the id, time, weeks, reminder text and request code; force, tipId, onOrOff
		// and isTip are left out.
		return "AlarmTimeEntity [alarmID=" + alarmID + ", time=" + time
				+ ", weeks=" + weeks + ", remindString=" + remindString
				+ ", piRequestCode=" + piRequestCode + "]";
	}

}
