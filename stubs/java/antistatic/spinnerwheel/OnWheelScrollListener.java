package antistatic.spinnerwheel;

/**
 * Stand-in for android-spinnerwheel's scroll listener (antistatic.spinnerwheel; no registry serves
 * it), written from the app's calls: told when a drag of the wheel starts and when it ends.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
