/*
 * Full-screen bottom popup that shows a reminder message with share targets under it. The
 * constructor inflates the layout, wires each share view to onClick, and builds a ShareManager
 * from the share and special entities, handing it the popup window. onClick then maps each share
 * view to one ShareManager call.
 */
package com.android.pba.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.share.ShareManager;

/**
 * 提醒弹窗
 */
public class RemindPopup implements OnClickListener {
	private PopupWindow popupWindow;
	private ShareManager shareHelper;

	public RemindPopup(Context context, String tipMsg, ShareInfo shareInfo, SpecialEntity specialEntity) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_remind, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.remindPopup_ll_mainLayout);
		TextView tv_tip = (TextView) contentView.findViewById(R.id.remindPopup_tv_tip);
		TextView tv_topTip = (TextView) contentView.findViewById(R.id.remindPopup_tv_topTip);
		TextView tv_time = (TextView) contentView.findViewById(R.id.remindPopup_tv_time);
		TableRow tr_shareToWeixinFriend = (TableRow) contentView.findViewById(R.id.remindPopup_tr_share2weixinfriend);
		TextView tv_share2weixin = (TextView) contentView.findViewById(R.id.remindPopup_tv_share2weixin);
		TextView tv_share2qzone = (TextView) contentView.findViewById(R.id.remindPopup_tv_share2qzone);
		TextView tv_share2weibo = (TextView) contentView.findViewById(R.id.remindPopup_tv_share2weibo);
		// Size is set after construction because this PopupWindow constructor takes only the
		// content view.
		popupWindow = new PopupWindow(contentView);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		// The background comes from the popup_bg drawable instead of an empty one; getDrawable
		// without a theme is the older Resources overload.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));
		// 设置监听
		tr_shareToWeixinFriend.setOnClickListener(this);
		tv_share2weixin.setOnClickListener(this);
		tv_share2qzone.setOnClickListener(this);
		tv_share2weibo.setOnClickListener(this);
		// The main layout is registered too but has no case in onClick, so taps on it trigger
		// nothing.
		layout.setOnClickListener(this);
		// 数据展示
		tv_topTip.setVisibility(View.GONE);
		// A null or empty tipMsg shows as blank text.
		tv_tip.setText(TextUtils.isEmpty(tipMsg) ? "" : tipMsg);
		tv_time.setVisibility(View.GONE);
		// 分享类
		shareHelper = new ShareManager(context, shareInfo, specialEntity);
		shareHelper.setPopupWindow(popupWindow);
	}

	public void show(View parentView) {
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 微信
			case R.id.remindPopup_tr_share2weixinfriend:
				// The friends row passes true and the plain weixin text passes false; that flag is
				// the only difference between the two wechat shares.
				shareHelper.shareWechat(true);
				break;
			case R.id.remindPopup_tv_share2weixin:
				shareHelper.shareWechat(false);
				break;
			// QQ
			case R.id.remindPopup_tv_share2qzone:
				shareHelper.shareQzone();
				break;
			// 微博
			case R.id.remindPopup_tv_share2weibo:
				shareHelper.shareWeibo();
				break;
		}
	}
}
