/*
 * Carries the counters behind message badges: fans and message totals, unread counts for new fans,
 * notifications, notices, at-mentions, kefu and messages, an unread total, and a new_share value.
 * Every counter is a String, so it must be parsed before comparison or arithmetic, and null or
 * non-numeric text has to be handled at that point. Nothing here sums the per-kind unread counts
 * into unread_total_count; that field holds only what its setter was given.
 */
package com.android.pba.entity;

public class UnreadMsgCountEntity {

    private String fans_count;
    private String message_count;
    private String unread_new_fans_count;
    private String unread_notification_count;
    private String unread_notice_count;
    private String unread_at_count;
    private String unread_kefu_count;
    private String unread_message_count;
    /**
     * Stored independently of the per-kind unread counts, so setting any of those leaves this
     * total unchanged.
     */
    private String unread_total_count;
    /**
     * Kept as a String like the counters; nothing in this class shows whether it holds a count or
     * a flag.
     */
    private String new_share;

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getMessage_count() {
        return message_count;
    }

    public void setMessage_count(String message_count) {
        this.message_count = message_count;
    }

    public String getUnread_new_fans_count() {
        return unread_new_fans_count;
    }

    public void setUnread_new_fans_count(String unread_new_fans_count) {
        this.unread_new_fans_count = unread_new_fans_count;
    }

    public String getUnread_notification_count() {
        return unread_notification_count;
    }

    public void setUnread_notification_count(String unread_notification_count) {
        this.unread_notification_count = unread_notification_count;
    }

    public String getUnread_notice_count() {
        return unread_notice_count;
    }

    public void setUnread_notice_count(String unread_notice_count) {
        this.unread_notice_count = unread_notice_count;
    }

    public String getUnread_at_count() {
        return unread_at_count;
    }

    public void setUnread_at_count(String unread_at_count) {
        this.unread_at_count = unread_at_count;
    }

    public String getUnread_kefu_count() {
        return unread_kefu_count;
    }

    public void setUnread_kefu_count(String unread_kefu_count) {
        this.unread_kefu_count = unread_kefu_count;
    }

    public String getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(String unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public String getUnread_total_count() {
        return unread_total_count;
    }

    public void setUnread_total_count(String unread_total_count) {
        this.unread_total_count = unread_total_count;
    }

    public String getNew_share() {
        return new_share;
    }

    public void setNew_share(String new_share) {
        this.new_share = new_share;
    }

    @Override
    public String toString() {
        // Prints all ten fields, starting with the unread new-fans count. The at-mention count
        // appears under the label unread_unread_at_count, so that is the text to search for in
        // logged output.
        return "UnreadMsgCountEntity{" +
                "unread_new_fans_count='" + unread_new_fans_count + '\'' +
                ", unread_notification_count='" + unread_notification_count + '\'' +
                ", unread_notice_count='" + unread_notice_count + '\'' +
                ", unread_unread_at_count='" + unread_at_count + '\'' +
                ", unread_kefu_count='" + unread_kefu_count + '\'' +
                ", fans_count='" + fans_count + '\'' +
                ", message_count='" + message_count + '\'' +
                ", unread_message_count='" + unread_message_count + '\'' +
                ", unread_total_count='" + unread_total_count + '\'' +
                ", new_share='" + new_share + '\'' +
                '}';
    }
}
