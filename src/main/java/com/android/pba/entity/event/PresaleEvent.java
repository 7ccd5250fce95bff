/*
 * Wraps one GoodsList so it can travel as an event. The reference is stored as given and can be
 * replaced through the setter.
 */
package com.android.pba.entity.event;

import com.android.pba.entity.GoodsList;

public class PresaleEvent {

    private GoodsList mGoodsList;

    public PresaleEvent(GoodsList mGoodsList) {
        this.mGoodsList = mGoodsList;
    }

    public GoodsList getmGoodsList() {
        return mGoodsList;
    }

    public void setmGoodsList(GoodsList mGoodsList) {
        this.mGoodsList = mGoodsList;
    }
}
