/*
 * Combines a video surface, a thumbnail, a play button, a loading spinner and a MediaController
 * bar into one playable widget. setVideoPath stores the address, and start, play or playTurn then
 * drive MyVideoView; start and playTurn check the network first. MediaPlayer callbacks switch the
 * spinner, thumbnail and play button, and on completion or error they release the player and set
 * isPlayCompleted so the next play sets the path again. A Timer posts a tick every second to
 * WeakHandler, which refreshes the time text and progress bar, while a delayed message hides the
 * controller three seconds after the last reset. release stops the timer and makes the handler
 * ignore later messages.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.NetworkUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.wkvideoplayer.view.MediaController;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video播放自定义View
 */
public class PBAVideoView extends RelativeLayout {

    /**
     * Message codes for WeakHandler: one shows or hides the controller, the other refreshes the
     * time and progress.
     */
    private static final int MSG_HIDE_CONTROLLER = 10;
    private static final int MSG_UPDATE_PLAY_TIME = 11;

    /**
     * Delays in milliseconds: the controller hides 3000 ms after the last reset, and the play time
     * refreshes every 1000 ms.
     */
    private static final int TIME_SHOW_CONTROLLER = 3000;
    private static final int TIME_UPDATE_PLAY_TIME = 1000;

    /**
     * Cached page type; the touch listener consumes touches on the video only when it is EXPAND.
     */
    private MediaController.PageType mCurrPageType = MediaController.PageType.SHRINK;

    /**
     * Created in a field initializer, so it runs messages on the looper of the thread that builds
     * the view; the weak reference keeps queued messages from holding the view.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Repeating timer that posts play-time ticks; it is created on first playback and cancelled
     * only in release.
     */
    private Timer mUpdateTimer;

    /**
     * Address given to MyVideoView on start and on restart after completion; if it is null or
     * empty, start shows a toast instead.
     */
    private String videoPath;

    /**
     * Callbacks from the MediaController bar; the two switch callbacks do nothing here.
     */
    private MediaController.MediaControlListener mMediaControl = new MediaController.MediaControlListener() {

        @Override
        public void onSelectSecondSwitch(int position) {
        }

        @Override
        public void onKeepControllerShown() {
            alwaysShowController();
        }

        @Override
        public void onOrientationToggle() {
            setOrientation();
        }

        @Override
        public void onProgressChanged(MediaController.ProgressState state, int progress) {
            // START cancels the auto-hide so the bar stays up while dragging; STOP restarts the
            // three-second hide countdown.
            if (state.equals(MediaController.ProgressState.START)) {
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            } else if (state.equals(MediaController.ProgressState.STOP)) {
                resetHideTimer();
            } else {
                // Any other state maps a 0–100 progress onto the duration: a 60000 ms video at
                // progress 25 seeks to 15000 ms, and the time text is refreshed at once instead of
                // at the next tick.
                int seekPosition = mVideoView.getDuration() * progress / 100;
                mVideoView.seekToPosition(seekPosition);
                updatePlayTime();
            }
        }

        @Override
        public void onSelectFirstSwitch(int position) {
        }

    };

    MyVideoView mVideoView;
    ImageView videoThumImg, playButton;
    MediaController mediaController;
    private ProgressBar progressBar;
    /**
     * Set once the first frame renders; until then playTurn shows the spinner when it resumes.
     */
    private boolean isReadySuccess;
    /**
     * Once true, WeakHandler drops every message, so late timer ticks never reach the released
     * player.
     */
    private boolean isRelease;

    /**
     * 控制停止回退的播放，如果true，则再次开始播放的时候setVideoPath重新设置下videoPath
     */
    boolean isPlayCompleted;

    public PBAVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public PBAVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView(context);
    }

    public PBAVideoView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this RelativeLayout and wires the controller and video callbacks;
     * the layout must contain each id looked up here with the cast type.
     */
    private void initContentView(Context context) {
        inflate(context, R.layout.pba_video_view_layout, this);
        mVideoView = (MyVideoView) findViewById(R.id.video_view);
        videoThumImg = (ImageView) findViewById(R.id.iv_video_thumbnail);
        playButton = (ImageView) findViewById(R.id.iv_play);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mediaController = (MediaController) findViewById(R.id.media_controller);
        mediaController.setMediaControl(mMediaControl);
        mVideoView.setOnTouchListener(mOnTouchVideoListener);
        setListener();
    }

    private void setListener() {
        // On completion the player is released and rewound, the thumbnail and play button come
        // back, and isPlayCompleted makes the next play call setVideoPath again.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.releasePlayer();
                mVideoView.seekToPosition(0);
                videoThumImg.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                isPlayCompleted = true;
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The first rendered frame ends loading: isReadySuccess is set and the spinner is
                // hidden.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    isReadySuccess = true;
                    progressBar.setVisibility(View.GONE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                        || what == 703) {
                    // 703: 网络带宽信息，同样视为缓冲中
                    if (progressBar != null
                            && progressBar.getVisibility() == View.GONE && mVideoView.isVideoPlaying()) {
                        // The spinner appears for buffering only while the video is playing, so a
                        // paused video never shows it.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (progressBar != null
                            && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // The thumbnail stays over the surface until the first frame has been drawn.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (videoThumImg.getVisibility() == View.VISIBLE) {
                        videoThumImg.setVisibility(View.GONE);
                    }
                }
                // Returns false, reporting the info event as not handled.
                return false;
            }
        });

        // An error restores the idle look and sets isPlayCompleted, so the next play sets the path
        // again.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showShortToast("\u62b1\u6b49\uff0c\u51fa\u9519\u4e86\uff0c\u8bf7\u91cd\u65b0\u64ad\u653e!");
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                mVideoView.releasePlayer();
                videoThumImg.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                isPlayCompleted = true;
                return false;
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From state 0 a full start sets the path; in any other state the button only
                // toggles play and pause.
                if (isStateIdle()) {
                    start();
                } else {
                    playTurn();
                }
            }
        });

        mVideoView.setOnSurfaceListener(new MyVideoView.SurfaceListener() {
            @Override
            public void onSurfaceDestroyed() {
            }

            @Override
            public void onSurfaceCreated() {
                // When the surface is recreated while the video is not playing, the thumbnail
                // covers it again.
                if (!mVideoView.isVideoPlaying()) {
                    videoThumImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 视频是否处于空闲状态
     */
    public boolean isStateIdle() {
        if (mVideoView.getCurrentState() == 0) {
            return true;
        }
        return false;
    }

    public void resetPageToPortrait() {
        // Casts the context to Activity, so the view must sit in an Activity; it acts only when
        // landscape was requested.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPageType(MediaController.PageType.SHRINK);
        }
    }

    private void alwaysShowController() {
        // Cancelling the pending hide keeps the bar up until a later call restarts the countdown.
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mediaController.setVisibility(View.VISIBLE);
    }

    public void setOrientation() {
        // Decides by the requested orientation, not the actual one: anything other than landscape
        // switches to landscape and EXPAND.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPageType(MediaController.PageType.SHRINK);
        } else {
            ((Activity) getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setPageType(MediaController.PageType.EXPAND);
        }
    }

    /**
     * 控制播放与暂停的切换
     */
    public void playTurn() {
        // 没网络 有网络
        if (networkCheck()) {
            // Pausing shows the play button, hides the spinner and pins the controller visible by
            // cancelling its hide.
            if (mVideoView.isVideoPlaying()) {
                mVideoView.pausePlayback();
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                stopHideTimer();
            } else {
                // After completion or error the player was released, so the path is set again
                // before starting.
                if (isPlayCompleted) {
                    mVideoView.setVideoPath(videoPath);
                    isPlayCompleted = false;
                    progressBar.setVisibility(View.VISIBLE); // 播放完成，设置圈圈可见
                }
                mVideoView.startPlayback();

                // If no frame has rendered yet, the spinner stays until the rendering-start info
                // hides it.
                if (!isReadySuccess) {
                    progressBar.setVisibility(View.VISIBLE); // 启播未完成时，设置圈圈可见
                }

                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
                // Hides the thumbnail now only when the state after startPlayback is neither 0 nor
                // 1; otherwise the rendering-start info hides it later.
                if (videoThumImg.getVisibility() == View.VISIBLE
                        && mVideoView.getCurrentState() != 0
                        && mVideoView.getCurrentState() != 1) {
                    videoThumImg.setVisibility(View.GONE);
                }
                // The timer is created once and reused; pausing does not stop it.
                if (mUpdateTimer == null) {
                    resetUpdateTimer();
                }
                resetHideTimer();
            }
        }
    }

    /**
     * Returns false when there is no connection, after restoring the thumbnail, play button and
     * pinned controller and showing a toast; on a connection that is not Wi-Fi it shows a
     * different toast but still returns true.
     */
    private boolean networkCheck() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            if (videoThumImg.getVisibility() == View.GONE) {
                videoThumImg.setVisibility(View.VISIBLE);
            }
            if (playButton.getVisibility() == View.GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
            stopHideTimer();
            ToastUtils.showShortToast("\u5f53\u524d\u65e0\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883!");
        } else {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                ToastUtils.showShortToast("\u5f53\u524d\u4e0d\u662fwifi\u73af\u5883\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf!");
            }
            return true;
        }
        return false;
    }

    public void start() {
        if (networkCheck()) {
            // A null or empty path stops here with a toast and leaves the controls as they were.
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showShortToast("\u89c6\u9891\u5730\u5740\u9519\u8bef\uff01");
            } else {
                // Unlike playTurn, start sets the path unconditionally and always shows the
                // spinner.
                mVideoView.setVideoPath(videoPath);
                mVideoView.startPlayback();
                progressBar.setVisibility(View.VISIBLE); // 开始加载，设置圈圈可见
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
                if (mUpdateTimer == null) {
                    resetUpdateTimer();
                }
                resetHideTimer();
            }

        }
    }

    public void setThumImgVisibility(int visibility) {
        videoThumImg.setVisibility(visibility);
    }

    /**
     * 暂停播放时调用
     */
    public void pause() {
        // Does nothing when not playing; unlike playTurn it neither checks the network nor touches
        // the spinner.
        if (mVideoView.isVideoPlaying()) {
            mVideoView.pausePlayback();
            playButton.setVisibility(View.VISIBLE);
            stopHideTimer();
        }
    }

    public void openVideo() {
        // Sets the path without starting playback; an empty or null path is ignored.
        if (!TextUtils.isEmpty(videoPath)) {
            mVideoView.setVideoPath(videoPath);
        }
    }

    /**
     * 空闲状态点击播放按钮，需要做的操作，直接调用start()即可
     */
    public void play() {
        // Unlike playTurn, this skips the network check unless the state is 0, and it never pauses
        // a playing video.
        if (mVideoView.getCurrentState() == 0) {
            start();
        } else {
            if (!mVideoView.isVideoPlaying()) {
                if (isPlayCompleted) {
                    mVideoView.setVideoPath(videoPath);
                    isPlayCompleted = false;
                }
                mVideoView.startPlayback();
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
                if (videoThumImg.getVisibility() == View.VISIBLE
                        && mVideoView.getCurrentState() != 0
                        && mVideoView.getCurrentState() != 1) {
                    videoThumImg.setVisibility(View.GONE);
                }
                if (mUpdateTimer == null) {
                    resetUpdateTimer();
                }
                resetHideTimer();
            }
        }
    }

    private void resetUpdateTimer() {
        mUpdateTimer = new Timer();
        // Fires at once and then every TIME_UPDATE_PLAY_TIME ms on the Timer's own thread, so it
        // only posts a message and the handler does the view work.
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
            }
        }, 0, TIME_UPDATE_PLAY_TIME);
    }

    public void setPageType(MediaController.PageType pageType) {
        mediaController.setPageType(pageType);
        // The cached type decides whether touches on the video are consumed.
        mCurrPageType = pageType;
    }

    private void stopHideTimer() {
        // 清除隐藏定时器消息队列，显示控制条
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mediaController.setVisibility(View.VISIBLE);
        mediaController.clearAnimation();
        // The enter animation replays on every call, even if the bar was already visible.
        Animation anim_enter_from_bottom = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_enter_from_bottom);
        mediaController.startAnimation(anim_enter_from_bottom);
    }

    public void setVideoThumImg(String videoThumbImg) {
        // Hands loading and display of the thumbnail address to ImageLoader.
        ImageLoader.getInstance().displayImage(getContext(), videoThumbImg,
                videoThumImg);
    }

    public void setVideoPath(String videoPath) {
        // Only stores the path; nothing loads until start, play, playTurn or openVideo.
        this.videoPath = videoPath;
    }

    /**
     * 重新设置View及视频的宽高
     * 
     * @param widthLayout_
     * @param heightLayout_
     */
    public void resetLayoutParams(int widthLayout_, int heightLayout_) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Existing params are reused so their other settings stay; without params a new
        // RelativeLayout.LayoutParams is created.
        if (params != null) {
            params.width = widthLayout_;
            params.height = heightLayout_;
            this.setLayoutParams(params);
        } else {
            LayoutParams param = new LayoutParams(widthLayout_, heightLayout_);
            this.setLayoutParams(param);
        }

        // The video is resized to the same width and height as the whole view.
        mVideoView.resizeVideo(widthLayout_, heightLayout_);
    }

    /**
     * 释放播放资源
     */
    public void release() {
        // The flag is set first, so WeakHandler drops any message already queued.
        isRelease = true;
        mVideoView.releasePlayer();
        if (mUpdateTimer != null)
            mUpdateTimer.cancel();
    }

    /**
     * Handles both timer ticks and hide requests; WeakHandler calls it only while the view is
     * alive and not released.
     */
    private void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_PLAY_TIME) {
            updatePlayTime();
            updatePlayProgress();
        } else if (msg.what == MSG_HIDE_CONTROLLER) {
            showOrHideController();
        }
    }

    private void updatePlayProgress() {
        int duration = mVideoView.getDuration();
        // A zero duration skips the update and avoids dividing by zero; for example, position
        // 30000 of 120000 ms gives progress 25.
        if (duration != 0) {
            int playPosition = mVideoView.getCurrentPosition();
            int bufferPercentage = mVideoView.getBufferPercentage();
            int progress = playPosition * 100 / duration;
            mediaController.setProgressBar(progress, bufferPercentage);
        }
    }

    private void showOrHideController() {
        // Every toggle closes any open switch list first.
        mediaController.closeAllSwitchList();
        // A visible bar slides out and becomes GONE when the animation ends; a hidden bar slides
        // in and restarts the hide countdown, so it hides again after three seconds.
        if (mediaController.getVisibility() == View.VISIBLE) {
            Animation anim_exit_from_bottom = AnimationUtils.loadAnimation(
                    getContext(), R.anim.anim_exit_from_bottom);
            anim_exit_from_bottom
                    .setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            mediaController.setVisibility(View.GONE);
                        }
                    });

            mediaController.startAnimation(anim_exit_from_bottom);
            Animation anim_exit_from_head = AnimationUtils.loadAnimation(
                    getContext(), R.anim.anim_exit_from_head);
            anim_exit_from_head
                    .setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                        }

                    });
        } else {
            mediaController.setVisibility(View.VISIBLE);
            mediaController.clearAnimation();
            Animation anim_enter_from_bottom = AnimationUtils.loadAnimation(
                    getContext(), R.anim.anim_enter_from_bottom);
            mediaController.startAnimation(anim_enter_from_bottom);
            resetHideTimer();
        }
    }

    private void resetHideTimer() {
        // Removing first keeps at most one pending hide, so each call restarts the full
        // three-second wait.
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                TIME_SHOW_CONTROLLER);
    }

    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private OnTouchListener mOnTouchVideoListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each press toggles the controller.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOrHideController();
            }
            // The touch is consumed only in EXPAND; in SHRINK it passes on to the video view's own
            // handling.
            return mCurrPageType == MediaController.PageType.EXPAND;
        }
    };

    /**
     * Static, so it holds no implicit reference to the view.
     */
    static class WeakHandler extends Handler {
        WeakReference<PBAVideoView> viewRef;

        public WeakHandler(PBAVideoView view) {
            viewRef = new WeakReference<PBAVideoView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PBAVideoView videoView = viewRef.get();
            // Messages are dropped once the view has been collected or released.
            if (videoView != null && !videoView.isRelease) {
                videoView.handleMessage(msg);
            }
        }
    }

    public boolean isStartPlaying() {
        return mVideoView.hasStartedPlaying();
    }

    /**
     * Passes position and duration as MyVideoView reports them, and the controller does the
     * formatting.
     */
    private void updatePlayTime() {
        int duration = mVideoView.getDuration();
        int playPosition = mVideoView.getCurrentPosition();
        mediaController.setPlayProgressTxt(playPosition, duration);
    }
}
