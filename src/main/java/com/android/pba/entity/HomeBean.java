/*
 * Holds one home-screen payload: banner and pop-up lists of FindEntity, a sign-in status, a goods
 * list and topic entries that reuse HomeEntity.InsideEntity. Every member is a plain getter or
 * setter, and nothing is checked or copied, so callers share the very list objects the bean holds.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeBean {
	/**
	 * Each list field starts as an empty ArrayList, so its getter returns a non-null list until a
	 * setter is handed null. signin has no default and stays null until set.
	 */
	private List<FindEntity> banner = new ArrayList<FindEntity>();
	private HomeBean.SignEntity signin;
	private List<Goods> goods = new ArrayList<Goods>();
	private List<FindEntity> pop_up = new ArrayList<FindEntity>();
	/**
	 * The element type comes from HomeEntity, so a change to HomeEntity.InsideEntity also changes
	 * what this list holds.
	 */
	private List<HomeEntity.InsideEntity> topic = new ArrayList<HomeEntity.InsideEntity>();//专题模块

	public List<FindEntity> getBanner() {
		return banner;
	}
	/**
	 * Like every setter here, this stores the caller's list itself, so later edits made through
	 * either reference show up in both.
	 */
	public void setBanner(List<FindEntity> banner) {
		this.banner = banner;
	}
	public SignEntity getSignin() {
		return signin;
	}
	public void setSignin(SignEntity signin) {
		this.signin = signin;
	}
	public List<Goods> getGoods() {
		return goods;
	}
	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
	public List<FindEntity> getPop_up() {
		return pop_up;
	}
	public void setPop_up(List<FindEntity> pop_up) {
		this.pop_up = pop_up;
	}
	
	public List<HomeEntity.InsideEntity> getTopic() {
		return topic;
	}
	public void setTopic(List<HomeEntity.InsideEntity> topic) {
		this.topic = topic;
	}

	/**
	 * Four string fields, the price among them, so no number parsing or formatting happens here.
	 */
	public static final class Goods {
		private String goods_id;
		private String goods_name;
		private String shop_price;
		private String outside_view;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getShop_price() {
			return shop_price;
		}

		public void setShop_price(String shop_price) {
			this.shop_price = shop_price;
		}

		public String getOutside_view() {
			return outside_view;
		}

		public void setOutside_view(String outside_view) {
			this.outside_view = outside_view;
		}
	}

	/**
	 * Keeps every sign-in flag as a String and starts each one as null. HomeEntity.SignEntity uses
	 * int flags that default to 0, and the two are separate types that cannot stand in for each
	 * other.
	 */
	public static class SignEntity {
		// 是否签到
		private String is_signin;
		// 连续签到天数
		private String continue_signin_day;
		// 是否领取连续签到奖励
		private String is_get_award;
		//是否显示连续签到弹框
		private String is_show_award_dialog;
		
		public String getIs_signin() {
			return is_signin;
		}

		public void setIs_signin(String is_signin) {
			this.is_signin = is_signin;
		}

		public String getContinue_signin_day() {
			return continue_signin_day;
		}

		public void setContinue_signin_day(String continue_signin_day) {
			this.continue_signin_day = continue_signin_day;
		}

		public String getIs_get_award() {
			return is_get_award;
		}

		public void setIs_get_award(String is_get_award) {
			this.is_get_award = is_get_award;
		}

		public String getIs_show_award_dialog() {
			return is_show_award_dialog;
		}

		public void setIs_show_award_dialog(String is_show_award_dialog) {
			this.is_show_award_dialog = is_show_award_dialog;
		}

	}
}
