package com.android.pba.entity;

import java.io.Serializable;

/**
 * One colour variant of a product, held in GoodsInfo's goods_colors list. It must stay
 * Serializable for a GoodsInfo with a non-empty list to be written with ObjectOutputStream.
 */
public class Goods_Color implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goods_id; //商品id
    private String bn_goods_id; //条形码
    private String color_name; //颜色名称
    private String outside_view; //颜色外形图
    /**
     * Stock is kept as a string; parse it before comparing counts.
     */
    private String store; //库存
    /**
     * status is a String, so test it with "1".equals(status), which also copes with null. Values
     * other than the two listed are not mapped by this class.
     */
    private String status;//是否可以买:1表示在售，0表示下架，
    private String arrival_time;//到货日期。
    private String arrival_id;//到货id

    /**
     * 获取 status属性
     *
     * @return 返回 status
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置 status属性
     *
     * @param status 设置 status
     */
    public void setStatus(String status) {
        this.status = status;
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
     * 获取 outside_view属性
     *
     * @return 返回 outside_view
     */
    public String getOutside_view() {
        return outside_view;
    }

    /**
     * 设置 outside_view属性
     *
     * @param outside_view 设置 outside_view
     */
    public void setOutside_view(String outside_view) {
        this.outside_view = outside_view;
    }

    /**
     * 获取 store属性
     *
     * @return 返回 store
     */
    public String getStore() {
        return store;
    }

    /**
     * 设置 store属性
     *
     * @param store 设置 store
     */
    public void setStore(String store) {
        this.store = store;
    }

    @Override
    public String toString() {
        return "Goods_Color [goods_id=" + goods_id + ", bn_goods_id="
                + bn_goods_id + ", color_name=" + color_name + ", outside_view="
                + outside_view + ", store=" + store + ", status=" + status + ", arrival_time=" + arrival_time + ", arrival_id=" + arrival_id + "]";
    }

    /**
     * 获取 arrival_time属性
     *
     * @return 返回 arrival_time
     */
    public String getArrival_time() {
        return arrival_time;
    }

    /**
     * 设置 arrival_time属性
     *
     * @param arrival_time 设置 arrival_time
     */
    public void setArrival_time(String arrival_time) {
        this.arrival_time = arrival_time;
    }

    /**
     * 获取 arrival_id属性
     *
     * @return 返回 arrival_id
     */
    public String getArrival_id() {
        return arrival_id;
    }

    /**
     * 设置 arrival_id属性
     *
     * @param arrival_id 设置 arrival_id
     */
    public void setArrival_id(String arrival_id) {
        this.arrival_id = arrival_id;
    }

    /**
     * Static accessor for the fixed UID; it does not vary per instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
