/*
 * Plays a video at a path through one MediaPlayer shown on this view's surface. setVideoPath
 * releases any old player and prepares a new one asynchronously. The player's listeners update
 * currentState and forward completion, error and info events to the listeners set on the view. A
 * start or seek asked for before the player is prepared is kept in startWhenPrepared or
 * seekWhenPrepared and applied in onPrepared. The surface callback attaches and detaches the
 * display as the surface comes and goes, so the player may be created before the surface exists.
 */
package com.android.pba.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.android.pba.util.Logger;

/**
 * Video surface with its own MediaPlayer. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 playback completed. startPlayback before the player is prepared starts
 * it as soon as it is.
 */
public class MyVideoView extends SurfaceView {

	private static final String TAG = "MyVideoView";

	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Null before a path is set and after releasePlayer.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder surfaceHolder;
	private String videoPath;
	private int currentState = STATE_IDLE;
	/**
	 * Cleared by pause, release, completion and error, so a pending start survives none of them.
	 */
	private boolean startWhenPrepared;
	/**
	 * Set by the first real start; release and a new path leave it set.
	 */
	private boolean startedPlaying;
	private int bufferPercentage;
	/**
	 * Milliseconds; 0 means no pending seek, so a pending seek to 0 is not applied.
	 */
	private int seekWhenPrepared;

	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private SurfaceListener surfaceListener;

	public MyVideoView(Context context) {
		super(context);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so a player opened later can attach to this surface.
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
				if (surfaceListener != null) {
					surfaceListener.onSurfaceCreated();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so a player opened from now on is not given the destroyed surface.
				surfaceHolder = null;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(null);
				}
				if (surfaceListener != null) {
					surfaceListener.onSurfaceDestroyed();
				}
			}
		});
	}

	public void setVideoPath(String path) {
		videoPath = path;
		openVideo();
	}

	private void openVideo() {
		// Release also resets the state and the pending start; a pending seek is kept.
		releasePlayer();
		if (videoPath == null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				currentState = STATE_PREPARED;
				// The seek is issued before the start below, so playback begins at that position.
				if (seekWhenPrepared > 0) {
					mp.seekTo(seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				if (startWhenPrepared) {
					// The state is now prepared, so startPlayback starts the player at once.
					startPlayback();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A completion that follows an error keeps the error state.
				if (currentState != STATE_ERROR) {
					currentState = STATE_PLAYBACK_COMPLETED;
				}
				startWhenPrepared = false;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				currentState = STATE_ERROR;
				startWhenPrepared = false;
				// Returning false makes MediaPlayer go on to call the completion listener.
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		try {
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			// onPrepared arrives later through the listener above and moves the state on to
			// prepared.
			currentState = STATE_PREPARING;
		} catch (Exception e) {
			Logger.logError(TAG, "open " + videoPath + ": " + e);
			currentState = STATE_ERROR;
			if (onErrorListener != null) {
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private boolean isInPlaybackState() {
		// True for prepared, playing, paused and completed.
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING;
	}

	public void startPlayback() {
		// After releasePlayer, this reopens the same path; the new player is still preparing, so
		// the start is marked pending.
		if (mediaPlayer == null && videoPath != null) {
			openVideo();
		}
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
			startedPlaying = true;
			startWhenPrepared = false;
		} else {
			startWhenPrepared = true;
		}
	}

	public void pausePlayback() {
		// The state changes only if the player is really playing; a pending start is cancelled
		// either way.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		startWhenPrepared = false;
	}

	/**
	 * Frees the player; setVideoPath or startPlayback opens it again.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			// The player is reset before release.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentState = STATE_IDLE;
		startWhenPrepared = false;
		bufferPercentage = 0;
	}

	public void seekToPosition(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
		} else {
			// Also taken in the error state; onPrepared of the next player opened applies it.
			seekWhenPrepared = msec;
		}
	}

	public boolean isVideoPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public boolean hasStartedPlaying() {
		return startedPlaying;
	}

	public int getCurrentState() {
		return currentState;
	}

	public int getDuration() {
		return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		// The last percentage the player reported; 0 without a player.
		return mediaPlayer != null ? bufferPercentage : 0;
	}

	public void resizeVideo(int width, int height) {
		// Has no effect until the view has layout params, for example before it is added to a
		// parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnSurfaceListener(SurfaceListener listener) {
		surfaceListener = listener;
	}

	public interface SurfaceListener {
		void onSurfaceCreated();

		void onSurfaceDestroyed();
	}
}
