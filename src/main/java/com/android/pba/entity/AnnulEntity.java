/*
 * Holds one special-sale page: its id, title and share image, plus three lists for timed-sale
 * items, goods and page content. Every list starts as an empty ArrayList, so getters return
 * non-null lists until a setter stores null.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class AnnulEntity {
	//专场ID
	private String special_id;
	//专场标题
	private String special_title;
	//分享图
	private String share_picture;
	//秒杀
	private List<AnnulSnapEntity> snap_ups = new ArrayList<AnnulSnapEntity>();
	/**
	 * Goods list for the page, empty until filled or replaced.
	 */
	private List<AnnulGoodsEntity> goods = new ArrayList<AnnulGoodsEntity>();	
	//专场详情
	private List<List<String>> special_content = new ArrayList<List<String>>();

	
	
	public String getSpecial_id() {
		return special_id;
	}

	public void setSpecial_id(String special_id) {
		this.special_id = special_id;
	}

	public String getSpecial_title() {
		return special_title;
	}

	public void setSpecial_title(String special_title) {
		this.special_title = special_title;
	}

	public String getShare_picture() {
		return share_picture;
	}

	public void setShare_picture(String share_picture) {
		this.share_picture = share_picture;
	}

	public List<AnnulSnapEntity> getSnap_ups() {
		return snap_ups;
	}

	public void setSnap_ups(List<AnnulSnapEntity> snap_ups) {
		this.snap_ups = snap_ups;
	}

	public List<AnnulGoodsEntity> getGoods() {
		return goods;
	}

	public void setGoods(List<AnnulGoodsEntity> goods) {
		this.goods = goods;
	}

	/**
	 * Each inner list is one content block of strings; the outer and inner lists have no fixed
	 * size here.
	 */
	public List<List<String>> getSpecial_content() {
		return special_content;
	}

	public void setSpecial_content(List<List<String>> special_content) {
		this.special_content = special_content;
	}

	@Override
	public String toString() {
		// Prints only the three lists; id, title and share image are left out.
		return "AnnulEntity [snap_ups=" + snap_ups + ", goods=" + goods
				+ ", special_content=" + special_content + "]";
	}
	
	
}
