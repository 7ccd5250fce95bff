/*
 * Base fragment that hands login checks to an optional TouristLoginUtil, which subclasses supply
 * by overriding initTouristLoginUtil or by calling the setter. onCreate runs that hook. onDestroy
 * releases the helper and cancels every ApiClient request tagged with TAG.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.pba.http.ApiClient;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.TouristLoginUtil;

public class BaseFragment extends Fragment {

	public String TAG = getClass().getSimpleName();//ApiClient取消请求的标签，通常是activity或者fragment的名字

	private TouristLoginUtil touristLoginUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTouristLoginUtil();
	}
	 
	public void setTouristLoginUtil(TouristLoginUtil touristLoginUtil) {
		this.touristLoginUtil = touristLoginUtil;
	}

	public boolean autoJudgeAndLogin(){
		// Without a helper, both login checks return false instead of throwing.
		return touristLoginUtil != null ? touristLoginUtil.autoJudgeAndLogin() :false;
	}

	public boolean isLogin() {
		return touristLoginUtil != null ?touristLoginUtil.isLogin():false;
	}
	
	protected void initTouristLoginUtil() {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (touristLoginUtil != null) {
			touristLoginUtil.release();
		}
		ApiClient.getInstance().cancelAll(TAG);
	}

	public boolean isLogined() {
		// Does not use the helper: a non-empty stored "sso" value counts as logged in, and a
		// missing or empty one does not.
		String sso = UIApplication.mSharePreference.getString("sso");
		return !TextUtils.isEmpty(sso);
	}
}
