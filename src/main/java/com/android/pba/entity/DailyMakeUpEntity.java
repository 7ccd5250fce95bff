/*
 * Holds one daily makeup post as a serializable set of fields: identifiers, title, picture groups,
 * author, counts and per-viewer flags. It also keeps the list of members who praised it, stored as
 * instances of the nested PriseUserInfo type. Accessors read and replace fields directly with no
 * checks or conversion, and toString prints a subset of the fields for logging.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyMakeUpEntity implements Serializable {
    /**
     * Fixed at 1, so a serialized form stays readable only while the field layout stays
     * compatible; getSerialversionuid below returns this same value.
     */
    private static final long serialVersionUID = 1L;
    private String makeup_id;// 日记妆容ID
    private String makeup_title;// 标题
    /**
     * Starts as an empty list rather than null, so a newly built entity yields an empty outer
     * list; each inner list is one group of picture strings.
     */
    private List<List<String>> makeup_pics = new ArrayList<List<String>>();// 妆容图片
    private String member_id;// 会员用户ID
    private String member_nickname;// 会员用户昵称
    private String comment_count;// 评论总数
    /**
     * Kept as an int while the counts here are strings, so 0 and 1 are compared as numbers.
     */
    private int is_praise;// 是否已经赞 0-否，1-是
    private String add_time;// 添加时间
    private int is_chest;// 是否已收录 0-否，1-是
    private String praise_level;
    /**
     * Defaults to the text "0", unlike comment_count, which stays null until set, so a new entity
     * prints praise_count=0 in toString.
     */
    private String praise_count = "0";
    private int isShareToday; // 是否显示早起打卡状态
    private int isShowArferSendToday; // 是否显示早起天成功后的dialog

    /**
     * Also starts empty rather than null; the setter below can still replace it with null.
     */
    private List<PriseUserInfo> praise_member = new ArrayList<DailyMakeUpEntity.PriseUserInfo>();

    public List<PriseUserInfo> getPraise_member() {
        return praise_member;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here.
     */
    public void setPraise_member(List<PriseUserInfo> praise_member) {
        this.praise_member = praise_member;
    }

    public String getPraise_level() {
        return praise_level;
    }

    public void setPraise_level(String praise_level) {
        this.praise_level = praise_level;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to an enclosing
     * DailyMakeUpEntity and a plain new needs one; serializing an instance therefore also writes
     * that enclosing entity.
     */
    public class PriseUserInfo implements Serializable {
        private String member_id;// 点赞用户ID
        private String member_nickname;// 点赞用户昵称
        private String avatar;// 点赞用户头像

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
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public int getIsShowArferSendToday() {
        return isShowArferSendToday;
    }

    public void setIsShowArferSendToday(int isShowArferSendToday) {
        this.isShowArferSendToday = isShowArferSendToday;
    }

    public int getIs_chest() {
        return is_chest;
    }

    public void setIs_chest(int pIs_chest) {
        this.is_chest = pIs_chest;
    }

    public int getIsShareToday() {
        return isShareToday;
    }

    public void setIsShareToday(int isShareToday) {
        this.isShareToday = isShareToday;
    }

    /**
     * Static accessor for the serialization constant, not tied to any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getMakeup_id() {
        return makeup_id;
    }

    public void setMakeup_id(String makeup_id) {
        this.makeup_id = makeup_id;
    }

    public String getMakeup_title() {
        return makeup_title;
    }

    public void setMakeup_title(String makeup_title) {
        this.makeup_title = makeup_title;
    }

    /**
     * Returns the live list, so adding or removing groups through the result changes this entity.
     */
    public List<List<String>> getMakeup_pics() {
        return makeup_pics;
    }

    public void setMakeup_pics(List<List<String>> makeup_pics) {
        this.makeup_pics = makeup_pics;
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

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }

    @Override
    public String toString() {
        // Prints only the id, title, pictures, member id, nickname, praise count and is_praise;
        // the comment count, time, the other flags and the praise members are left out. A null
        // title appears as makeup_title=null.
        final StringBuilder sb = new StringBuilder("DailyMakeUpEntity [");
        sb.append("makeup_id=").append(makeup_id);
        sb.append(", makeup_title=").append(makeup_title);
        sb.append(", makeup_pics=").append(makeup_pics);
        sb.append(", member_id=").append(member_id);
        sb.append(", member_nickname=").append(member_nickname);
        sb.append(", praise_count=").append(praise_count);
        sb.append(", is_praise=").append(is_praise);
        sb.append("]");
        return sb.toString();
    }

}
