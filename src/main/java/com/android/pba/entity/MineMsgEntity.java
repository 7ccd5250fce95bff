/*
 * Holds one message record: a member's id, avatar and nickname, a time, a comment, and a
 * notification made of an id, a template string and a nested notification_content object with
 * comment, share and member-name values. Every method is a plain getter or setter, so each field
 * stays null until assigned and nothing here is derived from anything else.
 */
package com.android.pba.entity;

public class MineMsgEntity {
    /**
     * The time stays a string; no parsing or format check happens in this class.
     */
    private String add_time;
    private String comment_id;
    private String comment_content;
    private String member_id;
    private String member_figure;
    private String member_nickname;
    private String notification_id;
    /**
     * Nothing in this class fills the template from notification_content's values; both are stored
     * side by side as received.
     */
    private String notification_content_template;
    /**
     * Typed as the nested class below, which shares this field's name; Java keeps type names and
     * field names apart, so both resolve.
     */
    private notification_content notification_content;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_content_template() {
        return notification_content_template;
    }

    public void setNotification_content_template(String notification_content_template) {
        this.notification_content_template = notification_content_template;
    }

    public MineMsgEntity.notification_content getNotification_content() {
        return notification_content;
    }

    public void setNotification_content(MineMsgEntity.notification_content notification_content) {
        this.notification_content = notification_content;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing MineMsgEntity, written
     * as outer.new notification_content().
     */
    public class notification_content {

        /**
         * Separate from the outer comment_content; setting one never changes the other.
         */
        private String comment_content;
        private String share_id;
        private String member_name;
        private String share_title;

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public String getShare_id() {
            return share_id;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }


    /**
     * Returns the outer field only, not the comment_content held inside notification_content.
     */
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

}
