package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with a fixed UID of 1, so field names and types are part of its serialized shape.
 * Renaming a field or changing its type breaks reading streams written before the change.
 */
public class GoodsList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bn_goods_id;

	private String goods_num;

	private String color_name;

	private String goods_id;

	private String goods_name;

	private String simple_desc;

	private String shop_price;

	private String spec;

	private String advertising_photo;

	/**
	 * Starts as "1" unless setType is called, so every caller that needs another value must set it
	 * explicitly. It is a String, so comparisons need equals().
	 */
	private String type = "1";// 区分商品的用户从哪个模块拿来的 （默认） 接口参数适配

	private String point_log_id;

	private String goods_color;

	private String expires; //有效期（积分订单用）

	private String cost_point;//使用积分

	private String snap_up_log_id;//抢购记录id

	private String comment_count; //评论条数

	/**
	 * last, first and the other int fields here read as 0 until set, so 0 cannot be told apart
	 * from an absent value.
	 */
	private int last;//最后一页

	private int first;//第一页

	private String is_point; //是否是积分商品

	private String list_picture;

	private String total_store;//库存

	private String p_ma_use_id;//优惠卡id

	/**
	 * is_wallet is an int here but a String in GoodsInfo.
	 */
	private int is_wallet; //是否参与钱包

	private String time; //活动结束时间

	private int status;//竞拍状态

	public List<ShopCarPromotionEntity> getPromotion_data() {
		return promotion_data;
	}

	public void setPromotion_data(List<ShopCarPromotionEntity> promotion_data) {
		this.promotion_data = promotion_data;
	}

	/**
	 * promotion_data has no initializer and stays null until set, so callers must check before
	 * iterating.
	 */
	private List<ShopCarPromotionEntity> promotion_data;

	public String getNeed_money() {
		return need_money;
	}

	public void setNeed_money(String need_money) {
		this.need_money = need_money;
	}

	/**
	 * need_money and finally_pay are kept as strings; parse them before doing arithmetic.
	 */
	private String need_money;

	public String getIs_freight() {
		return is_freight;
	}

	public void setIs_freight(String is_freight) {
		this.is_freight = is_freight;
	}

	private String is_freight;

	private int promotionType;

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	private String bargain_collect_id;

	private String bargain_goods_id;

	private String goods_price;

	private String id;

	private String goods_detail_pic;

	private String goods_list_pic;

	private int goods_total;

	/**
	 * goods_ramain is an int here but a String in GoodsInfo, while is_freight is a String in both.
	 */
	private int goods_ramain;

	private String bargain_max;

	private String effective_end_time;

	/**
	 * Static accessor for the class-wide UID; it does not vary per instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFinally_pay() {
		return finally_pay;
	}

	public void setFinally_pay(String finally_pay) {
		this.finally_pay = finally_pay;
	}

	private String finally_pay;

	public String getBargain_collect_id() {
		return bargain_collect_id;
	}

	public void setBargain_collect_id(String bargain_collect_id) {
		this.bargain_collect_id = bargain_collect_id;
	}

	public String getBargain_goods_id() {
		return bargain_goods_id;
	}

	public void setBargain_goods_id(String bargain_goods_id) {
		this.bargain_goods_id = bargain_goods_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_detail_pic() {
		return goods_detail_pic;
	}

	public void setGoods_detail_pic(String goods_detail_pic) {
		this.goods_detail_pic = goods_detail_pic;
	}

	public String getGoods_list_pic() {
		return goods_list_pic;
	}

	public void setGoods_list_pic(String goods_list_pic) {
		this.goods_list_pic = goods_list_pic;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_total() {
		return goods_total;
	}

	public void setGoods_total(int goods_total) {
		this.goods_total = goods_total;
	}

	public int getGoods_ramain() {
		return goods_ramain;
	}

	public void setGoods_ramain(int goods_ramain) {
		this.goods_ramain = goods_ramain;
	}

	public String getBargain_max() {
		return bargain_max;
	}

	public void setBargain_max(String bargain_max) {
		this.bargain_max = bargain_max;
	}

	public String getEffective_end_time() {
		return effective_end_time;
	}

	public void setEffective_end_time(String effective_end_time) {
		this.effective_end_time = effective_end_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIs_wallet() {
		return is_wallet;
	}

	public void setIs_wallet(int is_wallet) {
		this.is_wallet = is_wallet;
	}

	private String outside_view;

	/**
	 * Public mutable field outside the getter/setter pattern. It starts false, is not transient,
	 * and so is serialized with the rest of the object.
	 */
	public boolean isMore = false;

	public String getOutside_view() {
		return outside_view;
	}

	public void setOutside_view(String outside_view) {
		this.outside_view = outside_view;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 获取 total_store属性
	 *
	 * @return 返回 total_store
	 */
	public String getTotal_store() {
		return total_store;
	}

	/**
	 * 设置 total_store属性
	 *
	 * @param total_store 设置 total_store
	 */
	public void setTotal_store(String total_store) {
		this.total_store = total_store;
	}

	/**
	 * 获取p_ma_use_id
	 * @return 返回 p_ma_use_id
	 */
	public String getP_ma_use_id() {
		return p_ma_use_id;
	}

	/**
	 * 设置 p_ma_use_id属性
	 * @param p_ma_use_id 设置 p_ma_use_id
	 */
	public void setP_ma_use_id(String p_ma_use_id) {
		this.p_ma_use_id = p_ma_use_id;
	}

	/**
	 * 获取 list_picture属性
	 *
	 * @return 返回 list_picture
	 */
	public String getList_picture() {
		return list_picture;
	}

	/**
	 * 设置 list_picture属性
	 *
	 * @param list_picture 设置 list_picture
	 */
	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	public String getIs_point() {
		return is_point;
	}

	public void setIs_point(String is_point) {
		this.is_point = is_point;
	}

	/**
	 * 获取 comment_count属性
	 *
	 * @return 返回 comment_count
	 */
	public String getComment_count() {
		return comment_count;
	}

	/**
	 * 设置 comment_count属性
	 *
	 * @param comment_count 设置 comment_count
	 */
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * 获取 snap_up_log_id属性
	 *
	 * @return 返回 snap_up_log_id
	 */
	public String getSnap_up_log_id() {
		return snap_up_log_id;
	}

	/**
	 * 设置 snap_up_log_id属性
	 *
	 * @param snap_up_log_id 设置 snap_up_log_id
	 */
	public void setSnap_up_log_id(String snap_up_log_id) {
		this.snap_up_log_id = snap_up_log_id;
	}

	/**
	 * 获取 cost_point属性
	 *
	 * @return 返回 cost_point
	 */
	public String getCost_point() {
		return cost_point;
	}

	/**
	 * 设置 cost_point属性
	 *
	 * @param cost_point 设置 cost_point
	 */
	public void setCost_point(String cost_point) {
		this.cost_point = cost_point;
	}

	/**
	 * 获取 expires属性
	 *
	 * @return 返回 expires
	 */
	public String getExpires() {
		return expires;
	}

	/**
	 * 设置 expires属性
	 *
	 * @param expires 设置 expires
	 */
	public void setExpires(String expires) {
		this.expires = expires;
	}

	/**
	 * 获取 goods_color属性
	 *
	 * @return 返回 goods_color
	 */
	public String getGoods_color() {
		return goods_color;
	}

	/**
	 * 设置 goods_color属性
	 *
	 * @param goods_color 设置 goods_color
	 */
	public void setGoods_color(String goods_color) {
		this.goods_color = goods_color;
	}

	/**
	 * 获取 point_log_id属性
	 *
	 * @return 返回 point_log_id
	 */
	public String getPoint_log_id() {
		return point_log_id;
	}

	/**
	 * 设置 point_log_id属性
	 *
	 * @param point_log_id 设置 point_log_id
	 */
	public void setPoint_log_id(String point_log_id) {
		this.point_log_id = point_log_id;
	}

	/**
	 * 获取 type属性
	 *
	 * @return 返回 type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置 type属性
	 *
	 * @param type 设置 type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取 bn_goods_id属性
	 *
	 * @return 返回 bn_goods_id
	 */
	public String getBn_goods_id() {
		return bn_goods_id;
	}

	/**
	 * 设置 bn_goods_id属性
	 *
	 * @param bn_goods_id 设置 bn_goods_id
	 */
	public void setBn_goods_id(String bn_goods_id) {
		this.bn_goods_id = bn_goods_id;
	}

	/**
	 * 获取 goods_num属性
	 *
	 * @return 返回 goods_num
	 */
	public String getGoods_num() {
		return goods_num;
	}

	/**
	 * 设置 goods_num属性
	 *
	 * @param goods_num 设置 goods_num
	 */
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	/**
	 * 获取 color_name属性
	 *
	 * @return 返回 color_name
	 */
	public String getColor_name() {
		return color_name;
	}

	/**
	 * 设置 color_name属性
	 *
	 * @param color_name 设置 color_name
	 */
	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}

	/**
	 * 获取 goods_id属性
	 *
	 * @return 返回 goods_id
	 */
	public String getGoods_id() {
		return goods_id;
	}

	/**
	 * 设置 goods_id属性
	 *
	 * @param goods_id 设置 goods_id
	 */
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * 获取 goods_name属性
	 *
	 * @return 返回 goods_name
	 */
	public String getGoods_name() {
		return goods_name;
	}

	/**
	 * 设置 goods_name属性
	 *
	 * @param goods_name 设置 goods_name
	 */
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	/**
	 * 获取 simple_desc属性
	 *
	 * @return 返回 simple_desc
	 */
	public String getSimple_desc() {
		return simple_desc;
	}

	/**
	 * 设置 simple_desc属性
	 *
	 * @param simple_desc 设置 simple_desc
	 */
	public void setSimple_desc(String simple_desc) {
		this.simple_desc = simple_desc;
	}

	/**
	 * 获取 shop_price属性
	 *
	 * @return 返回 shop_price
	 */
	public String getShop_price() {
		return shop_price;
	}

	/**
	 * 设置 shop_price属性
	 *
	 * @param shop_price 设置 shop_price
	 */
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	/**
	 * 获取 spec属性
	 *
	 * @return 返回 spec
	 */
	public String getSpec() {
		return spec;
	}

	/**
	 * 设置 spec属性
	 *
	 * @param spec 设置 spec
	 */
	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * 获取 advertising_photo属性
	 *
	 * @return 返回 advertising_photo
	 */
	public String getAdvertising_photo() {
		return advertising_photo;
	}

	/**
	 * 设置 advertising_photo属性
	 *
	 * @param advertising_photo 设置 advertising_photo
	 */
	public void setAdvertising_photo(String advertising_photo) {
		this.advertising_photo = advertising_photo;
	}

	/**
	 * The dump lists only the fields named below. The int fields, isMore, and the later string
	 * fields do not appear in it.
	 */
	@Override
	public String toString() {
		return "GoodsList [bn_goods_id=" + bn_goods_id + ", goods_num="
				+ goods_num + ", color_name=" + color_name + ", goods_id="
				+ goods_id + ", goods_name=" + goods_name + ", simple_desc="
				+ simple_desc + ", shop_price=" + shop_price + ", spec=" + spec
				+ ", advertising_photo=" + advertising_photo + ", type=" + type
				+ ", point_log_id=" + point_log_id + ", goods_color="
				+ goods_color + ", expires=" + expires + ", cost_point="
				+ cost_point + ", snap_up_log_id=" + snap_up_log_id
				+ ", comment_count=" + comment_count + ", is_freight =" +
				is_freight + "]";
	}

	/**
	 * String constant, so match it with equals() rather than ==.
	 */
	public static final String PRE_SALE = "6";
}
