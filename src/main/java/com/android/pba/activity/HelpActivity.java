/*
 * Shows the help-center web page in a WebView with JavaScript enabled, loading its fixed URL when
 * the activity is created.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;

/**
 * 帮助中心
 */
public class HelpActivity extends PBABaseActivity {
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        initToolbar("帮助中心");
        mWebView = (WebView) findViewById(R.id.help_webview_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new HelpWebViewClient());
        mWebView.loadUrl("http://api.community.example/index/service/help/platform/android/");
    }

    /**
     * A WebViewClient that defers to the default keeps link taps loading inside this WebView
     * instead of handing them to another app.
     */
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
