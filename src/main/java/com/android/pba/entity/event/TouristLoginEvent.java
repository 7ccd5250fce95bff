/*
 * Carries one flag, isFromUser, set at construction and changeable through the setter. toString
 * renders it in a bracketed form.
 */
package com.android.pba.entity.event;

public class TouristLoginEvent {

    private boolean isFromUser;

    public TouristLoginEvent(boolean isFromUser) {
        this.isFromUser = isFromUser;
    }

    public boolean isFromUser() {
        return isFromUser;
    }

    public void setFromUser(boolean fromUser) {
        isFromUser = fromUser;
    }

    @Override
    public String toString() {
        return "TouristLoginEvent [isFromUser=" + isFromUser + "]";
    }
}
