/*
 * Hosts a web page in a WebView and lets the page start an APK download through a JavaScript
 * bridge. onCreate reads the page address from the intent, and initViews loads it with the stored
 * sso token. When the page calls download on the bridge, the call moves to the main thread through
 * handler. From there a config record is fetched, an apk_url is extracted and an ApkDownloader is
 * started. onDestroy cancels any queued task and releases the downloader.
 */
package com.android.pba;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.a.LoadingDialog;
import com.android.pba.c.ApkDownloader;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.g.LogUtil;
import com.android.pba.g.NetworkUtil;
import com.android.pba.g.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class WebInterfaceActivity extends BaseFragmentActivity_ {

	private WebView webView;
	private LinearLayout loadingLayout;
	private String url;
	private ApkDownloader apkUpdater;
	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();
	private String apkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webinterface);
		// Page address from the intent; a null value becomes the text "null" when the URL is
		// built.
		url = getIntent().getStringExtra("hardware_type_intent");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("数据迁移");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must be enabled for the page to call the pba bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		setupWebClient();
		addJsBridge();
		if (NetworkUtil.isNetworkAvailable(this)) {
			String sso = UIApplication.utils.getString("sso");
			// Appends ?sso=<token> only when a token is stored. For example, address U with token
			// abc loads U?sso=abc, while an empty token loads U unchanged.
			webView.loadUrl(new StringBuilder(String.valueOf(url)).append(
					TextUtils.isEmpty(sso) ? "" : new StringBuilder("?sso=")
							.append(sso).toString()).toString());
		} else
			ToastUtil.show("网络不给力");
	}

	private void setupWebClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading overlay hides after the first page finishes and stays hidden.
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	private void addJsBridge() {
		// Exposed to page scripts as the global object pba, so window.pba.download() reaches
		// JsBridge.
		webView.addJavascriptInterface(new JsBridge(), "pba");
	}

	public class JsBridge {

		@android.webkit.JavascriptInterface
		public void download() {
			// Bridge methods run on a WebView background thread, so the work is posted to the
			// main-thread handler rather than run here.
			handler.post(downloadTask);
		}
	}

	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			LogUtil.info("BaseFragmentActivity_", "--- 网页javascript开始调用点击下载 ---");
			requestApkDownload();
		}
	};

	private void requestApkDownload() {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.partner.example/api/config/read/config_id/10010/");
		StringRequest request = new StringRequest(api.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// The dialog is dismissed first on both the success path and the error
						// path.
						loadingDialog.dismiss();
						if (!ApiRequest.isError(json)) {
							if (ApiRequest.isError(json)) {
								ToastUtil.show("数据加载失败");
							} else
								try {
									// config_content holds a JSON string of its own, so it is
									// parsed a second time. A missing or malformed value throws
									// and shows the failure toast.
									json = new JSONObject(json).optString(
											"config_content" );
									JSONObject obj = new JSONObject(json);
									apkUrl = obj.optString("apk_url");
									// optString yields an empty string when apk_url is absent, and
									// in that case nothing is downloaded.
									if (!TextUtils.isEmpty(apkUrl)) {
										apkUpdater = new ApkDownloader(
												WebInterfaceActivity.this, apkUrl);
										apkUpdater.setName("示例应用");
										apkUpdater.start();
									}
								} catch (Exception e) {
									ToastUtil.show("数据加载失败");
								}
						} else
							ToastUtil.show("数据加载失败");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Shows b() when the error has a non-empty one, otherwise a generic
						// network message.
						ToastUtil
								.show(error == null
										|| TextUtils.isEmpty(error.b()) ? "网络不给力"
										: error.b());
					}
				});
		RequestManager.getInstance().add(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; the activity handles it only when there is no
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a download request still queued on handler so it cannot run after destroy.
		handler.removeCallbacks(downloadTask);
		if (apkUpdater != null)
			apkUpdater.release();
		System.gc();
	}
}
