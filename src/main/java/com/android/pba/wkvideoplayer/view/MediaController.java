/*
 * Builds the playback control bar from media_controller_layout and relays user actions to one
 * MediaControlListener. The owning player pushes state in through setProgressBar,
 * setPlayProgressTxt, setFirstSwitchList and setPageType. User actions come back out: seek drags
 * as START, DOING and STOP, definition picks as positions, and orientation clicks. With no
 * listener set, clicks and drags change only this bar.
 */
package com.android.pba.wkvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.pba.R;

import java.util.List;

/**
 * 播放控制条: play time, progress bar, definition switch and the orientation toggle. What the
 * user does is reported through MediaControlListener.
 */
public class MediaController extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public enum PageType {
        EXPAND, SHRINK
    }

    /**
     * START and STOP follow the seek bar's touch tracking; DOING marks each value the user drags
     * to.
     */
    public enum ProgressState {
        START, DOING, STOP
    }

    public interface MediaControlListener {
        // 选择清晰度
        void onSelectFirstSwitch(int position);

        void onSelectSecondSwitch(int position);

        // 控制条保持显示
        void onKeepControllerShown();

        // 横竖屏切换
        void onOrientationToggle();

        void onProgressChanged(ProgressState state, int progress);
    }

    private MediaControlListener mMediaControl;
    private TextView mTimeText;
    private SeekBar mProgressBar;
    private TextView mFirstSwitchText;
    private LinearLayout mFirstSwitchList;
    private ImageView mOrientationImage;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_controller_layout, this);
        mTimeText = (TextView) findViewById(R.id.tv_play_time);
        mProgressBar = (SeekBar) findViewById(R.id.sb_play_progress);
        mFirstSwitchText = (TextView) findViewById(R.id.tv_first_switch);
        mFirstSwitchList = (LinearLayout) findViewById(R.id.ll_first_switch_list);
        mOrientationImage = (ImageView) findViewById(R.id.iv_orientation);
        // Progress is a percentage, so the player must scale positions to 0 to 100.
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(this);
        mFirstSwitchText.setOnClickListener(this);
        mOrientationImage.setOnClickListener(this);
        // The switch stays hidden until setFirstSwitchList gets more than one name.
        mFirstSwitchText.setVisibility(View.GONE);
        mFirstSwitchList.setVisibility(View.GONE);
    }

    public void setMediaControl(MediaControlListener mediaControl) {
        this.mMediaControl = mediaControl;
    }

    public void setPageType(PageType pageType) {
        // The orientation image is selected in EXPAND and cleared in SHRINK, so its drawable can
        // show the state.
        mOrientationImage.setSelected(pageType == PageType.EXPAND);
    }

    public void setProgressBar(int progress, int secondaryProgress) {
        mProgressBar.setProgress(progress);
        mProgressBar.setSecondaryProgress(secondaryProgress);
    }

    public void setPlayProgressTxt(int nowMs, int allMs) {
        mTimeText.setText(formatTime(nowMs) + "/" + formatTime(allMs));
    }

    /**
     * 清晰度列表; the first name shows until another one is picked.
     */
    public void setFirstSwitchList(List<String> names) {
        // Old entries are removed first, so calling again replaces the list rather than adding to
        // it.
        mFirstSwitchList.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            final TextView item = new TextView(getContext());
            item.setText(names.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking an entry shows its name, closes the list and reports the entry's
                    // index, the same index as in the names list.
                    mFirstSwitchText.setText(item.getText());
                    closeAllSwitchList();
                    if (mMediaControl != null) {
                        mMediaControl.onSelectFirstSwitch(position);
                    }
                }
            });
            mFirstSwitchList.addView(item);
        }
        // With one name or none there is nothing to switch to, so the switch text is hidden.
        mFirstSwitchText.setVisibility(names.size() > 1 ? View.VISIBLE : View.GONE);
        if (!names.isEmpty()) {
            mFirstSwitchText.setText(names.get(0));
        }
    }

    public void closeAllSwitchList() {
        mFirstSwitchList.setVisibility(View.GONE);
    }

    /**
     * 3725000 ms shows as 62:05.
     */
    private String formatTime(int ms) {
        int seconds = ms / 1000;
        // Minutes are not folded into hours, and partial seconds are dropped.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        if (mMediaControl == null) {
            return;
        }
        if (v == mOrientationImage) {
            mMediaControl.onOrientationToggle();
        } else if (v == mFirstSwitchText) {
            // The switch text toggles the list and asks the player to keep the bar visible while
            // it is open.
            mFirstSwitchList.setVisibility(mFirstSwitchList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mMediaControl.onKeepControllerShown();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so the player's own progress updates do not cause seeks.
        if (fromUser && mMediaControl != null) {
            mMediaControl.onProgressChanged(ProgressState.DOING, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mMediaControl != null) {
            mMediaControl.onProgressChanged(ProgressState.START, seekBar.getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaControl != null) {
            mMediaControl.onProgressChanged(ProgressState.STOP, seekBar.getProgress());
        }
    }
}
