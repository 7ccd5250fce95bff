/*
 * Holds one product's data as a serializable bean, with no logic beyond storing and returning
 * values. Fields fall into two groups: general product attributes first, then attributes for the
 * presale-style listing (ids, pictures, totals, bargain limits, end time, status). Every accessor
 * reads or writes its own field directly, with no validation, conversion or link between fields,
 * so calls may come in any order. List fields start empty, nested objects start null, and the int
 * fields start at 0. toString joins the fields into one debugging string.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance walks every non-null, non-transient field, so each nested type
 * stored here must itself be Serializable; otherwise writing the object throws
 * NotSerializableException.
 */
public class GoodsInfo implements Serializable {

    /**
     * Fixed at 1L so that adding fields keeps old serialized forms readable; changing it makes
     * those forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /*************************************商品通用属性*******************************/
    private String goods_id;// 商品id

    private String goods_name;// 商品名称

    /**
     * A String, so any caller doing price arithmetic must parse it and handle null or non-numeric
     * text itself.
     */
    private String shop_price;// 商品价格

    /**
     * Stock here is text, while goods_total in the presale group is an int; the two are never
     * reconciled by this class.
     */
    private String total_store;// 商品库存

    private String simple_desc;// 商品描述

    /**
     * Both picture lists start as empty ArrayLists, so a freshly built object returns an empty
     * list rather than null until a setter stores something else, including null.
     */
    private List<String> outside_view = new ArrayList<String>();// 外形图
    private List<String> picture_desc = new ArrayList<String>();// 看图说话


    /**
     * Same empty-list default as the picture lists; the element type carries per-colour data.
     */
    private List<Goods_Color> goods_colors = new ArrayList<Goods_Color>();// 其他颜色商品

    private List<Goods_Index> params = new ArrayList<Goods_Index>();// 参数指标

    /**
     * A flag kept as text; the class does not restrict which values it may hold.
     */
    private String is_point;// 积分商品是否

    private String list_picture;// 列表图

    private String is_wallet;// 是否参与钱包商品

    /**
     * Unlike the lists, this nested object has no default and reads null until setPromotion is
     * called.
     */
    private GoodPriceEntity promotion;   //原价和促销价格
    private List<RelationGoodsEntity> relationgoods = new ArrayList<RelationGoodsEntity>();// 关联商品

    private String giftinfo; //是否赠品
    private String freetxt;//赠品描述

    /**
     * Starts as an empty list; the accompanying text sits in relation_share_txt, set separately.
     */
    private List<Share> relationshare = new ArrayList<Share>();//关联产品分享级别
    private String relation_share_txt;

    private String buycount;//是否满2份赠送1份

    private String goodsgiftinfo;//赠品信息

    /**
     * Empty by default like the other lists; the diamond operator infers the element type.
     */
    private List<VideoBean> video_url=new ArrayList<>();
    /************************** 商品预售属性 ***********************************/
    private String is_freight;
    /**
     * Separate from goods_id; neither value is derived from or checked against the other.
     */
    private String id;

    private String goods_list_pic;

    private String goods_detail_pic;

    private String goods_price;

    /**
     * Int fields default to 0, so an unset total cannot be told apart from an explicit 0.
     */
    private int goods_total;

    /**
     * Kept as text, unlike goods_total, which is an int.
     */
    private String goods_ramain;

    private String bargain_max;

    private String effective_end_time;

    /**
     * Default 0 until set; the class attaches no meaning to particular values.
     */
    private int status;

    private int people_num;

    private String price_total;

    private int bargain_remain_num;

    private String counter_price;

    /**
     * Defaults to 0; it is stored independently of presell_info, so setting one never changes the
     * other.
     */
    private int is_presell; // 是否预售

    /**
     * Null until set, whatever is_presell holds.
     */
    private PreSellEntity presell_info; // 预售属性

    private String presell_id;

    /**
     * Returns the field declared a few lines below; it has no default, so it reads null until set.
     */
    public List<ShopCarPromotionEntity> getPromotion_data() {
        return promotion_data;
    }

    public void setPromotion_data(List<ShopCarPromotionEntity> promotion_data) {
        this.promotion_data = promotion_data;
    }

    /**
     * Field position after its accessors makes no difference in Java. This is the one field that
     * toString leaves out.
     */
    private List<ShopCarPromotionEntity> promotion_data;

    public String getIs_freight() {
        return is_freight;
    }

    public void setIs_freight(String is_freight) {
        this.is_freight = is_freight;
    }

    public GoodPriceEntity getPromotion() {
        return promotion;
    }

    public void setPromotion(GoodPriceEntity promotion) {
        this.promotion = promotion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoods_list_pic() {
        return goods_list_pic;
    }

    public void setGoods_list_pic(String goods_list_pic) {
        this.goods_list_pic = goods_list_pic;
    }

    public String getGoods_detail_pic() {
        return goods_detail_pic;
    }

    public void setGoods_detail_pic(String goods_detail_pic) {
        this.goods_detail_pic = goods_detail_pic;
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

    public String getGoods_ramain() {
        return goods_ramain;
    }

    public void setGoods_ramain(String goods_ramain) {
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

    public int getPeople_num() {
        return people_num;
    }

    public void setPeople_num(int people_num) {
        this.people_num = people_num;
    }

    public String getPrice_total() {
        return price_total;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public int getBargain_remain_num() {
        return bargain_remain_num;
    }

    public void setBargain_remain_num(int bargain_remain_num) {
        this.bargain_remain_num = bargain_remain_num;
    }

    public String getIs_wallet() {
        return is_wallet;
    }

    public void setIs_wallet(String is_wallet) {
        this.is_wallet = is_wallet;
    }

    public String getList_picture() {
        return list_picture;
    }

    public void setList_picture(String list_picture) {
        this.list_picture = list_picture;
    }

    public String getPresell_id() {
        return presell_id;
    }

    public void setPresell_id(String presell_id) {
        this.presell_id = presell_id;
    }

    public String getSimple_desc() {
        return simple_desc;
    }

    public void setSimple_desc(String simple_desc) {
        this.simple_desc = simple_desc;
    }

    /**
     * Returns the stored reference, which may be null.
     */
    public PreSellEntity getPresell_info() {

        return presell_info;
    }

    public void setPresell_info(PreSellEntity presell_info) {

        this.presell_info = presell_info;
    }

    /**
     * Returns 0 when never set.
     */
    public int getIs_presell() {

        return is_presell;
    }

    public void setIs_presell(int is_presell) {

        this.is_presell = is_presell;
    }

    /**
     * 获取 goods_id属性
     *
     * @return 返回 goods_id
     */
    public String getGoods_id() {
        // Returns null until setGoods_id is called.
        return goods_id;
    }

    public String getIs_point() {
        return is_point;
    }

    public void setIs_point(String is_point) {
        this.is_point = is_point;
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
     * 获取 outside_view属性
     *
     * @return 返回 outside_view
     */
    public List<String> getOutside_view() {
        // Returns the live list, not a copy, so adding to or clearing the result changes this
        // object.
        return outside_view;
    }

    /**
     * 设置 outside_view属性
     *
     * @param outside_view 设置 outside_view
     */
    public void setOutside_view(List<String> outside_view) {
        // Stores the caller's list reference as given; later changes to that list show up here,
        // and passing null replaces the empty default.
        this.outside_view = outside_view;
    }

    /**
     * 获取 picture_desc属性
     *
     * @return 返回 picture_desc
     */
    public List<String> getPicture_desc() {
        return picture_desc;
    }

    /**
     * 设置 picture_desc属性
     *
     * @param picture_desc 设置 picture_desc
     */
    public void setPicture_desc(List<String> picture_desc) {
        this.picture_desc = picture_desc;
    }

    /**
     * 获取 goods_colors属性
     *
     * @return 返回 goods_colors
     */
    public List<Goods_Color> getGoods_colors() {
        // Live list, as with getOutside_view; callers share it.
        return goods_colors;
    }

    /**
     * 设置 goods_colors属性
     *
     * @param goods_colors 设置 goods_colors
     */
    public void setGoods_colors(List<Goods_Color> goods_colors) {
        this.goods_colors = goods_colors;
    }

    /**
     * 获取 params属性
     *
     * @return 返回 params
     */
    public List<Goods_Index> getParams() {
        return params;
    }

    /**
     * 设置 params属性
     *
     * @param params 设置 params
     */
    public void setParams(List<Goods_Index> params) {
        // Stores the reference as passed, with the same sharing and null rules as the other list
        // setters.
        this.params = params;
    }

    /**
     * 获取 relationgoods属性
     *
     * @return 返回 relationgoods
     */
    public List<RelationGoodsEntity> getRelationgoods() {
        // Live list with the same sharing as the other list getters; it starts empty.
        return relationgoods;
    }

    /**
     * 设置 relationgoods属性
     *
     * @param relationgoods 设置 relationgoods
     */
    public void setRelationgoods(List<RelationGoodsEntity> relationgoods) {
        this.relationgoods = relationgoods;
    }

    public String getGiftinfo() {
        return giftinfo;
    }

    public void setGiftinfo(String giftinfo) {
        this.giftinfo = giftinfo;
    }

    public String getFreetxt() {
        return freetxt;
    }

    public void setFreetxt(String freetxt) {
        this.freetxt = freetxt;
    }

    /**
     * Live list; it starts empty and changes made by the caller write through.
     */
    public List<Share> getRelationshare() {
        return relationshare;
    }

    public void setRelationshare(List<Share> relationshare) {
        this.relationshare = relationshare;
    }

    public String getRelation_share_txt() {
        return relation_share_txt;
    }

    public void setRelation_share_txt(String relation_share_txt) {
        this.relation_share_txt = relation_share_txt;
    }

    public String getBuycount() {
        return buycount;
    }

    public void setBuycount(String buycount) {
        this.buycount = buycount;
    }

    public String getGoodsgiftinfo() {
        return goodsgiftinfo;
    }

    public void setGoodsgiftinfo(String goodsgiftinfo) {
        this.goodsgiftinfo = goodsgiftinfo;
    }

    public String getCounter_price() {
        return counter_price;
    }

    public void setCounter_price(String counter_price) {
        this.counter_price = counter_price;
    }

    /**
     * Live list; it starts empty.
     */
    public List<VideoBean> getVideo_url() {
        return video_url;
    }

    public void setVideo_url(List<VideoBean> video_url) {
        this.video_url = video_url;
    }

    @Override
    public String toString() {
        // Nested objects and lists are rendered through their own toString, and null fields print
        // as "null"; for example, an empty outside_view prints as "[]" while an unset promotion
        // prints as "null". Quoted fields wrap text in single quotes, which int and list fields
        // lack.
        return "GoodsInfo{" +
                "goods_id='" + goods_id + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", shop_price='" + shop_price + '\'' +
                ", total_store='" + total_store + '\'' +
                ", simple_desc='" + simple_desc + '\'' +
                ", outside_view=" + outside_view +
                ", picture_desc=" + picture_desc +
                ", goods_colors=" + goods_colors +
                ", params=" + params +
                ", is_point='" + is_point + '\'' +
                ", list_picture='" + list_picture + '\'' +
                ", is_wallet='" + is_wallet + '\'' +
                ", promotion=" + promotion +
                ", relationgoods=" + relationgoods +
                ", giftinfo='" + giftinfo + '\'' +
                ", freetxt='" + freetxt + '\'' +
                ", relationshare=" + relationshare +
                ", relation_share_txt='" + relation_share_txt + '\'' +
                ", buycount='" + buycount + '\'' +
                ", goodsgiftinfo='" + goodsgiftinfo + '\'' +
                ", video_url=" + video_url +
                ", is_freight='" + is_freight + '\'' +
                ", id='" + id + '\'' +
                ", goods_list_pic='" + goods_list_pic + '\'' +
                ", goods_detail_pic='" + goods_detail_pic + '\'' +
                ", goods_price='" + goods_price + '\'' +
                ", goods_total=" + goods_total +
                ", goods_ramain='" + goods_ramain + '\'' +
                ", bargain_max='" + bargain_max + '\'' +
                ", effective_end_time='" + effective_end_time + '\'' +
                ", status=" + status +
                ", people_num=" + people_num +
                ", price_total='" + price_total + '\'' +
                ", bargain_remain_num=" + bargain_remain_num +
                ", counter_price='" + counter_price + '\'' +
                ", is_presell=" + is_presell +
                ", presell_info=" + presell_info +
                ", presell_id='" + presell_id + '\'' +
                '}';
    }
}
