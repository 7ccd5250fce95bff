/*
 * Pairs one of eight int event-type constants (0 through 7) with an untyped response object. Both
 * fields are mutable. The no-arg constructor leaves the type at 0, which equals MINE, and the
 * response null.
 */
package com.android.pba.entity.event;

public class MineEvent {


    public static final int MINE = 0;
    public static final int ACCOUNT_PHONE = 1;
    public static final int ACCOUNT_WEI_XIN = 2;
    public static final int ACCOUNT_QQ = 3;
    public static final int ACCOUNT_WEI_BO = 4;
    public static final int VIP = 5;
    public static final int REFRESH_MSG_COUNT = 6;
    public static final int ORDER_STATUS = 7;
    private int eventType;
    /**
     * Untyped, so receivers cast it according to eventType.
     */
    private Object response;

    public MineEvent(int eventType, Object response) {
        this.eventType = eventType;
        this.response = response;
    }

    public MineEvent() {
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
