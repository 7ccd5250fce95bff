package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the customer service FAQ with its questions. CustomerFAQ is Serializable, so this
 * is too.
 */
public class FAQEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<FAQInfoEntity> faq_list;
	private String category_name;

	public List<FAQInfoEntity> getFaq_list() {
		return faq_list;
	}

	public void setFaq_list(List<FAQInfoEntity> faq_list) {
		this.faq_list = faq_list;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
