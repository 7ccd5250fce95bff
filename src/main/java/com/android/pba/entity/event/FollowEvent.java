/*
 * Event holding one follow flag, fixed at construction and readable only afterwards.
 */
package com.android.pba.entity.event;

public class FollowEvent {

    private boolean isFollow;

    public FollowEvent(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public boolean isFollow() {
        return isFollow;
    }
}
