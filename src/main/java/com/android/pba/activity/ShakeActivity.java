/*
 * Runs a shake-to-win lottery screen. On create it loads the remaining-shake count, a list of
 * other users' awards that loops through a notice bar, and, on the first visit only, a rules
 * dialog. A shake stops sensor listening, plays a 2-second split animation with vibration and
 * requests a result; a 2000 ms timer and that response race, and whichever finishes second calls
 * selectDialogInfo, coordinated by isWebReturn and isShakeReturn. Listening resumes 500 ms after
 * any result-dialog button, when the rules dialog is cancelled, or when a request fails.
 */
package com.android.pba.activity;

import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.ShakeDialogAsk;
import com.android.pba.dialog.ShakeDialogInfo;
import com.android.pba.entity.ShakeMeEntity;
import com.android.pba.entity.ShakeOtherAwardEntity;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.util.NetworkUtils;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.third.widget.ShakeListener;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends PBABaseActivity implements View.OnClickListener {

	private static final String TAG = "ShakeActivity";

	private static final int TIMER_PERIOD = 500;
	/**
	 * Doubled in initShake to give the 2000 ms wait after a shake, which equals the two 1000 ms
	 * halves of startAnim.
	 */
	private static final int TIMER_STOP = 1 * 1000;

	/**
	 * Page size sent as the "count" parameter of the award-list request; only page 1 is ever
	 * requested.
	 */
	private static final String COUNT = "20";

	/**
	 * Codes compared against the integer parsed from the shake response's "type" field; any value
	 * outside 0..4 falls to the default branch of selectDialogInfo, which only restarts listening.
	 */
	private static final int TYPE_OVER = 0;

	private static final int TYPE_GOODS = 1;
	private static final int TYPE_INTEGRAL = 2;
	private static final int TYPE_RED = 3;
	private static final int TYPE_NONE = 4;

	private ShakeListener mShakeListener = null;

	private Vibrator mVibrator;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ShakeDialogInfo mShakeResultDialog;

	/**
	 * Incremented after each notice is shown and reduced modulo the list size in showNotice, so
	 * the notice bar cycles through the list.
	 */
	private volatile int timeNum = 0; // 播放到第几条消息

	/**
	 * Set true when the shake response has been parsed; isShakeReturn is set when the 2000 ms
	 * timer fires. Whichever side sees the other flag already set shows the dialog and clears
	 * both.
	 */
	private volatile boolean isWebReturn = false;
	private volatile boolean isShakeReturn = false;

	/**
	 * Set by a failed or unparsable shake request and cleared by a parsed one; it stops the timer
	 * from showing the loading dialog for a request that has already ended in error.
	 */
	private volatile boolean isMyShakeWebError = false;

	private View askView; // 抽奖说明

	private LoadDialog loadDialog;

	private TextView remainTextView; // 剩余次数
	private TextView noticeBarTextView; // 通告栏

	private String remainString;
	/**
	 * Last parsed result, stored so the timer callback can show it if the response arrived first.
	 */
	private volatile int myType;
	private ShakeMeEntity mEntity;
	private List<ShakeOtherAwardEntity> timeAwardList = new ArrayList<ShakeOtherAwardEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadDialog has to exist before getDataRemainTime and getDataAsk run, because both call
		// loadDialog.show() at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		initTile();
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);

		initShake();

		loadDialog = new LoadDialog(ShakeActivity.this);

		getDataRemainTime();
		getDataAward();
		if (isFirstCome()) {
			getDataAsk();
		}
	}

	@Override
	public void setStatusBarTranslucentLib() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.shake_bg));
	}

	/**
	 * Reads "isShakeFirstCome" with default true and writes false on the first read, so this
	 * returns true only the first time for a given preferences store.
	 */
	private boolean isFirstCome() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ShakeActivity.this);
		SharedPreferences.Editor mEdit1 = sp.edit();
		boolean isFirst = sp.getBoolean("isShakeFirstCome", true);
		if (isFirst) {
			mEdit1.putBoolean("isShakeFirstCome", false);
			mEdit1.commit();
		}
		return isFirst;
	}

	private void initView() {
		remainTextView = (TextView) findViewById(R.id.txt_shake_remain);
		noticeBarTextView = (TextView) findViewById(R.id.txt_shake_notice_bar);
		askView = findViewById(R.id.layout_shake_ask);
		askView.setOnClickListener(this);
	}

	/**
	 * Cancelling the rules dialog is what restarts sensor listening after onClick or onCreate
	 * asked for the rules.
	 */
	private void initAskDialog(String url) {
		ShakeDialogAsk ask = new ShakeDialogAsk(ShakeActivity.this, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(android.content.DialogInterface dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
						mShakeListener.start();
					}
				});
		ask.setInfo(url);
		ask.show();
	}

	/**
	 * A new dialog is built for every result, and only the newest is kept in the field that
	 * onDestroy dismisses. All three buttons share infoClickListener.
	 */
	private void initInfoDialog() {
		mShakeResultDialog = new ShakeDialogInfo(ShakeActivity.this);
		mShakeResultDialog.setAgain1Listener(infoClickListener);
		mShakeResultDialog.setAgain2Listener(infoClickListener);
		mShakeResultDialog.setGo2Listener(infoClickListener);
	}

	private void initTile() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText("摇一摇");
		title.setTextColor(Color.WHITE);
		findViewById(R.id.view_line_title).setVisibility(View.GONE);
		TextView back = (TextView) findViewById(R.id.txt_back);
		back.setTextColor(Color.WHITE);
		back.setOnClickListener(this);
	}

	/**
	 * Builds the sensor listener and defines the shake sequence. Stopping the listener first keeps
	 * further shakes from starting a second request, and both flags are reset before the request
	 * so a stale result is not shown.
	 */
	public void initShake() {
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				startAnim();
				mShakeListener.stop();
				isWebReturn = false;
				isShakeReturn = false;
				getDataMyShake();
				startVibrato();

				// The Handler is bound to the looper of the thread delivering onShake; the
				// runnable fires 2 * TIMER_STOP = 2000 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isShakeReturn = true;
						// If the response is already in, the result is shown now. Otherwise the
						// loading dialog appears, unless the request has already failed, and the
						// shake response listener dismisses it later.
						if (isWebReturn && !isFinishing()) {
							selectDialogInfo(myType, mEntity);
							isWebReturn = false;
							isShakeReturn = false;
						} else if (!isMyShakeWebError && !isFinishing()) {
							loadDialog.show();
						}
						mVibrator.cancel();
					}
				}, 2 * TIMER_STOP);

			}
		});

	}

	/**
	 * The upper half gets a move of minus half its own height over 1000 ms, plus a move of plus
	 * half that starts at 1000 ms; the lower half mirrors this. The whole effect lasts 2000 ms.
	 */
	public void startAnim() {// 定义摇一摇动画动画

		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() { // 定义震动
		// Android patterns start with an off delay, so this waits 500 ms, vibrates 200 ms, waits
		// 500 ms, then vibrates 200 ms, 1400 ms in all. The -1 means no repeat.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	@Override
	protected void onDestroy() {
		// Stops sensor callbacks and closes the latest result dialog so neither outlives the
		// activity.
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		if (mShakeResultDialog != null) {
			mShakeResultDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_shake_ask:
			// Listening stays stopped while the rules load; it is restarted by cancelling the
			// rules dialog or by the request's error listener.
			mShakeListener.stop();
			getDataAsk();
			break;
		case R.id.txt_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void getDataRemainTime() {
		// The loading dialog is dismissed in both the response and error callbacks. Each callback
		// returns early once the activity is finishing, so no view is touched after finish.
		loadDialog.show();
		String url = "http://app.shakeshop.example/api/wave/wavenum/";
		VolleyManager.getInstance().getSimple(url,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if(isFinishing()){
							return;
						}
						loadDialog.dismiss();
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {
						} else {
							try {
								JSONObject object = new JSONObject(response);
								remainString = object
										.optString("remain_count");
								remainTextView.setText(remainString);
								// A remaining count of exactly "0" shows the used-up dialog with a
								// null entity, so its default text is used.
								if (!TextUtils.isEmpty(remainString) && remainString.equals("0") && !isFinishing()) {
									selectDialogInfo(TYPE_OVER, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						loadDialog.dismiss();
					}
				}, TAG + "_getDataRemainTime");
		this.addVolleyTag(TAG + "_getDataRemainTime");
	}

	/**
	 * Fetches page 1 of COUNT = 20 award records and starts the notice bar loop. No error listener
	 * is passed, so a failure leaves the bar unchanged.
	 */
	private void getDataAward() {
		String url = "http://app.shakeshop.example/api/wave/waveawardlist/";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("page", "1");
		paramMap.put("count", COUNT);

		VolleyManager.getInstance().getWithParams(url, paramMap,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
						} else {
							Gson gson = new Gson();
							Type type = new TypeToken<List<ShakeOtherAwardEntity>>() {
							}.getType();
							List<ShakeOtherAwardEntity> list = gson.fromJson(
									response, type);
							// The list is cleared and refilled in place, and the notice loop is
							// then started from the current timeNum.
							timeAwardList.clear();
							timeAwardList.addAll(list);
							noticeBarAniset();
						}
					}
				}, null, TAG + "_getDataAward");
		this.addVolleyTag(TAG + "_getDataAward");
	}

	/**
	 * Requests the result of one shake. Its callbacks take part in the race with the timer in
	 * initShake, and the error paths restart listening so the user can shake again.
	 */
	private void getDataMyShake() {
		String url = "http://app.shakeshop.example/api/wave/wave/";
		VolleyManager.getInstance().getSimple(url,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if(isFinishing()){
							return;
						}
						// Also closes the loading dialog that the timer may have shown while this
						// request was pending.
						loadDialog.dismiss();
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {
						} else {
							try {
								JSONObject object = new JSONObject(response);
								ShakeMeEntity entity = new ShakeMeEntity();
								entity.setAward_template(object
										.optString("award_template"));
								entity.setAward_template_keyword(object
										.optString("award_template_keyword"));
								entity.setAward_template_num(object
										.optString("award_template_num"));
								entity.setType(object.optString("type"));
								// The nested "data" object is converted to ShakeMeEntity.Data only
								// when it is not empty, so non-goods results keep a null data.
								String data = object.optString("data");
								if (!VolleyManager.getInstance()
										.isEmptyResponse(data)) {
									Gson gson = new Gson();
									entity.setData(gson.fromJson(data,
											ShakeMeEntity.Data.class));
								}
								// The remaining-count view is updated from award_template_num, the
								// count the server returns with this shake.
								remainTextView.setText(entity
										.getAward_template_num());
								// A missing "type" gives "" from optString, and Integer.valueOf
								// then throws NumberFormatException. The catch block below handles
								// that by marking an error and restarting listening.
								myType = Integer.valueOf(entity.getType());
								mEntity = entity;

								isWebReturn = true;
								isMyShakeWebError = false;
								// The timer has already fired, so the result is shown here, and
								// both flags are cleared for the next shake.
								if (isShakeReturn && !isFinishing()) {
									selectDialogInfo(myType, mEntity);
									isWebReturn = false;
									isShakeReturn = false;
								}
								// Broadcasts the new count through EventBus with event type
								// "discover" to any subscribers.
								HomeEvent homeEvent = new HomeEvent();
								homeEvent.setEventType("discover");
								homeEvent.setResponse(entity
										.getAward_template_num());
								EventBus.getDefault().post(
										homeEvent);

								ZhugeAnalytics.trackEvent(R.string.zhuge_shake);
								String webview = object
										.optString("webview");
								AppUtils.openWebPage(ShakeActivity.this, webview);
							} catch (Exception e) {
								e.printStackTrace();
								isMyShakeWebError = true;
								loadDialog.dismiss();
								mShakeListener.start();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						loadDialog.dismiss();
						// Setting the flag keeps the pending timer from showing the loading
						// dialog. The toast reports no connection when offline and the server's
						// error message otherwise.
						isMyShakeWebError = true;
						Logger.logError(TAG, "getDataWithChild onErrorResponse");
						if (!NetworkUtils.isNetworkConnected(ShakeActivity.this)) {
							ToastUtils.showShortToast("无网络链接");
						} else {
							ToastUtils.showShortToast(e.getErrMsg());
						}
						mShakeListener.start();
					}
				}, TAG + "_getDataMyShake");
		this.addVolleyTag(TAG + "_getDataMyShake");
	}

	private void getDataAsk() {
		// Loads config entry 200020 and passes its "config_content" to the rules dialog. Only the
		// error path restarts listening here; on success that happens when the dialog is
		// cancelled.
		loadDialog.show();
		String url = "http://app.shakeshop.example/api/config/read/config_id/200020/";
		VolleyManager.getInstance().getSimple(url,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if(isFinishing()){
							return;
						}
						loadDialog.dismiss();
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {
						} else {
							try {
								JSONObject object = new JSONObject(response);
								String content = object
										.optString("config_content");
								if (!isFinishing()) {
									initAskDialog(content);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						loadDialog.dismiss();
						if (!NetworkUtils.isNetworkConnected(ShakeActivity.this)) {
							ToastUtils.showShortToast("无网络链接");
						}
						mShakeListener.start();
					}
				}, TAG + "_getDataAsk");
		this.addVolleyTag(TAG + "_getDataAsk");
	}

	/**
	 * The index wraps by the list size: with 20 records and timeNum 23, record 3 is shown. The
	 * list must be non-empty here because the index is taken modulo its size.
	 */
	private String showNotice(int timeNum) {
		ShakeOtherAwardEntity entity = timeAwardList.get((timeNum)
				% timeAwardList.size());
		// Text is the message, two spaces, then the record's add_time formatted as a relative day.
		String notice = entity.getMsg() + "  "
				+ TimeFormatUtil.formatRelativeDay(entity.getAdd_time());
		noticeBarTextView.setText(notice);
		return notice;
	}

	/**
	 * Shows one notice and animates it. For the first 500 ms it slides from 2.0 to 0.5 heights
	 * while fading in from 0.1, and from 1000 ms to 1500 ms it slides from -1.0 to -2.5 while
	 * fading out.
	 */
	private void noticeBarAniset() {
		showNotice(timeNum);
		timeNum = timeNum + 1;
		AnimationSet animSet = new AnimationSet(true);
		TranslateAnimation transAni0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		transAni0.setDuration(500);
		AlphaAnimation alphaAni0 = new AlphaAnimation(0.1f, 1);
		alphaAni0.setDuration(500);
		TranslateAnimation transAni1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, -2.5f);
		transAni1.setDuration(500);
		transAni1.setStartOffset(1000);
		AlphaAnimation alphaAni1 = new AlphaAnimation(1, 0.1f);
		alphaAni1.setDuration(500);
		alphaAni1.setStartOffset(1000);
		animSet.addAnimation(transAni0);
		animSet.addAnimation(alphaAni0);
		animSet.addAnimation(transAni1);
		animSet.addAnimation(alphaAni1);
		// Fill-after keeps the faded-out end state until the next call replaces the animation.
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		noticeBarTextView.startAnimation(animSet);
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Calls the method again when the set ends, so the bar shows the next notice every
			// 1500 ms for as long as the view animates.
			@Override
			public void onAnimationEnd(Animation animation) {
				noticeBarAniset();
			}
		});
	}

	/**
	 * Slides the bar from 1.0 to -1.0 heights over 500 ms, then, after 500 ms, from -1.0 to -3.0
	 * over 500 ms. The end of the second slide calls the method again, so it repeats.
	 */
	private void noticeBarAnimation() {
		TranslateAnimation tsAniUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		tsAniUp.setDuration(500);
		tsAniUp.setFillEnabled(true);
		tsAniUp.setFillAfter(true);
		noticeBarTextView.setAnimation(tsAniUp);
		tsAniUp.startNow();
		noticeBarTextView.postDelayed(new Runnable() {

			@Override
			public void run() {
				TranslateAnimation tsAniUp = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, -3.0f);
				tsAniUp.setFillEnabled(true);
				tsAniUp.setFillAfter(true);
				tsAniUp.setDuration(500);
				noticeBarTextView.setAnimation(tsAniUp);
				tsAniUp.start();
				tsAniUp.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						noticeBarAnimation();
					}
				});
			}
		}, 500);

	}

	/**
	 * Every button closes the dialog, and the "go" button also opens the shop cart. For any id,
	 * including unknown ones, listening restarts 500 ms later.
	 */
	private DialogInterface.OnClickListener infoClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {

			switch (id) {
			case R.id.txt_shakeinfo_1again:
				dialog.dismiss();
				break;
			case R.id.txt_shakeinfo_2again:
				dialog.dismiss();
				break;
			case R.id.txt_shakeinfo_2go:
				dialog.dismiss();
				Navigator.startActivity(ShakeActivity.this,
						ShopCartActivity.class);
				break;

			default:
				break;
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mShakeListener.start();
				}
			}, 500);
		}
	};

	/**
	 * Builds a fresh result dialog and stops listening until a dialog button is pressed. The type
	 * picks the title, icons, button row and text; a null entity gives fixed fallback text.
	 */
	private void selectDialogInfo(int type, ShakeMeEntity entity) {
		initInfoDialog();
		mShakeListener.stop();
		switch (type) {
		case TYPE_OVER:
			mShakeResultDialog.getTitleTextView().setText("次数已用完");
			mShakeResultDialog.getAgain1TextView().setText("明天再来");
			mShakeResultDialog.getIconFace().setImageResource(
					R.drawable.s_expression_nose);
			mShakeResultDialog.getIconInfo().setImageResource(
					R.drawable.s_reward_calendar);
			// Used-up and non-goods results hide the two-button row; the goods case instead hides
			// the single "again" button and shows that row.
			mShakeResultDialog.hintSpecialView(R.id.tableRow_2txt);
			if (entity != null) {
				mShakeResultDialog.getInfoTextView().setText(
						entity.getAward_template());
			} else {
				mShakeResultDialog.getInfoTextView().setText("别摇了，明天再来");
			}
			mShakeResultDialog.show();
			break;
		case TYPE_GOODS:
			mShakeResultDialog.getTitleTextView().setText("手气不错");
			mShakeResultDialog.getIconFace().setImageResource(
					R.drawable.s_expression_nose);
			mShakeResultDialog.hintSpecialView(R.id.txt_shakeinfo_1again);
			mShakeResultDialog.showSpecialView(R.id.tableRow_2txt);
			// Goods text is the name, original price in yuan, a newline and the template, and the
			// goods picture is loaded into the info icon.
			if (entity != null && entity.getData() != null) {
				String award_template = entity.getData().getGoods_name()
						+"   原价: "+ entity.getData().getGoods_price()+"元"
						+ "\n" +entity.getAward_template();
				mShakeResultDialog.getInfoTextView().setText(
						award_template);
				ImageLoader.getInstance().displayImage(
						ShakeActivity.this, entity.getData().getList_picture(),
						mShakeResultDialog.getIconInfo());
			} else {
				mShakeResultDialog.getIconFace().setImageResource(
						R.drawable.s_expression_nose);
				mShakeResultDialog.getInfoTextView().setText("摇到了商品");
			}
			mShakeResultDialog.show();
			break;
		case TYPE_INTEGRAL:
			mShakeResultDialog.getTitleTextView().setText("手气不错");
			mShakeResultDialog.getAgain1TextView().setText("再摇一次");
			mShakeResultDialog.getIconFace().setImageResource(
					R.drawable.s_expression_happy);
			mShakeResultDialog.getIconInfo().setImageResource(
					R.drawable.s_reward_gold);
			mShakeResultDialog.hintSpecialView(R.id.tableRow_2txt);
			if (entity != null) {
				mShakeResultDialog.getInfoTextView().setText(
						entity.getAward_template());
			} else {
				mShakeResultDialog.getInfoTextView().setText("摇到了积分");
			}
			mShakeResultDialog.show();
			break;
		case TYPE_RED:
			mShakeResultDialog.getTitleTextView().setText("人品爆发");
			mShakeResultDialog.getAgain1TextView().setText("再摇一次");
			mShakeResultDialog.getIconFace().setImageResource(
					R.drawable.s_expression_happy);
			mShakeResultDialog.getIconInfo().setImageResource(
					R.drawable.s_reward_red);
			mShakeResultDialog.hintSpecialView(R.id.tableRow_2txt);
			if (entity != null) {
				String keyword0 = entity.getAward_template_keyword();
				String template0 = entity.getAward_template();
				// The keyword is wrapped in a pink font tag for Html.fromHtml. "{keyword}" is
				// first reduced to "keyword", then every "keyword" is replaced: template "got
				// {keyword}" with keyword "5" becomes "got <font color='#ff82ab'>5</font>".
				keyword0 = "<font color='#ff82ab'>" + keyword0 + "</font>";// 粉红
				template0 = template0.replace("{keyword}", "keyword");
				Logger.logDebug("tester", template0);
				template0 = template0.replace("keyword", keyword0);
				mShakeResultDialog.getInfoTextView().setText(
						Html.fromHtml(template0));
			} else {
				mShakeResultDialog.getInfoTextView().setText("摇到了红包");
			}
			mShakeResultDialog.show();
			break;
		case TYPE_NONE:
			mShakeResultDialog.getTitleTextView().setText("别灰心");
			mShakeResultDialog.getAgain1TextView().setText("再摇一次");
			mShakeResultDialog.getIconFace().setImageResource(
					R.drawable.s_expression_smoke);
			mShakeResultDialog.getIconInfo().setImageResource(
					R.drawable.s_reward_empty);
			mShakeResultDialog.hintSpecialView(R.id.tableRow_2txt);
			if (entity != null) {
				mShakeResultDialog.getInfoTextView().setText(
						entity.getAward_template());
			} else {
				mShakeResultDialog.getInfoTextView().setText("啥都没摇到");
			}
			mShakeResultDialog.show();
			break;

		default:
			// No dialog is shown for an unknown type, so listening is restarted here directly.
			mShakeListener.start();
			break;
		}
	}
}
