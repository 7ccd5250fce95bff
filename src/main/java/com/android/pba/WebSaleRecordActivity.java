/*
 * Shows the after-sales service record page in a WebView, reusing the help screen layout with its
 * share button hidden.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebSaleRecordActivity extends BaseFragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		((TextView) findViewById(R.id.header_name)).setText("售后服务记录");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.help_webview_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayFeedbackWebViewClient());
		// The stored sso token is appended as the last path segment of the address.
		webView.loadUrl(new StringBuilder(
				"http://app.portal.example/service/payfeedbacklist/sso/").append(
				UIApplication.utils.getString("sso")).toString());
	}

	/**
	 * Setting any WebViewClient keeps link taps inside this WebView instead of handing them to a
	 * browser.
	 */
	private class PayFeedbackWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void refreshViewAfterLogin() {

	}
}
