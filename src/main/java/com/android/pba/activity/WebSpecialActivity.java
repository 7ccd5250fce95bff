/*
 * Shows a web page in a WebView created in code. It also runs a progress bar, shows a retry view
 * when the main page fails to load, and makes back navigation walk the WebView history before
 * closing. The page calls into the app through a JavaScript object named pba: share, download and
 * internalLinks each post to the main thread a Runnable that sets JSType and the fields it needs,
 * then runs the shared mRunnable. mRunnable then opens the share dialog, starts the APK download
 * flow, or opens a screen chosen by link and type. The share dialog is built from the page's JSON
 * and reused while the same JSON arrives again.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.WebSpecialEntity;
import com.android.pba.logic.ApkDownloader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSpecialActivity extends PBABaseActivity {
	private static final String TAG = "WebSpecialActivity";

	private WebView mWebView;
	private String url;
	private ShareDialog mPopupWindow;
	private View showView;
	private ProgressBar progressBar;
	private String title;
	private String link;

	/**
	 * The URL actually loaded, and reloaded from the blank view; it is url, possibly with the
	 * stored sso string appended.
	 */
	private String mEventUrl;
	private BlankView mBlankView;
	private WebSpecialEntity mWebEntity;// 网页分享实体类
	/**
	 * Main-thread handler. JavaScript interface methods run on a WebView background thread, so
	 * they post through it, and onDestroy clears its queue.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Labels of the platforms offered by the current share dialog, rebuilt by initShare in the
	 * same order as its icon list.
	 */
	private final List<String> plats = new ArrayList<String>();

	private FrameLayout contentFrame;
	private String downloadUrl;
	private ApkDownloader mDownloader;
	/**
	 * Selects mRunnable's action: 0 share, 1 download, 3 internal link; -1 and any other value do
	 * nothing.
	 */
	private int JSType = -1;
	private int type;
	/**
	 * json is the latest share JSON sent by the page; dialogJson is the JSON the current dialog
	 * was built from.
	 */
	private String json;
	private String dialogJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		url = getIntent().getStringExtra("Web_url");
		title = getIntent().getStringExtra("Web_title");
		// initView must run first, because setListener uses mBlankView, which initView creates.
		initView();
		setListener();
	}

	private void setListener() {

		mToolbar = (Toolbar) findViewById(R.id.id_toorbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击左上角"返回"
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		// Hides the blank view and retries the same URL as the first load.
		mBlankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBlankView.setVisibility(View.GONE);
				mWebView.loadUrl(mEventUrl);
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.header_name);
		tv.setText(title);
		showView = findViewById(R.id.main);
		progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
		contentFrame = (FrameLayout) findViewById(R.id.main_content);
		// The WebView is added to contentFrame before the blank view, so the blank view is drawn
		// on top of it when shown.
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		contentFrame.addView(mWebView);
		mBlankView = new BlankView(this);
		mBlankView.setImageResource(R.drawable.blank_share_content);
		contentFrame.addView(mBlankView);
		mBlankView.setVisibility(View.GONE);

		// The sso string is appended directly to the URL only for hosts accepted by isTrustedUrl,
		// and never when the screen was opened with come_splash set; a non-matching host is loaded
		// unchanged.
		String sso = UIApplication.mSharePreference.getString("sso");
		if (getIntent().getBooleanExtra("come_splash", false)) {
			mEventUrl = url;
		} else {
			mEventUrl = isTrustedUrl(url) ? (url + sso) : url;
		}

		Log.e("devuser", "url = " + url);

		// Despite its name, this registers the pba JavaScript interface; it runs before the first
		// loadUrl so the page can see the object.
		setWebViewChromeClient();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https navigations load in this WebView. Any other scheme is
				// consumed by returning true, so nothing opens.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				Logger.logInfo(TAG, "----- onReceivedError ====== " + error.getDescription());
				Logger.logInfo(TAG, "----- onReceivedError ====== " + error.getErrorCode());
				// Only a failure of the page itself shows the retry view; failed subresources such
				// as images are ignored.
				if (request.isForMainFrame()) {
					mBlankView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}


			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again if hidden and sets its
				// progress, so each new navigation brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// With no URL only a toast is shown and nothing is loaded.
		if (TextUtils.isEmpty(mEventUrl)) {
			ToastUtils.showShortToast("出现错误了哦,请重新打开！");
		} else {
			mWebView.loadUrl(mEventUrl);
		}
	}

	/**
	 * Fetches a config record and parses its config_content as a JSON array. It then starts an
	 * ApkDownloader with the android field of the first element. A LoadDialog stays up until
	 * either callback, and both callbacks return early once the activity is finishing.
	 */
	private void checkUpdata() {
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		// 读取含安卓下载地址的配置
		VolleyManager.getInstance().getSimple("http://app.shopsite.example/api/config/read/config_id/600030/", new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing())
							return;
						dialog.dismiss();
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							if (VolleyManager.getInstance().isEmptyResponse(response)) {
								ToastUtils.showShortToast("数据加载失败");
							} else {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									String json = jsonObject
											.optString("config_content");
									// config_content is itself a JSON string holding an array; an
									// empty array or malformed JSON throws and ends in the same
									// failure toast.
									JSONArray array = new JSONArray(json);
									JSONObject object = array.getJSONObject(0);
									downloadUrl = object.optString("android");
									Logger.logError(TAG, "downloadUrl-> " + downloadUrl);
									// An empty android field does nothing. The downloader is kept
									// in mDownloader so onDestroy can unregister its completion
									// receiver.
									if (!TextUtils.isEmpty(downloadUrl)) {
										mDownloader = new ApkDownloader(
												WebSpecialActivity.this,
												downloadUrl);
										mDownloader.setTitle("示例应用");
										mDownloader.start();
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtils.showShortToast("数据加载失败");
								}
							}
						} else {
							ToastUtils.showShortToast("数据加载失败");
						}
					}
				},
				new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing())
							return;
						dialog.dismiss();
						// Shows the error's own message when there is one, otherwise a generic
						// network message.
						ToastUtils.showShortToast(error == null
								|| TextUtils.isEmpty(error.getErrMsg()) ? "网络不给力"
								: error.getErrMsg());

					}
				}, TAG + "_checkUpdata");
		addVolleyTag(TAG + "_checkUpdata");
	}

	/**
	 * 供网页js调用的接口
	 * 
	 */
	public class JsBridge {
		@JavascriptInterface
		public void share(final String json) {
			// Posting moves the field writes and the dialog work from the WebView's calling thread
			// onto the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					JSType = 0;
					WebSpecialActivity.this.json = json;
					mRunnable.run();
				}
			});

		}

		/**
		 * 
		 * 网页javascript调用"点击下载"
		 * 
		 */
		@JavascriptInterface
		public void download() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					JSType = 1;
					mRunnable.run();
				}
			});
		}

		/**
		 * 网页javascript调用内链接
		 * 
		 * @param json
		 */
		@JavascriptInterface
		public void internalLinks(String json) {
			// The JSON is parsed on the calling thread; a missing type becomes 0 and a missing
			// link an empty string. Malformed JSON is only logged and nothing is posted.
			try {
				JSONObject jobj = new JSONObject(json);
				final int jsType = jobj.optInt("type");
				final String jsLink = jobj.optString("link");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						JSType = 3;
						type = jsType;
						link = jsLink;
						mRunnable.run();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads JSType and the fields set by the bridge Runnable that ran it. Each post sets them and
	 * calls this at once on the main thread, so one call's values are not overwritten before use.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			switch (JSType) {
			case 0:/** Js调用分享的方法 */
				Logger.logDebug(TAG, "--- 网页javascript开始调用分享功能 ---");
				share();
				break;
			case 1:/** 网页javascript调用"点击下载" */
				Logger.logDebug(TAG, "--- 网页javascript开始调用点击下载 ---");
				checkUpdata();
				break;
			case 3:/** 网页javascript调用内链接 */
				Logger.logDebug(TAG, "--- 网页javascript---" + type + "/" + link);
				AppUtils.startLinkActivity(WebSpecialActivity.this, link,
						type, "", "");
				// When the link is 993 this page also closes after starting the new screen.
				if ("993".equals(link)) {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 设置与js交互的方法 */
	private void setWebViewChromeClient() {
		// Exposes a JsBridge instance to page scripts as the global object pba.
		mWebView.addJavascriptInterface(new JsBridge(), "pba");
	};

	private static boolean isTrustedUrl(String u) {
		// Accepts an exact match on the base domain, any subdomain of it, or one fixed host; a
		// null URL or one with no host returns false.
		String host = u == null ? null : Uri.parse(u).getHost();
		return host != null && (host.equals("shopsite.example")
				|| host.endsWith(".shopsite.example") || host.equals("192.168.3.233"));
	}

	/** 分享功能 */
	private void share() {
		// Builds a new dialog when none exists, or when the page sent non-empty JSON that differs
		// from the JSON the current dialog used; otherwise it reshows the existing dialog. For
		// example, the same JSON sent twice builds once and reuses the dialog the second time.
		// With no dialog and empty JSON, nothing is shown.
		if (mPopupWindow == null || (!VolleyManager.getInstance().isEmptyResponse(json) && !json.equals(dialogJson))) {
			if (!VolleyManager.getInstance().isEmptyResponse(json)) {
				Logger.logDebug("shareJson", "" + json);
				Gson gson = new Gson();
				mWebEntity = gson.fromJson(json, WebSpecialEntity.class);
				Logger.logError(TAG, "mWebEntity === >" + mWebEntity);
				// dialogJson is updated only when Gson yields an entity, so JSON that parses to
				// null is tried again on the next share call.
				if (mWebEntity != null) {
					dialogJson = json;
					initShare();
				}
			}
		} else {
			mPopupWindow.showDimmedPopup(showView);
		}
	}

	/**
	 * Every non-null platform block in the entity adds a label and an icon at the same index, so
	 * plats and the icon list stay aligned.
	 */
	private void initShare() {
		List<Integer> iocns = new ArrayList<Integer>();
		plats.clear();
		if (mWebEntity.getWeixin_friend() != null) {
			plats.add("微信好友");
			iocns.add(R.drawable.more_weixin);
		}
		if (mWebEntity.getWeixin_friends() != null) {
			plats.add("朋友圈");
			iocns.add(R.drawable.more_circlefriends);
		}
		if (mWebEntity.getWeibo() != null) {
			plats.add("新浪微博");
			iocns.add(R.drawable.more_weibo);
		}
		if (mWebEntity.getQq_space() != null) {
			plats.add("QQ空间");
			iocns.add(R.drawable.more_zone);
		}
		List<MineListEntity> shareEntities = new ArrayList<MineListEntity>();
		int size = plats.size();
		for (int i = 0; i < size; i++) {
			MineListEntity entity = new MineListEntity();
			// The id is the list index as a string. The icon resource id goes into the url field,
			// and the selection switch below compares against those icon ids.
			entity.setId(String.valueOf(i));
			entity.setName(plats.get(i));
			entity.setUrl(iocns.get(i));
			if (entity != null) {
				shareEntities.add(entity);
			}
		}

		mPopupWindow = new ShareDialog(this, shareEntities);
		// One column per offered platform.
		mPopupWindow.setColumnCount(shareEntities.size());
		mPopupWindow
				.setUrlSelectListener(new ShareDialog.UrlSelectListener() {
					@Override
					public void onUrlSelected(int imageId) {
						// Each case copies that platform's picture, title, content and URL into
						// the dialog before sharing; only icons that initShare added can be
						// selected.
						switch (imageId) {
						case R.drawable.more_weixin:// 微信好友
							mPopupWindow.setShareData(mWebEntity
									.getWeixin_friend().getShare_pic(), mWebEntity
									.getWeixin_friend().getShare_title(),
									mWebEntity.getWeixin_friend()
											.getShare_content(), mWebEntity
											.getWeixin_friend().getUrl());
							mPopupWindow.createShareHelper().shareWechat(false);
							break;
						case R.drawable.more_circlefriends:// 朋友圈
							mPopupWindow.setShareData(mWebEntity
									.getWeixin_friends().getShare_pic(), mWebEntity
									.getWeixin_friends().getShare_title(),
									mWebEntity.getWeixin_friends()
											.getShare_content(), mWebEntity
											.getWeixin_friends().getUrl());
							mPopupWindow.createShareHelper().shareWechat(true);
							break;
						case R.drawable.more_weibo:// 新浪微博
							mPopupWindow.setShareData(mWebEntity
									.getWeibo().getShare_pic(), mWebEntity
									.getWeibo().getShare_title(), mWebEntity
									.getWeibo().getShare_content(), mWebEntity
									.getWeibo().getUrl());
							mPopupWindow.createShareHelper().shareWeibo();
							break;
						case R.drawable.more_zone:// QQ分享
							mPopupWindow.setShareData(mWebEntity
									.getQq_space().getShare_pic(), mWebEntity
									.getQq_space().getShare_title(), mWebEntity
									.getQq_space().getShare_content(), mWebEntity
									.getQq_space().getUrl());
							mPopupWindow.createShareHelper().shareQzone();
							break;
						default:
							break;
						}
					}
				});
		mPopupWindow.showDimmedPopup(showView);
	}

	@Override
	protected void onPause() {
		// pauseTimers pauses JavaScript timers for all WebViews in the process, so onResume must
		// call resumeTimers to restart them.
		mWebView.onPause();
		mWebView.pauseTimers();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mWebView.onResume();
		mWebView.resumeTimers();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy. Pending bridge posts are then
		// dropped so mRunnable cannot run after destruction, and the download receiver is
		// unregistered if a download was started.
		super.onDestroy();
		if (mWebView != null) {
			contentFrame.removeAllViews();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		mHandler.removeCallbacksAndMessages(null);
		if (mDownloader != null) {
			mDownloader.unregisterCompletionReceiver();
		}
	}

	@Override
	public void onBackPressed() {
		// System back also walks the WebView history first, the same as the toolbar button.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
