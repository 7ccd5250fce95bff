/*
 * Holds one page of product reviews: a total count kept as a String and a list of CommentEntity
 * items. Each CommentEntity carries the text, pictures, author details, rating level and praise
 * data of one review. Both classes only hold values: setters store the given references, and
 * getters return those same objects. A caller that changes a returned list therefore changes this
 * entity, and nothing is computed or checked here.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 商品评价
 */
public class ProductEvaluationEntity {

    //获取商品评价总数
    private String total;

    //评论列表
    private List<CommentEntity> listdata;

    /**
     * The total is stored as text, so a caller that needs a number must parse it and handle a null
     * or non-numeric value itself.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Returns null until setListdata is called, because the field has no initial list; check for
     * null before iterating.
     */
    public List<CommentEntity> getListdata() {
        return listdata;
    }

    public void setListdata(List<CommentEntity> listdata) {
        this.listdata = listdata;
    }

    /**
     * Builds a debug string that prints listdata through the list's own toString, so each
     * CommentEntity is expanded and the output grows with the number of reviews; a null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "ProductEvaluationEntity{" +
                "total='" + total + '\'' +
                ", listdata=" + listdata +
                '}';
    }

    /**
     * 详细评价
     */
    public static class CommentEntity {
        //评论ID
        private String goods_comment_id;

        //评论内容
        private String comment_content;

        //图片
        private List<List<String>> comment_pics;

        //发表时间
        private String add_time;

        //用户ID
        private String member_id;

        //用户名称
        private String member_nickname;

        //用户头像
        private String member_figure;

        //评论等级
        private int comment_level;

        //用户等级
        private String member_rank;

        //点赞数
        private int praise_count;

        //获取当前用户是否赞过
        private int praise_status;

        public String getGoods_comment_id() {
            return goods_comment_id;
        }

        public void setGoods_comment_id(String goods_comment_id) {
            this.goods_comment_id = goods_comment_id;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        /**
         * Returns the nested picture list itself, not a copy. Each inner list is one group of
         * strings, and the whole value is null until setComment_pics runs.
         */
        public List<List<String>> getComment_pics() {
            return comment_pics;
        }

        public void setComment_pics(List<List<String>> comment_pics) {
            this.comment_pics = comment_pics;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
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

        public String getMember_figure() {
            return member_figure;
        }

        public void setMember_figure(String member_figure) {
            this.member_figure = member_figure;
        }

        /**
         * comment_level, praise_count and praise_status are ints, so they read 0 on a new instance
         * instead of null.
         */
        public int getComment_level() {
            return comment_level;
        }

        public void setComment_level(int comment_level) {
            this.comment_level = comment_level;
        }

        public int getPraise_count() {
            return praise_count;
        }

        public void setPraise_count(int praise_count) {
            this.praise_count = praise_count;
        }

        public String getMember_rank() {
            return member_rank;
        }

        public void setMember_rank(String member_rank) {
            this.member_rank = member_rank;
        }

        /**
         * Returns the raw int given to setPraise_status; this class attaches no meaning to
         * particular values.
         */
        public int getPraise_status() {
            return praise_status;
        }

        public void setPraise_status(int praise_status) {
            this.praise_status = praise_status;
        }

        @Override
        public String toString() {
            return "CommentEntity{" +
                    "goods_comment_id='" + goods_comment_id + '\'' +
                    ", comment_content='" + comment_content + '\'' +
                    ", comment_pics=" + comment_pics +
                    ", add_time='" + add_time + '\'' +
                    ", member_id='" + member_id + '\'' +
                    ", member_nickname='" + member_nickname + '\'' +
                    ", member_figure='" + member_figure + '\'' +
                    ", comment_level=" + comment_level +
                    ", member_rank='" + member_rank + '\'' +
                    ", praise_count=" + praise_count +
                    ", praise_status=" + praise_status +
                    '}';
        }
    }
}
