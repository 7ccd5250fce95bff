/*
 * Represents one row of a topic page; type selects which of ten layouts the row uses, from header
 * and title through image, goods, likes, several comment forms and engaging ways. Only the fields
 * that the chosen type needs are filled; the rest keep their defaults. tags, goodses and users
 * start as empty ArrayLists, while engaging_way, comment and the other object fields start null.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题的bean
 */
public class TopicBean {
    /**
     * The codes run from 1 to 10 with no gaps. type is a plain int and setType accepts any value,
     * so a number outside this range matches none of the constants.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_GOODS = 4;
    public static final int TYPE_LIKE = 5;

    /**
     * Codes 6 to 9 are the comment variants: text only, text with image, text with reply, and
     * empty.
     */
    public static final int TYPE_COMMENT_TEXT = 6;
    public static final int TYPE_COMMENT_TEXT_IMAGE = 7;
    public static final int TYPE_COMMENT_TEXT_REPLY = 8;
    public static final int TYPE_COMMENT_EMPTY = 9;
    public static final int TYPE_ENGAGING = 10;

    private int type;//类型
    private String commentCount;//评论数
    //图片
    private HomeImageBean imageBean;
    //作者信息
    private HomeVedioUserBean memberInfo;
    private String title;
    private String contentNum;
    /**
     * Defaults to false. The accessor pair is isShowLine/setShowLine, following the boolean bean
     * convention, so the setter name drops the is prefix.
     */
    private boolean isShowLine;
    //标签
    private List<String> tags = new ArrayList<>();
    //推荐商品
    private List<HomeGoodListBean> goodses = new ArrayList<>();
    //用户列表
    private List<HomeVedioUserBean> users = new ArrayList<>();
    //评论内容
    private ShareComment comment;
    //互动方式
    private List<HomeImageBean> engaging_way;

    public List<HomeImageBean> getEngaging_way() {
        return engaging_way;
    }

    public void setEngaging_way(List<HomeImageBean> engaging_way) {
        this.engaging_way = engaging_way;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public HomeImageBean getImageBean() {
        return imageBean;
    }

    public void setImageBean(HomeImageBean imageBean) {
        this.imageBean = imageBean;
    }

    public HomeVedioUserBean getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(HomeVedioUserBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentNum() {
        return contentNum;
    }

    public void setContentNum(String contentNum) {
        this.contentNum = contentNum;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<HomeGoodListBean> getGoodses() {
        return goodses;
    }

    public void setGoodses(List<HomeGoodListBean> goodses) {
        this.goodses = goodses;
    }

    public List<HomeVedioUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<HomeVedioUserBean> users) {
        this.users = users;
    }

    public ShareComment getComment() {
        return comment;
    }

    public void setComment(ShareComment comment) {
        this.comment = comment;
    }
}
