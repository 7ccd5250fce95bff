/*
 * Serializable chat-data row: dialog id, message content, last and sender times, a member's id,
 * nickname, figure and avatar, an unread count kept as text, and three int flags, is_me, is_error
 * and is_upload_image. The flags default to 0 and are plain ints, so any meaning for nonzero
 * values comes from callers. Nothing here parses the time or unread strings.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * 私信聊天数据
 */
public class PrivateMsgEntity implements Serializable {

    /**
     * A fixed id keeps serialized copies readable across compatible changes. Changing it breaks
     * reading copies saved earlier.
     */
    private static final long serialVersionUID = 1L;
    private String dialog_id;
    private String letter_content;
    private String last_time;
    private String sender_time;
    private String member_id;
    private String member_nickname;
    private String member_figure;
    /**
     * The unread count is text. Counting or comparing it needs a parse that handles null and
     * non-numeric values.
     */
    private String unread;
    private String avatar;
    /**
     * An int rather than a boolean. It defaults to 0 until setIs_me runs, and the setter takes any
     * value.
     */
    private int is_me;
    /**
     * is_error and is_upload_image also start at 0 and accept any int. Nothing here ties them to
     * each other or to the content.
     */
    private int is_error;
    private int is_upload_image;

    public int getIs_error() {
        return is_error;
    }

    public void setIs_error(int is_error) {
        this.is_error = is_error;
    }

    public int getIs_upload_image() {
        return is_upload_image;
    }

    public void setIs_upload_image(int is_upload_image) {
        this.is_upload_image = is_upload_image;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSender_time() {
        return sender_time;
    }

    public void setSender_time(String sender_time) {
        this.sender_time = sender_time;
    }

    public int getIs_me() {
        return is_me;
    }

    public void setIs_me(int is_me) {
        this.is_me = is_me;
    }

    public String getDialog_id() {
        return dialog_id;
    }

    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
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

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getLetter_content() {
        return letter_content;
    }

    public void setLetter_content(String letter_content) {
        this.letter_content = letter_content;
    }
}
