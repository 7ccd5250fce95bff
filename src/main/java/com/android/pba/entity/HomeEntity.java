/*
 * Collects string keys for the home screen together with small nested data holders: sign-in
 * status, a liked-goods item, an inside entry and a makeup post with its counts. HomeEntity itself
 * has no instance state. Its nested classes are static, so each can be created on its own, and
 * each offers getters, setters and a toString for logging.
 */
package com.android.pba.entity;

public class HomeEntity {
	 
	//头部模块
	 public static final String Signin ="signin";//签到模块
	//发现
    public static final String Discover ="discover";
    public static final String DiscoverTask ="discover_task";
    //晒单
	public static final String Order = "order";
	public static final String Pop_Up = "pop_up";
	//兑换
	public static final String Count = "count";
	public static final String Config = "config";
	public static final String Share = "share";
	//广告模块
	public static final String Banner = "banner";
	/**
	 * Several of these values, namely signin, pop_up, banner, topic and goods, match HomeBean's
	 * field names exactly. Editing one of these strings ends that match.
	 */
	public static final String Topic = "topic";
	//发现
	public static final String Makeup = "makeup";
	public static final String Goods = "goods";

	/**
	 * The three flags are ints that start at 0, so an instance that is never filled reports 0 for
	 * each. continue_signin_day alone is a String, and it starts as null.
	 */
	public static class SignEntity {
		// 是否签到
		private int is_signin = 0;
		// 连续签到天数
		private String continue_signin_day;
		// 是否领取连续签到奖励
		private int is_get_award = 0;
		//是否显示连续签到弹框
		private int is_show_award_dialog = 0;
		
		public int getIs_signin() {
			return is_signin;
		}

		public void setIs_signin(int is_signin) {
			this.is_signin = is_signin;
		}

		public String getContinue_signin_day() {
			return continue_signin_day;
		}

		public void setContinue_signin_day(String continue_signin_day) {
			this.continue_signin_day = continue_signin_day;
		}

		public int getIs_get_award() {
			return is_get_award;
		}

		public void setIs_get_award(int is_get_award) {
			this.is_get_award = is_get_award;
		}

		public int getIs_show_award_dialog() {
			return is_show_award_dialog;
		}

		public void setIs_show_award_dialog(int is_show_award_dialog) {
			this.is_show_award_dialog = is_show_award_dialog;
		}

		@Override
		public String toString() {
			// Wraps the int flags in single quotes as if they were strings: is_signin=1 prints as
			// is_signin='1'. Nothing here parses this output back.
			return "SignEntity{" +
					"is_signin='" + is_signin + '\'' +
					", continue_signin_day='" + continue_signin_day + '\'' +
					", is_get_award='" + is_get_award + '\'' +
					", is_show_award_dialog='" + is_show_award_dialog + '\'' +
					'}';
		}
	}

	/**
	 * Has the same four string fields as HomeBean.Goods, plus a GoodPriceEntity promotion that
	 * stays null unless it is set.
	 */
	public static class LoveGoodsEntity{
		private String goods_id;
		private String goods_name;
		private String shop_price;
		private String outside_view;
		private GoodPriceEntity promotion;
		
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
		public GoodPriceEntity getPromotion() {
			return promotion;
		}
		public void setPromotion(GoodPriceEntity promotion) {
			this.promotion = promotion;
		}
		@Override
		public String toString() {
			// Concatenates promotion directly, so an unset promotion prints as promotion=null, and
			// a set one uses GoodPriceEntity's own toString.
			return "LoveGoodsEntity{" +
					"goods_id='" + goods_id + '\'' +
					", goods_name='" + goods_name + '\'' +
					", shop_price='" + shop_price + '\'' +
					", outside_view='" + outside_view + '\'' +
					", promotion=" + promotion +
					'}';
		}
	}
	
	/**
	 * HomeBean's topic list holds these entries. type defaults to 0 and every string field
	 * defaults to null.
	 */
	public static class InsideEntity {
		private String name;
		private int type;
		private String icon;
		private String link;
		private String refresh_url;
		private String extension;


		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getLink() {
			return link;
		}
		public void setLink(String link) {
			this.link = link;
		}
		public String getRefresh_url() {
			return refresh_url;
		}
		public void setRefresh_url(String refresh_url) {
			this.refresh_url = refresh_url;
		}
		public String getExtension() {
			return extension;
		}
		public void setExtension(String extension) {
			this.extension = extension;
		}
		@Override
		public String toString() {
			// Quotes the int type, so a default instance prints type='0'.
			return "InsideEntity{" +
					"name='" + name + '\'' +
					", type='" + type + '\'' +
					", icon='" + icon + '\'' +
					", link='" + link + '\'' +
					", refresh_url='" + refresh_url + '\'' +
					", extension='" + extension + '\'' +
					'}';
		}
		
	}
	
	/**
	 * Praise and comment counts are Strings while is_praise is an int, so any arithmetic on the
	 * counts needs parsing first. msgCountEntity stays null until it is set.
	 */
	public static class MakeUpEntity {
		private String makeup_id;
		private String makeup_pics;
		private String praise_count;
		private String comment_count;
		private int is_praise;
		private UnreadMsgCountEntity msgCountEntity;

		public String getMakeup_id() {
			return makeup_id;
		}

		public void setMakeup_id(String makeup_id) {
			this.makeup_id = makeup_id;
		}

		public String getMakeup_pics() {
			return makeup_pics;
		}

		public void setMakeup_pics(String makeup_pics) {
			this.makeup_pics = makeup_pics;
		}

		public String getComment_count() {
			return comment_count;
		}

		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}

		public String getPraise_count() {
			return praise_count;
		}

		public void setPraise_count(String praise_count) {
			this.praise_count = praise_count;
		}

		public int getIs_praise() {
			return is_praise;
		}

		public void setIs_praise(int is_praise) {
			this.is_praise = is_praise;
		}

		public UnreadMsgCountEntity getMsgCountEntity() {
			return msgCountEntity;
		}

		public void setMsgCountEntity(UnreadMsgCountEntity msgCountEntity) {
			this.msgCountEntity = msgCountEntity;
		}

		@Override
		public String toString() {
			// is_praise and msgCountEntity print without quotes, and a null msgCountEntity prints
			// as null.
			return "MakeUpEntity{" +
					"makeup_id='" + makeup_id + '\'' +
					", makeup_pics='" + makeup_pics + '\'' +
					", praise_count='" + praise_count + '\'' +
					", comment_count='" + comment_count + '\'' +
					", is_praise=" + is_praise +
					", msgCountEntity=" + msgCountEntity +
					'}';
		}
	}
}
