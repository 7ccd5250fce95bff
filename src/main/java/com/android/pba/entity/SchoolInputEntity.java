/*
 * Collects ten string fields describing a person and a school, each with a plain getter and
 * setter; nothing is validated, trimmed or combined, and every field starts null.
 */
package com.android.pba.entity;

public class SchoolInputEntity {
    /**
     * Fields here use camelCase names, unlike the underscore names of other classes in this
     * package.
     */
    private String schoolUserName;
    private String schoolCity;
    private String schoolQq;
    private String schoolWeixin;
    /**
     * Card and phone values are strings, so leading zeros and separators survive, and no format
     * check is made.
     */
    private String schoolCard;
    private String schoolPhone;
    /**
     * schoolName and schoolUserName are separate fields; setting one leaves the other unchanged.
     */
    private String schoolName;
    private String schoolZhuanye;
    private String schoolNecheng;
    /**
     * No length limit is applied to this free-form text.
     */
    private String schoolContent;

    public String getSchoolUserName() {
        return schoolUserName;
    }

    public void setSchoolUserName(String schoolUserName) {
        this.schoolUserName = schoolUserName;
    }

    public String getSchoolCity() {
        return schoolCity;
    }

    public void setSchoolCity(String schoolCity) {
        this.schoolCity = schoolCity;
    }

    public String getSchoolQq() {
        return schoolQq;
    }

    public void setSchoolQq(String schoolQq) {
        this.schoolQq = schoolQq;
    }

    public String getSchoolWeixin() {
        return schoolWeixin;
    }

    public void setSchoolWeixin(String schoolWeixin) {
        this.schoolWeixin = schoolWeixin;
    }

    public String getSchoolCard() {
        return schoolCard;
    }

    public void setSchoolCard(String schoolCard) {
        this.schoolCard = schoolCard;
    }

    public String getSchoolPhone() {
        return schoolPhone;
    }

    public void setSchoolPhone(String schoolPhone) {
        this.schoolPhone = schoolPhone;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolZhuanye() {
        return schoolZhuanye;
    }

    public void setSchoolZhuanye(String schoolZhuanye) {
        this.schoolZhuanye = schoolZhuanye;
    }

    public String getSchoolNecheng() {
        return schoolNecheng;
    }

    public void setSchoolNecheng(String schoolNecheng) {
        this.schoolNecheng = schoolNecheng;
    }

    public String getSchoolContent() {
        return schoolContent;
    }

    /**
     * Stores the reference as given; a null argument clears the value.
     */
    public void setSchoolContent(String schoolContent) {
        this.schoolContent = schoolContent;
    }

}
