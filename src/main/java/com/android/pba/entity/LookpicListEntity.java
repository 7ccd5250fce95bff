/*
 * Holds one list entry as ten strings and one nested picture list, exposed through plain getters
 * and setters with no checks. Its fields are filled and read only through these accessors.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that value and makes earlier serialized copies fail to load.
 * Serialization also needs the runtime List objects in look_pic to be serializable.
 */
public class LookpicListEntity implements Serializable{
	/**
	 * total is a string, so parse it before using it as a count.
	 */
	private String total;
	private String add_time;
	private String label_content;
	private String member_nickname;
	private String look_title;
	private String avatar;
	private String member_id;
	/**
	 * A list of lists: each outer element is itself a list of strings, so reading one value takes
	 * two indexes, as in getLook_pic().get(0).get(0), and either level may be null or empty.
	 */
	private List<List<String>> look_pic;
	private String look_id;
	private String city;
	private String member_rank;
	
	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLook_id() {
		return look_id;
	}

	public void setLook_id(String look_id) {
		this.look_id = look_id;
	}

	public List<List<String>> getLook_pic() {
		return look_pic;
	}

	public void setLook_pic(List<List<String>> look_pic) {
		this.look_pic = look_pic;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getLook_title() {
		return look_title;
	}

	public void setLook_title(String look_title) {
		this.look_title = look_title;
	}

	public String getLabel_content() {
		return label_content;
	}

	public void setLabel_content(String label_content) {
		this.label_content = label_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
