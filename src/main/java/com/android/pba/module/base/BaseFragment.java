/*
 * Base fragment that keeps its hidden or shown state across recreation and offers guest-login and
 * login checks. onCreate runs the initFragment hook, then reapplies the IS_HIDE flag that
 * onSaveInstanceState wrote. A TouristLoginManager injected by the subclass backs the guest checks
 * and is unregistered in onDestroy.
 */
package com.android.pba.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.pba.activity.UIApplication;
import com.android.pba.util.TouristLoginManager;

public class BaseFragment extends Fragment {

	public String tag = getClass().getSimpleName();

	public PBABaseActivity activity;

	private TouristLoginManager touristLoginUtil;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fragments of the older screens are hosted by FragmentActivity screens; activity stays null
		// there and is set only for a PBABaseActivity host.
		if (context instanceof PBABaseActivity) {
			activity = (PBABaseActivity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclass hook; it runs on every creation, before the saved hidden state is reapplied.
		initFragment();
		if (savedInstanceState != null) {    //根据存储的状态，控制显示或隐藏
			boolean isHide = savedInstanceState.getBoolean("IS_HIDE");
			// Only on recreation: commits a hide or show matching the flag saved under the same
			// IS_HIDE key, so a fragment hidden before recreation comes back hidden.
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (isHide) {
				transaction.hide(this);
			} else {
				transaction.show(this);
			}
			transaction.commit();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_HIDE", isHidden());
	}

	public void setTouristLoginUtil(TouristLoginManager touristLoginUtil) {
		this.touristLoginUtil = touristLoginUtil;
	}

	/**
	 * 游客模式控制页面方法。
	 */
	public boolean autoJudgeAndLogin() {
		// Returns false when no manager was injected, unlike the activity version, which returns
		// true in that case.
		return touristLoginUtil != null && touristLoginUtil.ensureLoggedIn();
	}

	/**
	 * 查询游客登陆的状态
	 */
	public boolean isTouristLogin() {
		return touristLoginUtil != null && touristLoginUtil.isSsoLogin();
	}

	protected void initFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (touristLoginUtil != null)
			touristLoginUtil.unregister();
	}

	public boolean isLogined() {
		// Logged in means the sso preference string is non-empty.
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}
}
