/*
 * Pairs a goods id with a list of picture description strings; the accessors read and write the
 * two fields directly, without copying the list or checking any value.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 会员特权详情
 *
 */
public class MembersWelfareDetailsPicture {
    private String goods_id;
    private List<String> picture_desc;

    public List<String> getPicture_desc() {
        return picture_desc;
    }

    public void setPicture_desc(List<String> picture_desc) {
        this.picture_desc = picture_desc;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
}
