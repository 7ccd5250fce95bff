/*
 * Carries two counters, new fans and unread messages, as strings, and is Serializable so it can
 * pass through Java serialization.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class UnReadEntity implements Serializable {

    /**
     * A fixed id keeps older serialized instances readable after compatible changes, such as
     * adding a field.
     */
    private static final long serialVersionUID = 1L;

    private String new_fans_count;
    private String unread_message_count;

    public String getNew_fans_count() {
        return new_fans_count;
    }

    public void setNew_fans_count(String new_fans_count) {
        this.new_fans_count = new_fans_count;
    }

    public String getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(String unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    /**
     * Both counts print as null if unset.
     */
    @Override
    public String toString() {
        return "UnReadEntity [new_fans_count=" + new_fans_count + ", unread_message_count="
                + unread_message_count + "]";
    }


}
