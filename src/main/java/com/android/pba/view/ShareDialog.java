/*
 * Shows a full-screen bottom popup holding a grid of share platforms, and routes a tapped grid
 * position to a share action, a link-copy callback, a recommend request or a caller's listener.
 * Both constructors inflate the layout, bind the grid adapter and size the grid. Share text and
 * links come either from setShareData or, in showShareDialog, from a ShareInfo or SpecialEntity.
 * Every show method except showDimmedPopup builds a fresh ShareManager from the current share
 * fields and hands it the popup window. Only showDimmedPopup dims the activity window, and the
 * dismiss listener restores full opacity whenever the popup closes.
 */
package com.android.pba.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.android.pba.R;
import com.android.pba.adapter.PlatformAdapter;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ShareManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享弹框 类
 */
public class ShareDialog implements OnClickListener {
	private static final String TAG = ShareDialog.class.getSimpleName();
	private UnScrollGridView platformGrid;
	private Activity activity;
	private PlatformAdapter platformAdapter;
	private PopupWindow popupWindow;
	/**
	 * Rebuilt by createShareHelper and by every show method that reaches its show call except
	 * showDimmedPopup, so it holds the share fields as they were at that moment; taps at positions
	 * 0 to 3 with no ShareTypeListener rely on it already existing.
	 */
	private ShareManager shareHelper;
	private LinkCopyListener linkCopyListener;
	/**
	 * When set, overrides all other click handling: the tapped item's int url is passed on and the
	 * popup closes.
	 */
	private UrlSelectListener urlSelectListener;
	/**
	 * When set, positions 0 to 3 report their index to it instead of sharing through shareHelper.
	 */
	private ShareTypeListener shareTypeListener;
	public void setUrlSelectListener(UrlSelectListener listener) {
		urlSelectListener = listener;
	}
	public void setShareTypeListener(ShareTypeListener listener) {
		shareTypeListener = listener;
	}
	/**
	 * 设置复制链接监听
	 * 
	 * @param listener
	 *            复制链接监听器
	 */
	public void setLinkCopyListener(LinkCopyListener listener) {
		linkCopyListener = listener;
	}
	
	/**
	 * 创建ShareHelper
	 * 
	 * @return 分享工具类
	 */
	public ShareManager createShareHelper() {
		// Captures the share fields as they are now, so setShareData must run before this; later
		// field changes do not reach the returned helper.
		shareHelper = new ShareManager(activity, shareUrl, shareTitle,shareContent, shareParamUrl);
		shareHelper.setPopupWindow(popupWindow);
		return shareHelper;
	}

	/**
	 * 设置GridView列数
	 * 
	 * @param columnNum
	 *            列数
	 */
	public void setColumnCount(int columnNum) {
		if (platformGrid != null) {
			platformGrid.setNumColumns(columnNum);
		}
	}

	/**
	 * Backs the adapter and the url lookup in item clicks; its size also picks the grid height.
	 */
	private List<MineListEntity> platforms;

	/**
	 * 分享弹框 点击item的监听
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> view, View arg1, int position,
				long arg3) {
			// Url selection mode short-circuits the switch, so share, copy and recommend actions
			// never run while this listener is set.
			if (urlSelectListener != null) {
				urlSelectListener.onUrlSelected(platforms.get(position).getUrl());
				popupWindow.dismiss();
				return;
			}
			// Positions map to fixed actions: 0 and 1 are WeChat friend and moments (the boolean
			// picks moments), 2 Weibo, 3 Qzone, 4 link copy, 5 recommend; any other position only
			// closes the popup.
			switch (position) {
			case 0:
				/*
				 * 微信好友
				 */
				if (shareTypeListener != null) {
					shareTypeListener.onShareTypeSelected(position);
				}else{
					shareHelper.shareWechat(false);
				}
				break;
			case 1:
				/*
				 * 微信朋友圈
				 */
				if (shareTypeListener != null) {
					shareTypeListener.onShareTypeSelected(position);
				}else{
					shareHelper.shareWechat(true);
				}
				break;
			case 2:
				/*
				 * 新浪微博
				 */
				if (shareTypeListener != null) {
					shareTypeListener.onShareTypeSelected(position);
				}else{
					shareHelper.shareWeibo();
				}
				break;
			case 3:
				/*
				 * QQ空间
				 */
				if (shareTypeListener != null) {
					shareTypeListener.onShareTypeSelected(position);
				}else{
					shareHelper.shareQzone();
				}
				break;
			case 4:
				// Without a LinkCopyListener this position copies nothing and just closes the
				// popup.
				if (linkCopyListener != null) {
					linkCopyListener.onLinkCopy();
				}
				/*
				 * 复制链接
				 */
				break;
			// Sends whatever setShareId last stored, or null if it was never called.
			case 5:
				/*
				 * 推荐商品
				 */
				recommendShare(getShareId());
				break;
			default:
				break;
			}
			// Every branch that reaches here closes the popup, which fires the dismiss listener
			// and restores window opacity.
			popupWindow.dismiss();
		}

	};

	/**
	 * 分享弹框
	 * 
	 * @param context
	 *            context
	 * @param platforms
	 *            platforms
	 */
	public ShareDialog(Activity context, List<MineListEntity> platforms) {
		this.platforms = platforms;
		View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_share_platform, null);
		// The cancel button and the transparent area both route to onClick, which dismisses.
		popupView.findViewById(R.id.popupwindow_cancle).setOnClickListener(this);
		((LinearLayout) popupView.findViewById(R.id.transparent_)).setOnClickListener(this);

		platformGrid = (UnScrollGridView) popupView.findViewById(R.id.platform_gridview);
		platformAdapter = new PlatformAdapter(context, platforms);
		platformGrid.setAdapter(platformAdapter);
		platformGrid.setOnItemClickListener(itemClickListener);

		// MATCH_PARENT in both directions makes the window cover the whole screen.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets touches outside the popup
		// dismiss it; focusable lets it receive key events such as back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		// Safe to install before activity is assigned, because the listener reads activity only
		// when the popup closes, after this constructor has finished.
		initDismissListener();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) platformGrid.getLayoutParams();
		// Exactly five platforms get 210dp and any other count gets 130dp; for example, a six-item
		// list gets 130dp.
		if (platforms.size() == 5) {
			params.height = ViewUtil.dpToPx(context, 210f);
		}else{
			params.height = ViewUtil.dpToPx(context, 130f);
		}
		platformGrid.setLayoutParams(params);

		this.activity = context;
	}
	
	/**
	 * 初始化 透明度
	 */
	public void initDismissListener() {
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.3 alpha set by showDimmedPopup; when the window was not dimmed this
				// just writes 1.0 again.
				LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});
	}
	
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private String shareParamUrl;
	private ShareInfo shareInfo;
	private SpecialEntity specialEntity;
	
	/**
	 * 设置数据
	 * @param _shareUrl
	 * @param _shareTitle
	 * @param _shareContent
	 * @param _shareParamUrl
	 */
	public void setShareData(String _shareUrl,String _shareTitle,String _shareContent,String _shareParamUrl){
		// Only stores the values; they take effect at the next createShareHelper or showPopup, not
		// in an existing helper.
		this.shareUrl=_shareUrl;
		this.shareTitle=_shareTitle;
		this.shareContent=_shareContent;
		this.shareParamUrl=_shareParamUrl;
		Logger.logError(TAG, "url =  "+_shareUrl);
		Logger.logError(TAG, "title =  "+_shareTitle);
		Logger.logError(TAG, "content =  "+_shareContent);
		Logger.logError(TAG, "paramUrl =  "+_shareParamUrl);
	}
	
	/**
	 * 分享
	 * @param context
	 * @param platforms
	 * @param info
	 * @param special
	 */
	public ShareDialog(Activity context, List<MineListEntity> platforms,
			ShareInfo info, SpecialEntity special) {
		// Unlike the other constructor, activity is set first and the share source objects are
		// kept for showShareDialog.
		this.activity = context;
		this.platforms = platforms;
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_share_platform, null);
		popupView.findViewById(R.id.popupwindow_cancle).setOnClickListener(
				this);
		((LinearLayout) popupView.findViewById(R.id.transparent_))
				.setOnClickListener(this);

		platformGrid = (UnScrollGridView) popupView
				.findViewById(R.id.platform_gridview);
		platformAdapter = new PlatformAdapter(context, platforms);
		platformGrid.setAdapter(platformAdapter);
		platformGrid.setOnItemClickListener(itemClickListener);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		initDismissListener();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) platformGrid
				.getLayoutParams();
		if (platforms.size() == 5) {
			params.height = ViewUtil.dpToPx(context, 210f);
		} else {
			params.height = ViewUtil.dpToPx(context, 130f);
		}
		platformGrid.setLayoutParams(params);
		// Used only by showShareDialog; with the two-argument constructor both stay null and that
		// method returns at once.
		this.specialEntity = special;
		this.shareInfo = info;
	}

	/**
	 * 弹出框
	 * 
	 * @param root
	 *            root
	 */
	public void showPopup(View root) {
		// Rebuilds the helper on each show so it uses the share fields set since the last show.
		shareHelper = new ShareManager(activity, shareUrl, shareTitle, shareContent, shareParamUrl);
		shareHelper.setPopupWindow(popupWindow);
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 分享
	 * 
	 * @param root
	 *            root
	 */
	public void showShareDialog(View root) {
		// With nothing to share from, the popup is not shown.
		if (shareInfo == null && specialEntity == null) {
			return;
		}
		// A SpecialEntity takes precedence over a ShareInfo when both are given.
		if (specialEntity != null) {
			if (specialEntity == null || TextUtils.isEmpty(specialEntity.getSpecial_id())) {
				// A special without an id cannot form the share link, so the user is told to retry
				// and the popup is closed.
				ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				return;
			}
			shareUrl = specialEntity.getShare_picture();
			shareTitle = specialEntity.getShare_title();
			// The special's title doubles as the share content.
			shareContent = specialEntity.getShare_title();
			// The share link wraps the special id between a fixed prefix and a trailing slash.
			shareParamUrl = "http://app.example/zt/" + specialEntity.getSpecial_id() + "/";
		} else {
			// The image becomes the first picture of the first picture list; if either list is
			// missing or empty, shareUrl keeps its previous value.
			if (shareInfo.getShare_pics() != null && !shareInfo.getShare_pics().isEmpty()) {
				if (shareInfo.getShare_pics().get(0) != null && !shareInfo.getShare_pics().get(0).isEmpty()) {
					shareUrl = shareInfo.getShare_pics().get(0).get(0);
				}
			}
			shareTitle = shareInfo.getShare_title();
			shareContent = shareInfo.getShare_content();
			// The share id sits between a fixed prefix and an .html suffix; a null id becomes the
			// text null.
			shareParamUrl = "http://m.example/fx/" + shareInfo.getShare_id() + ".html";
		}
		// The helper is built only after the fields are filled in, so it carries this source's
		// data.
		shareHelper = new ShareManager(activity, shareUrl, shareTitle, shareContent, shareParamUrl);
		shareHelper.setPopupWindow(popupWindow);
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 显示在底部
	 * @param root
	 */
	public void showPopupAtBottom(View root){
		showPopup(root);
	}

	/**
	 * 显示在底部
	 * 
	 * @param root
	 *            root
	 */
	public void showDimmedPopup(View root) {
		// Dims the whole activity window to 30% opacity, which the dismiss listener restores. No
		// ShareManager is created here, so one must already exist from an earlier
		// createShareHelper or show call for share taps to work without a ShareTypeListener.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the two dismiss targets are registered with this listener; any other id is ignored.
		switch (v.getId()) {
		case R.id.transparent_:
		case R.id.popupwindow_cancle:
			popupWindow.dismiss();
			break;
		}
	}
	
	/**
	 * 分享推荐
	 */
	private void recommendShare(String share_id){
		Map<String, String> params= new HashMap<String, String>();
		params.put("share_id",share_id);
		// GET request with share_id as its only parameter; TAG is passed as the request tag.
		VolleyManager.getInstance().getWithParams("http://app.example/api/share/personalcommend/", params, new ResponseListener<String>() {
			
			@Override
			public void onResponse(String response) {
				// The response body is not inspected; any successful response shows the success
				// toast.
				ToastUtils.showShortToast("推荐成功");
			}
		}, new ErrorListener() {
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.showShortToast(error.getErrMsg());
			}
		}, TAG);
	}
	
	private String shareId;
	public String getShareId() {
		return shareId;
	}
	
	/**
	 * 分享ID
	 * @param shareId
	 */
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	
	/**
	 * 创建保存平台方法
	 * @param ids 平台名称
	 * @param urls 地址
	 * @return 平台列表
	 */
	public static List<MineListEntity> createPlatformList(String[] ids, int[] urls){
		// Each entry's id is its index as a string, and its name and url come from the same index;
		// urls must be at least as long as ids or the loop throws. For example, ids of length two
		// yield ids 0 and 1.
		List<MineListEntity> list= new ArrayList<MineListEntity>();
		list.clear();
		for(int i=0,len=ids.length;i<len;i++){
			MineListEntity pl= new MineListEntity();
			pl.setId(String.valueOf(i));
			pl.setName(ids[i]);
			pl.setUrl(urls[i]);
			list.add(pl);
		}
		return list;
	}
	/**
	 * link接口
	 */
	public interface LinkCopyListener {
		/**
		 * 复制链接
		 */
		void onLinkCopy();
	}
	/**
	 * The int passed is the tapped platform's url field, set from the urls array in
	 * createPlatformList.
	 */
	public interface UrlSelectListener {
		/**
		 * 选择url
		 * @param url url
		 */
		void onUrlSelected(int url);
	}
	public interface ShareTypeListener {
		/**
		 * 选择shareType
		 * @param shareType shareType
		 * 该type分别表示（0微信好友，1微信朋友圈，2微博，3qq空间）
		 */
		void onShareTypeSelected(int shareType);
	}
}
