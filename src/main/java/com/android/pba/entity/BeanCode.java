/*
 * Holds one code record for an item: the code and its parent id, user id, review status, quantity,
 * colour, goods id and name, price, picture, expiry and a points flag. Every value, including
 * numbers and flags, is stored as a string, so any parsing happens in callers. toString prints all
 * twelve fields.
 */
package com.android.pba.entity;

/**
  * 
  * desc:报表
 */
public class BeanCode {

	private String ma;//二维码
	private String p_ma_id;//邀请码ID
	private String member_id;//用户ID
	/**
	 * Per its note, "0" means waiting for review and "1" means approved; the setter accepts any
	 * string.
	 */
	private String status;//0待审核1审核通过
	/**
	 * Quantity as text, e.g. "2"; callers must parse it before doing arithmetic.
	 */
	private String goods_num;//商品件数
	private String color_name;//颜色名称
	private String goods_id;//商品ID
	
	private String goods_name;//商品名称
	/**
	 * Current price kept as text, with no currency or rounding applied here.
	 */
	private String shop_price;//现价
	private String advertising_photo;//看图
	/**
	 * Expiry is an unparsed string; this class does no time comparison.
	 */
	private String expires;//过期时间
	/**
	 * Whether points may be used, held as a string flag, so callers compare text.
	 */
	private String is_point;//是否可以抵用积分
	
	public String getMa() {
		return ma;
	}
	public void setMa(String ma) {
		this.ma = ma;
	}
	public String getP_ma_id() {
		return p_ma_id;
	}
	public void setP_ma_id(String p_ma_id) {
		this.p_ma_id = p_ma_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
	public String getColor_name() {
		return color_name;
	}
	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}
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
	public String getAdvertising_photo() {
		return advertising_photo;
	}
	public void setAdvertising_photo(String advertising_photo) {
		this.advertising_photo = advertising_photo;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public String getIs_point() {
		return is_point;
	}
	public void setIs_point(String is_point) {
		this.is_point = is_point;
	}
	@Override
	public String toString() {
		// Lists all twelve fields in declaration order.
		return "BeanCode [ma=" + ma + ", p_ma_id=" + p_ma_id + ", member_id="
				+ member_id + ", status=" + status + ", goods_num=" + goods_num
				+ ", color_name=" + color_name + ", goods_id=" + goods_id
				+ ", goods_name=" + goods_name + ", shop_price=" + shop_price
				+ ", advertising_photo=" + advertising_photo + ", expires="
				+ expires + ", is_point=" + is_point + "]";
	}

	
	
}
