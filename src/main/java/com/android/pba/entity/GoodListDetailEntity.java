/*
 * Describes one product for list and detail screens: ids, names, descriptions, several image
 * references, the market price, a spec marker, an icon status code and a promotion price object.
 * It can be filled field by field after the empty constructor, or all at once by the
 * twelve-argument constructor, and toString renders every field.
 */
package com.android.pba.entity;

/**
 * 但商品的详情实体类
 */
public class GoodListDetailEntity {
    /**
     * Kept as a string, so the no-spec case is matched as the text "0", not as a number.
     */
    private String spec; // 商品的规格，0的时候表示没有规格
    private String icon; // 商品图片
    private String shop_price; // 商品的市场中价格
    private String outside_view; //商品列表中图片
    private String simple_desc; //商商品的简单描述
    private String goods_id;// 商品的id
    private String goods_name;// 商品的名称
    private String advertising_photo;// 商品的广告图片
    private String list_picture;// 商品的列表图片
    private String text_desc;
    /**
     * An int that is 0 on an object made by the empty constructor, which by the note beside it
     * means no icon.
     */
    private int iconstatus; //用于列表页显示头的标志性图标 0没有图   1身边购图标   2 赠品图标
    /**
     * A GoodPriceEntity reference that stays null unless set or passed in; it is the only field
     * that is neither a String nor an int.
     */
    private GoodPriceEntity promotion;//商品的活动价格


    /**
     * Leaves every field at its default: the strings and promotion are null and iconstatus is 0.
     */
    public GoodListDetailEntity() {
    }

    /**
     * The parameters follow the field declaration order, and the first ten are all Strings, so
     * swapping two of them still compiles and stores each value in the other's field.
     */
    public GoodListDetailEntity(String spec, String icon, String shop_price, String outside_view, String simple_desc,
                                String goods_id, String goods_name, String advertising_photo, String list_picture, String text_desc,
                                int iconstatus, GoodPriceEntity promotion) {
        // Explicit call to Object's constructor; it has the same effect as leaving it out.
        super();
        this.spec = spec;
        this.icon = icon;
        this.shop_price = shop_price;
        this.outside_view = outside_view;
        this.simple_desc = simple_desc;
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.advertising_photo = advertising_photo;
        this.list_picture = list_picture;
        this.text_desc = text_desc;
        this.iconstatus = iconstatus;
        this.promotion = promotion;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getSimple_desc() {
        return simple_desc;
    }

    public void setSimple_desc(String simple_desc) {
        this.simple_desc = simple_desc;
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

    public String getAdvertising_photo() {
        return advertising_photo;
    }

    public void setAdvertising_photo(String advertising_photo) {
        this.advertising_photo = advertising_photo;
    }

    public String getList_picture() {
        return list_picture;
    }

    public void setList_picture(String list_picture) {
        this.list_picture = list_picture;
    }

    public String getText_desc() {
        return text_desc;
    }

    public void setText_desc(String text_desc) {
        this.text_desc = text_desc;
    }

    public int getIconstatus() {
        return iconstatus;
    }

    public void setIconstatus(int iconstatus) {
        this.iconstatus = iconstatus;
    }

    public GoodPriceEntity getPromotion() {
        return promotion;
    }

    public void setPromotion(GoodPriceEntity promotion) {
        this.promotion = promotion;
    }

    @Override
    public String toString() {
        // Wraps each string field in single quotes and prints iconstatus and promotion bare; a
        // null string shows as 'null', and promotion prints through its own toString, or as null
        // when unset. For example, a spec of "0" renders as spec='0'.
        return "GoodListDetailEntity{" +
                "spec='" + spec + '\'' +
                ", icon='" + icon + '\'' +
                ", shop_price='" + shop_price + '\'' +
                ", outside_view='" + outside_view + '\'' +
                ", simple_desc='" + simple_desc + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", advertising_photo='" + advertising_photo + '\'' +
                ", list_picture='" + list_picture + '\'' +
                ", text_desc='" + text_desc + '\'' +
                ", iconstatus=" + iconstatus +
                ", promotion=" + promotion +
                '}';
    }
}
