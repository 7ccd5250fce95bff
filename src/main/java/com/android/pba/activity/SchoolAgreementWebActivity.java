/*
 * Shows one of three campus-promotion agreement pages in a WebView with JavaScript enabled; the
 * int extra "tag" (default 0) chooses the title and the URL.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.pba.R;

//校园活动协议
public class SchoolAgreementWebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_web);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		int tag=getIntent().getIntExtra("tag", 0);
		TextView titile =(TextView) findViewById(R.id.header_name);
		String url = null;
		// Tag 0 shows the confidentiality page, 1 the promotion agreement and 2 the earnings
		// explanation; any other value leaves url null and the title unchanged.
		if(tag==0){
			titile.setText("保密协议");
			url="http://m.makeup.example/xytg/secret.html";
		}else if(tag==1){
			titile.setText("推广协议");
			url="http://m.makeup.example/xytg/spread.html";
		}else if(tag==2){
			titile.setText("推广收益说明");
			url="http://m.makeup.example/xytg/profit.html";
		}
		
		mWebView = (WebView) findViewById(R.id.help_webview_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the user follows open inside this WebView instead of in
		// an external browser.
		mWebView.setWebViewClient(new AgreementWebClient());
		mWebView.loadUrl(url);
	}
	
	private class AgreementWebClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default returns false, which lets the WebView load the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
