/*
 * Holds a position and a type in public mutable fields. The int constructor sets only position, so
 * type stays 0, which matches neither constant, until assigned.
 */
package com.android.pba.entity.event;

public class VedioEvent {

    public static final int TYPE_SHOW_MORE_GOODS = 1;
    public static final int TYPE_BACK_MORE_GOODS =2;


    public VedioEvent() {
    }

    public VedioEvent(int position) {
        this.position = position;
    }

    public int position;
    public int type;
}
