/*
 * Draws an animated horizontal bar that grows from zero to a width proportional to a value within
 * a range, then places a tip label at its end. setRange and setText must be called before the view
 * is created, because onCreateView starts the animation at once. showProgress measures the
 * background after layout and computes the target width and the step size. progressRunnable and
 * the handler then pass widths back and forth, each message reposting the runnable until the
 * target is reached.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;

public class ProcessFragment extends Fragment {

    private View progressView;
    private View backgroundView;
    private TextView tipView;
    private Integer progressWidth;

    private int progress;
    private int maxValue;
    private int minValue;
    /**
     * Fraction of the target width added per step, so about 100 steps fill the bar.
     */
    private double ratio = 0.01;
    private final int unit = 1;
    private String text = "1";
    private int step;

    public static ProcessFragment newInstance() {
        ProcessFragment fragment = new ProcessFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Views are bound only when a container is given. showProgress uses them unguarded, so it
        // must run only after this binding.
        if (container != null) {
            view = inflater.inflate(R.layout.fragment_process, null);
            progressView = view.findViewById(R.id.view_process);
            backgroundView = view.findViewById(R.id.view_bg);
            tipView = (TextView) view.findViewById(R.id.txt_tip);
            tipView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
            showProgress(text);
        }
        return view;
    }
    
    /**
     * Only stored; the values take effect at the next showProgress.
     */
    public void setRange(int value, int minValue, int maxValue){
        
        this.progress = value;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    
    public void setText(String text){
        this.text = text;
    }
    
    
    public void showProgress(String text) {
        tipView.setText(text);
        progressView.setVisibility(View.VISIBLE);
        // Posted so that getWidth returns the laid-out width instead of 0.
        backgroundView.post(new Runnable() {

            @Override
            public void run() {
                int p2 = maxValue  - minValue;
                if (p2 <= 0){
                    Logger.logWarn("process  ", "value error");
                }
                // A non-positive range is replaced with 2 to avoid dividing by zero.
                p2 = p2 <= 0 ? 2 : p2;
                int width = backgroundView.getWidth();
                // Example: width 600, min 0, max 100 and progress 50 give a target of 300 px,
                // capped at the full width. The step is 1% of that, 3 px, and never below 1.
                progressWidth = (int) (width * 1.0 / p2 * (progress - minValue));
                progressWidth = progressWidth <= width ? progressWidth : width;
                step = (int) (progressWidth * ratio);
                step = step <= 1 ? 1 : step;
                handler.post(progressRunnable);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The next step is reposted first; the removeCallbacks below cancels it once the
            // target is reached.
            this.post(progressRunnable);
            progressView.getLayoutParams().width = msg.arg1;
            progressView.requestLayout();
            if (msg.arg1 >= progressWidth) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                // Centres the tip on the bar's end, clamped at 0, and shifts it 30 px left when
                // progress is within 10 of the maximum.
                int x = msg.arg1 - tipView.getWidth() / 2;
                x = x > 0 ? x : 0;
                int offset = maxValue - progress;
                layoutParams.setMargins((offset < 10 ? x - 30 : x), layoutParams.topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                tipView.requestLayout();
                tipView.setVisibility(View.VISIBLE);
                this.removeCallbacks(progressRunnable);
            }

        };
    };

    Runnable progressRunnable = new Runnable() {

        // Reset once the target width is sent, so a later showProgress starts from zero.
        int currentWidth = 0;

        @Override
        public void run() {
            // The last step can overshoot: with a target of 301 and a step of 3, the final width
            // is 303.
            currentWidth += step;
            Message message = handler.obtainMessage();
            message.arg1 = currentWidth;
            if (currentWidth >= progressWidth) {
                currentWidth = 0;
            }
            try {
                // Sleeps on the handler's thread between steps.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            handler.sendMessage(message);
        }
    };
    
}
