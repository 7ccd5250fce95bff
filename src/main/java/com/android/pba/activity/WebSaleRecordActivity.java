/*
 * Shows the after-sales service record page in a WebView. It sets the header title, hides the
 * share button, enables JavaScript, installs a WebViewClient and then loads a server page whose
 * path ends with the stored "sso" value.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 
 * 售后服务记录
 */
public class WebSaleRecordActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.header_name);
		titleText.setText("售后服务记录");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.help_webview_view);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// With a WebViewClient installed, links tapped in the page load inside this WebView
		// instead of being sent to another app. The override only defers to the base behaviour.
		mWebView.setWebViewClient(new SaleRecordWebClient());
		// The "sso" string from mSharePreference is appended directly to the path, with no
		// encoding.
		mWebView.loadUrl("http://api.beauty-app.example/service/payfeedbacklist/sso/"
				+ UIApplication.mSharePreference.getString("sso"));
	}

	private class SaleRecordWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
