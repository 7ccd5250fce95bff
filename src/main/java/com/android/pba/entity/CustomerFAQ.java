/*
 * Groups the hot FAQ entries with the help category list, both starting as empty ArrayLists, so
 * callers can iterate without a null check until a setter replaces them.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerFAQ implements Serializable {

	private static final long serialVersionUID = 1L;
	// 热门问题list
	private List<FAQInfoEntity> hotfaqs = new ArrayList<FAQInfoEntity>();
	// 帮助分类list
	private List<FAQEntity> categorylist = new ArrayList<FAQEntity>();

	/**
	 * Returns the held list itself, so adding to it changes this object.
	 */
	public List<FAQInfoEntity> getHotfaqs() {
		return hotfaqs;
	}

	public void setHotfaqs(List<FAQInfoEntity> hotfaqs) {
		this.hotfaqs = hotfaqs;
	}

	public List<FAQEntity> getCategorylist() {
		return categorylist;
	}

	public void setCategorylist(List<FAQEntity> categorylist) {
		this.categorylist = categorylist;
	}
}
