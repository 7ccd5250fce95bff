/*
 * Shows a sign-in card and a task-center entry whose visibility follows the server's sign-in
 * status. onCreateView inflates the layout with both sections hidden, then fetches the status; the
 * reply decides whether to offer signing in, claiming a reward, or the task entry. The sign-in
 * button sends the sign-in request, and once the resulting dialog is acknowledged the status is
 * fetched again. Both request flows act on the same layoutSignin, taskLayout and loadingDialog
 * fields.
 */
package com.android.pba.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.TaskCenterActivity;
import com.android.pba.UIApplication;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.SignInDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SiginEntity;
import com.android.pba.util.ConfigManager;
import com.android.pba.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经参与了登陆的签到的界面
 */

public class ModeChechedSignFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Created in onCreateView, dismissed by both status callbacks, and shown again when the
	 * sign-in dialog is acknowledged.
	 */
	LoadingDialog loadingDialog;
	private View rootView;
	private final String logTag = "ModeChechedSignFragment";

	private View layoutSignin;
	private TextView signinCheckText;
	private Button signinButton;
	private View taskLayout;
	private Button taskButton;

	private Context context;
	/**
	 * Self-reference so the anonymous listener classes can register the fragment as the click
	 * listener, where this would mean the inner object.
	 */
	private ModeChechedSignFragment fragment;

	public ModeChechedSignFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured here for later use when building dialogs in onCreateView and
		// requestSignIn.
		context = getActivity();
		fragment = this;

		super.onCreate(savedInstanceState);
	}

	private void initViews(View rootView) {

		layoutSignin = rootView.findViewById(R.id.layout_sigin);
		// Hidden until the status reply decides what to show.
		layoutSignin.setVisibility(View.GONE);
		signinCheckText = (TextView) rootView
				.findViewById(R.id.txt_sigin_check);
		signinButton = (Button) rootView.findViewById(R.id.btn_sigin_get);
		taskLayout = rootView.findViewById(R.id.layout_task);
		taskLayout.setVisibility(View.GONE);
		taskButton = (Button) rootView.findViewById(R.id.btn_task);
		// Only the task button is wired here; the sign-in button gets its listener only when the
		// status reply calls for signing in or claiming a reward.
		taskButton.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mode_checked_sign, null);
		initViews(rootView);
		loadingDialog = new LoadingDialog(context);
		// Runs on each onCreateView, so the status is fetched again whenever the view is rebuilt.
		requestSignInStatus();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same button serves both signing in and claiming a reward; either way it sends the
		// sign-in request.
		case R.id.btn_sigin_get:
			LogUtil.debug(logTag, "case R.id.btn_sigin_get:");
			requestSignIn();
			break;
		case R.id.btn_task:
			Intent intent = new Intent(getActivity(),
					TaskCenterActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void requestSignInStatus() {
		ApiRequest request = new ApiRequest();
		request.setUrl("http://app.host.example/api/member/checkissignin/");
		StringRequest signInStatusRequeset = new StringRequest(
				Request.Method.GET, request.getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						// A literal "false" reply only hides the sign-in card; the task entry
						// keeps its current visibility.
						if (!ApiRequest.isInvalidResponse(response)
								&& response.equals("false")) {
							layoutSignin.setVisibility(View.GONE);
						}
						if (!ApiRequest.isInvalidResponse(response)
								&& !response.equals("false")) {
							try {
								JSONObject obj = new JSONObject(response);
								String isSignin = obj.optString("is_signin");
								String signInDays = obj
										.optString("continue_signin_day");
								
								// Stored in a static field on UIApplication before any checks, so
								// even an empty day count replaces the shared value.
								UIApplication.currentKey = signInDays;
								String isGetAward = obj
										.optString("is_get_award");
								String isShowAwardDialog = obj
										.optString("is_show_award_dialog");

								// All three fields must be non-empty (optString gives "" for
								// absent keys), otherwise neither section changes.
								if (!TextUtils.isEmpty(isGetAward)
										&& !TextUtils.isEmpty(isSignin)
										&& !TextUtils.isEmpty(signInDays)) {
									// Example: is_signin "0" shows the sign-in prompt; "1" with
									// is_get_award "0" and is_show_award_dialog "1" shows the
									// reward prompt; anything else hides the card and shows the
									// task entry only for level 3 or below, so level 4 hides it.
									if (isSignin.equals("0")) {
										// 未签到
										signinCheckText.setText("已循环签到"
												+ signInDays + "天，今日未签到");
										signinButton.setText("点此签到");
										signinButton.setOnClickListener(fragment);
										layoutSignin
												.setVisibility(View.VISIBLE);
										layoutSignin
												.setVisibility(View.VISIBLE);
									} else if (isSignin.equals("1")
											&& isGetAward.equals("0")
											&& isShowAwardDialog.equals("1")) {
										// 未领取奖
										signinButton.setOnClickListener(fragment);
										signinCheckText.setText("已循环签到"
												+ signInDays + "天，今日未领取奖励");
										signinButton.setText("领取奖励");
										layoutSignin
												.setVisibility(View.VISIBLE);
									} else {
										layoutSignin.setVisibility(View.GONE);
										if (ConfigManager.getInstance().getLevel() <= 3) {
											taskLayout
													.setVisibility(View.VISIBLE);
										} else {
											taskLayout.setVisibility(View.GONE);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
					}
				});
		RequestManager.getRequestQueue().add(signInStatusRequeset);
	}

	private void requestSignIn() {
		// A separate local dialog, so this request does not dismiss or show the shared
		// loadingDialog.
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.show();
		ApiRequest request = new ApiRequest();
		request.setUrl("http://app.host.example/api/member/membersignin/");
		StringRequest signInStatusRequeset = new StringRequest(
				Request.Method.GET, request.getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						if (!ApiRequest.isInvalidResponse(response)
								&& response.equals("false")) {
							layoutSignin.setVisibility(View.GONE);
						}
						if (!ApiRequest.isInvalidResponse(response)
								&& !response.equals("false")) {
							SiginEntity e = new Gson().fromJson(response,
									SiginEntity.class);
							showSignInDialog(e);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				});
		RequestManager.getRequestQueue().add(signInStatusRequeset);
	}

	private void showSignInDialog(SiginEntity e) {
		// The dialog opens only when SignInDialog.canShow accepts the entity; otherwise the
		// sign-in request ends with no visible change.
		if (SignInDialog.canShow(e)) {
			SignInDialog dialog = new SignInDialog(context,
					e, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After acknowledgement the task entry is shown regardless of level,
							// then the status is fetched again, and that reply may hide it again
							// by level.
							layoutSignin.setVisibility(View.GONE);
							taskLayout.setVisibility(View.VISIBLE);
							requestSignInStatus();
							loadingDialog.show();
						}
					});
			dialog.show();
		}
	}
}
