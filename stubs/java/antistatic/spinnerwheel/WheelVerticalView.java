package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for android-spinnerwheel's vertical wheel (antistatic.spinnerwheel; no registry serves
 * it): the wheel of AbstractWheel, laid out top to bottom.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
