package com.android.pba.device;

/**
 * Stand-in for the driver of the skin sensor that plugs into the headset jack (a device these
 * machines lack). It keeps the driver's states; the sensor's frames (hex text, as the screen
 * parses them) reach the listener through {@link #receiveFrame(String)} while sampling runs and
 * the reader is not paused. With no sensor attached, nothing arrives.
 */
public class SensorReader {

    public interface DataListener {
        void onData(String data);
    }

    private static SensorReader instance;

    private DataListener listener;
    private boolean running;
    private boolean sampling;
    private boolean paused;

    public static synchronized SensorReader getInstance() {
        if (instance == null) {
            instance = new SensorReader();
        }
        return instance;
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        paused = false;
    }

    public void startSampling() {
        sampling = true;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        running = false;
        sampling = false;
        listener = null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A frame read from the sensor.
     */
    public void receiveFrame(String data) {
        if (running && sampling && !paused && listener != null) {
            listener.onData(data);
        }
    }
}
