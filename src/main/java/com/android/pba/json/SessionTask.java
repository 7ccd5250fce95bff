package com.android.pba.json;

import android.content.Context;
import android.media.MediaPlayer;

import com.android.pba.util.Logger;

/**
 * Plays a short sound from res/raw once (e.g. the coin sound of the guide pages).
 */
public class SessionTask {
	private static final String TAG = "SessionTask";

	private Context context;
	private int source;
	private MediaPlayer mediaPlayer;

	public SessionTask(Context context) {
		this.context = context;
	}

	public void setSource(int rawResId) {
		this.source = rawResId;
	}

	public void play() {
		release();
		mediaPlayer = MediaPlayer.create(context, source);
		if (mediaPlayer == null) {
			// the sound can't be decoded here: the page runs on without it
			Logger.logError(TAG, "cannot play raw resource " + source);
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
			}
		});
		mediaPlayer.start();
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
