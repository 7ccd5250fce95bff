/*
 * Shows the platinum-membership page and runs its purchase. loadPlatinumInfo fetches the info on
 * create, on pull-to-refresh and after a successful purchase. bindInfo then fills the banner,
 * avatar, name, rank, status and benefits, and sets the state of the open button. That button
 * either toasts a promotion or shows an OperationPanel. The option chosen there becomes a pay_id
 * for requestPayInfo, which hands the returned payload to AlipayPayer or PayTask. onOpenSuccess is
 * reached from payCallback or from the PayTask.payFinished flag read in onResume.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.pay.AlipayPayer;
import com.android.pba.pay.PayTask;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PlatinumInfoEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.RankUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.HoldScrollView;
import com.android.pba.view.OperationPanel;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PlatinumActivity extends BaseFragmentActivity_ implements OperationPanel.PopupOptionListener{

	private LinearLayout loadingLayout;
	private BlankView blankView;
	private LinearLayout contentOne;
	private LinearLayout contentTwo;
	private RelativeLayout userLayout;
	private PlatinumInfoEntity platinumInfo;
	private ImageView platinumBanner;
	private ImageView platinumBadge;
	private com.android.pba.view.ImageView userHeader;
	private TextView userName;
	private TextView statusText;
	private TextView benefitsOneText;
	private TextView benefitsTwoText;
	private Button openButton;
	private OperationPanel rechargePopup;
	private PayTask payTask;
	private PullToRefreshScrollView scrollView;
	private String payInfo;
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;
	private boolean refreshPending = false;
	private Mine mine;
	private AlipayPayer cardPayTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platinum);
		requestQueue = RequestManager.getRequestQueue();
		// Read from the application attributes under mine; its member id is passed to PayTask.
		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		initViews();
		loadPlatinumInfo();
	}
	
	private void initViews() {
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		TextView titleText = (TextView) findViewById(R.id.header_name);
		titleText.setText("白金会员");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		blankView = (BlankView) this.findViewById(R.id.blank_view);
		blankView.setImageResource(R.drawable.nodata_search);
		blankView.updateView();
		blankView.setTipText("暂时没有相关数据");
		blankView.setOnActionClickListener(emptyClickListener);
		platinumBadge = (ImageView) findViewById(R.id.bai_hunyuan);
		userLayout = (RelativeLayout) findViewById(R.id.user_layout);
		contentOne = (LinearLayout) findViewById(R.id.platin_content_one);
		contentTwo = (LinearLayout) findViewById(R.id.platin_content_two);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.mine_scrollview);
		// Pull-down only: each pull reloads the info, and both request callbacks call
		// onRefreshComplete to stop the indicator.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HoldScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<HoldScrollView> p) {
				loadPlatinumInfo();
			}
		});
		platinumBanner = (ImageView) findViewById(R.id.platinum_blance);
		userHeader = (com.android.pba.view.ImageView) findViewById(R.id.user_header);
		userName = (TextView) findViewById(R.id.user_name);
		statusText = (TextView) findViewById(R.id.status_content);
		benefitsOneText = (TextView) findViewById(R.id.content_one_content);
		benefitsTwoText = (TextView) findViewById(R.id.content_two_content);
		openButton = (Button) findViewById(R.id.plation_but);
		openButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When is_open ends with 0, the promotion text is toasted instead of opening the
				// panel; if no info has loaded yet, the panel opens.
				if(platinumInfo!=null && platinumInfo.getIs_open()!=null && platinumInfo.getIs_open().endsWith("0")){
					ToastUtil.show(platinumInfo.getPromotion());
				}else{
					PlatinumActivity.this.rechargePopup.show();
				}
			}
		});
		// Panel anchored to userLayout; the option picked in it arrives in onPaymentSelected.
		rechargePopup = new OperationPanel(this, userLayout);
		rechargePopup.setPopupOptionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// payFinished is a static flag, and it is cleared before onOpenSuccess so that each
		// finished payment is handled once, on the first resume that sees it.
		if (PayTask.payFinished) {
			PayTask.payFinished = false;
			onOpenSuccess();
		}
	}
	
	private final OnClickListener emptyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
	
	private void loadPlatinumInfo() {
		ApiRequest apiRequest = ApiRequest.create();
		apiRequest.setUrl("http://service.example/api/platinummember/index/");
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// Success shows the user and content sections even when the body is empty,
						// [] or null; in that case the earlier info stays bound.
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						userLayout.setVisibility(View.VISIBLE);
						scrollView.onRefreshComplete();
						contentOne.setVisibility(View.VISIBLE);
						contentTwo.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(response) || response.equals("[]")||response.equals("null")) {
							return;
						} else {
							Gson gson = new Gson();
							// platinumInfo is updated before binding, so the open button's click
							// check sees the new is_open value.
							PlatinumInfoEntity tempInfo = gson.fromJson(response, PlatinumInfoEntity.class);
							platinumInfo = tempInfo;
							bindInfo(tempInfo);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						// Failure hides every content section behind the blank view and toasts the
						// error text, or a fixed load-failure message when none is given.
						scrollView.onRefreshComplete();
						blankView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						userLayout.setVisibility(View.GONE);
						contentOne.setVisibility(View.GONE);
						contentTwo.setVisibility(View.GONE);
						String message = "加载失败";
						if (volleyError == null || volleyError.b() == null ||volleyError.b().equals("")){
							message = "加载失败";
						} else {
							message = volleyError.b();
						}
						ToastUtil.show(message);
					}
				});
		requestQueue.add(request);
	}
	
	private void bindInfo(PlatinumInfoEntity tempInfo) {
		if(tempInfo !=null){
			// Height and width arrive as strings; Integer.valueOf throws NumberFormatException on
			// non-numeric text.
			int height = Integer.valueOf(tempInfo.getHeight());
			int width = Integer.valueOf(tempInfo.getWidth());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) platinumBanner.getLayoutParams();
			// Scales the banner height to the screen width and keeps the aspect ratio, multiplying
			// first to keep integer precision: 300 high and 750 wide on a 1080 screen gives
			// 300*1080/750 = 432. A zero width leaves the height unchanged.
			if(width!=0){
				params.height = height * UIApplication.screenWidth / width;
			}
			platinumBanner.setLayoutParams(params);
			platinumBanner.requestLayout();
			if(!TextUtils.isEmpty(tempInfo.getBanner_picture())){
				UIApplication.imageLoader.displayImage(tempInfo.getBanner_picture(),platinumBanner,UIApplication.longDefaultDisplayOptions);
			}
			if(!TextUtils.isEmpty(tempInfo.getAvatar())){
				// Appends !appavatar to the avatar URL; with no avatar, a placeholder circle is
				// shown.
				UIApplication.imageLoader.displayImage(tempInfo.getAvatar()+"!appavatar", userHeader, UIApplication.circleDisplayOptions, null);
			}else{
				userHeader.setImageResource(R.drawable.no_face_circle);
			}
			userName.setText(tempInfo.getMember_nickname());	
			RankUtil.showRank(PlatinumActivity.this, userName, tempInfo.getMember_rank());
			// Members with is_platinum 1 get the badge; others see the open button, with the
			// corner_969696_5 background when is_open is 0 and the pink one otherwise.
			if(tempInfo.getIs_platinum().equals("1")){
				platinumBadge.setVisibility(View.VISIBLE);
			}else{
				platinumBadge.setVisibility(View.GONE);
				if(tempInfo.getIs_open().equals("0")){
					openButton.setVisibility(View.VISIBLE);
					openButton.setBackgroundResource(R.drawable.corner_969696_5);
				}else{
					openButton.setVisibility(View.VISIBLE);
					openButton.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
				}
			}
			statusText.setText(tempInfo.getStatus());
			benefitsOneText.setText(tempInfo.getBenifits());
			// Runs after the block above and sets the final button state: is_platinum ending in 1
			// shows the benefits log and hides the button, while ending in 0 hides the log section
			// and shows the button.
			if(tempInfo.getIs_platinum().endsWith("1")){
				benefitsTwoText.setText(tempInfo.getBenifits_log());
				contentTwo.setVisibility(View.VISIBLE);
				openButton.setVisibility(View.GONE);
			}else if(tempInfo.getIs_platinum().endsWith("0")){
				contentTwo.setVisibility(View.GONE);
				openButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void requestPayInfo(final String payId) {
		ApiRequest apiRequest = ApiRequest.create();
		apiRequest.setUrl("https://service.example/api/bill/rechargeupgrade/");
		apiRequest.addParam("pay_id", payId);
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
		new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i("tracer", "pay id response = " + response);
				payInfo = response;
				
				// pay_id 4 goes through AlipayPayer, whose result arrives in payCallback; other
				// ids use PayTask, which registers no listener here, so onResume checks
				// PayTask.payFinished instead.
				if(payId.equals("4")){
					cardPayTask = new AlipayPayer(PlatinumActivity.this, payInfo);
					cardPayTask.setPayResultListener(payCallback);
					cardPayTask.pay();
				} else {
					payTask = new PayTask(PlatinumActivity.this, payInfo, mine.getMember_id());
					payTask.pay();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				String message = "";
				// Toasts the error text, or a fixed pay-info failure message when that text is
				// null or empty.
				if (volleyError == null || volleyError.b() == null ||volleyError.b().equals("")){
					message = "获取支付信息失败";
				} else {
					message = volleyError.b();
				}
				ToastUtil.show(message);
			}
		});
		requestQueue.add(request);
	}
	
	/**
	 * Toasts success, broadcasts "com.jalsaria.vip.refresh" for other receivers, then reloads this
	 * screen's info.
	 */
	private void onOpenSuccess() {
		ToastUtil.show("开通成功");
		sendRefreshBroadcast();
		loadPlatinumInfo();
	}
	
	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		// Sent without a target component, so any receiver registered for this action gets it.
		intent.setAction("com.jalsaria.vip.refresh");
		sendBroadcast(intent);
	}

	@Override
	public void onPaymentSelected(int payment) {
		// Option 0 maps to pay_id 61 and option 1 to pay_id 4; any other value does nothing.
		switch (payment) {
		case 0:
			requestPayInfo("61");	
			break;
		case 1:
			requestPayInfo("4");	
			break;
			default:	
				break;
		}
	}
	
	/*
	 * 支付结果回调
	 */
	AlipayPayer.PayResultListener payCallback = new AlipayPayer.PayResultListener() {

		@Override
		public void onPayResult(boolean result) {
			// Only a true result leads to onOpenSuccess; false is ignored.
			if (result) {
				onOpenSuccess();
			}
		}
	};
}
