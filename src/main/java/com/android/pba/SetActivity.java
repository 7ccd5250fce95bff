/*
 * Settings screen that loads the notification, sound, vibration and refresh-interval values held
 * in static Constants fields into its widgets and writes each change straight back into those
 * fields. Clicks open other screens, a confirm dialog that clears the image cache, a version check
 * that can offer an APK download, or a logout. Logout clears login state on the UI thread while a
 * background LogoutTask tears down user data, push services and notifications. onDestroy turns the
 * current Constants values into JSON, stores it under "sysConfig" and posts it to the server, so
 * reminder times edited in SetInfoActivity are sent from here too.
 */
package com.android.pba;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.dialog.UpdateDialog;
import com.android.pba.json.ApkDownloader;
import com.android.pba.json.ShareHelper;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.NetworkUtil;
import com.android.pba.net.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.SetEntity;
import com.android.pba.entity.UpdataInfoEntity;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.Constants;
import com.android.pba.util.AppPaths;
import com.android.pba.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.third.widget.BadgeView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.zenroro.simplecache.b_2;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 系统设置界面
 */
public class SetActivity extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ShareHelper.ShareListener {
	/**
	 * Same object as this; used as the Context for intents and the network check.
	 */
	SetActivity activity;
	private CheckBox receiveCheckBox, voiceCheckBox, shakeCheckBox;
	private TextView logoutView,nowMsgView,draftView, periodView;
	private BadgeView newTipBadge;
	private ApkDownloader apkDownloader;
	private int versionCode;
	private String apkUrl,versionName,updateInfo;
	private ShareHelper shareHelper;
	private DataBaseSQLiteManager dbManager;
	
	
	/**
	 * Indices 0, 1 and 2 must match both getRefreshTimeIndex and the cases in setRefreshInterval,
	 * so reordering or adding entries means changing all three.
	 */
	private String [] timeOptions={"立即","5分钟",  "30分钟"};
	private ConfirmDialog3 confirmDialog;
	/**
	 * Attached to confirmDialog in onCreate, so it runs only after the user confirms; it deletes
	 * the files under the external cache directory when storage is mounted, otherwise under the
	 * internal one.
	 */
	View.OnClickListener clearCacheListener=new View.OnClickListener(){

		@Override
		public void onClick(View v){
			confirmDialog.dismiss();
			AppPaths.deleteFiles(getCachePath());
			ToastUtil.show( "图片缓存清除成功");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		activity = this;
		// initViews must run before initData because loadSettingValues uses the check boxes it
		// looks up. Their change listeners are already registered by then, so setChecked writes
		// the same values back into Constants.
		initViews();
		initData();
		// Created after the views; LogoutTask drops its databases and onDestroy closes it.
		dbManager = new DataBaseSQLiteManager(this);
		confirmDialog=new ConfirmDialog3(this);
		confirmDialog.setMessage("你确定要清除本地缓存?");
		confirmDialog.setConfirmButtonListener(clearCacheListener);
	}

	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("系统设置");
		draftView = (TextView) findViewById(R.id.set_draft);
		periodView = (TextView) findViewById(R.id.set_period);
		newTipBadge = (BadgeView) findViewById(R.id.new_tip);
		voiceCheckBox = (CheckBox) findViewById(R.id.set_cb_isopenVoice);
		receiveCheckBox = (CheckBox) findViewById(R.id.set_cb_isreceive);
		shakeCheckBox = (CheckBox) findViewById(R.id.set_cb_isShake);
		logoutView = (TextView) findViewById(R.id.login_out);
		nowMsgView = (TextView) findViewById(R.id.set_now_msg);
		findViewById(R.id.about_text).setOnClickListener(this);
		TextView resetPwd = (TextView)findViewById(R.id.set_tv_modifyPassword);
		draftView.setOnClickListener(this);
		periodView.setOnClickListener(this);
		findViewById(R.id.viersion_).setOnClickListener(this);
		receiveCheckBox.setOnCheckedChangeListener(this);
		voiceCheckBox.setOnCheckedChangeListener(this);
		shakeCheckBox.setOnCheckedChangeListener(this);
		logoutView.setOnClickListener(this);
		nowMsgView.setOnClickListener(this);
		resetPwd.setOnClickListener(this);
		findViewById(R.id.clear_text).setOnClickListener(this);
		
		shareHelper = new ShareHelper(this);
		shareHelper.init();
		shareHelper.setShareListener(this);

		newTipBadge.setVisibility(View.GONE);
        findViewById(R.id.set_tv_modify_phone).setOnClickListener(this);

		// Same visibility rule as the login listener in initTouristLoginUtil, which keeps the exit
		// row in step after a login change.
		if(!isLogined()){
			findViewById(R.id.layout_exit).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
		}

	}

    private void initData() {
		loadSettingValues();
	}

	private void loadSettingValues(){
		receiveCheckBox.setChecked(Constants.receiveNotification);
		voiceCheckBox.setChecked(Constants.playSound);
		shakeCheckBox.setChecked(Constants.vibrate);
		nowMsgView.setText(timeOptions[getRefreshTimeIndex()]);
	}
	
	/**
	 * Converts Constants.refreshInterval (seconds) to a timeOptions index using integer division:
	 * 300/60 = 5 gives 1, 1800 gives 2, and 60 or 90 give 0. Any other quotient, such as 120/60 =
	 * 2, falls back to the last option.
	 */
	private int getRefreshTimeIndex(){
		int index=timeOptions.length-1;
		LogUtil.d(TAG, "刷新时间" + "  "+Constants.refreshInterval/60);
		switch (Constants.refreshInterval/60) {
		case 1:
			index=0;
			break;
		case 5:
			index=1;
			break;
		case 30:
			index=2;
			break;
		default:
			break;
		}
		return index;
	}

	/**
	 * Uses <external storage>/Android/data/<package>/cache when external media is mounted and
	 * falls back to the internal cache directory otherwise. The directory is not checked for
	 * existence.
	 */
	private String getCachePath(){
		File f = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File cacheDir = new File(new File(sdCardDir, "Android"), "data");
			File dir = new File(new File(cacheDir, getPackageName()), "cache");
			f = dir;
		}
		if (null == f) {
			f = getCacheDir();
		}
		String p = null;
		if (f != null) {
			LogUtil.i(TAG, f.getPath());
			p = f.getPath();

		}
		return p;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is anchored to the main layout; the chosen interval and its label come back
		// through setRefreshInterval and showNowMsg.
		case R.id.set_now_msg:
			shareHelper.showPopup(findViewById(R.id.main));
			break;
		case R.id.set_draft: // 草稿箱
			Intent draftIntent = new Intent(activity, DraftActivity.class);
			startActivity(draftIntent);
			break;
		case R.id.set_period: // 提醒时间

			// SetInfoActivity writes the reminder start and end times directly into Constants,
			// which buildRemindTime later reads.
			Intent timeBackIntent = new Intent(activity, SetInfoActivity.class);
			startActivityForResult(timeBackIntent, 250);
			break;
        case R.id.set_tv_modify_phone:
            // Each of these two account actions proceeds only when the inherited autoJudgeAndLogin
            // check returns true.
            if (autoJudgeAndLogin()) {
                startActivity(new Intent(this, SetModifyPhoneActivity.class));
            }
            break;
		case R.id.set_tv_modifyPassword:
			if (autoJudgeAndLogin()) {
				Intent intent = new Intent(activity, ModifyPasswordActivity.class);
				// Places this activity in the application-wide attribute map under "setActivity"
				// before the password screen starts.
				UIApplication.getInstance().getAttributes().put("setActivity", this);
				startActivity(intent);
			}
			break;
		case R.id.viersion_: // 版本
			checkVersion();
			break;
		case R.id.clear_text:	//清除缓存
			confirmDialog.show();
			break;
		case R.id.about_text:
			Intent aboutInfoIntent = new Intent(SetActivity.this, AboutActivity.class);
			SetActivity.this.startActivity(aboutInfoIntent);
			break;
		// LogoutTask runs on its own thread while the UI thread clears the stored "sso" entry and
		// login info, finishes this screen and restarts at SplashActivity with LOGOUT_KEY set to
		// "yes". The background work can still be running after finish returns.
		case R.id.login_out:
			// 退出
			new Thread(new LogoutTask()).start();
			// 清空缓存及记录
			b_2.a();
			// 清空登录信息
			UIApplication.utils.remove("sso");
			TouristLoginUtil.clearLoginInfo();
			finish();
			Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra(TouristLoginUtil.LOGOUT_KEY, "yes");
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Stops the service by its action string alone.
	 */
	private void stopPushService() {
		Intent intent = new Intent();
		intent.setAction("com.android.pba.service");
        stopService(intent);
	}

	/**
	 * Broadcasts the "com.finish.action" action for any registered receivers.
	 */
	private void sendFinishBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.finish.action");
		sendBroadcast(intent);
	}

	/**
	 * Reads versionName, updateInfo and apkUrl, so it must run only after checkVersion has filled
	 * them. The downloader is kept in a field so onDestroy can cancel and release it.
	 */
	private void showUpdateDialog(){
		final UpdateDialog dialog=new UpdateDialog(this);
		dialog.setTitleText("有新版本:"+versionName);
		dialog.setContentText(updateInfo);
		dialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setConfirmButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(!TextUtils.isEmpty(apkUrl)){
					apkDownloader=new ApkDownloader(SetActivity.this, apkUrl);
					apkDownloader.startDownload();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Changes go only into the static Constants fields; they reach the server when
	 * uploadSystemConfig runs in onDestroy.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_cb_isreceive:
			Constants.receiveNotification=isChecked;
			break;
		case R.id.set_cb_isopenVoice:
			Constants.playSound=isChecked;
			break;
		case R.id.set_cb_isShake:
			Constants.vibrate=isChecked;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the UI thread. It resets the "fristskin" flag to true and removes the "mine"
	 * attribute. It drops the databases, queues the push-token delete request without waiting for
	 * it, stops the push SDK and the push service, cancels all notifications and deletes the user
	 * data directory.
	 */
	public class LogoutTask implements Runnable {
		@Override
		public void run() {

            UIApplication.utils.remove("sso");
			Map<String, Object> map = UIApplication.getInstance().getAttributes();
			if (map != null && map.containsKey("mine")) {
				map.remove("mine");
			}
			NumberUtils.clear();
			UIApplication.utils.putBoolean("fristskin", true);
			dbManager.dropAllDatabase();
			deletePushTokens();
			PushManager.getInstance().stopService(getApplicationContext());
			NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
			stopPushService();
			sendFinishBroadcast();
			AppPaths.deleteFiles(AppPaths.userDataPath);
		}
	}

	@Override
	protected void onDestroy() {
		// 保存修改后的系统配置
		uploadSystemConfig();
		if(apkDownloader!=null){
			apkDownloader.cancelDownload();
			apkDownloader.release();
			apkDownloader=null;
		}
		if (dbManager!=null) {
			dbManager.colos();
		}
		super.onDestroy();
	}

	/**
	 * Encodes each boolean as "1" or "0" and the refresh interval as seconds in a string; for
	 * example, refreshInterval 300 becomes "300".
	 */
	private String buildConfigJson() {
		SetEntity setModel = new SetEntity();
		setModel.setNotification(Constants.receiveNotification?String.valueOf(1) : String.valueOf(0));
		setModel.setGetNotificationTime(String.valueOf(Constants.refreshInterval));
		setModel.setNotificatonAllDay(Constants.remindAllDay?String.valueOf(1) : String.valueOf(0));
		setModel.setPlaySound(Constants.playSound? String.valueOf(1) : String.valueOf(0));
		setModel.setVibrate(Constants.vibrate?String.valueOf(1) : String.valueOf(0));
		setModel.setRemindTime(TextUtils.isEmpty(buildRemindTime())?"07:00-23:59":buildRemindTime());
		return new Gson().toJson(setModel);
	}

	/**
	 * Zero-pads each part to two digits: start 7:05 and end 23:00 give "07:05-23:00".
	 */
	private String buildRemindTime() {

		StringBuilder sb = new StringBuilder();
		if (Constants.remindStartHour < 10) {
			sb.append(String.valueOf(0) + String.valueOf(Constants.remindStartHour));
		} else {
			sb.append(String.valueOf(Constants.remindStartHour));
		}
		sb.append(":");
		if (Constants.remindStartMinute < 10) {
			sb.append(String.valueOf(0) + String.valueOf(Constants.remindStartMinute));
		} else {
			sb.append(String.valueOf(Constants.remindStartMinute));
		}
		sb.append("-");
		if (Constants.remindEndHour < 10) {
			sb.append(String.valueOf(0) + String.valueOf(Constants.remindEndHour));
		} else {
			sb.append(String.valueOf(Constants.remindEndHour));
		}
		sb.append(":");

		if (Constants.remindEndMinute < 10) {
			sb.append(String.valueOf(0) + String.valueOf(Constants.remindEndMinute));
		} else {
			sb.append(String.valueOf(Constants.remindEndMinute));
		}

		return sb.toString();
	}

	/**
	 * The JSON is saved locally under "sysConfig" before the request is queued, so it is kept even
	 * if the upload fails. The server's reply is only logged.
	 */
	private void uploadSystemConfig() {
		final String b = buildConfigJson();
		LogUtil.d(TAG, "准备上传的json=== " + b);
		UIApplication.utils.putString("sysConfig", b);
		// method 1 is POST
		StringRequest reqeust=new StringRequest(1,
				"http://service.example/api/my/updatemembersystemconfig/", new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						LogUtil.d(TAG, "上传系统设置成功");
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil.d(TAG, "上传系统设置失败 " +arg0.b());				
						
					}
		}){
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Sent as the form field system_config.
				map.put("system_config", TextUtils.isEmpty(b) ? "" : b);
				return map;
			}
		};
		RequestManager.getRequestQueue().add(reqeust);
	}

	/**
	 * Empty labels are ignored, so the current text stays.
	 */
	@Override
	public void showNowMsg(String msg){
		if (!TextUtils.isEmpty(msg)) {
			nowMsgView.setText(msg);
		}
	}

	/**
	 * The response holds config_content, a string that is itself JSON with version_code,
	 * version_name, update_info and apk_url. If the installed versionCode is 12 and the remote one
	 * is 13, the badge and update dialog appear; equal or higher shows the up-to-date toast.
	 * Malformed inner JSON shows the failure toast.
	 */
	private void checkVersion() {
		if(!NetworkUtil.isNetworkAvailable(activity)){
			ToastUtil.show("手机没有任何网络");
			return;
		}
		
		// The URL and parameter are set before buildUrl is called, and the built URL is used for
		// the GET request.
		ApiRequest apiRequest=ApiRequest.getInstance();
		apiRequest.setUrl("https://service.example/api/config/read/");
		apiRequest.addParam("config_id", "50001");
		StringRequest request=new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				UpdataInfoEntity model=new Gson().fromJson(response, UpdataInfoEntity.class);
				String config=model.getConfig_content();
				try {
					JSONObject json=new JSONObject(config);
					int code=json.getInt("version_code");
					versionName=json.getString("version_name");
					updateInfo=json.getString("update_info");
					apkUrl=json.getString("apk_url");
					PackageManager manager;
					PackageInfo info = null;
					manager = getPackageManager();
					info = manager.getPackageInfo(getPackageName(), 0);
					versionCode = info.versionCode;
					if(versionCode<code){
						newTipBadge.setVisibility(View.VISIBLE);
						showUpdateDialog();
					} else {
						ToastUtil.show( "当前已是最新版本");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show( "检查版本失败，请重试");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show( "检查版本失败，请重试");
			}
		});
		RequestManager.getRequestQueue().add(request);
	
	}
	
	/**
	 * Inverse of getRefreshTimeIndex: index 0, 1 and 2 become 60, 300 and 1800 seconds. Any other
	 * index leaves the current interval unchanged.
	 */
	@Override
	public void setRefreshInterval(int interval) {
		switch (interval) {
		case 0:
			Constants.refreshInterval=60;  //1分钟
			break;
		case 1:
			Constants.refreshInterval=5*60;  //5分钟
			break;
		case 2:
			Constants.refreshInterval=30*60;   //30分钟
			break;

		default:
			break;
		}
		
	}

	
	
	/**
	 *删除个推链接 
	 */
	private void deletePushTokens(){
		// Only queues a GET request; a success response goes to ApiRequest.handleResponse and a
		// failure is just logged.
		RequestQueue queue=RequestManager.getRequestQueue();
		ApiRequest request=ApiRequest.getInstance();
		request.setUrl("http://service.example/api/getuipush/delete/");
		StringRequest stepRequest=new StringRequest(request.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ApiRequest.handleResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "doPushEnd:--");
			}
		});
		queue.add(stepRequest);
		
	}

	@Override
	public void refreshViewAfterLogin() {}

	/**
	 * The listener ignores its isLogined argument and uses the activity's isLogined() instead, the
	 * same way initViews does.
	 */
	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		setTouristLoginUtil(new TouristLoginUtil(this, new TouristLoginUtil.TouristLoginListener() {
			@Override
			public void onLoginChanged(boolean isLogined, TouristLoginEvent authorEvent) {
				// 修改登录后，更新View
				if (!isLogined()) {
					findViewById(R.id.layout_exit).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
				}
			}
		}));
	}

	
}
