/*
 * Hosts a web page in a NinjaWebView, loading the intent's URL with the stored sso value appended,
 * animating a progress bar while it loads and letting page scripts open a share dialog. A page
 * script calls pba.share(json) on the WebView's bridge thread, which stores the JSON and posts
 * shareRunnable to the main-thread handler. That runnable parses the JSON into webEntity and
 * builds the dialog through showShareMenu, or reshows the current dialog when nothing new arrived.
 * Most BrowserController callbacks are empty; updateProgress is the one that drives the UI.
 * onDestroy drops queued share posts before destroying the web view.
 */
package com.android.pba;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.net.ApiRequest;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.WebSpecialEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.view.ShareDialog;
import com.google.gson.Gson;

import io.github.mthli.Ninja.Browser.AlbumController;
import io.github.mthli.Ninja.Browser.BrowserController;
import io.github.mthli.Ninja.Unit.ViewUnit;
import io.github.mthli.Ninja.View.NinjaWebView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(16)
public class WebSpecialActivity extends BaseFragmentActivity_ implements BrowserController {


	 /**
	  * Created in code rather than inflated, then placed into contentFrame by initViews.
	  */
	 private NinjaWebView webView;
	 private FrameLayout contentFrame;
	 private ProgressBar progressBar;
     private ShareDialog shareDialog;
     private WebSpecialEntity webEntity;
     private View rootView;
     /**
      * Built while the activity is constructed on the main thread, so runnables posted from the
      * JavaScript bridge run on the UI thread.
      */
     private Handler handler = new Handler();
     /**
      * Latest JSON passed to share by the page; written by the bridge and read by shareRunnable.
      */
     private String shareJson;
     /**
      * JSON the current shareDialog was built from; compared with shareJson to decide between
      * rebuilding and reshowing.
      */
     private String dialogJson;
     /**
      * Refilled on each showShareMenu call; its indices line up with that method's local icon
      * list.
      */
     private final List<String> menuTitles = new ArrayList<String>();
     /**
      * Length in milliseconds of each progress bar animation.
      */
     private int animDuration = 200;
     private String url;
     private String title;
     private AlbumController albumController = null;
     
     
     
     private Runnable shareRunnable = new Runnable() {
             @SuppressWarnings("static-access")
             @Override
             public void run() {
                     LogUtil.log("BaseFragmentActivity_", "--- 网页javascript开始调用点击下载 ---" + shareJson);
                     // Rebuild when no dialog exists yet, or when a non-empty JSON differs from
                     // the one the dialog was built from. For example, JSON A builds the dialog, A
                     // again reshows it, and B rebuilds it. With no dialog and an empty JSON,
                     // nothing happens.
                     if (shareDialog == null || (!ApiRequest.isEmpty(shareJson) && !shareJson.equals(dialogJson))) {
                             if (!ApiRequest.isEmpty(shareJson)) {
                                     webEntity = new Gson().fromJson(shareJson, WebSpecialEntity.class);
                                     LogUtil.log("BaseFragmentActivity_", "mWebEntity === >" + webEntity);
                                     if (webEntity != null) {
                                             // dialogJson advances only after a non-null parse, so
                                             // a null result leaves the old dialog state in place
                                             // and the same JSON is parsed again on the next call.
                                             dialogJson = shareJson;
                                             showShareMenu();
                                     }
                             }
                     } else {
                             shareDialog.show(rootView);
                     }
             }
     };
     
     
     /**
      * Exposed to page scripts under the name pba. WebView calls share off the UI thread, so it
      * only records the JSON and hands the dialog work to handler.
      */
     public class ShareJsInterface {
         @SuppressWarnings("unused")
         @JavascriptInterface
         public void share(String json) {
                 shareJson = json;
                 handler.post(shareRunnable);
         }
     }
     
     
     
     
     
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_web);
	        // Both extras are read before initViews, which uses title for the header and url for
	        // the first load.
	        url = getIntent().getStringExtra("Web_url");
	        LogUtil.log("BaseFragmentActivity_", "URL == " + url);
	        title = getIntent().getStringExtra("Web_title");

	        initViews();
	    }
	    

	    
	    @SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InlinedApi" })
	    private void initViews() {
	    	
	    	 findViewById(R.id.sure_text).setVisibility(View.GONE);
	         ((TextView)findViewById(R.id.header_name)).setText(title);
	        rootView = findViewById(R.id.main);
	        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
	        contentFrame = (FrameLayout) findViewById(R.id.main_content);

	        // Passing this activity as the BrowserController routes the web view's progress and
	        // view callbacks to the overrides below.
	        webView = new NinjaWebView(this);
	        webView.setBrowserController(this);
	        webView.setFlag(259);
	        // The album cover is captured at 144 by 108 before any page has loaded.
	        webView.setAlbumCover(ViewUnit.capture(webView, 144.0F, 108.0F, false, Bitmap.Config.RGB_565));
	        webView.setAlbumTitle(getString(R.string.album_untitled));
	        ViewUnit.bound(this, webView);
	        contentFrame.addView(webView);
	        
	        // The value stored under sso is joined directly onto the end of the intent URL, with
	        // nothing inserted between them.
	        String sso = UIApplication.utils.get("sso");
	        webView.loadUrl(url + sso);
	        // the sso token is kept out of the log
	        LogUtil.log("BaseFragmentActivity_", "url + sso  == " + url);
	        

	        // On a fresh activity the field is still null, so a previous controller is deactivated
	        // only if initViews runs a second time.
	        if (albumController != null) {
	            albumController.deactivate();
	        }
	        albumController = webView;

	        albumController.activate();

	        initJsInterface();
	    }
	    
	    
	    private void initJsInterface() {
	               // noinspection all
	               webView.addJavascriptInterface(new ShareJsInterface(), "pba");
	       }

	       /**
	        * Builds one entry for each platform whose entry in webEntity is non-null, always in
	        * the order of the four checks below. For example, if only getWeibo and getQq_space
	        * return values, the dialog gets two entries with ids 0 and 1.
	        */
	       @SuppressWarnings("deprecation")
	       private void showShareMenu() {
	               List<Integer> shareIcons = new ArrayList<Integer>();
	               menuTitles.clear();

	               if (webEntity.getWeixin_friend() != null) {
	                       menuTitles.add("微信好友");
	                       shareIcons.add(R.drawable.more_weixin);
	               }

	               if (webEntity.getWeixin_friends() != null) {
	                       menuTitles.add("朋友圈");
	                       shareIcons.add(R.drawable.more_circlefriends);
	               }

	               if (webEntity.getWeibo() != null) {
	                       menuTitles.add("新浪微博");
	                       shareIcons.add(R.drawable.more_weibo);
	               }

	               if (webEntity.getQq_space() != null) {
	                       menuTitles.add("QQ空间");
	                       shareIcons.add(R.drawable.more_zone);
	               }

	               List<MineListEntity> entities = new ArrayList<MineListEntity>();
	               // Entry i takes title i and icon i, and its id is the index as text. The icon's
	               // resource id is stored through setUrl.
	               for (int i = 0, len = menuTitles.size(); i < len; i++) {
	                       MineListEntity entity = new MineListEntity();
	                       entity.setId(String.valueOf(i));
	                       entity.setName(menuTitles.get(i));
	                       entity.setUrl(shareIcons.get(i));
	                       if (entity != null) {
	                               entities.add(entity);
	                       }
	               }

	               // Each build replaces any earlier dialog. setItemCount gets the entry count,
	               // which is zero when webEntity has no platforms.
	               shareDialog = new ShareDialog(WebSpecialActivity.this, entities);
	               shareDialog.setItemCount(entities.size());
	               shareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
	                       @Override
	                       public void onItemClick(int position) {
	                               // Each case copies one platform's picture, title, content and
	                               // URL from webEntity into the dialog and then calls the
	                               // matching share helper. A value that matches no case does
	                               // nothing.
	                               switch (position) {

	                               case R.drawable.more_weixin:
	                                       shareDialog.setShareContent(webEntity.getWeixin_friend().getShare_pic(), webEntity.getWeixin_friend().getShare_title(), webEntity
	                                                       .getWeixin_friend().getShare_content(), webEntity.getWeixin_friend().getUrl());
	                                       // The two getWeixin cases differ only in which entry
	                                       // they read and in the flag passed to shareToWeixin.
	                                       shareDialog.getShareHelper().shareToWeixin(false);
	                                       break;

	                               case R.drawable.more_circlefriends:
	                                       shareDialog.setShareContent(webEntity.getWeixin_friends().getShare_pic(), webEntity.getWeixin_friends().getShare_title(), webEntity
	                                                       .getWeixin_friends().getShare_content(), webEntity.getWeixin_friends().getUrl());
	                                       shareDialog.getShareHelper().shareToWeixin(true);
	                                       break;
	                               case R.drawable.more_weibo:
	                                       shareDialog.setShareContent(webEntity.getWeibo().getShare_pic(), webEntity.getWeibo().getShare_title(), webEntity.getWeibo()
	                                                       .getShare_content(), webEntity.getWeibo().getUrl());
	                                       shareDialog.getShareHelper().shareToWeibo();
	                                       break;
	                               case R.drawable.more_zone:
	                                       shareDialog.setShareContent(webEntity.getQq_space().getShare_pic(), webEntity.getQq_space().getShare_title(), webEntity.getQq_space()
	                                                       .getShare_content(), webEntity.getQq_space().getUrl());
	                                       shareDialog.getShareHelper().shareToQzone();
	                                       break;
	                               }
	                       }
	               });
	               shareDialog.show(rootView);
	       }    
	       
	       
	       
	       @Override
	    protected void onDestroy() {
	           super.onDestroy();
	        // Queued shareRunnable posts are removed before the web view is destroyed, so a
	        // pending share does not build a dialog during teardown.
	        handler.removeCallbacks(shareRunnable);
	        webView.destroy();
	           /* 手动回收 */
	           System.gc();
	    }


	       
		/**
		 * Callbacks this screen does not use stay empty. updateBookmarks is still called from
		 * updateProgress, where it has no effect.
		 */
		@Override
		public void updateAutoComplete() {
		
		}
	
		@Override
		public void updateBookmarks() {
		
		}
	
		@Override
		public void openFileChooser(ValueCallback<Uri> uri) {
		
		}
	
		@Override
		public void updateProgress(int progress) {
			  // A higher value animates up from the current position. A lower value, such as a new
			  // load reporting 10 while the bar sits at 80, restarts the animation from 0 and runs
			  // to 10. An equal value starts no animation.
			  if (progress > progressBar.getProgress()) {
	              ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{ progress });
	              animator.setDuration(animDuration);
	              animator.setInterpolator(new DecelerateInterpolator());
	              animator.start();
	          } else if (progress < progressBar.getProgress()) {
	              ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{ 0, progress });
	              animator.setDuration(animDuration);
	              animator.setInterpolator(new DecelerateInterpolator());
	              animator.start();
	          }

	          updateBookmarks();

	          // The bar stays visible below 100 and hides once progress reaches 100.
	          if (progress < 100) {
	              progressBar.setVisibility(View.VISIBLE);
	          } else {
	              progressBar.setVisibility(View.GONE);
	          }
		}
	
		@Override
		public void updateInputBox(String url) {
	    }

		@Override
		public void showAlbum(AlbumController controller, boolean animation,
				boolean fade, boolean fillType) {
		}

		@Override
		public void removeAlbum(AlbumController controller) {
		}

		/**
		 * All three custom view callbacks return false and show or hide nothing.
		 */
		@Override
		public boolean onShowCustomView(View view,
				WebChromeClient.CustomViewCallback customViewCallback) {
			return false;
		}

		@Override
		public void onCreateView(WebView view, Message resultMsg) {
		}

		@Override
		public boolean onShowCustomView(View view, int requestedOrientation,
				WebChromeClient.CustomViewCallback callback) {
			return false;
		}

		@Override
		public boolean onHideCustomView() {
			return false;
		}

		@Override
		public void onLongPress(String url) {
		}
		    

}
