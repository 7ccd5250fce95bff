package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.adapter.PlatformAdapter;
import com.android.pba.entity.MineListEntity;
import com.android.pba.module.shopcart.ShopCartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题活动页面
 */
public class SpecialActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private String url;
    private GridView mPlatformGridView;
    /**
     * Grid entries for the share popup, filled once by initPlatForm from the two arrays below.
     */
    private List<MineListEntity> mles = new ArrayList<MineListEntity>();
    /**
     * platforms and platformUrls are parallel: entry i of each forms one grid item, so both arrays
     * must keep the same length.
     */
    private final String[] platforms = { "微信好友", "朋友圈", "新浪微博", "QQ空间" };
    private final int[] platformUrls = { R.drawable.more_weixin, 
                R.drawable.more_circlefriends, 
                R.drawable.more_weibo, 
                R.drawable.more_zone};
    /**平台列表适配器*/
    private PlatformAdapter mCollectAdapter;
    /**平台popwindow*/
    private PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		
		initView();
		initData();
	}
	@SuppressLint("SetJavaScriptEnabled") 
	private void initData(){
		// The url extra is loaded as given; initView must have run first so that mWebView is set.
		url = getIntent().getStringExtra("url");
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.setWebViewClient(new AppUrlWebViewClient());
		mWebView.loadUrl(url);
	}
	private void initView(){
		((TextView)findViewById(R.id.header_name)).setText("专题活动");
		// 写分享按钮
		Button mWriteShareBtn = (Button) findViewById(R.id.write_share_btn);
		mWriteShareBtn.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.special_web_webView);
		// The listener is attached even though the button is hidden, so making the button visible
		// is enough to open the share popup.
		mWriteShareBtn.setOnClickListener(this);
	}
	/**
	 * 当点击back按钮的时候会启动这个方法，此方法是在activity中的。
	 * 我们首先看WebView中是否有上一页，如果有就跳转到上一页。
	 * 如果没有，就关闭activity
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// One handler serves the header button, the popup's cancel button and its transparent
		// backdrop; the last two only dismiss a popup that is showing.
		switch (v.getId())
        {
            case R.id.write_share_btn:
                this.initPopupWindow();
                break;
            case R.id.transparent_:
                if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.popupwindow_cancle:
                if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                break;
        }
	}
	/**
     * 初始化PopupWindow
     */
    private void initPopupWindow()
    {
        // Each call inflates a new popup view and replaces mPopupWindow and the adapter, while
        // mles is reused across calls.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_platform, null);
        // 取消按钮
        popupView.findViewById(R.id.popupwindow_cancle).setOnClickListener(this);
        // 点击透明区域关闭
        popupView.findViewById(R.id.transparent_).setOnClickListener(this);
        // Runs before the adapter is built, so the grid starts with its entries.
        initPlatForm();
        mPlatformGridView = (GridView) popupView.findViewById(R.id.platform_gridview);
        mCollectAdapter = new PlatformAdapter(this, mles);
        mPlatformGridView.setAdapter(mCollectAdapter);
        mPlatformGridView.setOnItemClickListener(platformListener);
        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        // Focusable lets the popup take key events, and the background drawable together with
        // outside touch lets a tap outside close it.
        mPopupWindow.setFocusable(true);// 使其聚集 
        mPopupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
        mPopupWindow.setAnimationStyle(R.style.PopupWindow_share);  // 设置动画
        mPopupWindow.update();
        // mWebView serves as the parent view that supplies the window; the popup is placed at the
        // bottom edge with no offset.
        mPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
    }
    
    private void initPlatForm()
    {
        // Fills the list only when it is empty, so reopening the popup does not add the four
        // platforms twice. Each entry's id is its index as a string, for example "2" for the third
        // platform.
        if (mles == null || mles.size() <= 0)
        {
            for (int i = 0, n = platforms.length; i < n; i++)
            {
                MineListEntity mle = new MineListEntity();
                mle.setId(String.valueOf(i));
                mle.setName(platforms[i]);
                mle.setUrl(platformUrls[i]);
                if (mle != null)
                {
                    mles.add(mle);
                }
            }
        }
    }
    /** 分享平台点击事件 */
    private AdapterView.OnItemClickListener platformListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }
    };
	/**
	 * 拦截 app:// 链接并跳转到对应页面
	 */
	private class AppUrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean canOpen = false;
			if (url.startsWith("app://")) {
				HandleUrl(url.substring(5));
				canOpen = true;
			} else
				canOpen = super.shouldOverrideUrlLoading(view, url);
			return canOpen;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}
	private void HandleUrl(String url) {
		String ids = "";
		// Splitting /2003/goods_id=12 on / gives an empty first element, then 2003 as the code and
		// goods_id=12 as the id segment.
		String[] urls = url.split("/");
		// Without a code segment there is nothing to open.
		if (urls.length < 2) {
			return;
		}
		String flag = urls[1];
		if (urls.length > 2) {
			// The third segment counts only when it contains =; otherwise ids stays empty, and the
			// target screen receives an empty id.
			if (urls[2].contains("=")) {
				ids = getID(urls[2]);
			}
		}
		int code;
		// A code that is not a number is ignored, and so is any number not listed in the switch.
		try {
			code = Integer.parseInt(flag);
		} catch (NumberFormatException e) {
			return;
		}
		switch (code) {
			case 1001:// 主页面			
				startActivity(new Intent(this, MainActivity.class));
				break;
			// Codes 2003 and 1003 pass the parsed id on, as goods_id and share_id respectively;
			// the other codes ignore it.
			case 2003:// 商品详情			
				Intent goodIntent = new Intent(this, ProductInfoActivity.class);
				goodIntent.putExtra("goods_id", ids);
				startActivity(goodIntent);
				break;
			case 1003:// 秀秀详情			
				Intent desIntent = new Intent(this, ShareInfoActivity.class);
				desIntent.putExtra("share_id", ids);
				desIntent.setAction("com.shareInfo_action");
				startActivity(desIntent);
				break;
			// Codes 2001 and 3001 both open MainActivity and differ only in the action string it
			// receives.
			case 2001:// 购物车			
				Intent carIntent = new Intent(this, MainActivity.class);
				carIntent.setAction("jump2shop");
				startActivity(carIntent);
				break;
			case 3001:// 积分中心			
				Intent integralIntent = new Intent(this, MainActivity.class);
				integralIntent.setAction("jump2jifen");
				startActivity(integralIntent);
				break;
			case 2004:// 微信支付成功页面
				startActivity(new Intent(this, ShopCartActivity.class));
				break; 
			default:
				break;
		}
	}
	/**
	 * Returns the text after the first = and before any second =; for goods_id=12 it returns 12,
	 * and for goods_id= it returns an empty string because split drops the trailing empty part.
	 */
	private String getID(String url){
		String[] id = url.split("=");
		return id.length > 1 ? id[1] : "";
	}
}
