package com.android.pba.entity;

/**
 * List-item product holder. Unlike GoodsInfo and GoodsList it does not implement Serializable, so
 * it cannot be written with ObjectOutputStream. A serialized object holding a non-null instance of
 * it would fail as well.
 */
public class GoodsItemEntity {

	private String goods_id;

	private String goods_name;

	private String simple_desc;

	private String text_desc;

	private String shop_price;

	private String spec;

	private String advertising_photo;

	private String list_picture;

	/**
	 * Prices stay strings, unparsed and unchecked, as in the other entities.
	 */
	private String counter_price;//原价

	/**
	 * These three flags are primitive booleans, so an unset flag reads as false and cannot be told
	 * apart from an explicit false.
	 */
	private boolean is_reduce;//是否降价

	private boolean is_gifts;//是否有赠品

	/**
	 * is_freight is a boolean here but a String in GoodsInfo and GoodsList, so the value does not
	 * copy across without conversion.
	 */
	private boolean is_freight;//是否满额免邮

	private String color_num;

	private String color_status;

	private GoodPriceEntity promotion;

	private String bn_goods_id;

	private String arrival_time;

	/**
	 * 获取 counter_price属性
	 * @return 返回 counter_price
	 */
	public String getCounter_price() {
		return counter_price;
	}

	/**
	 * 设置 counter_price属性
	 * @param counter_price 设置 counter_price
	 */
	public void setCounter_price(String counter_price) {
		this.counter_price = counter_price;
	}

	/**
	 * 获取 is_gifts属性
	 * @return 返回 is_gifts
	 */
	public boolean getIs_gifts() {
		return is_gifts;
	}

	/**
	 * 设置 is_gifts属性
	 * @param is_gifts 设置 is_gifts
	 */
	public void setIs_gifts(boolean is_gifts) {
		this.is_gifts = is_gifts;
	}

	/**
	 * The getter keeps the getIs_ prefix of the field name rather than the isIs_ form, matching
	 * the other boolean getters here.
	 */
	public boolean getIs_freight() {    //满额免邮
		return is_freight;
	}

	public void setIs_freight(boolean is_freight) {
		this.is_freight = is_freight;
	}

	public boolean getIs_reduce() {
		return is_reduce;
	}

	public void setIs_reduce(boolean is_reduce) {
		this.is_reduce = is_reduce;
	}

	/**
	 * 获取 promotion属性
	 * @return 返回 promotion
	 */
	public GoodPriceEntity getPromotion() {
		return promotion;
	}

	/**
	 * 设置 promotion属性
	 * @param promotion 设置 promotion
	 */
	public void setPromotion(GoodPriceEntity promotion) {
		this.promotion = promotion;
	}

	/**
	 * 获取 list_picture属性
	 * @return 返回 list_picture
	 */
	public String getList_picture() {
		return list_picture;
	}

	/**
	 * 设置 list_picture属性
	 * @param list_picture 设置 list_picture
	 */
	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
	}

	/**
	 * 获取 goods_id属性
	 * @return 返回 goods_id
	 */
	public String getGoods_id() {
		return goods_id;
	}

	/**
	 * 设置 goods_id属性
	 * @param goods_id 设置 goods_id
	 */
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * 获取 goods_name属性
	 * @return 返回 goods_name
	 */
	public String getGoods_name() {
		return goods_name;
	}

	/**
	 * 设置 goods_name属性
	 * @param goods_name 设置 goods_name
	 */
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	/**
	 * 获取 simple_desc属性
	 * @return 返回 simple_desc
	 */
	public String getSimple_desc() {
		return simple_desc;
	}

	/**
	 * 设置 simple_desc属性
	 * @param simple_desc 设置 simple_desc
	 */
	public void setSimple_desc(String simple_desc) {
		this.simple_desc = simple_desc;
	}

	/**
	 * 获取 text_desc属性
	 * @return 返回 text_desc
	 */
	public String getText_desc() {
		return text_desc;
	}

	/**
	 * 设置 text_desc属性
	 * @param text_desc 设置 text_desc
	 */
	public void setText_desc(String text_desc) {
		this.text_desc = text_desc;
	}

	/**
	 * 获取 shop_price属性
	 * @return 返回 shop_price
	 */
	public String getShop_price() {
		return shop_price;
	}

	/**
	 * 设置 shop_price属性
	 * @param shop_price 设置 shop_price
	 */
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	/**
	 * 获取 spec属性
	 * @return 返回 spec
	 */
	public String getSpec() {
		return spec;
	}

	/**
	 * 设置 spec属性
	 * @param spec 设置 spec
	 */
	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * 获取 advertising_photo属性
	 * @return 返回 advertising_photo
	 */
	public String getAdvertising_photo() {
		return advertising_photo;
	}

	/**
	 * 设置 advertising_photo属性
	 * @param advertising_photo 设置 advertising_photo
	 */
	public void setAdvertising_photo(String advertising_photo) {
		this.advertising_photo = advertising_photo;
	}

	/**
	 * 获取 color_num属性
	 * @return 返回 color_num
	 */
	public String getColor_num() {
		return color_num;
	}

	/**
	 * 设置 color_num属性
	 * @param color_num 设置 color_num
	 */
	public void setColor_num(String color_num) {
		this.color_num = color_num;
	}

	/**
	 * 获取 color_status属性
	 * @return 返回 color_status
	 */
	public String getColor_status() {
		return color_status;
	}

	/**
	 * 设置 color_status属性
	 * @param color_status 设置 color_status
	 */
	public void setColor_status(String color_status) {
		this.color_status = color_status;
	}

	/**
	 * 获取 bn_goods_id属性
	 * @return 返回 bn_goods_id
	 */
	public String getBn_goods_id() {
		return bn_goods_id;
	}

	/**
	 * 设置 bn_goods_id属性
	 * @param bn_goods_id 设置 bn_goods_id
	 */
	public void setBn_goods_id(String bn_goods_id) {
		this.bn_goods_id = bn_goods_id;
	}

	/**
	 * The dump leaves out the price and boolean flag fields, so it cannot be used to compare two
	 * items in full.
	 */
	@Override
	public String toString() {
		return "GoodsItemEntity [goods_id=" + goods_id + ", goods_name="
				+ goods_name + ", simple_desc=" + simple_desc + ", text_desc="
				+ text_desc + ", shop_price=" + shop_price + ", spec=" + spec
				+ ", advertising_photo=" + advertising_photo + ", list_picture="
				+ list_picture + ", promotion=" + promotion + ", color_num="
				+ color_num + ", color_status=" + color_status
				+ ", bn_goods_id=" + bn_goods_id + ", arrival_time=" + arrival_time
				+ "]";
	}

	/**
	 * 获取 arrival_time属性
	 * @return 返回 arrival_time
	 */
	public String getArrival_time() {
		return arrival_time;
	}

	/**
	 * 设置 arrival_time属性
	 * @param arrival_time 设置 arrival_time
	 */
	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

}
