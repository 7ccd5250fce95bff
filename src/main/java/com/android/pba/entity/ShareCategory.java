/*
 * Describes one discovery category. It holds id, name, display, icon and description text,
 * ordering, type and posting-authority fields, a tag list, topic and theme counts with daily
 * counts, a list template, and a goods id and price. It is Serializable and can be built empty or
 * with only id and name. Every String field starts null; category_tag starts as an empty list and
 * image_id starts at -1.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 发现分类选项 实体
 */
public class ShareCategory implements Serializable {
	/**
	 * 分类ID
	 */
	private String category_id;
	/**
	 * 分类名称
	 */
	private String category_name;
	//分类展示
	private String category_show;
	//分类图标
	private String category_icon;
	//分类描述
	private String category_desc;
	/**
	 * category_point has no description here; it is stored and returned as given and printed by
	 * toString.
	 */
	private String category_point;
	//下级分类排序
	private String category_order;
	//分类关联
	private String category_type;
	//发贴权限 
	private String category_authority;
	//分类标签
	private List<CategoryTag> category_tag = new ArrayList<CategoryTag>();
	//话题数
	private String topic_count;
	//主题数
	private String theme_count;
	
	/**
	 * Starts at -1 rather than 0, so a new instance reports -1 from getImage_id until setImage_id
	 * is called.
	 */
	private int image_id = -1;
	//List模版
	private String list_template;
	//商品ＩＤ
	private String good_id;
	//商品标价
	private String shop_price;
	//今日话题数
	private String topic_day_count;
	//今日主题数
	private String theme_day_count;
		
	/**
	 * Leaves every String field null. category_tag is still an empty list and image_id is -1,
	 * because field initializers run before either constructor body.
	 */
	public ShareCategory() {}
	
	/**
	 * Sets only id and name. For new ShareCategory("3", "Skin"), the tag list is empty, image_id
	 * is -1 and every other field is null.
	 */
	public ShareCategory(String categoryID,String categoryName){
		this.category_id=categoryID;
		this.category_name=categoryName;
	}
	
	public String getList_template() {
		return list_template;
	}

	public void setList_template(String list_template) {
		this.list_template = list_template;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	/**
	 * Topic and theme counts, daily and total, are strings; parse them before comparing or adding,
	 * and allow for null.
	 */
	public String getTheme_count() {
		return theme_count;
	}

	public void setTheme_count(String theme_count) {
		this.theme_count = theme_count;
	}

	public String getTheme_day_count() {
		return theme_day_count;
	}

	public void setTheme_day_count(String theme_day_count) {
		this.theme_day_count = theme_day_count;
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getTopic_count() {
		return topic_count;
	}

	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}

	public String getTopic_day_count() {
		return topic_day_count;
	}

	public void setTopic_day_count(String topic_day_count) {
		this.topic_day_count = topic_day_count;
	}

	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getCategory_point() {
		return category_point;
	}
	public void setCategory_point(String category_point) {
		this.category_point = category_point;
	}
	public String getCategory_order() {
		return category_order;
	}
	public void setCategory_order(String category_order) {
		this.category_order = category_order;
	}
	public String getCategory_type() {
		return category_type;
	}
	public void setCategory_type(String category_type) {
		this.category_type = category_type;
	}
	public String getCategory_authority() {
		return category_authority;
	}
	public void setCategory_authority(String category_authority) {
		this.category_authority = category_authority;
	}
	/**
	 * Returns the stored list itself, so adding tags through it changes this category; after
	 * setCategory_tag(null), this returns null.
	 */
	public List<CategoryTag> getCategory_tag() {
		return category_tag;
	}
	public void setCategory_tag(List<CategoryTag> category_tag) {
		this.category_tag = category_tag;
	}
	public String getCategory_desc() {
		return category_desc;
	}
	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}
	public String getCategory_icon() {
		return category_icon;
	}
	public void setCategory_icon(String category_icon) {
		this.category_icon = category_icon;
	}
	public String getCategory_show() {
		return category_show;
	}
	public void setCategory_show(String category_show) {
		this.category_show = category_show;
	}
	/**
	 * Prints only these fields: id, name, point, order, type, authority, tags, description,
	 * topic_count and topic_day_count. show, icon, theme counts, image_id, template, goods id and
	 * price are left out.
	 */
	@Override
	public String toString() {
		return "ShareCategory [category_id=" + category_id + ", category_name="
				+ category_name + ", category_point=" + category_point
				+ ", category_order=" + category_order + ", category_type="
				+ category_type + ", category_authority=" + category_authority
				+ ", category_tag=" + category_tag + ", category_desc="
				+ category_desc + ", topic_count=" + topic_count
				+ ", topic_day_count=" + topic_day_count + "]";
	}
	
}
