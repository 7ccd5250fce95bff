/*
 * Plays the device's default alarm tone, or another RingtoneManager type, looping on the alarm
 * stream until stopped. play first stops any earlier player, so at most one MediaPlayer is held.
 * stop and release both free it and reset the field to null, so isPlaying turns false and play can
 * be called again.
 */
package com.android.pba.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.android.pba.util.Logger;

/**
 * 闹钟铃声播放，循环播放直到 stop
 */
public class AlarmMediaPlayer {
	private static final String TAG = "AlarmMediaPlayer";

	private Context context;
	/** RingtoneManager.TYPE_*，0 表示闹钟铃声 */
	private int ringtoneType;
	private MediaPlayer mediaPlayer;

	public AlarmMediaPlayer(Context context) {
		this(context, 0);
	}

	public AlarmMediaPlayer(Context context, int ringtoneType) {
		this.context = context;
		// Zero falls back to TYPE_ALARM, which is how the one-argument constructor selects the
		// alarm tone.
		this.ringtoneType = ringtoneType == 0 ? RingtoneManager.TYPE_ALARM : ringtoneType;
	}

	public void play() {
		stop();
		Uri uri = RingtoneManager.getDefaultUri(ringtoneType);
		if (uri == null) {
			// When the chosen type has no default, the default ringtone is tried instead.
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, uri);
			// The stream type is set before prepare, as MediaPlayer requires, so the tone follows
			// the alarm volume.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// 铃声不可用时界面照常显示，只是没有声音
			Logger.logError(TAG, "play alarm tone: " + e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void release() {
		stop();
	}
}
