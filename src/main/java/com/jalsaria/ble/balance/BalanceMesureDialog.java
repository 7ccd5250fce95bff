/*
 * Shows a confirm dialog whose confirm button posts the measurement info to the share endpoint.
 * The reply's icon URL, title, content and link then feed a four-platform share popup. The popup
 * and its selection listener are built in onCreate, before any reply exists. They are shown only
 * from the response callback, anchored to the constructor's view, so the share fields are set
 * before any platform can be picked.
 */
package com.jalsaria.ble.balance;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.share.ShareManager;
import com.android.pba.view.ShareDialog;
import com.android.pba.entity.MineListEntity;
import com.android.pba.util.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceMesureDialog extends Dialog implements View.OnClickListener {
	private TextView cancelTextView, sureTextView, infoTextView;
	private ImageView bgView;

	private String TAG = "BalanceMesureDialog";
	private String shareIconUrl, shareInfo, shareTitle, shareUrl;

	private BalanceMesureInfo shareContent;

	private LinearLayout mLoadLayout;

	private ShareDialog mPopupWindow;
	private View mainView;
	/**
	 * Labels for the share popup, matched by index to platformUrls; initShare fills exactly four,
	 * so the loop over platformUrls never reads past the end.
	 */
	private final List<String> plats = new ArrayList<String>();
	private final int[] platformUrls = { R.drawable.more_weixin,
			R.drawable.more_circlefriends, R.drawable.more_weibo,
			R.drawable.more_zone };
	/**
	 * Index of the last platform picked in the popup; it stays -1 until the first pick.
	 */
	private int sharePosition = -1;

	public BalanceMesureDialog(Context context, View view,
			BalanceMesureInfo info) {
		super(context, R.style.loading_dialog_themes);
		mainView = view;
		shareContent = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_balance_measure);

		bgView = (ImageView) findViewById(R.id.imageView_header);
		cancelTextView = (TextView) findViewById(R.id.txt_cancel);
		sureTextView = (TextView) findViewById(R.id.txt_sure);
		infoTextView = (TextView) findViewById(R.id.txt_info);
		cancelTextView.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
		initShare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			dismiss();
			break;
		case R.id.txt_sure:
			// The request goes out first and the dialog closes at once. The callbacks touch only
			// fields and the popup, not this dialog's views, so they still run after it is gone.
			doGetParams(shareContent);
			dismiss();
			break;
		}
	}

	private void initShare() {
		// Cleared first so a repeated call does not append a second set of four labels.
		plats.clear();
		plats.add("微信好友");
		plats.add("朋友圈");
		plats.add("新浪微博");
		plats.add("QQ空间");
		initShowPlatm();
	}

	private void initShowPlatm() {
		List<MineListEntity> list = new ArrayList<MineListEntity>();
		list.clear();
		for (int i = 0, size = platformUrls.length; i < size; i++) {
			// Each entry's id is its index as a string, from "0" to "3".
			MineListEntity bean = new MineListEntity();
			bean.setId(String.valueOf(i));
			bean.setName(plats.get(i));
			bean.setUrl(platformUrls[i]);
			if (bean != null) {
				list.add(bean);
			}
		}
		mPopupWindow = new ShareDialog(getOwnerActivity(), list);
	
		mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {
			@Override
			public void onShareTypeSelected(int position) {
				sharePosition = position;
				// Share data is refreshed on every pick from the fields the last reply set; the
				// icon URL gets the fixed suffix appended.
				mPopupWindow.setShareData(shareIconUrl + "!appsharelist", shareTitle,
						shareInfo, shareUrl);
				switch (sharePosition) {
				case 0:
				case 1:
					ShareManager shareCallback = mPopupWindow
							.createShareHelper();
					if (shareCallback != null) {
						// Positions 0 and 1 share this call and differ only in the flag: 0 passes
						// false, 1 passes true.
						shareCallback.shareWechat(sharePosition != 0);
					}
					break;
				case 2:
					shareCallback = mPopupWindow.createShareHelper();
					if (shareCallback != null) {
						shareCallback.shareWeibo();
					}
					break;
				case 3:
					shareCallback = mPopupWindow.createShareHelper();
					if (shareCallback != null) {
						shareCallback.shareQzone();
					}
					break;
				}
			}
		});
	}

	/**
	 * Both getters return null until onCreate has inflated the layout, which happens when the
	 * dialog is first shown.
	 */
	public ImageView getView() {
		return bgView;
	}

	public TextView getInfoTextView() {
		return infoTextView;
	}

	/**
	 * 获取分享框内容
	 */
	private void doGetParams(final BalanceMesureInfo param) {
		// Both the success and the error callback dismiss this loading dialog.
		final LoadDialog loadingDialog = new LoadDialog(getContext());
		loadingDialog.show();
		StringRequest mHttpGet = new StringRequest(Method.POST,
				"http://server.example:8002/api/share/add/", new Listener<String>() {

					@Override
					public void onResponse(String data) {

						loadingDialog.dismiss();

						// An empty reply is only logged, and the popup then never appears.
						if (VolleyManager.getInstance().isEmptyResponse(data)) {
							Logger.logWarn(TAG, "data is null");
						} else {
							try {
								// optString yields an empty string for a missing key, so the popup
								// still shows with that field blank. A malformed body throws; it
								// is only printed, and the popup stays hidden.
								JSONObject shareData = new JSONObject(data);
								shareIconUrl = shareData.optString("icon_url");
								shareInfo = shareData.optString("content");
								shareTitle = shareData.optString("title");
								shareUrl = shareData.optString("url");
								mPopupWindow.showPopup(mainView);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError(TAG, "data is error" + error.getErrMsg());
						loadingDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// share_type is always "1". share_content, the Gson JSON of the info, is added
				// only when the info is non-null.
				Map<String, String> map = new HashMap<String, String>();
				map.put("share_type", "1");
				if (param != null)
					map.put("share_content", new Gson().toJson(param));
				return map;
			}
		};
		RequestManager.getQueue().add(mHttpGet);
	}

}
