/*
 * Holds one trial or event item: names, descriptions, picture references, prices, points and
 * counts, all kept as strings with plain accessors and a toString for logging.
 */
package com.android.pba.entity;

/**
 * 活动信息
 */
public class EventDataEntity {
    private String goods_name; //商品标题 试用的标题
    private String list_picture; //商品详情中图片
    /**
     * Prices and points are text, so any comparison or sum needs parsing, and an unset value stays
     * null rather than zero.
     */
    private String shop_price; // 市场价格
    private String simple_desc; //商品简单描述
    private String need_point; //商品需要的积分
    private String try_id;
    private String goods_picture;
    private String try_num;
    private String goods_price;
    private String counter_price; //试用的真正价格

    /**
     * Plain accessor; the value it returns does not appear in toString below.
     */
    public String getCounter_price() {
        return counter_price;
    }

    public void setCounter_price(String counter_price) {
        this.counter_price = counter_price;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getList_picture() {
        return list_picture;
    }

    public void setList_picture(String list_picture) {
        this.list_picture = list_picture;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getSimple_desc() {
        return simple_desc;
    }

    public void setSimple_desc(String simple_desc) {
        this.simple_desc = simple_desc;
    }

    public String getNeed_point() {
        return need_point;
    }

    public void setNeed_point(String need_point) {
        this.need_point = need_point;
    }

    public String getTry_id() {
        return try_id;
    }

    public void setTry_id(String try_id) {
        this.try_id = try_id;
    }

    public String getGoods_picture() {
        return goods_picture;
    }

    public void setGoods_picture(String goods_picture) {
        this.goods_picture = goods_picture;
    }

    public String getTry_num() {
        return try_num;
    }

    public void setTry_num(String try_num) {
        this.try_num = try_num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    @Override
    public String toString() {
        // Prints nine fields in declaration order but not counter_price; a field that was never
        // set appears as, for example, need_point=null.
        return "EventDataEntity [goods_name=" + goods_name + ", list_picture=" + list_picture + ", shop_price=" + shop_price
                + ", simple_desc=" + simple_desc + ", need_point=" + need_point + ", try_id=" + try_id
                + ", goods_picture=" + goods_picture + ", try_num=" + try_num + ", goods_price=" + goods_price + "]";
    }
}
