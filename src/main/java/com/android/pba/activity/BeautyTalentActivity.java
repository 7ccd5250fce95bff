/*
 * Shows a membership status screen whose titles and request endpoint depend on the int "tag" extra
 * (0 or 1). onCreate reads the cached "mine" object and the tag, and initView binds views, sets
 * the titles and wires the apply button. Both onResume and pull-to-refresh call doGetPlatinum. It
 * fetches JSON, switches between the content views and the blank view, and passes the parsed
 * entity to getDataSucess. getDataSucess sizes the banner, fills in user info and decides the
 * apply button's text, background and visibility. The status it stores is forwarded to
 * BeautyApplyActivity when the button is clicked.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PlatinumInfoEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BeautyTalentActivity extends BaseActivity{
	public IWXAPI api;
	public static final int RQF_PAY = 1;
	public static final int RQF_LOGIN = 2;
	private LinearLayout mLoadLayout;
	private BlankView mBlankView;
	private LoadDialog mLoadDialog;
	private String orderId;
	private RelativeLayout userLayout;
	private ImageView vipImage , blanceImage,beautyImage;
	private com.android.pba.view.ImageView headImage;
	private TextView nameTv, statusTv, oneContent, twoContent,title1,title2;
	private LinearLayout oneContentLayout,twoContentLayout;
	private Button sureBut;
	private PlatinumInfoEntity info;
	private Mine mine;
	private PullToRefreshScrollView mScrollView;
	private String status;
	/**
	 * Defaults to 0 when the "tag" extra is absent; it selects the titles, the endpoint and which
	 * membership flag is read from the response.
	 */
	private int mTag = 0;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_platinum);
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		mTag = getIntent().getIntExtra("tag", 0);
		Logger.logDebug("lee","mTag = "+mTag+"--"+getIntent().getStringExtra("tag2"));
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logDebug("lee","--BeautyTalentActivity----onNewIntent-----");
	}
	private void initView() {
		mLoadDialog = new LoadDialog(this, R.style.loading_dialog_themes);
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.nodata_search);
		mBlankView.setActionGone();
		mBlankView.setTipText("暂时没有相关数据");
		mBlankView.setOnActionClickListener(listener);
		vipImage = (ImageView) findViewById(R.id.bai_hunyuan);
		userLayout = (RelativeLayout) findViewById(R.id.user_layout);
		oneContentLayout = (LinearLayout) findViewById(R.id.platin_content_one);
		twoContentLayout = (LinearLayout) findViewById(R.id.platin_content_two);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mine_scrollview);
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				doGetPlatinum();
			}
		});
		blanceImage = (ImageView) findViewById(R.id.platinum_blance);
		headImage = (com.android.pba.view.ImageView) findViewById(R.id.user_header);
		nameTv = (TextView) findViewById(R.id.user_name);
		statusTv = (TextView) findViewById(R.id.status_content);
		oneContent = (TextView) findViewById(R.id.content_one_content);
		twoContent = (TextView) findViewById(R.id.content_two_content);
		beautyImage = (ImageView) findViewById(R.id.beauty_image);
		title1 = (TextView) findViewById(R.id.content_one_title);
		title2 = (TextView) findViewById(R.id.content_two_title);

		// Any tag other than 0 or 1 keeps whatever titles the layout already holds.
		if(mTag == 0){
			title1.setText("美妆达人尊享特权:");
			title2.setText("美妆达人福利发放记录:");
			((TextView) findViewById(R.id.header_name)).setText("美妆达人");
		}else if(mTag == 1){
			title1.setText("荣誉管理组尊享特权:");
			title2.setText("管理规则说明:");
			((TextView) findViewById(R.id.header_name)).setText("荣誉管理组");
		}
		
		sureBut = (Button) findViewById(R.id.plation_but);
		sureBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeautyTalentActivity.this, BeautyApplyActivity.class);
				intent.putExtra("status", status);
				intent.putExtra("tag", mTag);
				startActivity(intent);
			}
		});
	}
	private final View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the status after returning from BeautyApplyActivity.
		doGetPlatinum();
	}
	private void doGetPlatinum(){

		String url = "";
		if(mTag == 0){
			url = "http://app.backend.example/api/beautymember/index/";
		}else if(mTag == 1){
			url = "http://app.backend.example/api/honouradmin/index/";
		}
		
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Skips all view updates once the activity is finishing, since the callback can
				// arrive after the user has left.
				if (!isFinishing()) {
					mScrollView.onRefreshComplete();
					mLoadLayout.setVisibility(View.GONE);
					mBlankView.setVisibility(View.GONE);
					userLayout.setVisibility(View.VISIBLE);
					oneContentLayout.setVisibility(View.VISIBLE);
					twoContentLayout.setVisibility(View.VISIBLE);
						// A body of "", "[]" or "null" keeps the previous data on screen, even
						// though the content layouts were just made visible.
						if (!TextUtils.isEmpty(response) 
								&& !response.equals("[]")
								&& !response.equals("null")) {
							Gson gson = new Gson();
							PlatinumInfoEntity user = gson.fromJson(response, PlatinumInfoEntity.class);
							info = user;
							getDataSucess(info);
						} 
				}

			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					mScrollView.onRefreshComplete();
					mBlankView.setVisibility(View.VISIBLE);
					mLoadLayout.setVisibility(View.GONE);
					userLayout.setVisibility(View.GONE);
					oneContentLayout.setVisibility(View.GONE);
					twoContentLayout.setVisibility(View.GONE);
					ToastUtils.showShortToast(error.getErrMsg());
				}

			}
		}, TAG);
	}
	private void getDataSucess(PlatinumInfoEntity info){
		if (info != null) {
			// Height and width arrive as strings; a value that is not a number throws
			// NumberFormatException here.
			final int height = Integer.valueOf(info.getHeight());
			final int width = Integer.valueOf(info.getWidth());
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) blanceImage.getLayoutParams();
			if (width != 0) {
				// Scales the banner height to the screen width while keeping its aspect ratio, for
				// example 300 * 1080 / 750 = 432. The multiplication comes before the integer
				// division to avoid truncating early. A width of 0 keeps the layout's existing
				// height.
				lp.height = height * UIApplication.ScreenWidth / width;
			}
			blanceImage.setLayoutParams(lp);
			blanceImage.requestLayout();

			//banner
			if(!TextUtils.isEmpty(info.getBanner_picture())){
				ImageLoader.getInstance().displayImage(BeautyTalentActivity.this,info.getBanner_picture(), blanceImage);
			}
			
			if (!TextUtils.isEmpty(info.getAvatar())) {
				// The "!appavatar" suffix is appended to the avatar URL before the circular load.
				ImageLoader.getInstance().displayCircleImage(BeautyTalentActivity.this, info.getAvatar() + "!appavatar", headImage);
			} else {
				headImage.setImageResource(R.drawable.no_face_circle);
			}
			nameTv.setText(info.getMember_nickname());

			LevelBadgeUtils.setLevelIconFromString(this,nameTv, info.getMember_rank());
			 // Kept in a field so the apply button's click handler can pass it on.
			 status = info.getStatus_id();
			if (info != null && info.getStatus_id() != null) {
				// Status "1" shows "审核中" on a green background; any other non-null status shows
				// the apply label.
				if(info.getStatus_id().equals("1")){
					sureBut.setText("审核中");
					sureBut.setBackgroundResource(R.drawable.corner_green_shape_5);
				}else{
					sureBut.setText(R.string.label_apply);
				}
			}
			
			// Reads the membership flag that matches the current tag; it stays null for any other
			// tag.
			String isFlag = null;
			if(mTag == 0){
				isFlag =  info.getIs_beauty();
			}else if(mTag == 1){
				isFlag =  info.getIs_honourAdmin();
			}
			// A member ("1") changes nothing here because the block below hides the button.
			// Otherwise, status "1" keeps the green review style. Anyone else gets a pink button,
			// or corner_shape_5 when is_open is "0".
			if (isFlag != null && isFlag.equals("1")) {
			}else if ("1".equals(status)){
				sureBut.setVisibility(View.VISIBLE);
			}else{
				sureBut.setVisibility(View.VISIBLE);
				sureBut.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
				if(info.getIs_open().equals("0")){
					sureBut.setVisibility(View.VISIBLE);
					sureBut.setBackgroundResource(R.drawable.corner_shape_5);
				}else{
					sureBut.setVisibility(View.VISIBLE);
					sureBut.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
				}
				
			}
			ViewUtil.setVisibleFlag(beautyImage, info.getIs_beauty());
			
			statusTv.setText(info.getStatus());
			oneContent.setText(info.getBenifits());
			//如果不是美妆达人,隐藏第二个布局
			if(isFlag != null && isFlag.endsWith("1")){
				twoContent.setText(info.getBenifits_log());
				twoContentLayout.setVisibility(View.VISIBLE);
				sureBut.setVisibility(View.GONE);
			}else if(isFlag != null && isFlag.endsWith("0")){
				twoContentLayout.setVisibility(View.GONE);
				sureBut.setVisibility(View.VISIBLE);
			}
		}
	}
}
