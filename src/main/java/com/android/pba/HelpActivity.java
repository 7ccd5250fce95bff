/*
 * Shows the help centre page in a WebView with JavaScript on, under a header set to the help title
 * with the share button hidden.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class HelpActivity extends BaseFragmentActivity{
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setupView();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setupView(){
		((TextView) findViewById(R.id.header_name)).setText("帮助中心");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		this.webView = (WebView) findViewById(R.id.help_webview_view);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new HelpWebViewClient());
		this.webView.loadUrl("http://app.example/index/service/help/platform/android/");
		
	}
	
	
	/**
	 * Does nothing after login; the page is not reloaded.
	 */
	@Override
	public void refreshViewAfterLogin() {
		 
	
	}
	

	/**
	 * Returning the base result, which is false, lets the WebView load clicked links itself rather
	 * than passing them to another app.
	 */
	private class HelpWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}
	


}
