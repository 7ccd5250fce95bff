/*
 * Plays a video inside a layout with a control bar, a play button, a loading spinner and back and
 * share buttons. loadMultipleVideo fills the definition switch and calls playUrl. playUrl sets the
 * path and calls startPlayVideo, which starts a once-a-second progress refresh and a three-second
 * timer that hides the control bar. Each playback event goes to the VideoPlayListener and the
 * VideoPlayCallback, whichever are set. All timers run through one Handler, so posting and
 * removing their runnables on it is what starts and stops them.
 */
package com.android.pba.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.pba.R;
import com.android.pba.wkvideoplayer.model.VideoDefinition;
import com.android.pba.wkvideoplayer.model.VideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器: a VideoView with its MediaController, back, share and play buttons. Playback events
 * go to the VideoPlayListener.
 */
public class SuperVideoPlayer extends RelativeLayout {

    /**
     * Delay in milliseconds before the control bar hides itself after its last reset.
     */
    private static final int TIME_SHOW_CONTROLLER = 3000;
    private static final int TIME_UPDATE_PLAY_TIME = 1000;

    public interface VideoPlayListener {
        void onVideoStart();

        // 横竖屏切换
        void onSwitchPageType();

        void onPlayFinish();

        void onShare();

        // 返回
        void onFinishActivity();

        void onBuffer();

        void onBufferEnd();

        void onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    /**
     * The video library's callback; each event also reaches it.
     */
    public interface VideoPlayCallback {
        void onPlayStart();

        // 播放完毕
        void onPlayStop();

        void onToggleScreen();

        void onPrepared();

        void onShare();

        void onPlayStateChanged(boolean isPlaying);

        void onBack();

        void onBuffering();

        void onBufferEnd();

        void onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    private VideoView mVideoView;
    private MediaController mMediaController;
    private ImageView mPlayImage;
    private ProgressBar mProgressBar;
    private VideoPlayListener mVideoPlayListener;
    private VideoPlayCallback mVideoPlayCallback;
    private String mCurrentUrl;

    private VideoSource mCurrentVideo;

    /**
     * Bound to the constructing thread's looper, which lets removeCallbacks cancel pending hides
     * and progress refreshes.
     */
    private Handler mHandler = new Handler();

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // The switch list is closed too, so it is not still open the next time the bar
            // appears.
            mMediaController.closeAllSwitchList();
            mMediaController.setVisibility(View.GONE);
        }
    };

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayProgress();
            // Reposts itself, so refreshing continues until stopUpdateTimer removes it.
            mHandler.postDelayed(this, TIME_UPDATE_PLAY_TIME);
        }
    };

    private MediaController.MediaControlListener mMediaControl = new MediaController.MediaControlListener() {
        @Override
        public void onSelectFirstSwitch(int position) {
            // The index is checked against the current video's definitions; the current position
            // is passed on, so the new stream continues where the old one was.
            if (mCurrentVideo != null && position < mCurrentVideo.getDefinitions().size()) {
                int playPosition = mVideoView.getCurrentPosition();
                playUrl(mCurrentVideo.getDefinitions().get(position).getUrl(), playPosition);
            }
        }

        @Override
        public void onSelectSecondSwitch(int position) {
        }

        @Override
        public void onKeepControllerShown() {
            // Cancels the pending hide but does not restart it, so the bar stays until tapped away
            // or a drag's STOP resets the timer.
            mHandler.removeCallbacks(mHideRunnable);
            mMediaController.setVisibility(View.VISIBLE);
        }

        @Override
        public void onOrientationToggle() {
            if (mVideoPlayListener != null) {
                mVideoPlayListener.onSwitchPageType();
            }
            if (mVideoPlayCallback != null) {
                mVideoPlayCallback.onToggleScreen();
            }
        }

        @Override
        public void onProgressChanged(MediaController.ProgressState state, int progress) {
            // The hide timer is paused while the seek bar is held and restarted on release.
            if (state == MediaController.ProgressState.START) {
                mHandler.removeCallbacks(mHideRunnable);
            } else if (state == MediaController.ProgressState.STOP) {
                resetHideTimer();
            } else {
                // The percentage becomes milliseconds: a 200000 ms video at 25 seeks to 50000 ms.
                mVideoView.seekTo(mVideoView.getDuration() * progress / 100);
                updatePlayProgress();
            }
        }
    };

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.super_video_player_layout, this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaController = (MediaController) findViewById(R.id.media_controller);
        mPlayImage = (ImageView) findViewById(R.id.iv_play);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mMediaController.setMediaControl(mMediaControl);
        // The bar and the spinner start hidden; a tap or playUrl shows them.
        mMediaController.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        initListeners();
    }

    private void initListeners() {
        mPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button pauses or resumes, resuming from the current position.
                if (mVideoView.isPlaying()) {
                    pausePlay();
                } else {
                    startPlayVideo(mVideoView.getCurrentPosition());
                }
            }
        });
        findViewById(R.id.iv_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onFinishActivity();
                }
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onBack();
                }
            }
        });
        findViewById(R.id.iv_video_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onShare();
                }
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onShare();
                }
            }
        });
        // Every touch on the video is consumed, but only ACTION_DOWN toggles the control bar.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showOrHideController();
                }
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the spinner that playUrl showed while the stream was loading.
                mProgressBar.setVisibility(View.GONE);
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPrepared();
                }
                // The info listener goes on the prepared player, and shows or hides the spinner as
                // buffering starts and ends.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            if (mVideoPlayListener != null) {
                                mVideoPlayListener.onBuffer();
                            }
                            if (mVideoPlayCallback != null) {
                                mVideoPlayCallback.onBuffering();
                            }
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mProgressBar.setVisibility(View.GONE);
                            if (mVideoPlayListener != null) {
                                mVideoPlayListener.onBufferEnd();
                            }
                            if (mVideoPlayCallback != null) {
                                mVideoPlayCallback.onBufferEnd();
                            }
                        }
                        // Returning false leaves the info event unconsumed.
                        return false;
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion stops the progress refresh and shows the play button again; the
                // listener gets onPlayFinish and the callback onPlayStop.
                stopUpdateTimer();
                mPlayImage.setVisibility(View.VISIBLE);
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onPlayFinish();
                }
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPlayStop();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopUpdateTimer();
                mProgressBar.setVisibility(View.GONE);
                mPlayImage.setVisibility(View.VISIBLE);
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onError(mp, what, extra);
                }
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not also called.
                return true;
            }
        });
    }

    /**
     * Two overloads, picked by argument type, store separate receivers; both may be set, and each
     * event goes to both.
     */
    public void setVideoPlayCallback(VideoPlayListener videoPlayListener) {
        this.mVideoPlayListener = videoPlayListener;
    }

    public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
        this.mVideoPlayCallback = videoPlayCallback;
    }

    public void setPageType(MediaController.PageType pageType) {
        mMediaController.setPageType(pageType);
    }

    /**
     * Plays the first definition of the first video.
     */
    public void loadMultipleVideo(ArrayList<? extends VideoSource> videoList) {
        // A null or empty list is ignored, and the current video is kept. Only the list's first
        // video is ever used.
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        mCurrentVideo = videoList.get(0);
        List<String> names = new ArrayList<String>();
        for (VideoDefinition definition : mCurrentVideo.getDefinitions()) {
            names.add(definition.getName());
        }
        mMediaController.setFirstSwitchList(names);
        // A video with no definitions gets an empty, hidden switch and plays nothing.
        if (!mCurrentVideo.getDefinitions().isEmpty()) {
            playUrl(mCurrentVideo.getDefinitions().get(0).getUrl(), 0);
        }
    }

    private void playUrl(String url, int position) {
        // The url is kept so resume can set it again.
        mCurrentUrl = url;
        mProgressBar.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(url);
        startPlayVideo(position);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public void startPlayVideo(int position) {
        // Position 0 needs no seek. VideoView keeps the seek and the start until the new path is
        // prepared.
        if (position > 0) {
            mVideoView.seekTo(position);
        }
        mVideoView.start();
        mPlayImage.setVisibility(View.GONE);
        startUpdateTimer();
        resetHideTimer();
        if (mVideoPlayListener != null) {
            mVideoPlayListener.onVideoStart();
        }
        if (mVideoPlayCallback != null) {
            mVideoPlayCallback.onPlayStart();
            // The callback hears onPlayStart and onPlayStateChanged(true) on every start,
            // including a resume after pause.
            mVideoPlayCallback.onPlayStateChanged(true);
        }
    }

    /**
     * Sets the current stream again, for a player whose surface went away while paused.
     */
    public void resume() {
        // Sets the path only; nothing seeks or starts, so playback waits for startPlayVideo or the
        // play button.
        if (mCurrentUrl != null && !mVideoView.isPlaying()) {
            mVideoView.setVideoPath(mCurrentUrl);
        }
    }

    public void pausePlay() {
        mVideoView.pause();
        mPlayImage.setVisibility(View.VISIBLE);
        // Pausing stops the refresh but leaves any hide timer running; only the callback hears of
        // it.
        stopUpdateTimer();
        if (mVideoPlayCallback != null) {
            mVideoPlayCallback.onPlayStateChanged(false);
        }
    }

    public void stopPlay() {
        // Stopping tells neither receiver and leaves the hide timer queued; close removes it too.
        mVideoView.stopPlayback();
        mPlayImage.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        stopUpdateTimer();
    }

    /**
     * 释放播放器
     */
    public void close() {
        stopPlay();
        mHandler.removeCallbacks(mHideRunnable);
    }

    private void showOrHideController() {
        mMediaController.closeAllSwitchList();
        if (mMediaController.getVisibility() == View.VISIBLE) {
            mMediaController.setVisibility(View.GONE);
        } else {
            mMediaController.setVisibility(View.VISIBLE);
            // The hide timer is restarted only when the bar appears.
            resetHideTimer();
        }
    }

    private void resetHideTimer() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, TIME_SHOW_CONTROLLER);
    }

    private void startUpdateTimer() {
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.post(mUpdateRunnable);
    }

    private void stopUpdateTimer() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    private void updatePlayProgress() {
        int duration = mVideoView.getDuration();
        int position = mVideoView.getCurrentPosition();
        if (duration > 0) {
            // Percent played: 30000 ms of 120000 ms gives 25. The buffer percentage is the
            // secondary progress. Before a duration is known it is not positive, so the bar is
            // left unchanged and the total shows 00:00.
            mMediaController.setProgressBar(position * 100 / duration, mVideoView.getBufferPercentage());
        }
        mMediaController.setPlayProgressTxt(position, Math.max(duration, 0));
    }
}
