/*
 * Shows the promotion center, filled from one info endpoint parsed into SchoolCenterEntity. The
 * screen has an identity card (avatar, nickname, id, rank badge, status), a progress bar toward
 * the next rank hosted in a ProcessFragment, balances, an intro and the latest notice.
 * loadCenterInfo takes a load type: -1 binds everything through bindCenterInfo, while 1 refreshes
 * only the balance and the payout-account flag through bindBalance. onCreate requests -1 and every
 * onResume requests 1, so a first launch issues both requests. The flag alipaySet, captured by
 * either bind, decides in onClick whether the withdraw entry opens the account setup screen or the
 * apply screen.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SchoolCenterEntity;
import com.android.pba.fragment.ProcessFragment;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

public class SchoolCerterActivity extends BaseFragmentActivity_ implements View.OnClickListener {
	private ViewGroup fragmentLayout;
	/**
	 * Begun in initViews and committed when bindCenterInfo places the fragment; a
	 * FragmentTransaction can be committed only once, so this one serves a single full bind.
	 */
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	/**
	 * Progress view for the spread count toward the next rank, configured in bindCenterInfo before
	 * it is placed in layout_fragment.
	 */
	private ProcessFragment processFragment;

	private TextView levelLeftView;
	private TextView levelRightView;
	private com.android.pba.view.ImageView userAvatarView;
	private ImageView userLevelView;
	private TextView userNameView;
	private TextView userIdView;
	private TextView userStatusView;
	private TextView promoteInstitutionView;
	private TextView noticeTitleView;
	private TextView balanceView;
	private TextView introView;

	private TextView promoteSeeView;
	private TextView noticeSeeView;
	private TextView proGetMoneyView;
	private TextView huMoneyView;
	private TextView tuiMoneyView;

	/**
	 * Notice title and id are kept from the last full bind and passed as extras when the notice
	 * detail screen opens; both stay null until that bind.
	 */
	private String noticeTitle;
	private String noticeId;

	/**
	 * Loading overlay, hidden by both the success and the error callback of loadCenterInfo.
	 */
	LinearLayout loadingLayout;

	// 请求队列
	RequestQueue requestQueue;
	/**
	 * Payout-account flag: "0" routes the withdraw tap to the setup screen, "1" to the apply
	 * screen, and null or any other value makes the tap do nothing.
	 */
	private String alipaySet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_center);
		requestQueue = RequestManager.getRequestQueue();
		initViews();
		loadCenterInfo(-1);
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		((TextView) findViewById(R.id.header_name)).setText("推广中心");
		fragmentLayout = (ViewGroup) findViewById(R.id.layout_fragment);
		processFragment = ProcessFragment.newInstance();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		levelLeftView = (TextView) findViewById(R.id.txt_lv_l);
		levelRightView = (TextView) findViewById(R.id.txt_lv_r);
		userAvatarView = (com.android.pba.view.ImageView) findViewById(R.id.user_heard);
		userNameView = (TextView) findViewById(R.id.user_name);
		userLevelView = (ImageView) findViewById(R.id.user_leve);
		userIdView = (TextView) findViewById(R.id.user_id);
		userStatusView = (TextView) findViewById(R.id.user_status);
		promoteInstitutionView = (TextView) findViewById(R.id.promote_instu);
		noticeTitleView = (TextView) findViewById(R.id.pro_notion);
		balanceView = (TextView) findViewById(R.id.pro_money);
		introView = (TextView) findViewById(R.id.pro_shuoming);
		huMoneyView = (TextView) findViewById(R.id.hu_money);
		tuiMoneyView = (TextView) findViewById(R.id.tui_money);
		promoteSeeView = (TextView) findViewById(R.id.promote_see);
		noticeSeeView = (TextView) findViewById(R.id.nocition_see);
		proGetMoneyView = (TextView) findViewById(R.id.pro_getmoney);

		proGetMoneyView.setOnClickListener(this);
		promoteSeeView.setOnClickListener(this);
		noticeSeeView.setOnClickListener(this);
		promoteSeeView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, and again whenever the user comes back from another screen,
		// re-reading the balance and the payout flag.
		loadCenterInfo(1);
	}

	private void loadCenterInfo(final int loadType) {
		ApiRequest request = ApiRequest.newInstance();
		request.setUrl("http://app.campus.example/api/schoolspread/info/");

		StringRequest stringRequest = new StringRequest(0 /* GET */, request.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						Log.i("linwb4", "responseAAAA = " + response);
						// Error payloads leave the views untouched, and a load type other than -1
						// or 1 parses the response but binds nothing.
						if (!ApiRequest.isError(response)) {
							SchoolCenterEntity centerEntity = new Gson().fromJson(response, SchoolCenterEntity.class);
							if (loadType == -1) {
								bindCenterInfo(centerEntity);
							} else if (loadType == 1) {
								bindBalance(centerEntity);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.showToast(!TextUtils.isEmpty(error.b()) ? error.b() : "您的网络不给力");
					}
				});
		requestQueue.add(stringRequest);

	}

	private void bindBalance(SchoolCenterEntity centerEntity) {
		// Refreshes only the balance text and the payout flag, leaving the rest of the card as the
		// full bind left it.
		balanceView.setText(centerEntity.getBalance());
		alipaySet = centerEntity.getIs_set_alipay();
	}

	private void bindCenterInfo(SchoolCenterEntity centerEntity) {

		// Rank badges in order V1 to V10: rank n uses index n-1, so now_rank "3" selects
		// school_v3.
		int[] vs = new int[] { R.drawable.school_v1, R.drawable.school_v2, R.drawable.school_v3, R.drawable.school_v4,
				R.drawable.school_v5, R.drawable.school_v6, R.drawable.school_v7, R.drawable.school_v8,
				R.drawable.school_v9, R.drawable.school_v10 };
		if (centerEntity != null) {

			// user info
			if (!TextUtils.isEmpty(centerEntity.getAvatar())) {

				UIApplication.imageLoader.displayImage(centerEntity.getAvatar() + "!appavatar", userAvatarView,
						UIApplication.circleDisplayOptions, null);
			} else {
				userAvatarView.setImageResource(R.drawable.no_face_circle);
			}

			userNameView.setText(centerEntity.getMember_nickname());
			userIdView.setText("(" + centerEntity.getMember_id() + ")");
			// now_rank arrives as a string; Integer.valueOf throws NumberFormatException for
			// non-numeric text.
			final int levelCode = Integer.valueOf(centerEntity.getNow_rank());
			// A rank of 0 or below shows no badge; the array covers ranks 1 to 10.
			if (levelCode > 0) {
				userLevelView.setBackgroundResource(vs[levelCode - 1]);
			}
			// Status "1" (active) and "3" (paused) both show the end date formatted by DateUtil2,
			// "0" and "2" show fixed texts, and any other value leaves the layout's text.
			if (centerEntity.getStatus().equals("1")) {
				userStatusView.setText("状态:正在推广(" + DateUtil2.formatDate(centerEntity.getEnd_time()) + "到期)");
			} else if (centerEntity.getStatus().equals("0")) {
				userStatusView.setText("审核中");
			} else if (centerEntity.getStatus().equals("2")) {
				userStatusView.setText("审核失败");
			} else if (centerEntity.getStatus().equals("3")) {
				userStatusView.setText("状态:暂停推广(" + DateUtil2.formatDate(centerEntity.getEnd_time()) + "到期)");
			}

			// The current rank goes to the right-hand label and the next rank to the left-hand
			// one.
			levelRightView.setText("V" + centerEntity.getNow_rank());
			levelLeftView.setText("V" + centerEntity.getNext_rank());
			// progress
			Log.i("test", "startnum = " + centerEntity.getSpread_num() + "end num = " + centerEntity.getNum_to_next());
			processFragment.setSpreadNum(centerEntity.getSpread_num());
			// The third argument is the spread count plus the count still needed, so spread_num 4
			// and num_to_next 6 pass 4, 0 and 10.
			processFragment.setProgress(Integer.valueOf(centerEntity.getSpread_num()), 0, Integer.valueOf(centerEntity
					.getSpread_num()) + Integer.valueOf(centerEntity.getNum_to_next()));
			// Replacing rather than adding keeps a single ProcessFragment in layout_fragment.
			fragmentTransaction.replace(R.id.layout_fragment, processFragment);
			fragmentTransaction.commit();

			// promotion institution
			promoteInstitutionView.setText("只要再推广" + centerEntity.getNum_to_next() + "人即可升级为v"
					+ centerEntity.getNext_rank() + "推广大使");

			// balance
			balanceView.setText(centerEntity.getBalance());

			// Introduction
			introView.setText(centerEntity.getIntro());

			// notice title
			noticeTitleView.setText(centerEntity.getNotice_title());

			// is_open_activity "0" shows a fixed text instead of the consume amount; the
			// empty-string concatenation turns consume_money into text.
			if (centerEntity.getIs_open_activity().equals("0")) {
				huMoneyView.setText("尚未开通");
			} else {

				huMoneyView.setText("" + centerEntity.getConsume_money());
			}
			tuiMoneyView.setText(centerEntity.getSpread_money());
			noticeTitle = centerEntity.getNotice_title();
			noticeId = centerEntity.getNotice_id();
			// Captured here as well as in bindBalance so onClick can route the withdraw tap after
			// either load.
			alipaySet = centerEntity.getIs_set_alipay();
			Log.i("test", "notiTitle = " + noticeTitle);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.promote_see:
			intent = new Intent(SchoolCerterActivity.this, RecommentMineActivity.class);
			intent.putExtra("type", "spread");
			startActivity(intent);
			break;
		case R.id.nocition_see:

			intent = new Intent(SchoolCerterActivity.this, SchoolNotictionDetialsActivity.class);
			// Both extras are null if the notice is tapped before the first full bind has arrived.
			intent.putExtra("id", noticeId);
			intent.putExtra("title", noticeTitle);
			startActivity(intent);
			break;
		case R.id.pro_getmoney:
			// Until a bind has set alipaySet, the withdraw tap does nothing.
			if (alipaySet != null && alipaySet.equals("0")) {
				intent = new Intent(this, SchoolGetMoneySettingActivity.class);
				startActivity(intent);
			} else if (alipaySet != null && alipaySet.equals("1")) {
				Intent intent2 = new Intent(this, SchoolApplyGetmoneyActivity.class);
				startActivity(intent2);
			}

			break;

		default:
			break;
		}
	}
}
