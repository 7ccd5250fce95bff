/*
 * Holds one FAQ entry: ids, title, answer text, ordering, enabled and hot flags, add time, and
 * nested lists of picture strings. It is Serializable, so the nested picture lists travel with the
 * object when it is serialized.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FAQInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	// 问题ID
	private String faq_id;
	// FAQ分类ID
	private String category_id;
	// 问题标题
	private String faq_title;
	// 问题答案
	private String faq_answer;
	// 问题答案图片
	private List<List<String>> faq_pics = new ArrayList<List<String>>();

	/**
	 * Each outer element is itself a list of Strings; the outer list starts empty rather than
	 * null, so loops over it need no null check until setFaq_pics replaces it.
	 */
	public List<List<String>> getFaq_pics() {
		return faq_pics;
	}

	public void setFaq_pics(List<List<String>> faq_pics) {
		this.faq_pics = faq_pics;
	}

	// 问题排序
	private String faq_order;
	// 是否启用
	private String is_enabled;
	// 是否为热门
	private String is_hot;
	// 添加时间
	private String add_time;

	public String getFaq_id() {
		return faq_id;
	}

	public void setFaq_id(String faq_id) {
		this.faq_id = faq_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getFaq_title() {
		return faq_title;
	}

	public void setFaq_title(String faq_title) {
		this.faq_title = faq_title;
	}

	public String getFaq_answer() {
		return faq_answer;
	}

	public void setFaq_answer(String faq_answer) {
		this.faq_answer = faq_answer;
	}

	/**
	 * The order is a String, so sorting entries needs parsing first; compared as text, "10" comes
	 * before "9".
	 */
	public String getFaq_order() {
		return faq_order;
	}

	public void setFaq_order(String faq_order) {
		this.faq_order = faq_order;
	}

	public String getIs_enabled() {
		return is_enabled;
	}

	public void setIs_enabled(String is_enabled) {
		this.is_enabled = is_enabled;
	}

	/**
	 * is_enabled and is_hot are Strings too, so flag checks compare text rather than booleans.
	 */
	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
