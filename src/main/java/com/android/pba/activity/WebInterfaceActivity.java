/*
 * Hosts a WebView page whose address arrives as an intent extra, and lets that page's JavaScript
 * start an APK download. onCreate reads the extra, then initView configures the WebView, attaches
 * a client that hides the loading layout when a page finishes, registers the bridge under "pba"
 * and loads the page. A bridge call is posted through mHandler to mRunnable, which runs
 * checkUpdata on the main thread. checkUpdata fetches a config, reads the download address and
 * starts ApkDownloader. onDestroy cancels any queued runnable and releases the downloader.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.Logger;
import com.android.pba.util.NetworkUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.logic.ApkDownloader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebInterfaceActivity extends PBABaseActivity {
	private LinearLayout mLoadLayout;
	private WebView mWebView;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webinterface);
		// The extra is used unchanged as the base of the address that initView loads.
		type = getIntent().getStringExtra("hardware_type_intent");
		Log.e("type", "" + type);
		initView();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		TextView pbaTitle = (TextView) findViewById(R.id.header_name);
		pbaTitle.setText("数据迁移");
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mWebView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on for page scripts to reach the bridge registered in
		// setWebViewChromeClient.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// KitKat (API 19) and later use a hardware layer; older releases fall back to a software
		// layer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		setWebViewClient();
		setWebViewChromeClient();

		// The page loads only when connected. Otherwise a toast appears and the loading layout
		// stays up, because onPageFinished never fires.
		if (NetworkUtils.isNetworkConnected(this)) {
			String ssoString = UIApplication.mSharePreference.getString("sso");
			// A non-empty stored sso value is appended as a query parameter: base B with value abc
			// loads B?sso=abc, while an empty value loads B alone.
			mWebView.loadUrl(type+( TextUtils.isEmpty(ssoString) ? "" : "?sso="+ssoString));
		} else {
			ToastUtils.showShortToast("网络不给力");
		}

	}

	private void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs for every finished page, including later in-page navigations.
				mLoadLayout.setVisibility(View.GONE);
			}
		});
	}

	private void setWebViewChromeClient() {
		// Page scripts reach the bridge as pba.download(). No WebChromeClient is set here.
		mWebView.addJavascriptInterface(new JsDownloadBridge(), "pba");
	}

	public class JsDownloadBridge {
		@JavascriptInterface
		public void download() {
			mHandler.post(mRunnable);
		}
	}

	private ApkDownloader mDownloader;
	private Handler mHandler = new Handler();
	/**
	 * One shared runnable instance lets onDestroy cancel a posted but not yet run request with
	 * removeCallbacks.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.logDebug(TAG, "--- 网页javascript开始调用点击下载 ---");
			checkUpdata();
		}
	};

	private String downloadUrl;

	/**
	 * Shows a loading dialog and makes a Volley request tagged with TAG. The response must be a
	 * JSON object whose config_content string is itself a JSON array, and the first element's
	 * android field is the APK address.
	 */
	private void checkUpdata() {
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		String url = "http://api.beautyapp.example/api/config/read/config_id/600030/";
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Callbacks that arrive after the activity starts finishing do nothing, so no
				// dialog or toast touches a closing window.
				if (!isFinishing()) {
					dialog.dismiss();
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							ToastUtils.showShortToast("数据加载失败");
						} else {
							try {
								// Example: {"config_content":"[{\"android\":\"X\"}]"} sets
								// downloadUrl to X. A parse error or an empty array goes to the
								// catch and shows the failure toast, while an empty android value
								// does nothing at all.
								JSONObject jsonObject = new JSONObject(response);
								String content = jsonObject.optString("config_content");
								JSONArray jsonArray = new JSONArray(content);
								JSONObject jo2 = jsonArray.getJSONObject(0);
								downloadUrl = jo2.optString("android");
								if (!TextUtils.isEmpty(downloadUrl)) {
									// Each successful fetch replaces mDownloader, and onDestroy
									// releases whichever instance the field holds at that time.
									mDownloader = new ApkDownloader(WebInterfaceActivity.this, downloadUrl);
									mDownloader.setTitle("星辰美肤");
									mDownloader.start();
								}
							} catch (Exception e) {
								ToastUtils.showShortToast("数据加载失败");
							}

						}
					} else {
						ToastUtils.showShortToast("数据加载失败");
					}
				}

			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if (!isFinishing()) {
					dialog.dismiss();
					// Shows the error's getErrMsg text when it is non-empty, otherwise the generic
					// network toast.
					ToastUtils.showShortToast(volleyError != null && !TextUtils.isEmpty(volleyError.getErrMsg()) ? volleyError.getErrMsg() : "网络不给力");
				}
			}
		}, TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isGoback = false;
		// Back walks the WebView history first. Only when no history is left does the default key
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			isGoback = true;
		} else {
			isGoback = super.onKeyDown(keyCode, event);
		}
		return isGoback;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a bridge call queued just before destruction from starting a fetch afterwards.
		mHandler.removeCallbacks(mRunnable);
		if (mDownloader != null) {
			mDownloader.release();
		}
		System.gc();
	}

}
