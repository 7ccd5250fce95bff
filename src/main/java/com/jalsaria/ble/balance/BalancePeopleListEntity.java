/*
 * A member profile on the scale, with every field kept as a String and read and set through plain
 * accessors. It implements Serializable, so a whole member can travel in an Intent extra or Bundle
 * and be read back as one object.
 */
package com.jalsaria.ble.balance;

import java.io.Serializable;

/**
 * 体脂秤成员（api/people/list），people_type 1 为主账号
 */
public class BalancePeopleListEntity implements Serializable {
	/**
	 * Kept as text, so ids are compared with equals, not ==.
	 */
	private String people_id;
	private String people_name;
	private String people_sex;
	private String people_birthday;
	/**
	 * Text such as "170"; it has to be parsed before any arithmetic, and a value never set stays
	 * null.
	 */
	private String people_height;
	private String people_avatar;
	/**
	 * Compared as text: the main account is the one whose value equals "1".
	 */
	private String people_type;
	private String description;
	private String add_time;

	public String getPeople_id() {
		return people_id;
	}

	public void setPeople_id(String people_id) {
		this.people_id = people_id;
	}

	public String getPeople_name() {
		return people_name;
	}

	public void setPeople_name(String people_name) {
		this.people_name = people_name;
	}

	public String getPeople_sex() {
		return people_sex;
	}

	public void setPeople_sex(String people_sex) {
		this.people_sex = people_sex;
	}

	public String getPeople_birthday() {
		return people_birthday;
	}

	public void setPeople_birthday(String people_birthday) {
		this.people_birthday = people_birthday;
	}

	public String getPeople_height() {
		return people_height;
	}

	public void setPeople_height(String people_height) {
		this.people_height = people_height;
	}

	public String getPeople_avatar() {
		return people_avatar;
	}

	public void setPeople_avatar(String people_avatar) {
		this.people_avatar = people_avatar;
	}

	public String getPeople_type() {
		return people_type;
	}

	public void setPeople_type(String people_type) {
		this.people_type = people_type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
