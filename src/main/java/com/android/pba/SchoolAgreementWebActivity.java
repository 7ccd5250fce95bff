/*
 * Shows one of three agreement pages in a WebView with JavaScript enabled, choosing the page and
 * title from the intent's "tag" extra.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 加载学院协议界面（保密协议、推广协议和推广收益说明）
 */
public class SchoolAgreementWebActivity extends BaseFragmentActivity_ {
	private WebView webView; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_web);
		loadPage();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage() {
		// Tags 0, 1 and 2 each set a title and a page address; any other value sets neither, and
		// url stays null.
		int tag = getIntent().getIntExtra("tag", 0);
		TextView title = (TextView) this.findViewById(R.id.header_name);
		String url = null;
		if (tag == 0) {
			title.setText("保密协议");
			url = "http://m.service.example/xytg/secret.html";
		} else if (tag == 1) {
			title.setText("推广协议");
			url = "http://m.service.example/xytg/spread.html";
		}else if (tag == 2) {
			title.setText("推广收益说明");
			url = "http://m.service.example/xytg/profit.html";
		}
		
		webView = (WebView) this.findViewById(R.id.help_webview_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// With a WebViewClient installed, links open inside this WebView. The override returns the
		// superclass result, which lets the WebView load the address itself.
		webView.setWebViewClient(new AgreementWebViewClient());

		webView.loadUrl(url);
	}

	@Override
	public void refreshViewAfterLogin() {
	}

	private class AgreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
