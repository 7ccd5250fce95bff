package com.android.pba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.adapter.SharePlatformAdapter;
import com.android.pba.entity.MineListEntity;
import com.android.pba.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends BaseFragmentActivity implements View.OnClickListener {

	private WebView webView;
	private String url;
	
	private GridView gridView;
	private PopupWindow popupWindow;
	private SharePlatformAdapter adapter;
	/**
	 * Filled once by buildShareEntities and reused by every later popup, so it never holds more
	 * than the four platform entries.
	 */
	private List<MineListEntity> shareEntities = new ArrayList<MineListEntity>();
	
	/**
	 * Parallel to platformIcons: index i gives one entry's name and icon, and i also becomes that
	 * entry's id.
	 */
	private final String[] platformNames = {"微信好友","朋友圈","新浪微博","QQ空间"};
	private final int[] platformIcons = {R.drawable.more_weixin,R.drawable.more_circlefriends,
			R.drawable.more_weibo,R.drawable.more_zone};
	@Override
	public void refreshViewAfterLogin() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initViews();
		initWebView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		url = getIntent().getStringExtra("url");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setWebViewClient(new SpecialWebViewClient());
		webView.loadUrl(url);
	}
	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("专题活动");
		Button shareBtn = (Button) findViewById(R.id.write_share_btn);
		shareBtn.setVisibility(View.GONE);
		webView = (WebView)findViewById(R.id.special_web_webView);
		shareBtn.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		// Back steps through pages the WebView has visited, and the activity closes only when
		// there is no earlier page.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_share_btn:
			showSharePopup();
			break;
		// The transparent backdrop and the cancel button both close the popup, and the null and
		// isShowing checks let such a click arrive before any popup exists.
		case R.id.transparent_:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.popupwindow_cancle:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new popup on every call, wires its cancel and backdrop views back to onClick, fills
	 * the grid from shareEntities and shows it full-screen at the bottom of the WebView.
	 */
	private void showSharePopup() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popupwindow_share_platform, null);
		view.findViewById(R.id.popupwindow_cancle).setOnClickListener(this);
		view.findViewById(R.id.transparent_).setOnClickListener(this);
		buildShareEntities();
		gridView = (GridView) view.findViewById(R.id.platform_gridview);
		adapter = new SharePlatformAdapter(this, shareEntities);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
		
	}
	private void buildShareEntities() {
		// The loop runs only while the list is empty, so repeated popups do not add the entries
		// again.
		if(shareEntities == null || shareEntities.size() <= 0){
			for (int i = 0, len = platformNames.length;i < len;i++) {
				MineListEntity entity = new MineListEntity();
				entity.setId(String.valueOf(i));
				entity.setName(platformNames[i]);
				entity.setUrl(platformIcons[i]);
				if (entity != null) {
					shareEntities.add(entity);
				}
			}
		}
	}
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		}
	};
	/**
	 * 处理跳转到app内部的URL
	 */
	private void handleAppUrl(String url){
		String[] urlArr = url.split("/");
		if(urlArr.length < 2){
			return;
		}
		String urlId = urlArr[1];
		String param = "";
		// Only a third segment containing '=' supplies a parameter; otherwise param stays empty
		// and the 2003 and 1003 targets get an empty id.
		if(urlArr.length > 2 && urlArr[2].contains("=")){
			param = extractParam(urlArr[2]);
		}
		Intent intent;
		int code;
		try {
			code = Integer.parseInt(urlId);
		} catch (NumberFormatException e) {
			return;
		}
		// Codes 1001, 2001 and 3001 all open MainActivity and are told apart by the intent action.
		// Codes 2003 and 1003 forward the parameter as goods_id or share_id, and 2004 opens
		// WXPayEntryActivity. Any other code, like a non-numeric one above, does nothing.
		switch (code) {
		case 1001:
			intent = new Intent(SpecialActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		case 2001:
			intent = new Intent(SpecialActivity.this, MainActivity.class);
			intent.setAction("jump2shop");
			startActivity(intent);
			break;
		case 3001:
			intent = new Intent(SpecialActivity.this, MainActivity.class);
			intent.setAction("jump2jifen");
			startActivity(intent);
			break;
		case 2003:
			intent = new Intent(SpecialActivity.this, ProductInfoActivity.class);
			intent.putExtra("goods_id", param);
			startActivity(intent);
			break;
		case 2004:
			intent = new Intent(SpecialActivity.this, WXPayEntryActivity.class);
			startActivity(intent);
			break;
		case 1003:
			intent = new Intent(SpecialActivity.this,ShareInfoActivity.class);
			intent.putExtra("share_id", param);
			intent.setAction("com.shareInfo_action");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取url中的参数。
	 */
	private String extractParam(String param){
		// Takes the text after the first '=': "goods_id=5" gives "5", and "goods_id=" gives ""
		// because split drops the trailing empty piece.
		String[] id = param.split("=");
		return id.length > 1 ? id[1] : "";
	}
	/*
	 * 监听WebView 以及 对url地址监听、拦截，并做响应。
	 */
	private class SpecialWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("app://")){
				String urlApp = url.substring(5);
				handleAppUrl(urlApp);
				return true;
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

}
