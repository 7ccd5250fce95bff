/*
 * Holds a member's profile: identity, contact details, a birthday split into year, month and day,
 * level data, points and balance, order count, a session id and an AddOn object. It can be built
 * empty and filled through setters, or filled at once through the 24-argument constructor. Every
 * method only reads or writes fields, and toString prints every field.
 */
package com.android.pba.entity;

public class UserInfo {
    private String sex;// 1 男 2 女 null 保密
    /**
     * A second user id alongside member_id; the two are set and read separately.
     */
    private String e_userid;
    /**
     * member_lv_id, level_id and member_lv_next are independent strings; no code here keeps them
     * in step.
     */
    private String member_lv_id;
    /**
     * tel and mobile are separate fields; setting one leaves the other unchanged.
     */
    private String tel;
    private String addr;
    private String level_id;
    private String pic_url;
    private String member_id;
    private String b_month;
    /**
     * Points are kept as text; arithmetic needs parsing first.
     */
    private String point;// 积分
    private String area;
    private String b_year;
    /**
     * Stored with the rest of the profile and printed by toString like every other field.
     */
    private String sessionId;
    private String email;
    /**
     * Held by reference; the constructor and setter share the caller's AddOn instance.
     */
    private AddOn addon;
    /**
     * Order count as text; no numeric check is made.
     */
    private String order_num;
    private String login_name;
    private String name;
    private String level_title;// 等级称谓
    private String amout;// 可使用马币
    /**
     * Day, month and year of birth are three separate strings; nothing here checks that they form
     * a real date.
     */
    private String b_day;// 生日
    private String member_lv_next;
    private String mobile;// 手机号
    /**
     * The only field whose accessors use a different name: getQq and setQq read and write it, so
     * bean-style tools see a property named qq rather than myqq.
     */
    private String myqq;

    /**
     * Leaves every field null. Declaring it is required for a no-argument constructor to exist,
     * since the class also declares a constructor with parameters.
     */
    public UserInfo() {

    }

    /**
     * Parameters start with myqq, though that field is declared last, and 23 of the 24 are
     * Strings, so swapping two neighbours such as tel and addr still compiles and silently stores
     * each value in the other's field.
     */
    public UserInfo(String myqq, String sex, String e_userid, String member_lv_id,
                    String tel, String addr, String level_id, String pic_url,
                    String member_id, String b_month, String point, String area,
                    String b_year, String sessionId, String email, AddOn addon,
                    String order_num, String login_name, String name,
                    String level_title, String amout, String b_day, String member_lv_next,
                    String mobile) {
        this.myqq = myqq;
        this.sex = sex;
        this.e_userid = e_userid;
        this.member_lv_id = member_lv_id;
        this.tel = tel;
        this.addr = addr;
        this.level_id = level_id;
        this.pic_url = pic_url;
        this.member_id = member_id;
        this.b_month = b_month;
        this.point = point;
        this.area = area;
        this.b_year = b_year;
        this.sessionId = sessionId;
        this.email = email;
        this.addon = addon;
        this.order_num = order_num;
        this.login_name = login_name;
        this.name = name;
        this.level_title = level_title;
        this.amout = amout;
        this.b_day = b_day;
        // Every assignment copies a reference; no argument is checked, so nulls are stored as
        // given.
        this.member_lv_next = member_lv_next;
        this.mobile = mobile;

    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getE_userid() {
        return e_userid;
    }

    public void setE_userid(String e_userid) {
        this.e_userid = e_userid;
    }

    public String getMember_lv_id() {
        return member_lv_id;
    }

    public void setMember_lv_id(String member_lv_id) {
        this.member_lv_id = member_lv_id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getB_month() {
        return b_month;
    }

    public void setB_month(String b_month) {
        this.b_month = b_month;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getB_year() {
        return b_year;
    }

    public void setB_year(String b_year) {
        this.b_year = b_year;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AddOn getAddon() {
        return addon;
    }

    public void setAddon(AddOn addon) {
        this.addon = addon;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel_title() {
        return level_title;
    }

    public void setLevel_title(String level_title) {
        this.level_title = level_title;
    }

    public String getAmout() {
        return amout;
    }

    public void setAmout(String amout) {
        this.amout = amout;
    }

    public String getB_day() {
        return b_day;
    }

    public void setB_day(String b_day) {
        this.b_day = b_day;
    }

    public String getMember_lv_next() {
        return member_lv_next;
    }

    public void setMember_lv_next(String member_lv_next) {
        this.member_lv_next = member_lv_next;
    }

    public String getQq() {
        return myqq;
    }

    public void setQq(String myqq) {
        this.myqq = myqq;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        // Fields print in declaration order except myqq, which is labelled qq and printed before
        // mobile; addon prints through AddOn's toString.
        return "UserInfo [sex=" + sex + ", e_userid=" + e_userid
                + ", member_lv_id=" + member_lv_id + ", tel=" + tel + ", addr="
                + addr + ", level_id=" + level_id + ", pic_url=" + pic_url
                + ", member_id=" + member_id + ", b_month=" + b_month
                + ", point=" + point + ", area=" + area + ", b_year=" + b_year
                + ", sessionId=" + sessionId + ", email=" + email + ", addon="
                + addon + ", order_num=" + order_num + ", login_name="
                + login_name + ", name=" + name + ", level_title="
                + level_title + ", amout=" + amout + ", b_day=" + b_day
                + ", member_lv_next=" + member_lv_next
                + ", qq=" + myqq + ", mobile=" + mobile + "]";
    }


}
