/*
 * Carries a shipping-address change: an int event type from the four constants, plus the affected
 * AddressList. The no-arg constructor leaves eventType at 0, which equals Edit_Address.
 */
package com.android.pba.entity.event;

import com.android.pba.entity.AddressList;

/**
 * 收货地址的Event
 */
public class AddressEvent {

    public static final int Add_Address = 1;
    public static final int Change_Address = 2;
    public static final int Delete_Address = 3;
    public static final int Edit_Address = 0;
    private int eventType;//默认为Edit_Address
    private AddressList address;

    /**
     * Any int is accepted here, not only the four constants.
     */
    public AddressEvent(int eventType) {
        this.eventType = eventType;
    }

    public AddressEvent() {
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public AddressList getAddress() {
        return address;
    }

    /**
     * address stays null unless this setter is called, because neither constructor assigns it.
     */
    public void setAddress(AddressList address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "AddressEvent{" +
                "eventType='" + eventType + '\'' +
                ", address=" + address +
                '}';
    }
}
