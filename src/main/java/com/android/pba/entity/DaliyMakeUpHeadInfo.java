/*
 * Carries the data for the header of a daily makeup page: the post's ids, the author's nickname,
 * avatar and rank, the title, the time and the counts as plain strings, plus its picture groups
 * and praising members. It reuses the praise member type nested in DailyMakeUpEntity and the same
 * list-of-lists picture shape, but it is not Serializable.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 日记美妆头布局数据
 */
public class DaliyMakeUpHeadInfo {
    private String makeup_id;// 妆容ID
    private String member_id;// 会员用户ID
    private String member_nickname;// 会员昵称
    private String avatar;// 会员头像
    private String member_rank;// 会员等级
    private String makeup_title;// 妆容标题
    private String add_time;// 发布时间
    /**
     * Both counts are strings, so any arithmetic on them needs parsing first, and a missing value
     * stays null rather than zero.
     */
    private String praise_count;// 赞数量
    private String comment_count;// 评论数量

    /**
     * Unlike in DailyMakeUpEntity, neither list is initialised here, so both getters return null
     * until a setter has been called.
     */
    private List<DailyMakeUpEntity.PriseUserInfo> praise_member;
    private List<List<String>> makeup_pics;

    /**
     * Hands back the stored list itself, so changes made through it change this object.
     */
    public List<DailyMakeUpEntity.PriseUserInfo> getPraise_member() {
        return praise_member;
    }

    public void setPraise_member(List<DailyMakeUpEntity.PriseUserInfo> praise_member) {
        this.praise_member = praise_member;
    }

    public List<List<String>> getMakeup_pics() {
        return makeup_pics;
    }

    public void setMakeup_pics(List<List<String>> makeup_pics) {
        this.makeup_pics = makeup_pics;
    }

    public String getMakeup_id() {
        return makeup_id;
    }

    public void setMakeup_id(String makeup_id) {
        this.makeup_id = makeup_id;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMember_rank() {
        return member_rank;
    }

    public void setMember_rank(String member_rank) {
        this.member_rank = member_rank;
    }

    public String getMakeup_title() {
        return makeup_title;
    }

    public void setMakeup_title(String makeup_title) {
        this.makeup_title = makeup_title;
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

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }
}
