package com.android.pba.device;

/**
 * Stand-in for the signal that the headset-jack skin sensor is driven with while a reading is
 * taken (a device these machines lack): it keeps whether the signal is on.
 */
public class SignalTimer {

    private boolean on;

    public void start() {
        on = true;
    }

    public void stop() {
        on = false;
    }
}
