/*
 * Pairs a string event type with an untyped response object. Receivers must cast getResponse() to
 * whatever type the sender stored for that event type.
 */
package com.android.pba.entity.event;

public class HomeEvent {
    private String eventType;
    private Object response;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
