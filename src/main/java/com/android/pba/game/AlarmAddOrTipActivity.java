/*
 * Shows a ringing alarm screen for one alarm time passed in through intent extras, playing a
 * sound, running an animated picture, turning the screen on and disabling the keyguard. onCreate
 * and onNewIntent both read the same two extras into fields, redraw through setUpData, restart the
 * animation and call unlockScreen. The confirm button stops the sound; when the alarm time is
 * marked as forced, the first press only swaps in a warning tip and clears the mark, so a second
 * press closes the screen. onDestroy releases the player and wake lock and re-enables the
 * keyguard.
 */
package com.android.pba.game;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.util.Logger;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;
import com.android.pba.logic.AlarmMediaPlayer;
import com.rockerhieu.emojicon.EmojiconTextView;

public class AlarmAddOrTipActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AlarmAddOrTipActivity";
    
    /**
     * Both fields stay null when the extras are missing; setUpData then leaves the layout's
     * default texts and image in place.
     */
    private AlarmEntity alarm;
    private AlarmTimeEntity alarmTime;
    
    private TextView typeName, typeTime, typeTimeType;
    private EmojiconTextView typeTip;
    private ImageView mImageView;
    private AnimationDrawable animationDrawable;
    /**
     * Created once in unlockScreen and reused on later calls, so onDestroy can release the same
     * lock it acquired.
     */
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private AlarmMediaPlayer mMediaPlayer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_tip);
        
        this.alarm = (AlarmEntity) getIntent().getSerializableExtra("Receiver_Intent_AlarmData");
        this.alarmTime = (AlarmTimeEntity) getIntent().getSerializableExtra("Receiver_Intent_AlarmTimeData");
        
        initView();
        // Playback starts right after the views are set up, before the screen is woken.
        mMediaPlayer = new AlarmMediaPlayer(this, 0);
        mMediaPlayer.play();
        
        unlockScreen();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logWarn(TAG, "---onNewIntent---");
        // Reached when a new alarm fires while this screen already exists, so the fields are
        // overwritten with the newer alarm's data.
        this.alarm = (AlarmEntity) intent.getSerializableExtra("Receiver_Intent_AlarmData");
        this.alarmTime = (AlarmTimeEntity) intent.getSerializableExtra("Receiver_Intent_AlarmTimeData");
        setUpData();
        // The drawable is fetched again after setUpData, because setUpData may have swapped the
        // image resource and the old AnimationDrawable would no longer be shown.
        animationDrawable = (AnimationDrawable) mImageView.getDrawable();
        animationDrawable.start();
        // Playback restarts only when it has stopped, so an alarm already ringing is not restarted
        // from the start.
        if(mMediaPlayer == null) mMediaPlayer = new AlarmMediaPlayer(this);
        if(!mMediaPlayer.isPlaying()) mMediaPlayer.play();
        unlockScreen();
    }

    private void initView() {
        TextView headerName = (TextView) findViewById(R.id.header_name);
        headerName.setText("美丽闹钟");
        
        typeName = (TextView) findViewById(R.id.type_name);
        typeTime = (TextView) findViewById(R.id.type_time);
        typeTimeType = (TextView) findViewById(R.id.type_time_type);
        typeTip = (EmojiconTextView) findViewById(R.id.type_tip);
        mImageView = (ImageView) findViewById(R.id.animation_iamge);
        
        // Must run before the drawable is read below, since it sets the image for the alarm type
        // and the cast expects that image to be an AnimationDrawable.
        setUpData();
        
        animationDrawable = (AnimationDrawable) mImageView.getDrawable();
        animationDrawable.start();
        
        findViewById(R.id.alarm_sure).setOnClickListener(this);
    }
    
    private void setUpData() {
        if(alarm != null && alarmTime != null) {
            // The stored time is split on the colon and each part padded to two digits, so "7:5"
            // shows as "07:05"; at least two parts are expected.
            String[] times = alarmTime.getTime().split(":");
            String t1 = (times[0].length() == 1) ? "0"+times[0] : times[0];
            String t2 = (times[1].length() == 1) ? "0"+times[1] : times[1];
            typeTime.setText(t1 + ":" + t2);
            typeName.setText(alarm.getTypeName());
            // A non-empty remind text wins; an empty or null one falls back to the category's
            // default tip.
            typeTip.setText(TextUtils.isEmpty(alarmTime.getRemindString()) ? alarm
                    .getTypeDefaultTip() : alarmTime.getRemindString());
            // Types 1 to 5 each get their own animated picture; any other type uses the generic
            // clock picture.
            switch (alarm.getType()) {
            case 1:
                mImageView.setImageResource(R.drawable.alarm_tip_getup);
                break;
            case 2:
                mImageView.setImageResource(R.drawable.alarm_tip_sleep);
                break;
            case 3:
                mImageView.setImageResource(R.drawable.alarm_tip_mianmo);
                break;
            case 4:
                mImageView.setImageResource(R.drawable.alarm_tip_water);
                break;
            case 5:
                mImageView.setImageResource(R.drawable.alarm_tip_penwu);
                break;
            default:
                mImageView.setImageResource(R.drawable.alarm_tip_clock);
                break;
            }
            typeTimeType.setVisibility(View.GONE);
        }
    }
    
    /**
     * 亮屏并解除锁
     */
    public void unlockScreen(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at full brightness, and
        // ON_AFTER_RELEASE keeps it lit briefly after release.
        if(wl == null) wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
        PowerManager.WakeLock lock = wl;
        // Acquiring only when not held avoids stacking acquisitions when onNewIntent calls this
        // again, since a single release in onDestroy must free the lock.
        if(lock != null && !lock.isHeld()){
            lock.acquire();
        }
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Like the wake lock, the keyguard lock is created once so onDestroy re-enables the same
        // one it disabled.
        if(mKeyguardLock == null) mKeyguardLock = km.newKeyguardLock("SimpleTimer");
        KeyguardManager.KeyguardLock kl = mKeyguardLock;
        if(km!=null){
            kl.disableKeyguard();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.alarm_sure:
            mMediaPlayer.stop();
            // A forced alarm time needs two presses: the first shows the proof warning and clears
            // the flag on this copy, the second falls into finish.
            if(alarmTime != null && alarmTime.getForce() == 1) {
                typeTip.setText("请10分钟内上传凭证以证明已经完成该任务提醒，否则将扣除积分!");
                alarmTime.setForce(0);
            } else {
                finish();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    @SuppressLint("Wakelock") 
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
        // Released only if still held, since releasing an unheld wake lock throws.
        if(wl != null && wl.isHeld()) wl.release();
        if(mKeyguardLock != null) mKeyguardLock.reenableKeyguard();
        System.gc();
    }

}
