/*
 * Describes an activity board by its id, name, icon, count, share sentence and data flag, plus a
 * list of entries and an int tag. The entry list starts as an empty ArrayList, the String fields
 * start null and tag starts at 0.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class EventEntity {
	/***********************
	 * 默认:0 普通数据 ==1;其他数值都属于我的活动
	 */
	private int tag;

	private List<EventDataEntity> data = new ArrayList<EventDataEntity>();

	/**
	 * tag is an int, so an object whose tag was never set reads 0, the default named in the
	 * field's comment.
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Returns the held list itself, so adding to it changes this object; setData(null) replaces
	 * the empty default and later getData calls return null.
	 */
	public List<EventDataEntity> getData() {
		return data;
	}

	public void setData(List<EventDataEntity> data) {
		this.data = data;
	}

	/**
	 * 即时活动id
	 */
	private String id;

	/**
	 * 即时活动板块名称
	 */
	private String activity_board_name;

	/**
	 * 即时活动板块图标
	 */
	private String activity_board_icon;

	/**
	 * 即时活动总数
	 */
	private String num;

	/**
	 * 即时活动分享语句
	 */
	private String sentence;

	/**
	 * 主板 0无活动 1有活动
	 */
	private String is_data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivity_board_name() {
		return activity_board_name;
	}

	public void setActivity_board_name(String activity_board_name) {
		this.activity_board_name = activity_board_name;
	}

	public String getActivity_board_icon() {
		return activity_board_icon;
	}

	public void setActivity_board_icon(String activity_board_icon) {
		this.activity_board_icon = activity_board_icon;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	/**
	 * A String, so checks compare text, e.g. "1".equals(getIs_data()), which is also false when
	 * the value is null.
	 */
	public String getIs_data() {
		return is_data;
	}

	public void setIs_data(String is_data) {
		this.is_data = is_data;
	}

	@Override
	public String toString() {
		// tag is left out of this string; data is printed through the list's toString, which calls
		// each entry's toString.
		return "EventEntity [id=" + id + ", activity_board_name="
				+ activity_board_name + ", activity_board_icon="
				+ activity_board_icon + ", num=" + num + ", sentence="
				+ sentence + ", is_data=" + is_data + ", data=" + data + "]";
	}

}
