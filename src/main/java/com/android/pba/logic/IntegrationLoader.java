/*
 * Drives the points-offer screen. load stores the views the fragment hands over and fetches one
 * offer; show fills those views, chooses the button state from the offer's status and starts a
 * countdown to its start or end. When a countdown reaches zero, or after a successful exchange,
 * the same offer is fetched again. The next-offer view fetches the following offer, so entity
 * always holds the offer shown last. Timers are cancelled whenever a new offer is shown, and both
 * are exposed through getters.
 */
package com.android.pba.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.PicActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.fragment.IntegrationFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one points offer (api/point/detail) into the points screen's views, counts down to its
 * start and end, exchanges it (api/point/exchange) and moves on to the next offer. Status 10/20:
 * not started yet, 30: open for exchange, 40: over.
 */
public class IntegrationLoader {

	private static final String TAG = IntegrationLoader.class.getSimpleName();

	private final Activity activity;
	private IntegrationFragment fragment;
	private LinearLayout loadingLayout;
	private TextView startTimeView, nameView, introView, needPointView, needPriceView, countsView,
			nextView, timerView, detailView;
	private ImageView productImage;
	private Button submitButton;
	private PullToRefreshScrollView scrollView;
	private IntegrationEntity entity;
	private CountDownTimer startTimer;
	private CountDownTimer endTimer;

	public IntegrationLoader(Activity activity) {
		this.activity = activity;
	}

	public void load(IntegrationFragment fragment, LinearLayout loadingLayout, TextView startTimeView,
			TextView nameView, TextView introView, ImageView productImage, TextView needPointView,
			TextView needPriceView, TextView countsView, Button submitButton, TextView nextView,
			TextView timerView, PullToRefreshScrollView scrollView, String pointId, TextView detailView) {
		this.fragment = fragment;
		this.loadingLayout = loadingLayout;
		this.startTimeView = startTimeView;
		this.nameView = nameView;
		this.introView = introView;
		this.productImage = productImage;
		this.needPointView = needPointView;
		this.needPriceView = needPriceView;
		this.countsView = countsView;
		this.submitButton = submitButton;
		this.nextView = nextView;
		this.timerView = timerView;
		this.scrollView = scrollView;
		this.detailView = detailView;
		loadDetail(pointId);
	}

	private void loadDetail(String pointId) {
		// While the static forceRefresh flag is set the loading layout is not shown; both
		// callbacks clear the flag, so only the first load after it is set skips the loading view.
		if (!IntegrationFragment.forceRefresh) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("point_id", pointId);
		VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/point/detail/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						IntegrationFragment.forceRefresh = false;
						// Ends any pull-to-refresh indicator, on success and on failure alike.
						scrollView.onRefreshComplete();
						IntegrationEntity data = JsonParser.parseIntegration(response);
						// On null data the fragment only gets the message; the views keep whatever
						// they showed before and entity is not replaced.
						if (data == null) {
							fragment.showError("获取数据为空");
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						show(data);
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						IntegrationFragment.forceRefresh = false;
						scrollView.onRefreshComplete();
						fragment.showError(error == null || error.getErrMsg() == null ? "无法获取到数据" : error.getErrMsg());
					}
				}, TAG);
	}

	private void show(IntegrationEntity data) {
		entity = data;
		// Cancelling before a new timer starts keeps at most one countdown running; an old timer
		// would otherwise keep writing into timerView and trigger an extra reload when it
		// finished.
		cancelTimers();
		IntegrationEntity.goods goods = data.getGoods();
		if (goods != null) {
			nameView.setText(goods.getGoods_name());
			introView.setText(goods.getText_desc());
			needPriceView.setText("￥" + goods.getCounter_price());
		}
		ImageLoader.getInstance().displayImage(activity, data.getIcon(), productImage);
		needPointView.setText(data.getNeed_point() + "积分");
		countsView.setText(data.getRemaining_num() + "/" + data.getTotal_num());
		startTimeView.setText(TimeFormatUtil.formatChineseDateTime(String.valueOf(data.getStart_time())));
		// The next-offer link shows only when a next offer was sent, the same condition
		// handleClick checks before loading it.
		nextView.setVisibility(data.getNext() != null ? View.VISIBLE : View.GONE);
		detailView.setVisibility(data.getPicture_desc() != null && !data.getPicture_desc().isEmpty()
				? View.VISIBLE : View.GONE);
		// Hidden first; countDown shows it again only when the target time is still ahead.
		timerView.setVisibility(View.GONE);
		// Any status other than 10, 20 or 30 counts as over. Example: status 30 with is_changed
		// true shows the exchanged text on a disabled button and still counts down to the end
		// time.
		switch (data.getStatus()) {
		case 10:
		case 20:
			submitButton.setText("即将开始");
			submitButton.setEnabled(false);
			startTimer = countDown(data.getStart_time(), "距开始 ");
			break;
		case 30:
			submitButton.setText(data.is_changed() ? "已兑换" : "立即兑换");
			submitButton.setEnabled(!data.is_changed());
			endTimer = countDown(data.getEnd_time(), "距结束 ");
			break;
		default:
			submitButton.setText("已结束");
			submitButton.setEnabled(false);
			break;
		}
	}

	/**
	 * Counts down to a time in server seconds; at zero the offer is loaded again for its new state.
	 */
	private CountDownTimer countDown(long targetSeconds, final String label) {
		// AppConfig.lastSyncTime is added to the device time in seconds. Example: device 1000,
		// lastSyncTime 20, target 1100 gives remain 80 and an 80000 ms timer.
		long now = System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime;
		long remain = targetSeconds - now;
		// A target already past gives no timer and leaves timerView hidden; the status alone then
		// decides the button.
		if (remain <= 0) {
			return null;
		}
		timerView.setVisibility(View.VISIBLE);
		// Ticks once a second with the remaining milliseconds, so the label counts down from
		// remain seconds to zero.
		CountDownTimer timer = new CountDownTimer(remain * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timerView.setText(label + TimeFormatUtil.formatCountdown(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				timerView.setVisibility(View.GONE);
				// Fetching the current offer again lets its new status replace the button and the
				// timer, for example moving from not started to open.
				if (entity != null) {
					loadDetail(entity.getPoint_id());
				}
			}
		};
		timer.start();
		return timer;
	}

	private void cancelTimers() {
		if (startTimer != null) {
			startTimer.cancel();
			startTimer = null;
		}
		if (endTimer != null) {
			endTimer.cancel();
			endTimer = null;
		}
	}

	/**
	 * The next-offer view loads the next offer; the submit button exchanges this one.
	 */
	public void handleClick(View view) {
		if (entity == null) {
			return;
		}
		// Clicks are routed by identity against the views stored by load; any other view does
		// nothing.
		if (view == nextView && entity.getNext() != null) {
			loadDetail(entity.getNext().getPoint_id());
		} else if (view == submitButton && entity.getStatus() == 30 && !entity.is_changed()) {
			exchange();
		}
	}

	private void exchange() {
		// Disabled while the request runs so a second tap cannot send another exchange; only the
		// error path enables it again, and on success the reload sets its state.
		submitButton.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("point_id", entity.getPoint_id());
		VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/point/exchange/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						ToastUtils.showShortToast("恭喜您，兑换成功");
						loadDetail(entity.getPoint_id());
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						submitButton.setEnabled(true);
						ToastUtils.showShortToast(error == null || error.getErrMsg() == null ? "兑换失败" : error.getErrMsg());
					}
				}, TAG);
	}

	/**
	 * Shows the offer's description pictures.
	 */
	public void showDetail() {
		if (entity == null) {
			return;
		}
		// The offer reaches PicActivity through the application's shared object map under
		// "integrationEntity", not through the intent.
		UIApplication.getInstance().getObjMap().put("integrationEntity", entity);
		activity.startActivity(new Intent(activity, PicActivity.class));
	}

	public void share() {
		if (entity == null || entity.getGoods() == null) {
			return;
		}
		// Platform names and icons are parallel arrays and must keep the same order and length.
		ShareDialog shareDialog = new ShareDialog(activity, ShareDialog.createPlatformList(
				new String[] { "微信好友", "朋友圈", "新浪微博", "QQ空间" },
				new int[] { R.drawable.more_weixin, R.drawable.more_circlefriends, R.drawable.more_weibo, R.drawable.more_zone }));
		shareDialog.setShareData(entity.getIcon(), entity.getGoods().getGoods_name(),
				entity.getGoods().getText_desc(), entity.getGoods().getOutside_view());
		shareDialog.showPopup(activity.getWindow().getDecorView());
	}

	/**
	 * Each getter returns null when no countdown of that kind is running.
	 */
	public CountDownTimer getStartTimer() {
		return startTimer;
	}

	public CountDownTimer getEndTimer() {
		return endTimer;
	}
}
