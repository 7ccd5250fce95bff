/*
 * Holds the figures for one school head: identity, promotion count, balance and money totals, a
 * notice, flags for the Alipay setting and for opening a new activity, an activity end time, rank
 * data with current and next perks, and cumulative spending. Every value, amounts and flags
 * included, is a String, so callers parse or compare text themselves. All methods are plain
 * getters and setters; nothing is computed or checked, and every field starts null.
 */
package com.android.pba.entity;

public class SchoolCenterEntity {

    /**
     * 校长id
     */
    private String member_id;
    /**
     * 校长昵称
     */
    private String member_nickname;
    /**
     * 校长头像
     */
    private String avatar;
    /**
     * 推广人数
     */
    private String spread_num;
    /**
     * 金额:元
     */
    private String balance;
    /**
     * 学校简介
     */
    private String intro;
    /**
     * From here on, fields are declared in a different order than their accessors below, which
     * start with is_open_activity.
     */
    private String notice_id;// 公告id
    private String notice_title;// 公告标题
    /**
     * The flag's accepted values are not checked here; any string, including null, is stored as
     * given.
     */
    private String is_set_alipay;// 是否设置支付宝
    private String active_money;// 待推广
    private String spread_money;// 推广中
    private String is_open_activity;// 是否可以开启新的公告活动


    /**
     * No code here relates total_money to balance, active_money or spread_money; each is set
     * independently.
     */
    private String total_money;
    /**
     * Because this is a String, null and an empty string are distinct values, and nothing in this
     * class maps one to the other.
     */
    private String end_time;//为空表示没开启活动
    /**
     * U： 刚入门 1： 入门校长 2： 初级校长 3： 中级校长 4： 高级校长 5： 终级校长
     */
    private String status;
    /**
     * 当前所在等级
     */
    private String now_rank;
    /**
     * 下一个等级
     */
    private String next_rank;
    /**
     * 晋级需要的升级智力
     */
    private String num_to_next;
    /**
     * 当前等级的特权：国际大牌新品正价购买
     */
    private String now_rank_welfare;
    /**
     * 下一个等级的特权
     */
    private String next_rank_welfare;

    /*累计消费*/
    private String consume_money;

    /**
     * Returns the flag string unchanged; callers decide which values count as open.
     */
    public String getIs_open_activity() {
        return is_open_activity;
    }

    public void setIs_open_activity(String is_open_activity) {
        this.is_open_activity = is_open_activity;
    }

    public String getSpread_money() {
        return spread_money;
    }

    public void setSpread_money(String spread_money) {
        this.spread_money = spread_money;
    }

    public String getActive_money() {
        return active_money;
    }

    public void setActive_money(String active_money) {
        this.active_money = active_money;
    }

    public String getIs_set_alipay() {
        return is_set_alipay;
    }

    public void setIs_set_alipay(String is_set_alipay) {
        this.is_set_alipay = is_set_alipay;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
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

    public String getSpread_num() {
        return spread_num;
    }

    public void setSpread_num(String spread_num) {
        this.spread_num = spread_num;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns the raw rank code described on the field; no mapping to a rank name happens here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNow_rank() {
        return now_rank;
    }

    public void setNow_rank(String now_rank) {
        this.now_rank = now_rank;
    }

    public String getNext_rank() {
        return next_rank;
    }

    public void setNext_rank(String next_rank) {
        this.next_rank = next_rank;
    }

    /**
     * Held as text, so a caller comparing it with a number must parse it first.
     */
    public String getNum_to_next() {
        return num_to_next;
    }

    public void setNum_to_next(String num_to_next) {
        this.num_to_next = num_to_next;
    }

    public String getNow_rank_welfare() {
        return now_rank_welfare;
    }

    public void setNow_rank_welfare(String now_rank_welfare) {
        this.now_rank_welfare = now_rank_welfare;
    }

    public String getNext_rank_welfare() {
        return next_rank_welfare;
    }

    public void setNext_rank_welfare(String next_rank_welfare) {
        this.next_rank_welfare = next_rank_welfare;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returns cumulative spending exactly as set, with no currency formatting.
     */
    public String getConsume_money() {
        return consume_money;
    }

    public void setConsume_money(String consume_money) {
        this.consume_money = consume_money;
    }

}
