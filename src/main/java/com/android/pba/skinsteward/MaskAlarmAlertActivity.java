/*
 * Shows an alarm dialog with reminder text and plays the default alarm sound until the screen
 * closes. onDestroy stops and releases the player that onCreate started.
 */
package com.android.pba.skinsteward;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;

import java.io.IOException;

/**
 * 面膜闹钟提醒的Activity
 *  
 */
public class MaskAlarmAlertActivity extends Activity {
	private MediaPlayer mediaPlayer;  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_skin_mask_alarm); 
		// The window fills the screen's width but is only as tall as its content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); 
		showAlarmText();
		playAlarmTone();
		
	}


	/*
	 * show the alarm title and content
	 */
	private void showAlarmText() {
		String tag="";
		tag=getIntent().getStringExtra("tag");
		TextView titleTextView=(TextView) findViewById(R.id.alarm_title);
		TextView contentTextView=(TextView) findViewById(R.id.alarm_content);
		// The "task" tag sets the drinking texts, but the title is set again below in both
		// branches, so for a task only the content text remains.
		if(tag!=null){
			if(tag.equals("task")){
				titleTextView.setText("您的喝水时间到了");
				contentTextView.setText("现在可以去喝水了！");
			}
		}
		
		
		// A non-empty saved "maskremind" text becomes the title; otherwise the default mask text
		// is used.
		String remindText=UIApplication.mSharePreference.getString("maskremind");
		if(remindText!=null&&!remindText.equals("")){
			titleTextView.setText(remindText);
		}else{
			titleTextView.setText("敷面膜时间已经到啦！\r\n取下面膜后记得测试肌肤水分哦~");
		}
		
		Button colseButton=(Button) findViewById(R.id.colse_clarm);
		colseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				 
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出界面stop alarm
		stopAlarmTone();
	}

	/*
	 * 开启音乐
	 */
	private void playAlarmTone() {
		// The player is created before the try, so stopAlarmTone releases it even when prepare or
		// start fails.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

			// prepare() is synchronous, so start can follow at once.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 停止音乐
	 */
	private void stopAlarmTone() {
		try {
			// Stop only while the tone is playing; release in every case.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	 
}
