/*
 * Describes an action on one makeup item. The action is one of the three int constants, fixed at
 * construction, and an optional item id is set afterwards.
 */
package com.android.pba.entity.event;

public class MakeupEvent {

    public static final int Event_Makeup_Delete = 0;
    public static final int Event_Makeup_Praise = 1;
    public static final int Event_Makeup_Comment = 2;//评论单个美容
    private int eventType;
    /**
     * Null until setMakeupId is called, because the constructor does not take it.
     */
    private String makeupId;

    public MakeupEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMakeupId() {
        return makeupId;
    }

    public void setMakeupId(String makeupId) {
        this.makeupId = makeupId;
    }
}
