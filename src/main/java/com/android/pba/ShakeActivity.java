/*
 * Runs a shake-to-win screen: each detected shake plays a split-image animation, vibrates, asks
 * the server for a draw, and shows the outcome in a dialog once both the two-second animation and
 * the response are done. The shake callback and the result response race each other through the
 * resultReady, waitingForShake and requestFailed flags, and whichever finishes second opens the
 * dialog. The detector is stopped while a draw, the rules tip or a result is on screen. It is
 * restarted when a result button is pressed, the tip is cancelled, or a request fails. On creation
 * the screen also loads the remaining draw count and starts a looping ticker of other users'
 * awards; on the first visit it fetches the rules tip before shaking is enabled.
 */
package com.android.pba;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.android.pba.dialog.AwardDialog;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.PromptDialog;
import com.android.pba.entity.ShakeMeEntity;
import com.android.pba.entity.ShakeOtherAwardEntity;
import com.android.pba.image.ImageOptions;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.NetworkUtil;
import com.android.pba.net.RequestManager;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.third.widget.ShakeDetector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：摇一摇主界面
 */
public class ShakeActivity extends BaseFragmentActivity_ implements
		View.OnClickListener {

	/**
	 * Created in initShakeListener. It must exist before any start or stop call, including those
	 * made from request callbacks.
	 */
	private ShakeDetector shakeDetector = null;

	/**
	 * Shared by the remaining-count, config and shake-result requests; each of their listeners
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Rebuilt on every showResult by initResultDialog, so this holds only the latest dialog, which
	 * onDestroy dismisses.
	 */
	private PromptDialog resultDialog;

	private RelativeLayout shakeUpLayout, shakeDownLayout;

	private TextView remainText; // 摇奖次数
	private TextView noticeText;
	private View askLayout;
	private Vibrator vibrator;
	/**
	 * Kept as a field so onDestroy can remove the pending two-second result runnable posted on
	 * each shake.
	 */
	private final Handler shakeHandler = new Handler();
	
	/**
	 * Raw string from the server; only the exact value "0" opens the out-of-draws dialog.
	 */
	private String remainCount;
	/**
	 * Grows by one per ticker step and is never reset; showNotice wraps it by the list size.
	 */
	private volatile int noticeIndex = 0;
	/**
	 * Set by a successful result response and cleared once shown; tells the delayed runnable that
	 * the response arrived first.
	 */
	private volatile boolean resultReady = false;
	/**
	 * Set by the delayed runnable after two seconds; tells the response handler that the animation
	 * ended first, so it must show the result itself.
	 */
	private volatile boolean waitingForShake = false;
	/**
	 * Set by the result error listener so a still-pending runnable does not open a loading dialog.
	 * It is reset only by a successful response, not at the start of a shake.
	 */
	private volatile boolean requestFailed = false;
	private volatile int awardType;
	/**
	 * Last parsed draw, held until either the runnable or the response handler shows it.
	 */
	private ShakeMeEntity shakeResult;
	
	/**
	 * Replaced in full on each award-list response and read by showNotice.
	 */
	private List<ShakeOtherAwardEntity> awardList = new ArrayList<ShakeOtherAwardEntity>(); // 摇奖列表

	/**
	 * One listener serves all three result-dialog buttons; the switch treats which as the id of
	 * the pressed view.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface view, int which) {
			switch (which) {
			case R.id.txt_shakeinfo_1again: // 再摇一次
			case R.id.txt_shakeinfo_2again:
				view.dismiss();
				break;
			case R.id.txt_shakeinfo_2go:
				view.dismiss();
				// The go button also opens the pay activity, on top of closing the dialog.
				Intent intent = new Intent(ShakeActivity.this,
						WXPayEntryActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
			// Every click, matched or not, restarts the detector 500 ms later. Without this,
			// shaking stays off after a result, since showResult stopped it.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shakeDetector.start();
				}
			}, 500);
		}

	};

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shake);
        initTitleBar();
        initViews();
        // The string is the system vibrator service name; vibrate and the shake runnable both use
        // this instance.
        vibrator = (Vibrator) getApplication().getSystemService("vibrator");
        shakeUpLayout = (RelativeLayout)findViewById(R.id.shakeImgUp);
        shakeDownLayout = (RelativeLayout)findViewById(R.id.shakeImgDown);
        // Must run before the start call below and before any request callback that starts or
        // stops the detector.
        initShakeListener();
        // Must exist before the requests below, which show and dismiss it.
        loadingDialog = new LoadingDialog(ShakeActivity.this);
        requestRemainCount();
        requestAwardList();
        // On the first visit the detector is started only by cancelling the rules tip or by a
        // config failure; otherwise shaking is enabled at once.
        if (isFirstShake()) {
        	requestConfig();
        } else {
        	shakeDetector.start();
        }
	}
	
	/**
	 * Reads the flag and clears it in the same call, so this returns true only on the first call
	 * for these preferences; commit writes synchronously.
	 */
	private boolean isFirstShake() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		boolean isFirst = sp.getBoolean("isShakeFirstCome", true);
		if (isFirst) {
			e.putBoolean("isShakeFirstCome", false);
			e.commit();
		}
		return isFirst;
	}
	
	private void initViews() {
		remainText = (TextView)findViewById(R.id.txt_shake_remain);
		noticeText = (TextView)findViewById(R.id.txt_shake_notice_bar);
		askLayout = (View)findViewById(R.id.layout_shake_ask);
		// Tapping the ask area reopens the rules through onClick.
		askLayout.setOnClickListener(this);
	}
	
	/**
	 * 显示规则
	 */
	private void showTip(String msg) {
			// Cancelling this dialog is the only place in showTip that restarts the detector, so
			// closing the rules re-enables shaking.
			final AwardDialog dialog = new AwardDialog(this, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) dialog.dismiss();
					shakeDetector.start();
				}
			});
			dialog.setContent(msg);
			dialog.show();
	}
	
	/**
	 * 初始化对话框按钮事件
	 */
	private void initResultDialog() {
		// A new dialog each time, so texts and views set for an earlier result do not carry over
		// to this object.
		resultDialog = new PromptDialog(this);
		resultDialog.setAgainOneListener(dialogClickListener);
		resultDialog.setAgainTwoListener(dialogClickListener);
		resultDialog.setGoListener(dialogClickListener);
	}
	
	private void initTitleBar() {
		TextView titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("摇一摇");
		titleText.setTextColor(Color.WHITE);
		findViewById(R.id.view_line_title).setVisibility(View.GONE);
		TextView txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setTextColor(Color.WHITE);
		txtBack.setOnClickListener(this);
	}

	/**
	 * 初始化摇一摇
	 */
	public void initShakeListener() {
		shakeDetector = new ShakeDetector(this);
		// Stopping the detector first makes one shake produce one draw; both flags are cleared
		// before the request so stale values from the last draw cannot trigger a show.
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
					@Override
					public void onShake() {
						playShakeAnimation(); // 摇动动画
						shakeDetector.stop(); // 执行停止
						resultReady = false;
						waitingForShake = false;
						requestShakeResult();
						vibrate(); // 手机震动
						// Two seconds matches the two 1000 ms phases of playShakeAnimation. If the
						// response arrives at 800 ms, resultReady is true here and the dialog
						// opens at 2000 ms; if it arrives at 3000 ms, this shows the loading
						// dialog and the response handler opens the result.
						shakeHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								waitingForShake = true;
								if (resultReady) {
									showResult(awardType, shakeResult);
									resultReady = false;
									waitingForShake = false;
								} else if (!requestFailed) {
									loadingDialog.show();
								}
								// Ends any vibration still running; the pattern itself lasts 1400
								// ms.
								vibrator.cancel();
							}
						} , 2000);
					}
				});
	}

	/**
	 * 播放摇一摇动画
	 */
	public void playShakeAnimation() {
		// Each half moves half its own height apart for 1000 ms, then the offset second
		// translation moves it back. With -0.5 then +0.5 the combined shift ends at 0, so the
		// halves close again.
		AnimationSet animationUp = new AnimationSet(true);
		TranslateAnimation uptAnim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5F);
		uptAnim1.setDuration(1000);
		TranslateAnimation upAnim2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5F);
		upAnim2.setDuration(1000);
		upAnim2.setStartOffset(1000);
		animationUp.addAnimation(uptAnim1);
		animationUp.addAnimation(upAnim2);
		shakeUpLayout.startAnimation(animationUp);

		AnimationSet animationDown = new AnimationSet(true);
		TranslateAnimation downAnim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5F);
		downAnim1.setDuration(1000);
		TranslateAnimation downAnim2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5F);
		downAnim2.setDuration(1000);
		downAnim2.setStartOffset(1000);
		animationDown.addAnimation(downAnim1);
		animationDown.addAnimation(downAnim2);
		shakeDownLayout.startAnimation(animationDown);
	}

	/**
	 * 手机震动
	 */
	public void vibrate() {
		// The first value is a delay: wait 500 ms, vibrate 200, pause 500, vibrate 200; -1 means
		// no repeat.
		long[] pattern = { 500, 200, 500, 200 };
		vibrator.vibrate(pattern, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shakeDetector != null) {
	    	shakeDetector.stop();
	    }
		// Drops the pending result runnable so it cannot show dialogs after the screen is gone.
		shakeHandler.removeCallbacksAndMessages(null);
		if (resultDialog != null) {
			resultDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			this.finish();
			break;
		case R.id.layout_shake_ask:
			// Stopping first keeps shakes during the tip from drawing; cancelling the tip restarts
			// the detector.
			shakeDetector.stop();
			requestConfig();
			break;
		}
	}
	
	/**
	 * 请求摇一摇剩余次数
	 */
	private void requestRemainCount() {
		// The shared request helper is configured and its URL read straight away.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("https://app.sample-shop.example/api/wave/wavenum/");
		loadingDialog.show();
		StringRequest request = new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (!ApiRequest.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								// optString gives an empty string for a missing key, so no dialog
								// opens in that case.
								remainCount = json.optString("remain_count");
								remainText.setText(remainCount);
								if (!TextUtils.isEmpty(remainCount) && remainCount.equals("0")) {
									// A null entity makes showResult use its fallback text, and it
									// also stops the detector.
									showResult(0, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.i("ShakeActivity", "data is empty");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						LogUtil.d("ShakeActivity",
								"getData onErrorResponse");
					}
				});
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 请求其他人摇中的奖信息列表
	 */
	private void requestAwardList() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("https://app.sample-shop.example/api/wave/waveawardlist/");
		apiRequest.addParam("page", "1");
		apiRequest.addParam("count", "20");
		StringRequest request = new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!ApiRequest.isEmpty(response)) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<ShakeOtherAwardEntity>>() {
							}.getType();
							// The whole response is parsed as a JSON array of award entries.
							List<ShakeOtherAwardEntity> list = gson.fromJson(response, listType);
							awardList.clear();
							awardList.addAll(list);
							// 空列表时没有可滚动的公告
							if (!awardList.isEmpty()) {
								// showNotice takes the index modulo the list size, so scrolling
								// must not start on an empty list.
								scrollNotice();
							}
						} else {
							LogUtil.i("ShakeActivity", "data is empty");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d("ShakeActivity",
								"getData onErrorResponse");
					}
				});
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 请求摇一摇结果
	 */
	private void requestShakeResult() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("https://app.sample-shop.example/api/wave/wave/");
		StringRequest request = new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismisses the loading dialog whether or not the runnable has shown it
						// yet.
						loadingDialog.dismiss();
						if (!ApiRequest.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								ShakeMeEntity entity = new ShakeMeEntity();
								entity.setAward_template(json.optString("award_template"));
								entity.setAward_template_keyword(json.optString("award_template_keyword"));
								entity.setAward_template_num(json.optString("award_template_num"));
								entity.setType(json.optString("type"));
								
								// optString on a nested object returns its JSON text, which Gson
								// then parses into the data part.
								String data = json.optString("data");
								if (!ApiRequest.isEmpty(data)) {
									Gson gson = new Gson();
									ShakeMeEntity.Data datas = gson.fromJson(data, ShakeMeEntity.Data.class);
									entity.setData(datas);
								}
								
								// The label is refreshed from the count sent with each draw.
								remainText.setText(entity.getAward_template_num());
								awardType = Integer.valueOf(entity.getType());
								shakeResult = entity;
								// The entity and type are stored before the flag is set. If the
								// runnable already ran, waitingForShake is true and the result
								// shows here; otherwise the runnable picks it up.
								resultReady = true;
								requestFailed = false;
								if (waitingForShake) {
									showResult(awardType, shakeResult);
									resultReady = false;
									waitingForShake = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.i("ShakeActivity", "data is empty");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Marks the failure so a pending runnable skips the loading dialog, and
						// restarts the detector so the user can shake again.
						requestFailed = true;
						LogUtil.d("ShakeActivity",
								"getData onErrorResponse");
						if (!NetworkUtil.isNetworkAvailable(ShakeActivity.this)) {
							ToastUtil.show("无网络链接");
						} else {
							ToastUtil.show(error.b());
						}
						shakeDetector.start();
					}
				});
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 请求配置信息
	 */
	private void requestConfig() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("https://app.sample-shop.example/api/config/read/config_id/200020/");
		loadingDialog.show();
		StringRequest request = new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (!ApiRequest.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								String tip = json.optString("config_content");
								// The tip dialog's cancel listener restarts the detector.
								showTip(tip);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.i("ShakeActivity", "data is empty");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						LogUtil.d("ShakeActivity",
								"getData onErrorResponse");
						if (!NetworkUtil.isNetworkAvailable(ShakeActivity.this)) {
							ToastUtil.show("无网络链接");
						}
						// No tip will appear, so shaking is enabled here instead.
						shakeDetector.start();
					}
				});
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Picks the entry at index modulo size: index 21 with 20 entries shows position 1. Writes the
	 * message and formatted time into the ticker and returns the same text.
	 */
	private String showNotice(int index) {
		ShakeOtherAwardEntity entity = awardList.get(index % awardList.size());
		String time = DateUtil2.formatTime(entity.getAdd_time());
		StringBuilder str = new StringBuilder();
		str.append(entity.getMsg()).append("  ").append(time);
		noticeText.setText(str.toString());
		return str.toString();
	}
	
	/**
	 * 摆动公告
	 */
	private void scrollNotice() {
		// Each call shows the next entry, then runs a 1500 ms animation whose end listener calls
		// this again, so the ticker loops over the list.
		showNotice(noticeIndex);
		noticeIndex++;
		
		AnimationSet animation = new AnimationSet(true);
		// Over 500 ms the text slides from twice its height down to half and fades in from 0.1.
		// After a 1000 ms offset it slides from -1.0 to -2.5 heights and fades out.
		TranslateAnimation enterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnim.setDuration(500);
		AlphaAnimation entered = new AlphaAnimation(0.1f, 1.0f);
		entered.setDuration(500);
		
		TranslateAnimation exitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, -2.5f);
		exitAnim.setDuration(500);
		exitAnim.setStartOffset(1000);
		AlphaAnimation exited = new AlphaAnimation(1.0f, 0.1f);
		exited.setDuration(500);
		exited.setStartOffset(1000);

		animation.addAnimation(enterAnim);
		animation.addAnimation(entered);
		animation.addAnimation(exitAnim);
		animation.addAnimation(exited);
		// Keeps the faded, shifted end state until the next step's animation replaces it.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		noticeText.startAnimation(animation);
		
		// Set after startAnimation; it still takes effect because the end callback fires on a
		// later frame.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				scrollNotice();
			}
		});
	}
	
	/**
	 * Builds a fresh dialog and stops the detector. Types 0 to 4 show a dialog whose buttons
	 * restart shaking; any other type shows nothing and restarts the detector directly.
	 */
	private void showResult(int type, ShakeMeEntity shake) {
		initResultDialog();
		shakeDetector.stop();
		switch (type) {
		case 0: // 次数已用完
			resultDialog.getTitleText().setText("次数已用完");
			resultDialog.getButtonText().setText("明天再来");
			resultDialog.getExpressionImage().setImageResource(R.drawable.s_expression_nose);
			resultDialog.getRewardImage().setImageResource(R.drawable.s_reward_calendar);
			resultDialog.showView(R.id.tableRow_2txt);
			if (shake != null) {
				resultDialog.getContentText().setText(shake.getAward_template());
			} else {
				resultDialog.getContentText().setText("别摇了，明天再来");
			}
			resultDialog.show();
			break;
		case 1: // 商品
			resultDialog.getTitleText().setText("手气不错");
			resultDialog.getExpressionImage().setImageResource(R.drawable.s_expression_nose);
			// The goods case shows the single-button row and hides the two-text row. Unlike the
			// others, it leaves the button text unset and loads the reward image from the goods
			// picture.
			resultDialog.showView(R.id.txt_shakeinfo_1again);
			resultDialog.hideView(R.id.tableRow_2txt);
			if (shake != null && shake.getData() != null) {
				StringBuilder str = new StringBuilder();
				str.append(shake.getData().getGoods_name()).append("   原价: ")
					.append(shake.getData().getGoods_price()).append("元").append('\n')
					.append(shake.getAward_template());
				resultDialog.getContentText().setText(str.toString());
				
				UIApplication.imageLoader.displayImage(shake.getData().getList_picture(), 
						resultDialog.getRewardImage(), UIApplication.defaultDisplayOptions, new ImageOptions());
			} else {
				UIApplication.imageLoader.displayImage(null, 
						resultDialog.getRewardImage(), UIApplication.defaultDisplayOptions, new ImageOptions());
				resultDialog.getContentText().setText("摇到了商品");
			}
			resultDialog.show();
			break;
		case 2: // 积分
			resultDialog.getTitleText().setText("手气不错");
			resultDialog.getButtonText().setText("再摇一次");
			resultDialog.getExpressionImage().setImageResource(R.drawable.s_expression_happy);
			resultDialog.getRewardImage().setImageResource(R.drawable.s_reward_gold);
			resultDialog.showView(R.id.tableRow_2txt);
			if (shake != null) {
				resultDialog.getContentText().setText(shake.getAward_template());
			} else {
				resultDialog.getContentText().setText("摇到了积分");
			}
			resultDialog.show();
			break;
		case 3: // 红包
			resultDialog.getTitleText().setText("人品爆发");
			resultDialog.getButtonText().setText("再摇一次");
			resultDialog.getExpressionImage().setImageResource(R.drawable.s_expression_happy);
			resultDialog.getRewardImage().setImageResource(R.drawable.s_reward_red);
			resultDialog.showView(R.id.tableRow_2txt);
			if (shake != null) {
				String keyword = shake.getAward_template_keyword(); //关键字内容
				String template = shake.getAward_template(); //模板原内容
				// The template's "{keyword}" first becomes bare keyword, then each keyword becomes
				// the coloured tag. For example, "Got {keyword}" with keyword "5" becomes "Got "
				// followed by 5 in a font tag, rendered by Html.fromHtml.
				String keyToHtml = "<font color='#ff82ab'>" + keyword + "</font>";
				String contentToHtml = template.replace("{keyword}", "keyword");
				LogUtil.i("tester", contentToHtml);
				template = contentToHtml.replace("keyword", keyToHtml);
				resultDialog.getContentText().setText(Html.fromHtml(template));
			} else {
				resultDialog.getContentText().setText("摇到了红包");
			}
			resultDialog.show();
			break;
		case 4: // 什么都没摇到
			resultDialog.getTitleText().setText("别灰心");
			resultDialog.getButtonText().setText("再摇一次");
			resultDialog.getExpressionImage().setImageResource(R.drawable.s_expression_smoke);
			resultDialog.getRewardImage().setImageResource(R.drawable.s_reward_empty);
			resultDialog.showView(R.id.tableRow_2txt);
			if (shake != null) {
				resultDialog.getContentText().setText(shake.getAward_template());
			} else {
				resultDialog.getContentText().setText("啥都没摇到");
			}
			resultDialog.show();
			break;

		default:
			// An unknown type shows no dialog, so the detector is restarted here.
			shakeDetector.start();
			break;
		}
	}
}
