/*
 * Models one entry of a feed: the author and their badges, the content, pictures, counts and
 * timestamps, and the viewer's praise, comment and follow state. It also holds location ids, ad
 * link settings and a list of DynamicCommentEntity comments. Most values, including counts and 0/1
 * flags, are held as strings; is_follow and page are ints and isShowMoreData is a boolean. Every
 * accessor reads or replaces one field with no checks, and both lists start as null.
 */
package com.android.pba.entity;

import java.util.List;

public class DynomicListEntity {
    private String is_honour_admin; // 是否是荣誉管理员
    private String member_rank;// 会员等级
    private String dynamic_content;// 内容
    private String age_period;// 年代
    private String dynamic_id; // 动态的ID
    /**
     * Starts at 1 rather than 0, so the page number is 1 before any setter runs.
     */
    private int page = 1; //翻页 标志
    private String avatar;// 头像
    private String member_id;// 用户的ID
    private String member_nickname;// 会员昵称
    /**
     * Same nested shape as the makeup picture lists: an outer list of groups, each a list of
     * strings; null until set.
     */
    private List<List<String>> dynamic_pics;
    private String add_time;// 更新时间
    private List<DynamicCommentEntity> comment_list;
    /**
     * The codes are strings, so a check for type nine compares against "9", and a two-digit code
     * such as "12" is a different string from "1".
     */
    private String type;// 分享类型 1-资讯，2-投票，3-日记妆容，4-妆容投票，5-会员妆容分享, 9-灯光效果集，10-彩梅视频集，11-素颜，12礼物PK
    /**
     * An int that defaults to 0 on a new object, while the praise and comment flags below are
     * strings.
     */
    private int is_follow;// 是否已关注
    private String source_id; // 主题动态来源ID
    private String comment_count; //评论数
    private String praise_count; // 赞数
    /**
     * A primitive boolean, so it is false until set. Its getter is isShowMoreData and its setter
     * setShowMoreData, which under bean naming describe a property called showMoreData.
     */
    private boolean isShowMoreData; //进度条
    private String last_comment_time; //最后评论时间
    private String dynamic_title; // 动态标题
    private String praise_type; // 是否已赞 0-未赞，1-已赞
    private String comment_type; //是否评论过 0-未评论，1-已评论
    private String is_platinum;//是否是白金管理员 1是 0不数据是白金达人
    private String province_id;
    private String city_id;
    /**
     * Stays null on a new object; "1".equals(value) is false for both null and "0", which fits the
     * note that a missing value means no.
     */
    private String is_beauty; //是否是责任上代言人 1是 ,0代表不是 未返回时当 0代表不是
    private String link_type; //0-不显示小广告，1-显示小广告
    /**
     * Held as a string code, so branching on it compares text values such as "0" or "2".
     */
    private String link; //跳转引导页,0 不跳转 ,1 跳转到三 门 简单描述 2 跳转4，5，6门 婚纱照，样片，双11 3，跳转到三门简单描述 资讯 ，日记妆容，投票

    public String getIs_honour_admin() {
        return is_honour_admin;
    }

    public void setIs_honour_admin(String is_honour_admin) {
        this.is_honour_admin = is_honour_admin;
    }

    public String getIs_beauty() {
        return is_beauty;
    }

    public void setIs_beauty(String is_beauty) {
        this.is_beauty = is_beauty;
    }

    public String getIs_platinum() {
        return is_platinum;
    }

    public void setIs_platinum(String is_platinum) {
        this.is_platinum = is_platinum;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns false on a new object until the setter below changes it.
     */
    public boolean isShowMoreData() {
        return isShowMoreData;
    }

    public void setShowMoreData(boolean isShowMoreData) {
        this.isShowMoreData = isShowMoreData;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getMember_rank() {
        return member_rank;
    }

    public void setMember_rank(String member_rank) {
        this.member_rank = member_rank;
    }

    public String getLast_comment_time() {
        return last_comment_time;
    }

    public void setLast_comment_time(String last_comment_time) {
        this.last_comment_time = last_comment_time;
    }

    public String getDynamic_title() {
        return dynamic_title;
    }

    public void setDynamic_title(String dynamic_title) {
        this.dynamic_title = dynamic_title;
    }

    public String getPraise_type() {
        return praise_type;
    }

    public void setPraise_type(String praise_type) {
        this.praise_type = praise_type;
    }

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public String getDynamic_content() {
        return dynamic_content;
    }

    public void setDynamic_content(String dynamic_content) {
        this.dynamic_content = dynamic_content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }



    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public List<List<String>> getDynamic_pics() {
        return dynamic_pics;
    }

    public void setDynamic_pics(List<List<String>> dynamic_pics) {
        this.dynamic_pics = dynamic_pics;
    }

    /**
     * Returns the stored list, which may be null, and changes made through it change this entry.
     */
    public List<DynamicCommentEntity> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<DynamicCommentEntity> comment_list) {
        this.comment_list = comment_list;
    }

    public String getAge_period() {
        return age_period;
    }

    public void setAge_period(String age_period) {
        this.age_period = age_period;
    }

    /**
     * Province and city are stored as id strings, not names, and both stay null until set.
     */
    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
