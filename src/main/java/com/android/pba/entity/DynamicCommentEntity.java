/*
 * Describes one comment on a feed entry and, through the nested ParentCommentEntity, the comment
 * it replies to. All fields are strings or the nested object, read and written through plain
 * accessors with no checks. DynomicListEntity holds a list of these as its comment list.
 */
package com.android.pba.entity;

/**
 * 动态评论实体类
 */
public class DynamicCommentEntity {
    private String coment_id;// 评论ID
    private String member_rank;// 评论者等级
    private String member_figure;// 评论者头像
    /**
     * Held as text, so the top flag is matched against the string "1" rather than a number.
     */
    private String is_top;// 是否为置顶评论 1-是；0-否
    private String member_nickname;// 评论者昵称
    private String comment_content;// 评论内容
    private String add_time;// 评论时间
    private String member_id;// 评论者用户ID
    /**
     * Null until set, for example on a comment that answers no other comment, so callers must
     * check it before reading its fields.
     */
    private ParentCommentEntity parent_comment;

    public String getComent_id() {
        return coment_id;
    }

    public void setComent_id(String coment_id) {
        this.coment_id = coment_id;
    }

    public String getMember_rank() {
        return member_rank;
    }

    public void setMember_rank(String member_rank) {
        this.member_rank = member_rank;
    }

    public String getMember_figure() {
        return member_figure;
    }

    public void setMember_figure(String member_figure) {
        this.member_figure = member_figure;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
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

    public ParentCommentEntity getParent_comment() {
        return parent_comment;
    }

    public void setParent_comment(ParentCommentEntity parent_comment) {
        this.parent_comment = parent_comment;
    }

    /**
     * Inner and not static, so each instance is tied to an enclosing DynamicCommentEntity. It
     * repeats only the id, figure, nickname, content and member id of a comment; rank, top flag
     * and time are absent.
     */
    public class ParentCommentEntity {
        /**
         * Spelled coment_id, as in the outer class, so the accessor names of both classes match.
         */
        private String coment_id;
        private String member_figure;
        private String member_nickname;
        private String comment_content;
        private String member_id;

        public String getComent_id() {
            return coment_id;
        }

        public void setComent_id(String coment_id) {
            this.coment_id = coment_id;
        }

        public String getMember_figure() {
            return member_figure;
        }

        public void setMember_figure(String member_figure) {
            this.member_figure = member_figure;
        }

        public String getMember_nickname() {
            return member_nickname;
        }

        public void setMember_nickname(String member_nickname) {
            this.member_nickname = member_nickname;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }
    }
}
