/*
 * Shows login and register as two tabs of a FragmentTabHost, switched by two custom buttons
 * instead of the tab indicators. onCreate clears the "sso" preference and builds the tabs. When
 * the intent's "tag" extra is 1, it clicks the register button so that tab opens first. The
 * register fragment calls backEvent to return to the login tab and hand back a name. A result for
 * request 110 whose "wechat_result_code" is 1 closes the screen.
 */
package com.android.pba.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;

/**
 * 登陆和注册
 */
public class LoginAndRegisterActivity extends PBABaseActivity implements
		View.OnClickListener, RegisterFragment.BackListener {
	/**
	 * Intent extra key read by isFromSubUi, where a missing value reads as false.
	 */
	public static String IS_FRROM_SU_UI = "isFromSuUi";
	// fragments的维护
	private final Class[] fragments = { LoginFragment.class,
			RegisterFragment.class };
	public FragmentTabHost mTabHost;
	/**
	 * Copied from the intent's "tag" extra, defaulting to 0; only the value 1 changes what the
	 * screen does.
	 */
	private int tag = 0; // 跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_and_register);
		UIApplication.mSharePreference
				.remove("sso");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tag = getIntent().getIntExtra("tag", 0);
		initView();
		// performClick runs onClick, so the tab and the button styling change together; initView
		// must run first so that mBtnRegister is bound.
		if (tag == 1) {
			mBtnRegister.performClick();
		}
	}

	/**
	 * Bound in initView, so they are null until it has run.
	 */
	Button mBtnLogint, mBtnRegister;
	String name = null;

	private void initView() {
		// Tab按钮
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		// Each fragment class gets a tab whose tag and indicator are its array index as text, so
		// index 0 is login and 1 is register; onClick depends on this order.
		final int length = fragments.length;
		for (int i = 0; i < length; i++) {
			final TabHost.TabSpec spec = this.mTabHost.newTabSpec("" + i).setIndicator(
					"" + i);
			// 添加tab选项，fragments 页面
			this.mTabHost.addTab(spec, fragments[i], null);
		}
		mBtnLogint = (Button) findViewById(R.id.tab_btn_1);
		mBtnRegister = (Button) findViewById(R.id.tab_btn_2);
		mBtnLogint.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two buttons serve as the visible tab bar: each one selects its tab and swaps
		// focus/default backgrounds and red/white text, so only the selected side looks active.
		switch (v.getId()) {
		case R.id.tab_btn_1:
			mTabHost.setCurrentTab(0);
			mBtnLogint.setBackgroundResource(R.drawable.btn_login_top_left_focus);
			mBtnRegister.setBackgroundResource(R.drawable.btn_login_top_right_default);
			mBtnLogint.setTextColor(getResources().getColor(R.color.pba_color_red));
			mBtnRegister.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.tab_btn_2:
			mTabHost.setCurrentTab(1);
			mBtnLogint.setBackgroundResource(R.drawable.btn_login_top_left_default);
			mBtnRegister.setBackgroundResource(R.drawable.btn_login_top_right_focus);
			mBtnLogint.setTextColor(getResources().getColor(R.color.white));
			mBtnRegister.setTextColor(getResources().getColor(R.color.pba_color_red));

		default:
			break;
		}
	}

	@Override
	public void backEvent(String name) {
		// Going through performClick switches the tab and its styling the same way a user tap
		// would.
		mBtnLogint.performClick();
		this.name = name;
	}

	
	/**
	 * 检测是否为微信登录
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 110 with a returned intent is checked; a missing extra reads as -1 and
		// leaves the screen open.
		if (requestCode == 110 && data != null) {
			int result = data.getIntExtra("wechat_result_code", -1);
			if (result == 1) {
				finish();
			}
		}
	}
	
	/**
	 * 从子页面进入登录页面的
	 */
	public boolean isFromSubUi(){
		// Returns true only when TouristLoginManager.startLoginFromSu set the extra to true.
		boolean hasflag = getIntent().getBooleanExtra(IS_FRROM_SU_UI, false);
		Logger.logDebug("lee", "----IS_FRROM_SU_UI------"+hasflag);
		return hasflag;
	}
}
