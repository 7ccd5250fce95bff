/*
 * Shows the promoter's personal center. onCreate loads the info endpoint with type -1 to fill
 * every view, and each onResume loads it again with type 1, which updates only the balance and the
 * withdrawal-account flag. Both loads go through doGetData, whose callback parses the reply into a
 * SchoolCenterEntity and dispatches on the type. The notice id, notice title and account flag kept
 * from the reply are read later by onClick to decide which screen each tap opens.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.SchoolCenterEntity;
import com.android.pba.fragment.ProcessFragment;
import com.android.pba.image.ImageLoader;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * 推广大使个人中心
 */
public class SchoolCerterActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mLoadLayout;
	
	private ProcessFragment processFragment;
	private FragmentManager fragmentManager;
	private ViewGroup fragmentLayout;
	/**
	 * Begun in initView and committed only in getScussData. Only the type -1 load reaches that
	 * method, and onCreate issues it once, so this transaction is committed at most once per
	 * activity.
	 */
	private FragmentTransaction ft;
	
	private TextView lvLTextView;
	private TextView lvRTextView;
	
	private com.android.pba.view.ImageView userHeadImage;
	private ImageView leveImage;
	private TextView userNameTv;
	private TextView userIdTv;
	private TextView userStatusTv;
	private TextView proPersonInstuTv;
	private TextView noitionTv;
	private TextView moneytTv;
	private TextView getMoneyTv;
	private TextView proInstuTv;
	private TextView hudongMoneyTv;
	private TextView tuiMoneyTv;
	private TextView promoteSeeTv;
	private TextView nocitionSeeTv;
	
	/**
	 * Set only by the first full load and passed to the notice detail screen; stays null until
	 * that load succeeds.
	 */
	private String notiTitle;
	private String notiId;
	/**
	 * Holds "0" or "1" from the server and decides where the withdraw tap leads. It stays null
	 * until a load succeeds, and while it is null the tap does nothing.
	 */
	private String isSetAlipay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_center);
		initView();
		// Type -1 builds the whole page once. onResume also runs right after this, so a first
		// start sends two requests.
		doGetData(-1);
	}

	private void initView() {
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText("推广中心");
		fragmentLayout = (ViewGroup) findViewById(R.id.layout_fragment);
		processFragment = ProcessFragment.newInstance();
		fragmentManager = getSupportFragmentManager();
		ft = fragmentManager.beginTransaction();
		
		lvLTextView = (TextView) findViewById(R.id.txt_lv_l);
		lvRTextView = (TextView) findViewById(R.id.txt_lv_r);


		userHeadImage = (com.android.pba.view.ImageView) findViewById(R.id.user_heard);
		userNameTv = (TextView) findViewById(R.id.user_name);
		leveImage = (ImageView) findViewById(R.id.user_leve);
		userIdTv = (TextView) findViewById(R.id.user_id);
		userStatusTv = (TextView) findViewById(R.id.user_status);
		proPersonInstuTv = (TextView) findViewById(R.id.promote_instu);
		noitionTv = (TextView) findViewById(R.id.pro_notion);
		moneytTv = (TextView) findViewById(R.id.pro_money);
		proInstuTv = (TextView) findViewById(R.id.pro_shuoming);
		hudongMoneyTv = (TextView) findViewById(R.id.hu_money);
		tuiMoneyTv = (TextView) findViewById(R.id.tui_money);
		promoteSeeTv = (TextView) findViewById(R.id.promote_see);
		nocitionSeeTv = (TextView) findViewById(R.id.nocition_see);
		getMoneyTv = (TextView) findViewById(R.id.pro_getmoney);
		
		getMoneyTv.setOnClickListener(this);
		promoteSeeTv.setOnClickListener(this);
		nocitionSeeTv.setOnClickListener(this);
		promoteSeeTv.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Type 1 refreshes only the balance and the account flag, so values changed on other
		// screens show when the user comes back.
		doGetData(1);
	}
	/**
	 * Type -1 fills every view and type 1 refreshes balance and account flag. Any other value only
	 * hides the loading view.
	 */
	private void doGetData(final int type){
		String requestUrl = "http://app.example/api/schoolspread/info/";
		VolleyManager.getInstance().getSimple(requestUrl, new ResponseListener<String>() {

			@Override
			public void onResponse(String arg0) {
				// The reply can arrive after the activity has started finishing; its views are not
				// touched then.
				if (isFinishing()) {
					return;
				}
				// Hidden before the emptiness check so that an unusable reply does not leave the
				// loading view on screen.
				mLoadLayout.setVisibility(View.GONE);
				if (VolleyManager.getInstance().isEmptyResponse(arg0)) {// 数据不正确
					return;
				}
				SchoolCenterEntity entity = new Gson().fromJson(arg0, SchoolCenterEntity.class);
				if (type==-1) {
					getScussData(entity);
				}else if (type==1) {
					refeshData(entity);
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				// Shows the server's message, or a generic network text when that message is
				// empty.
				ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "您的网络不给力": volleyError.getErrMsg());
			}
		}, TAG);
	}
	
	/**
	 * Touches only the fields that may change while the user is on another screen; everything else
	 * stays as the first load set it.
	 */
	private void refeshData(SchoolCenterEntity entity){
		moneytTv.setText(entity.getBalance());
		isSetAlipay = entity.getIs_set_alipay();
	}
	
	private void getScussData(SchoolCenterEntity entity){
		int [] resourseLevels = {R.drawable.school_v1,R.drawable.school_v2,R.drawable.school_v3,R.drawable.school_v4,R.drawable.school_v5
				,R.drawable.school_v6,R.drawable.school_v7,R.drawable.school_v8,R.drawable.school_v9,R.drawable.school_v10};
		if (entity!=null) {
			//用户头像及名字等信息绑定
			if (!TextUtils.isEmpty(entity.getAvatar())) {
				ImageLoader.getInstance().displayImage(this, entity.getAvatar(), userHeadImage);
			}else{
				userHeadImage.setImageResource(R.drawable.no_face_circle);
			}
			userNameTv.setText(entity.getMember_nickname());
			userIdTv.setText("("+entity.getMember_id()+")");
			// Ranks 1 to 10 index the drawable array at rank minus one. For example, rank 3 picks
			// index 2, school_v3. A rank of 0 or less keeps the current background.
			int level=Integer.valueOf(entity.getNow_rank());
			if (level>0) {
				leveImage.setBackgroundResource(resourseLevels[level-1]);
			}
			// "1" means promoting and "3" means paused, and both show the expiry time. "0" means
			// under review and "2" means review failed. Any other value leaves the status text
			// unchanged.
			if (entity.getStatus().equals("1")) {
				userStatusTv.setText("状态:正在推广("+TimeFormatUtil.formatRelativeTime(entity.getEnd_time())+"到期)");
			}else if (entity.getStatus().equals("0")) {
				userStatusTv.setText("审核中");
			}else if (entity.getStatus().equals("2")) {
				userStatusTv.setText("审核失败");
			}else if (entity.getStatus().equals("3")) {
				userStatusTv.setText("状态:暂停推广("+TimeFormatUtil.formatRelativeTime(entity.getEnd_time())+"到期)");
			}
			
			//底层信息绑定
			lvRTextView.setText("V"+entity.getNow_rank());
			lvLTextView.setText("V"+entity.getNext_rank());
			Log.i("test","startnum = "+entity.getSpread_num()+"end num = "+entity.getNum_to_next());
			// The range gets the current count, 0, and the count needed for the next level. For
			// example, 7 promoted with 3 to go gives 7, 0, 10.
			processFragment.setText(entity.getSpread_num());
			processFragment.setRange(
					Integer.valueOf(entity.getSpread_num()),0,Integer.valueOf(entity.getSpread_num()) + Integer.valueOf(entity.getNum_to_next()));
			// The fragment is only placed into layout_fragment once its values are set.
			ft.replace(R.id.layout_fragment, processFragment);
			ft.commit();
			proPersonInstuTv.setText("只要再推广"+entity.getNum_to_next()+"人即可升级为v"+entity.getNext_rank()+"推广大使");
			moneytTv.setText(entity.getBalance());
			proInstuTv.setText(entity.getIntro());
			noitionTv.setText(entity.getNotice_title());
			// "0" marks the activity income as not opened. Any other value shows the consumed
			// amount.
			if (entity.getIs_open_activity().equals("0")) {
				hudongMoneyTv.setText("尚未开通");
			}else{
				hudongMoneyTv.setText(""+entity.getConsume_money());
			}
			
			tuiMoneyTv.setText(entity.getSpread_money());
			notiTitle = entity.getNotice_title();
			notiId = entity.getNotice_id();
			isSetAlipay = entity.getIs_set_alipay();
			Log.i("test","notiTitle = "+notiTitle);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.promote_see:			
			Intent intent = new Intent(this,RecommentMineActivity.class);
			intent.putExtra("type", "spread");
			startActivity(intent);
			break;
		case R.id.nocition_see:
			Intent intent1 = new Intent(this,SchoolNotictionDetialsActivity.class);
			intent1.putExtra("id", notiId);
			intent1.putExtra("title", notiTitle);
			startActivity(intent1);
			break;
		case R.id.pro_getmoney:
			// "0" opens the account setup screen and "1" opens the withdrawal application screen.
			// A null flag or any other value leaves the tap with no effect.
			if (isSetAlipay!=null&&isSetAlipay.equals("0")) {
				Intent intent12 = new Intent(this,SchoolGetMoneySettingActivity.class);
				startActivity(intent12);
			}else if(isSetAlipay!=null&&isSetAlipay.equals("1")){
				Intent intent13 = new Intent(this,SchoolApplyGetmoneyActivity.class);
				startActivity(intent13);
			}
			break;
		default:
			break;
		}
	}
	
}
