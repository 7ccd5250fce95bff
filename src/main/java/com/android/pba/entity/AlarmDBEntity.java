/*
 * Flat, serializable record of one alarm merged with its project type: the type fields and the
 * single-alarm fields sit side by side, and the repeat weeks are one String, not a list. Every
 * field is read and written only through plain getters and setters, with no validation and no
 * defaults beyond Java's 0 and null. The int flags (typeSwitch, isTip, onOrOff, force, isSystem)
 * are stored with no range checks.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AlarmDBEntity implements Serializable {

	/**
	 * Fixed at 1L, so serialized data written before a field is added or removed still
	 * deserializes, and any field the data lacks is left at its default value.
	 */
	private static final long serialVersionUID = 1L;

	// 项目类型
	private int type;
	// 类型名称
	private String typeName;
	// 类型开关
	private int typeSwitch;
	// 闹钟ID
	private String alarmID;
	// 时间
	private String time;
	// 重复星期
	private String weeks;
	// 振动
	private int isTip;
	// 提醒内容
	private String remindString;
	// 打开关闭
	private int onOrOff;
	// PendingIntent RequestCode
	private String piRequestCode;
	// 暴力
	private int force;
	// 描述
	private String description;
	/**
	 * Neither clock_type_id nor isSystem is converted or checked here; their getters and setters
	 * keep the underscore and "Is" naming as it stands.
	 */
	private String clock_type_id;
	private int isSystem;

	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the clock_type_id
	 */
	public String getClock_type_id() {
		return clock_type_id;
	}

	/**
	 * @param clock_type_id the clock_type_id to set
	 */
	public void setClock_type_id(String clock_type_id) {
		this.clock_type_id = clock_type_id;
	}

	/**
	 * @return the isSystem
	 */
	public int getIsSystem() {
		return isSystem;
	}

	/**
	 * @param isSystem the isSystem to set
	 */
	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTypeSwitch() {
		return typeSwitch;
	}

	public void setTypeSwitch(int typeSwitch) {
		this.typeSwitch = typeSwitch;
	}

	public String getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(String alarmID) {
		this.alarmID = alarmID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getRemindString() {
		return remindString;
	}

	public void setRemindString(String remindString) {
		this.remindString = remindString;
	}

	public String getPiRequestCode() {
		return piRequestCode;
	}

	public void setPiRequestCode(String piRequestCode) {
		this.piRequestCode = piRequestCode;
	}

	@Override
	public String toString() {
		// Prints nine of the fourteen fields; isTip, onOrOff, description, clock_type_id and
		// isSystem are not in the output.
		return "AlarmDBEntity [type=" + type + ", typeName=" + typeName
				+ ", typeSwitch=" + typeSwitch + ", alarmID=" + alarmID
				+ ", time=" + time + ", weeks=" + weeks + ", remindString="
				+ remindString + ", piRequestCode=" + piRequestCode
				+ ", force=" + force + "]";
	}

}
