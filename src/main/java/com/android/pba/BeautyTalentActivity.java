/*
 * Shows the user's standing in one of two special member programs and offers a button that opens
 * the application screen. The integer "tag" extra (0 or 1) picks the program. onCreate reads the
 * tag and wires the views. onResume and each pull-down refresh call loadData, which sends a GET
 * request for the tag's endpoint through the shared Volley queue. A successful reply is parsed
 * with Gson and passed to showInfo, which fills the banner, avatar, name, status and benefit texts
 * and sets the button's label, background and visibility. A failed reply hides the content and
 * shows the blank view.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PlatinumInfoEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.RankUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.HoldScrollView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class BeautyTalentActivity extends BaseFragmentActivity_{
	
	private RequestQueue requestQueue;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private TextView contentOneTitle;
	private TextView contentTwoTitle;
	private RelativeLayout userLayout;
	private LinearLayout contentOneLayout;
	private LinearLayout contentTwoLayout;
	private PullToRefreshScrollView scrollView;
	private ImageView baiHunyuanImage;
	private ImageView beautyImage;
	private ImageView balanceImage;
	private com.android.pba.view.ImageView userHeader;
	private TextView userName;
	private TextView statusText;
	private TextView contentOneContent;
	private TextView contentTwoContent;
	private Button plationButton;
	/**
	 * Label from the layout, kept so showInfo can restore it after the button was switched to the
	 * in-review text.
	 */
	private CharSequence plationButtonText;
	private PlatinumInfoEntity platinumInfo;
	/**
	 * Status id from the latest shown reply, forwarded to the apply screen; it stays null until a
	 * reply has been shown.
	 */
	private String statusId;
	private LoadingDialog loadingDialog;
	/**
	 * Program selector read once from the intent; only 0 and 1 are handled, and any other value
	 * skips every tag branch below.
	 */
	private int tag = 0;
	private Mine mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platinum);
		requestQueue = RequestManager.getRequestQueue();
		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		// Defaults to 0 when the extra is absent.
		tag = getIntent().getIntExtra("tag",0);
		LogUtil.log("devlog", "mTag = "+tag + "--" + getIntent().getStringExtra("tag2"));
		initViews();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only logs; tag is not re-read here, so a new intent delivered to this instance keeps the
		// old program.
		LogUtil.log("devlog", "--BeautyTalentActivity----onNewIntent-----");
	}



	private void initViews() {
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setImageResource(R.drawable.nodata_search);
		blankView.setup();
		blankView.setTipText("暂时没有相关数据");
		blankView.setOnActionClickListener(emptyClickListener);
		baiHunyuanImage = (ImageView)findViewById(R.id.bai_hunyuan);
		userLayout = (RelativeLayout)findViewById(R.id.user_layout);
		contentOneLayout = (LinearLayout)findViewById(R.id.platin_content_one);
		contentTwoLayout = (LinearLayout)findViewById(R.id.platin_content_two);
		scrollView = (PullToRefreshScrollView)findViewById(R.id.mine_scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HoldScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<HoldScrollView> refreshView) {
				loadData();
			}
			
		});
		balanceImage = (ImageView)findViewById(R.id.platinum_blance);
		userHeader = (com.android.pba.view.ImageView)findViewById(R.id.user_header);
		userName = (TextView)findViewById(R.id.user_name);
		statusText = (TextView)findViewById(R.id.status_content);
		contentOneContent = (TextView)findViewById(R.id.content_one_content);
		contentTwoContent = (TextView)findViewById(R.id.content_two_content);
		beautyImage = (ImageView)findViewById(R.id.beauty_image);
		contentOneTitle = (TextView)findViewById(R.id.content_one_title);
		contentTwoTitle = (TextView)findViewById(R.id.content_two_title);
		// Titles and header text per program; for other tag values the layout's own texts remain.
		if(tag == 0){
			contentOneTitle.setText("美妆达人尊享特权:");
			contentTwoTitle.setText("美妆达人福利发放记录:");
			((TextView)findViewById(R.id.header_name)).setText("美妆达人");
		}else if(tag == 1){
			contentOneTitle.setText("荣誉管理组尊享特权:");
			contentTwoTitle.setText("管理规则说明:");
			((TextView)findViewById(R.id.header_name)).setText("荣誉管理组");
		}
		plationButton = (Button)findViewById(R.id.plation_but);
		plationButtonText = plationButton.getText();
		// statusId is read at click time, so it carries the status from the most recent successful
		// load.
		plationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeautyTalentActivity.this, BeautyApplyActivity.class);
				intent.putExtra("status",statusId);
				intent.putExtra("tag",tag);
				startActivity(intent);
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes to the front, including after returning from the
		// apply screen, so status and button follow the server.
		loadData();
	}

	private void loadData() {
		ApiRequest build = ApiRequest.create();
		// The endpoint is chosen by tag, with 0 and 1 each mapping to their own program endpoint.
		if(tag == 0){
			build.setUrl("http://app.makeup.example/api/beautymember/index/");
		}else if(tag == 1){
			build.setUrl("http://app.makeup.example/api/honouradmin/index/");
		}
		// 0 = GET
		StringRequest requeset = new StringRequest(
				0, build.buildUrl(),
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						// Both listeners stop the refresh spinner first, so a pull-down ends
						// whether the request succeeds or fails.
						scrollView.onRefreshComplete();
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						userLayout.setVisibility(View.VISIBLE);
						contentOneLayout.setVisibility(View.VISIBLE);
						contentTwoLayout.setVisibility(View.VISIBLE);
						Log.i("devtag", "response = " + response);
						// The content views are shown even when the body is empty, "[]" or "null";
						// in those cases nothing is parsed and the previous values stay on screen.
						if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
							PlatinumInfoEntity entity = new Gson().fromJson(response, PlatinumInfoEntity.class);
							platinumInfo = entity;
							showInfo(entity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						scrollView.onRefreshComplete();
						// On failure the blank view replaces all content sections.
						blankView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						userLayout.setVisibility(View.GONE);
						contentOneLayout.setVisibility(View.GONE);
						contentTwoLayout.setVisibility(View.GONE);
						ToastUtil.show(error.b());
					}
				});
		requestQueue.add(requeset);
    }
	
	private void showInfo(PlatinumInfoEntity entity){
		if(entity != null){
			// Width and height arrive as strings and are parsed to ints.
			int height = Integer.valueOf(entity.getHeight());
			int width = Integer.valueOf(entity.getWidth());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) balanceImage.getLayoutParams();
			// Scales the banner to full screen width with the server's aspect ratio, multiplying
			// before dividing to keep integer precision: height 300, width 750, screen 1080 gives
			// 300 * 1080 / 750 = 432. A width of 0 keeps the layout's own height.
			if(width != 0){
				params.height = height * UIApplication.screenWidth / width;
			}
			balanceImage.setLayoutParams(params);
			balanceImage.requestLayout();
			if(!TextUtils.isEmpty(entity.getBanner_picture())){
				UIApplication.imageLoader.displayImage(entity.getBanner_picture(), balanceImage, UIApplication.longDefaultDisplayOptions);
			}
			if(!TextUtils.isEmpty(entity.getAvatar())){
				// The "!appavatar" suffix is appended to the avatar URL as sent; with no avatar a
				// default circle drawable is shown.
				UIApplication.imageLoader.displayImage(entity.getAvatar()+ "!appavatar", userHeader,UIApplication.circleDisplayOptions,null);
			}else{
				userHeader.setImageResource(R.drawable.no_face_circle);
			}
			userName.setText(entity.getMember_nickname());
			RankUtil.showRank(BeautyTalentActivity.this, userName,  entity.getMember_rank());
			// Stored for the button's click handler.
			this.statusId = entity.getStatus_id();
			// Status "1" switches the button to the in-review text with a green background; any
			// other status restores the layout's label. The background set here can be replaced
			// further down.
			if(entity != null && entity.getStatus_id() != null && entity.getStatus_id().equals("1")){
				plationButton.setText("审核中");
				plationButton.setBackgroundResource(R.drawable.corner_green_shape_5);
			}else{
				plationButton.setText(plationButtonText);
			}
			// Membership flag for the current program: the beauty flag for tag 0, the admin flag
			// for tag 1, null otherwise.
			String is_beauty = null;
			if(tag==0){
				is_beauty = entity.getIs_beauty();
			}else if(tag == 1){
				is_beauty = entity.getIs_honourAdmin();
			}
			// For non-members the background is reset, replacing the green in-review one: is_open
			// "0" gives the plain shape, any other value the pink one. Example: status "1", flag
			// "0", is_open "1" ends with the in-review text on a pink button.
			if(is_beauty == null ||!is_beauty.equals("1")){
				plationButton.setVisibility(View.VISIBLE);
				plationButton.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
				if(entity.getIs_open().equals("0")){
					plationButton.setVisibility(View.VISIBLE);
					plationButton.setBackgroundResource(R.drawable.corner_shape_5);
				}else{
					plationButton.setVisibility(View.VISIBLE);
					plationButton.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
				}
			}
			// Uses the beauty flag whatever the tag.
			DensityUtil.setBeautyImage(beautyImage, entity.getIs_beauty());
			statusText.setText(entity.getStatus());
			contentOneContent.setText(entity.getBenifits());
			// Final visibility: a flag ending in "1" shows the benefit log and hides the button;
			// ending in "0" hides the log section and shows the button; null or other values leave
			// both as set earlier.
			if(is_beauty != null && is_beauty.endsWith("1")){
				contentTwoContent.setText(entity.getBenifits_log());
				contentTwoLayout.setVisibility(View.VISIBLE);
				plationButton.setVisibility(View.GONE);
			}else if(is_beauty != null && is_beauty.endsWith("0")){
				contentTwoLayout.setVisibility(View.GONE);
				plationButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Action handler for the blank view; its body is empty, so tapping the action has no effect.
	 */
	private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
		}
	};

	
}
