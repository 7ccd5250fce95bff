/*
 * Serializable alarm project type that groups one type's settings with a list of its alarm times,
 * each an AlarmTimeEntity. Unlike the flat AlarmDBEntity, one instance holds many alarms, and the
 * repeat weeks live inside each time entry as a list. All fields are plain get/set values with no
 * checks.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	// 项目类型
	private int type;
	// 类型名称
	private String typeName;
	// 类型开关
	private int typeSwitch;
	// 闹钟
	private List<AlarmTimeEntity> times = new ArrayList<AlarmTimeEntity>();
	// 项目ICON
	private int typeImage;

	// 默认描述
	private String typeDefaultTip;
	// 描述
	private String description;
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
	 * @param clock_type_id
	 *            the clock_type_id to set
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
	 * @param isSystem
	 *            the isSystem to set
	 */
	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}

	public String getTypeDefaultTip() {
		return typeDefaultTip;
	}

	public void setTypeDefaultTip(String typeDefaultTip) {
		this.typeDefaultTip = typeDefaultTip;
	}

	public int getTypeImage() {
		return typeImage;
	}

	public void setTypeImage(int typeImage) {
		this.typeImage = typeImage;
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

	/**
	 * Returns the live list itself, so a caller that adds or removes entries changes this entity
	 * directly.
	 */
	public List<AlarmTimeEntity> getTimes() {
		return times;
	}

	/**
	 * Stores the given reference and replaces the empty list created with the object; passing null
	 * makes getTimes return null.
	 */
	public void setTimes(List<AlarmTimeEntity> times) {
		this.times = times;
	}

	@Override
	public String toString() {
		// Leaves out description, clock_type_id and isSystem, and prints times through each
		// AlarmTimeEntity's own toString.
		return "AlarmEntity [type=" + type + ", typeName=" + typeName
				+ ", typeSwitch=" + typeSwitch + ", times=" + times
				+ ", typeImage=" + typeImage + ", typeDefaultTip="
				+ typeDefaultTip + "]";
	}

}
