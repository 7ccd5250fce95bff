/*
 * Runs the system-settings screen. It mirrors the static flags in AppConfig onto checkboxes and
 * labels, and writes changes straight back into AppConfig. Those settings are only serialized and
 * uploaded in onDestroy, through toJson and uploadSystemSet. Logout is deferred: the click shows a
 * loading dialog and posts CloseThread one second later. CloseThread clears preferences, cached
 * objects, push, notifications and sessions, then logs out of the chat service. Both outcomes of
 * that logout reach startSplash, which restarts at the splash screen. A separate path queries the
 * server for a newer APK and offers to download it through ApkDownloader.
 */
package com.android.pba.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import third.auth.session.SessionCleaner;

import com.android.pba.R;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.ArrayWheelDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.UpDateDialog;
import com.android.pba.entity.SetEntity;
import com.android.pba.entity.UpdataInfoEntity;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.logic.ApkDownloader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.util.NetworkUtils;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.taobao.openimui.AliBaBaNotificationInitHelper;
import com.taobao.openimui.TaoBaoUserInfo;
import com.taobao.openimui.IMManager;
import com.third.widget.BadgeView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 * 
 */
public class SetActivity extends PBABaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/** 推送、提示音、震动开关 */
	private CheckBox mIsOpenVoice, mIsReceive, mIsShake;

	/**
	 * Created lazily on the first tap of the notify-time row and reused afterwards.
	 */
	private ArrayWheelDialog notifyTimeDialog;

	private TextView mNowTextView, mDraftTextView, mPeriodTextView,
			mOutTextView;

	/** 新版本提示 */
	private BadgeView mVersionTextView;

	private ApkDownloader mDownloader;

	/**
	 * Filled by checkUpdata's response and read later by showUpdataDialog and its download button.
	 */
	private String versionName, versionInfo, downloadUrl;

	/**
	 * mHandler and mCloseThread are created together on the first logout tap. onDestroy uses them
	 * to remove any CloseThread run that is still pending.
	 */
	private Handler mHandler;
	private CloseThread mCloseThread;
	/**
	 * Action string broadcast by finishMainActivity; any receiver registered for it is asked to
	 * close.
	 */
	public static final String FINISH_ACTION = "com.finish.action";

	/**
	 * Index order must match the positions handled in getPositionByTime and in the notify-time
	 * dialog's selection callback: 0 = 1 min, 1 = 5 min, 2 = 30 min.
	 */
	private String[] names = new String[] { "立即", "5分钟", "30分钟" };

	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
		initData();
		mLoadDialog = new LoadDialog(this);
		mLoadDialog.setTip("正在退出中...");
	}

	private void init() {
		initToolbar("系统设置");

		mDraftTextView = (TextView) findViewById(R.id.set_draft);
		mPeriodTextView = (TextView) findViewById(R.id.set_period);
		mVersionTextView = (BadgeView) findViewById(R.id.new_tip);
		mIsOpenVoice = (CheckBox) findViewById(R.id.set_cb_isopenVoice);
		mIsReceive = (CheckBox) findViewById(R.id.set_cb_isreceive);
		mIsShake = (CheckBox) findViewById(R.id.set_cb_isShake);
		mOutTextView = (TextView) findViewById(R.id.login_out);
		mNowTextView = (TextView) findViewById(R.id.set_now_msg);

		findViewById(R.id.about_text).setOnClickListener(this);
		TextView modifyPassword = (TextView) findViewById(R.id.set_tv_modifyPassword);
		mDraftTextView.setOnClickListener(this);
		mPeriodTextView.setOnClickListener(this);
		findViewById(R.id.viersion_).setOnClickListener(this);
		// The listeners are attached here, before initView calls setChecked. A stored value that
		// differs from a checkbox's current state therefore also runs onCheckedChanged, which
		// reapplies the sound and vibration flags.
		mIsReceive.setOnCheckedChangeListener(this);
		mIsOpenVoice.setOnCheckedChangeListener(this);
		mIsShake.setOnCheckedChangeListener(this);
		mOutTextView.setOnClickListener(this);
		mNowTextView.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		mVersionTextView.setVisibility(View.GONE);

		// 绑定手机
		findViewById(R.id.set_tv_modify_phone).setOnClickListener(this);

		/** 判断是否登录 */
		if (!isLogined()) {
			findViewById(R.id.layout_exit).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
		}

		((TextView) findViewById(R.id.tv_version_set)).setText(AppUtils
				.getVersionName(this));
	}

	private void initData() {
		initView();
	}

	private void initView() {
		mIsReceive.setChecked(AppConfig.isPushEnabled);
		// The voice checkbox is backed by AppConfig.isLocationEnabled and the shake checkbox by
		// AppConfig.isShareEnabled. onCheckedChanged and toJson use the same pairing.
		mIsOpenVoice.setChecked(AppConfig.isLocationEnabled);
		mIsShake.setChecked(AppConfig.isShareEnabled);
		mNowTextView.setText(names[getPositionByTime()]);
	}

	private int getPositionByTime() {
		// Any interval that is not 1, 5 or 30 whole minutes falls back to the last entry ("30分钟").
		// Integer division truncates, so 90 seconds gives 1 and maps to position 0.
		int position = names.length - 1;
		Logger.logInfo(TAG, "刷新时间  " + AppConfig.reminderIntervalSeconds / 60);
		switch (AppConfig.reminderIntervalSeconds / 60) {
		case 1:
			position = 0;
			break;
		case 5:
			position = 1;
			break;
		case 30:
			position = 2;
			break;
		default:
			break;
		}
		return position;
	}

	/**
	 * 获取应用缓存文件夹
	 */
	private String getAppCacheDir() {
		File dir = null;
		// When external storage is mounted, the path is built by hand as
		// <sdcard>/Android/data/<package>/cache. Otherwise the internal getCacheDir() is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			dir = new File(sdCard, "Android");
			dir = new File(dir, "data");
			dir = new File(dir, getPackageName());
			dir = new File(dir, "cache");
		}

		if (dir == null) {
			dir = getCacheDir();
		}

		if (dir != null) {
			Logger.logError(TAG, dir.getPath());
			return dir.getPath();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 草稿箱
		case R.id.set_draft:
			Intent intent = new Intent(this, DraftActivity.class);
			startActivity(intent);
			break;
		case R.id.set_now_msg:
			setNotifyTimeDialog();
			break;
		// 计时提醒
		case R.id.set_period:
			Intent gotoTimingRemindIntent = new Intent(this,
					SetInfoActivity.class);
			// Request code 250 is only passed along here. This class does not override
			// onActivityResult.
			startActivityForResult(gotoTimingRemindIntent, 250);
			break;
		// 绑定手机
		case R.id.set_tv_modify_phone:
			if (autoJudgeAndLogin()) {
				Intent intent_Phone = new Intent(this,
						SetModifyPhoneActivity.class);
				startActivity(intent_Phone);
			}
			break;
		// 修改密码
		case R.id.set_tv_modifyPassword:
			if (autoJudgeAndLogin()) {
				Intent passwordIntent = new Intent(this,
						ModifyPasswordActivity.class);
				// Puts this activity into the shared object map under "setActivity" before opening
				// ModifyPasswordActivity, so code with access to that map can reach this instance.
				UIApplication.getInstance().getObjMap()
						.put("setActivity", this);
				startActivity(passwordIntent);
			}
			break;
		// 检测更新
		case R.id.viersion_:
			checkUpdata();
			break;
		// 关于
		case R.id.about_text:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.login_out:
			mLoadDialog.show();
			// The handler and runnable are built only once. A second logout tap reuses them and
			// posts another run one second later.
			if (mHandler == null && mCloseThread == null) {
				mHandler = new Handler();
				mCloseThread = new CloseThread();
			}
			// CloseThread runs on the main thread because the Handler was created there. The
			// one-second delay lets the loading dialog appear first.
			mHandler.postDelayed(mCloseThread, 1000);
			break;
		default:
			break;
		}
	}

	private void setNotifyTimeDialog() {
		if (notifyTimeDialog == null) {
			notifyTimeDialog = new ArrayWheelDialog(this, ArrayWheelDialog.NOTIFY_TIME);
			notifyTimeDialog.setCyclic(true);
			notifyTimeDialog
					.setOnGenderSelectListener(new ArrayWheelDialog.OnItemSelectListener() {
						@Override
						public void onItemSelected(String item, int position) {
							// The chosen position is turned into seconds (60, 300 or 1800). That
							// value is what getPositionByTime later divides back into minutes.
							// Positions outside 0–2 change only the label.
							mNowTextView.setText(item);

							switch (position) {
							case 0:
								AppConfig.reminderIntervalSeconds = 1 * 60;
								break;
							case 1:
								AppConfig.reminderIntervalSeconds = 5 * 60;
								break;
							case 2:
								AppConfig.reminderIntervalSeconds = 30 * 60;
								break;
							default:
								break;
							}
						}
					});
		}
		notifyTimeDialog.show();
	}

	/**
	 * 发广播关闭首页的activity
	 */
	private void finishMainActivity() {
		Intent intent = new Intent();
		intent.setAction(FINISH_ACTION);
		sendBroadcast(intent);
	}

	public class CloseThread implements Runnable {

		@Override
		public void run() {

			Log.e("CloseThread", "CloseThread");

			/** 清除SharePreferences */
			UIApplication.mSharePreference.remove("sso");

			CartBadgeUtil.updateCartCount("0");
			/*** 删除临时数据 */
			Map<String, Object> objMap = UIApplication.getInstance()
					.getObjMap();
			// When either cached entry is present, both keys are removed.
			if (objMap != null && objMap.containsKey("mine")
					|| objMap.containsKey("mine_alibaba")) {
				objMap.remove("mine");
				objMap.remove("mine_alibaba");
			}
			/* 重置默认数据 */
			TextFormatUtils.resetDefaultSettings();

			/* 重置换肤 */
			UIApplication.mSharePreference.putBoolean("fristskin", true);

			/** 解除个推token绑定 */
			doPushEnd();
			// doPushEnd only queues an unbind request. The push service is stopped right after,
			// without waiting for that response.
			PushManager.getInstance().stopService(
					getApplicationContext());

			NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nMgr.cancelAll();

			finishMainActivity();

			FileUtil.deleteRecursively(FileUtil.imageDir);

			Map<String, TaoBaoUserInfo> taoBaoMap = UIApplication.getInstance()
					.getTaoBaoUserMap();
			if (taoBaoMap != null) {
				taoBaoMap.clear();
			}
			SessionCleaner.clear();

			TouristLoginManager.postLoginFailureEvent();

			// 退出阿里云旺
			IMManager.getInstance().logout(new com.alibaba.mobileim.channel.event.IWxCallback() {
				@Override
				public void onError(int code, String message) {
					startSplash();

				}

				@Override
				public void onSuccess(Object... results) {
					startSplash();

				}

				@Override
				public void onProgress(int progress) {
				}
			});

		}
	}

	public void startSplash() {
		// Skipped if the activity is already finishing, so a late logout callback does not touch
		// the dialog or start a second splash screen.
		if (!isFinishing()) {
			mLoadDialog.cancel();
			Intent intent = new Intent(SetActivity.this, SplashActivity.class);
			// The extra tells SplashActivity, under TouristLoginManager.extraFromTourist, that it
			// was opened by logout.
			intent.putExtra(TouristLoginManager.extraFromTourist, "yes");
			startActivity(intent);
			finish();
		}
	}


	private void showUpdataDialog() {
		final UpDateDialog dialog = new UpDateDialog(this);
		dialog.setTip("有新版本:" + versionName);
		dialog.setUpdateContent(versionInfo);
		dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With an empty downloadUrl the button only closes the dialog. Otherwise a new
				// ApkDownloader is stored in mDownloader so onDestroy can release it.
				if (!TextUtils.isEmpty(downloadUrl)) {
					mDownloader = new ApkDownloader(SetActivity.this,
							downloadUrl);
					mDownloader.start();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle takes effect at once in AppConfig. The sound and vibration toggles are also
		// pushed to the notification helper, but push reception only changes the flag.
		switch (buttonView.getId()) {
		/** 是否接受消息推送 */
		case R.id.set_cb_isreceive:
			AppConfig.isPushEnabled = isChecked;
			break;
		/** 是否接收系统提示音 */
		case R.id.set_cb_isopenVoice:
			AppConfig.isLocationEnabled = isChecked;
			AliBaBaNotificationInitHelper.setNeedSound(isChecked);
			break;
		/** 是否接收系统震动 */
		case R.id.set_cb_isShake:
			AppConfig.isShareEnabled = isChecked;
			AliBaBaNotificationInitHelper.setNeedVibrator(isChecked);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Settings are saved and uploaded on every exit from this screen, including the exit
		// caused by logout, before the downloader is released.
		uploadSystemSet();
		if (mDownloader != null) {
			mDownloader.unregisterCompletionReceiver();
			mDownloader.release();
			mDownloader = null;
		}
		super.onDestroy();

		// Cancels a CloseThread that is still pending, so logout cleanup does not run after the
		// screen is gone.
		if (mHandler != null && mCloseThread != null) {
			mHandler.removeCallbacks(mCloseThread);
		}
	}

	private String toJson() {
		SetEntity bean = new SetEntity();
		// Boolean flags are sent as "1"/"0" strings. The interval is sent in seconds, for example
		// 300 for five minutes.
		bean.setNotification(AppConfig.isPushEnabled ? String.valueOf(1) : String.valueOf(0));
		bean.setGetNotificationTime(String
				.valueOf(AppConfig.reminderIntervalSeconds));
		bean.setNotificatonAllDay(AppConfig.isVoiceEnabled ? String.valueOf(1) : String.valueOf(0));
		bean.setPlaySound(AppConfig.isLocationEnabled ? String.valueOf(1) : String.valueOf(0));
		bean.setVibrate(AppConfig.isShareEnabled ? String.valueOf(1) : String.valueOf(0));
		// getRemindTime is built twice, once for the emptiness check and once for the value. The
		// default "07:00-23:59" is used only when the first result is empty.
		bean.setRemindTime(TextUtils.isEmpty(getRemindTime()) ? "07:00-23:59"
				: getRemindTime());
		Gson gson = new Gson();
		return gson.toJson(bean);

	}

	private String getRemindTime() {
		// Each of the four fields is zero-padded to two digits. Start 7:05 and end 23:59 give
		// "07:05-23:59".
		StringBuilder builder = new StringBuilder();
		if (AppConfig.reminderStartHour < 10) {
			builder.append("0" + String.valueOf(AppConfig.reminderStartHour));
		} else {
			builder.append(String.valueOf(AppConfig.reminderStartHour));
		}
		builder.append(":");
		if (AppConfig.reminderStartMinute < 10) {
			builder.append("0" + String.valueOf(AppConfig.reminderStartMinute));
		} else {
			builder.append(String.valueOf(AppConfig.reminderStartMinute));
		}

		builder.append("-");
		if (AppConfig.reminderEndHour < 10) {
			builder.append("0" + String.valueOf(AppConfig.reminderEndHour));
		} else {
			builder.append(String.valueOf(AppConfig.reminderEndHour));
		}

		builder.append(":");

		if (AppConfig.reminderEndMinute < 10) {
			builder.append("0" + String.valueOf(AppConfig.reminderEndMinute));
		} else {
			builder.append(String.valueOf(AppConfig.reminderEndMinute));
		}
		return builder.toString();
	}

	private void uploadSystemSet() {
		String json = toJson();
		// The JSON is cached locally under "sysConfig" before the upload. With no listeners
		// attached, the upload's result is ignored.
		UIApplication.mSharePreference.putString("sysConfig", json);

		Map<String, String> params = new HashMap<String, String>();
		params.put("system_config", TextUtils.isEmpty(json) ? "" : json);
		VolleyManager.getInstance().post(
				"http://api.shop.example/api/my/updatemembersystemconfig/", params, null, null,
				null);

	}

	/**
	 * 检查版本新信息
	 */
	private void checkUpdata() {
		// Without a connection the user gets a toast and no request is made.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.showShortToast("手机没有任何网络");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("config_id", "50001");

		VolleyManager.getInstance().getWithParams("https://api.shop.example/api/config/read/",
				params, new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {
							return;
						}
						try {
							// The update data is a JSON string nested inside the config_content
							// field, so it is parsed twice. If the field is missing, optString
							// returns "", and Gson maps empty input to null, which leads to the
							// failure toast below.
							JSONObject jsonObject = new JSONObject(response);
							String config_content = jsonObject
									.optString("config_content");

							Gson gson = new Gson();
							UpdataInfoEntity entity = gson.fromJson(
									config_content, UpdataInfoEntity.class);
							if (entity == null) {
								ToastUtils.showShortToast("检查版本失败，请重试");
								return;
							}

							int newVersionCode = entity.getVersion_code();
							versionName = entity.getVersion_name();
							versionInfo = entity.getUpdate_info();
							downloadUrl = entity.getApk_url();

							Logger.logWarn("dev_user",
									"old = " + AppUtils.getVersionCode(SetActivity.this));
							Logger.logWarn("dev_user", "new = " + newVersionCode);

							// Only a strictly higher server version code triggers the badge and
							// the dialog. An equal code gives the "already latest" toast.
							if (AppUtils.getVersionCode(SetActivity.this) < newVersionCode) {
								mVersionTextView.setVisibility(View.VISIBLE);
								showUpdataDialog();
							} else {
								ToastUtils.showShortToast("当前已是最新版本");
							}
						} catch (JSONException | JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtils.showShortToast("检查版本失败，请重试");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						ToastUtils.showShortToast("检查版本失败，请重试");
					}
				}, "SetActivity_checkUpdata");
		addVolleyTag("SetActivity_checkUpdata");
	}

	/**
	 * 解绑定push
	 */
	private void doPushEnd() {
		// Fire-and-forget GET with no listeners. It is tagged with TAG rather than a
		// method-specific tag.
		VolleyManager.getInstance().getSimple(
				"http://api.shop.example/api/getuipush/delete/", null, null, TAG);
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();

		// Replaces the base login helper with one whose callback keeps the logout row's visibility
		// in step with the current login state.
		setTouristLoginUtil(new TouristLoginManager(this,
				new TouristLoginManager.LoginStateListener() {
					@Override
					public void onLoginStateChanged(boolean loginState,
							TouristLoginEvent event) {
						/** 判断是否登录 */
						if (!isLogined()) {
							findViewById(R.id.layout_exit).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.layout_exit).setVisibility(
									View.VISIBLE);
						}
					}

				}));

	}

}
