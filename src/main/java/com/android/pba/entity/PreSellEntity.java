/*
 * Serializable presale record: times for reserve payment, sale start and end, delivery and order
 * expiry, the goods id, presale price, freight, an int status and the goods info object. Times and
 * money are kept as strings, with no parsing and no ordering check, so rules such as start_time
 * coming before end_time are not enforced here.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class PreSellEntity implements Serializable {

    /**
     * A fixed id lets serialized copies keep reading after compatible field changes. Changing the
     * value makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 预备金最长支付时间
     */
    private String reserve_end_time;
    /**
     * 预售开始时间
     */
    private String start_time;
    /**
     * 预售截止时间
     */
    private String end_time;
    /**
     * 发货时间
     */
    private String deliver_time;
    /**
     * 商品编号
     */
    private String bn_goods_id;
    /**
     * 预售价格
     */
    private String presell_price;
    /**
     * 运费
     */
    private String freight;
    /**
     * 支付尾款最长期限
     */
    private String order_expired_time;
    /**
     * 预售标识
     */
    private int status;
    /**
     * 商品信息
     */
    private GoodsList goods_info;

    public String getOrder_expired_time() {
        return order_expired_time;
    }

    public void setOrder_expired_time(String order_expired_time) {
        this.order_expired_time = order_expired_time;
    }

    public GoodsList getGoods_info() {
        return goods_info;
    }

    public void setGoods_info(GoodsList goods_info) {
        this.goods_info = goods_info;
    }

    public String getPresell_price() {
        return presell_price;
    }

    public void setPresell_price(String presell_price) {
        this.presell_price = presell_price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getBn_goods_id() {
        return bn_goods_id;
    }

    public void setBn_goods_id(String bn_goods_id) {
        this.bn_goods_id = bn_goods_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReserve_end_time() {
        return reserve_end_time;
    }

    public void setReserve_end_time(String reserve_end_time) {
        this.reserve_end_time = reserve_end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDeliver_time() {
        return deliver_time;
    }

    public void setDeliver_time(String deliver_time) {
        this.deliver_time = deliver_time;
    }

    @Override
    public String toString() {
        // Lists all ten fields. goods_info is printed through its own toString.
        return "PreSellEntity{" +
                "reserve_end_time='" + reserve_end_time + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", deliver_time='" + deliver_time + '\'' +
                ", bn_goods_id='" + bn_goods_id + '\'' +
                ", presell_price='" + presell_price + '\'' +
                ", freight='" + freight + '\'' +
                ", order_expired_time='" + order_expired_time + '\'' +
                ", status=" + status +
                ", goods_info=" + goods_info +
                '}';
    }
}
