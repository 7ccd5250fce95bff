/*
 * Shows a full-screen moderation menu for either a post or a comment, and turns each tapped option
 * into a server request. The constructor that is called fixes the mode, and initViews wires or
 * hides the options to suit it. onClick then dispatches by mode and by view id. Disabling the
 * author, deleting and changing the category first ask for confirmation in a TipDialog; the other
 * options call the server at once. Successful requests announce the change by broadcast, and some
 * also update the post header views handed in or close the hosting Activity.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.ShareInfo;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;

import java.util.HashMap;
import java.util.Map;

public class PopupSuperuserManagerView implements View.OnClickListener {
	/**
	 * Selects which set of options is active; each constructor sets it once, and both initViews
	 * and onClick read it.
	 */
	public enum TYPE {
		TYPE_POST, TYPE_COMMENT
	}

	private TYPE type;
	private PopupWindow popupWindow;
	private View headerView;
	private View anchorView;
	/**
	 * Header views owned by the caller and given only in post mode; setPostTop, cancelPostTop and
	 * setEssence show or hide them on success, and comment mode never reaches those methods, so
	 * they may stay null there.
	 */
	private View categoryTopView;
	private View essenceMarkView;

	private View disableView;
	private View deleteView;
	private View cancelView;
	private View cdView;
	private View top2View;
	private View top2CancelView;
	private View essenceView;
	private View recommendView;
	private View recommendCancelView;
	private View hotView;
	private View hotCancelView;
	private View essenceCancelView;

	private ShareInfo shareInfo;
	private ShareComment comment;
	private Context context;

	/**
	 * Row of the comment in the caller's list, sent back in comment broadcasts; it stays -1 in
	 * post mode, where nothing reads it.
	 */
	private int position = -1;

	public PopupSuperuserManagerView(Context context, ShareInfo shareInfo,
			View categoryTopView, View essenceMarkView) {
		this.context = context;
		// type must be set before initViews runs, because initViews switches on it to decide which
		// options get listeners.
		this.type = TYPE.TYPE_POST;
		this.shareInfo = shareInfo;
		this.categoryTopView = categoryTopView;
		this.essenceMarkView = essenceMarkView;

		// Inflated with no parent, so the popup window supplies the layout size.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_shareinfo_header_manager, null);
		initViews();
		// Focusable and filling the screen; the empty BitmapDrawable background together with
		// outside touch lets a tap outside the content close the window.
		popupWindow = new PopupWindow(headerView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	public PopupSuperuserManagerView(Context context, ShareComment comment,
			int position) {
		// Comment mode leaves shareInfo, categoryTopView and essenceMarkView null; only post-mode
		// branches use them.
		this.position = position;
		this.context = context;
		this.type = TYPE.TYPE_COMMENT;
		this.comment = comment;

		headerView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_shareinfo_header_manager, null);
		initViews();
		popupWindow = new PopupWindow(headerView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 隐藏置顶、热门、精华、推荐选项
	 */
	public void hideOptions() {
		// Depends on initViews having filled these fields, which both constructors do; disable,
		// delete, category change and cancel stay visible.
		top2View.setVisibility(View.GONE);
		top2CancelView.setVisibility(View.GONE);
		hotCancelView.setVisibility(View.GONE);
		essenceCancelView.setVisibility(View.GONE);
		essenceView.setVisibility(View.GONE);
		recommendView.setVisibility(View.GONE);
		recommendCancelView.setVisibility(View.GONE);
		hotView.setVisibility(View.GONE);
	}

	/**
	 * Looks up every option in the inflated header and gives the eight shared options this class
	 * as listener in both modes; the switch then adds the post-only listeners, or hides those
	 * options and their divider lines for comments.
	 */
	private void initViews() {
		disableView = headerView.findViewById(R.id.txt_disable);
		deleteView = headerView.findViewById(R.id.txt_delte);
		cdView = headerView.findViewById(R.id.txt_cd);
		top2View = headerView.findViewById(R.id.txt_2top);
		top2CancelView = headerView.findViewById(R.id.txt_2top_cancel);
		essenceView = headerView.findViewById(R.id.txt_2essence);
		recommendView = headerView.findViewById(R.id.txt_recommend);
		recommendCancelView = headerView
				.findViewById(R.id.txt_recommend_cancel);
		cancelView = headerView.findViewById(R.id.txt_cancel);
		hotView = headerView.findViewById(R.id.txt_2hot);
		hotCancelView = headerView.findViewById(R.id.txt_2hot_cancel);
		essenceCancelView = headerView.findViewById(R.id.txt_2essence_cancel);

		disableView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		top2View.setOnClickListener(this);
		top2CancelView.setOnClickListener(this);
		hotView.setOnClickListener(this);
		hotCancelView.setOnClickListener(this);
		essenceCancelView.setOnClickListener(this);

		switch (type) {
		case TYPE_POST:
			cdView.setOnClickListener(this);
			essenceView.setOnClickListener(this);
			recommendView.setOnClickListener(this);
			recommendCancelView.setOnClickListener(this);
			break;
		case TYPE_COMMENT:
			headerView.findViewById(R.id.view_line_2top_cancel).setVisibility(View.GONE);
			headerView.findViewById(R.id.view_line_2essence).setVisibility(View.GONE);
			headerView.findViewById(R.id.view_line_2recommend).setVisibility(View.GONE);
			
			cdView.setVisibility(View.GONE);
			essenceView.setVisibility(View.GONE);
			recommendView.setVisibility(View.GONE);
			recommendCancelView.setVisibility(View.GONE);

			hotView.setVisibility(View.GONE);
			hotCancelView.setVisibility(View.GONE);
			essenceCancelView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示弹出框
	 */
	public void show2(View anchorView) {
		// Saved so changeCategory can anchor the follow-up popup; onClick can only fire after this
		// call, so the anchor is set by then.
		this.anchorView = anchorView;
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on mode first and on the tapped view id second, because both modes use the
		// same ids.
		switch (type) {
		case TYPE_POST:
			switch (v.getId()) {
			case R.id.txt_disable:
				// Disabling waits for the dialog's sure button, which is pressed after this method
				// has already dismissed the popup.
				final TipDialog disableDialog = new TipDialog(context);
				disableDialog.setTip(context.getResources().getString(
						R.string.system_notifi));
				disableDialog.setSureListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forbidPostAuthor(shareInfo);
						disableDialog.dismiss();
					}
				});
				disableDialog.show();
				break;
			case R.id.txt_delte:
				popupWindow.dismiss();
				final TipDialog deleteDialog = new TipDialog(context);
				deleteDialog.setTip(context.getResources().getString(
						R.string.system_notifi));
				deleteDialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePost();
						deleteDialog.dismiss();
					}
				});
				deleteDialog.show();
				break;
			case R.id.txt_cd:
				final TipDialog cdDialog = new TipDialog(context);
				cdDialog.setTip(context.getResources().getString(
						R.string.system_notifi));
				cdDialog.setSureListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before changeCategory opens the category popup over
						// anchorView.
						cdDialog.dismiss();
						changeCategory();
					}
				});
				cdDialog.show();
				break;
			case R.id.txt_2top:
				setPostTop();
				break;
			case R.id.txt_2top_cancel:
				cancelPostTop();
				break;
			// Hot and essence use one method each, and the flag chooses between set and clear.
			case R.id.txt_2hot:
				setHot(true);
				break;
			case R.id.txt_2hot_cancel:
				setHot(false);
				break;
			case R.id.txt_2essence:
				setEssence(true);
				break;
			case R.id.txt_2essence_cancel:
				setEssence(false);
				break;
			case R.id.txt_recommend:
				recommendPost();
				break;
			case R.id.txt_recommend_cancel:
				cancelRecommend(shareInfo.getShare_id());
				break;
			case R.id.txt_cancel:
				onCancel();
				break;
			}
			break;
		case TYPE_COMMENT:
			switch (v.getId()) {
			case R.id.txt_disable:
				final TipDialog disableDialog = new TipDialog(context);
				disableDialog.setTip(context.getResources().getString(
						R.string.system_notifi));
				disableDialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						forbidCommentAuthor(comment);
						disableDialog.dismiss();
					}
				});
				disableDialog.show();
				break;
			case R.id.txt_delte:
				final TipDialog deleteDialog = new TipDialog(context);
				deleteDialog.setTip(context.getResources().getString(
						R.string.system_notifi));
				deleteDialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteComment();
						deleteDialog.dismiss();
					}
				});
				deleteDialog.show();
				break;
			case R.id.txt_2top:
				topComment();
				break;
			case R.id.txt_2top_cancel:
				cancelCommentTop(comment.getComent_id());
				break;
			case R.id.txt_cancel:
				onCancel();
				break;
			}
			break;
		}
		// Runs for every tap in either mode, so each option closes the menu; confirmed actions run
		// later from their dialogs.
		popupWindow.dismiss();
	}

	/**
	 * 删除帖子
	 */
	private void deletePost() {
		// On success it broadcasts the manage action so that listeners refresh, then finishes the
		// host; the cast means the context passed in must be an Activity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareInfo.getShare_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/admindelete/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent("com.action.manage");
						broadcast.putExtra("tag", "manager_operation");
						context.sendBroadcast(broadcast);
						((Activity) context).finish();
					}
				}, null, null);
	}

	/**
	 * 封号
	 */
	private void forbidPostAuthor(ShareInfo shareInfo) {
		// Both forbid methods send the author's member id to the signed request, and no code here
		// reacts to the response, so nothing changes on screen.
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", shareInfo.getMember_info().getMember_id());
		VolleyManager.getInstance().getSigned("http://app.community.example/api/member/forbidmember/",
				params, null, null, null);
	}

	private void forbidCommentAuthor(ShareComment comment) {
		Map<String, String> params = new HashMap<String, String>();
		// A comment carries its author id directly, while a post reads it from its member info.
		params.put("member_id", comment.getMember_id());
		VolleyManager.getInstance().getSigned("http://app.community.example/api/member/forbidmember/",
				params, null, null, null);
	}

	/**
	 * 帖子换栏目
	 */
	private void changeCategory() {
		// Hands the share id to a second popup, anchored at the view saved in show2.
		new PopupManagerChangeCategoryView(context, shareInfo.getShare_id())
				.show(anchorView);
	}

	/**
	 * 推荐
	 */
	private void recommendPost() {
		// Nothing here reacts to the result, so the post header is left as it is; cancelRecommend
		// works the same way.
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareInfo.getShare_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/sharecommend/", params, null, null, null);
	}

	/**
	 * 取消推荐
	 */
	private void cancelRecommend(String shareId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareId);
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/unsharecommend/", params, null, null,
				null);
	}

	/**
	 * 帖子置顶
	 */
	private void setPostTop() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareInfo.getShare_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/setcategorytop/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						// On success it reveals the caller's top marker and broadcasts the manage
						// action; cancelPostTop mirrors this and hides the marker.
						categoryTopView.setVisibility(View.VISIBLE);
						Intent broadcast = new Intent("com.action.manage");
						broadcast.putExtra("tag", "manager_operation");
						context.sendBroadcast(broadcast);
					}
				}, null, null);
	}

	/**
	 * 取消置顶
	 */
	private void cancelPostTop() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareInfo.getShare_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/unsetcategorytop/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent("com.action.manage");
						broadcast.putExtra("tag", "manager_operation");
						context.sendBroadcast(broadcast);
						categoryTopView.setVisibility(View.GONE);
					}
				}, null, null);
	}

	/**
	 * 设置精华
	 */
	private void setEssence(final boolean essence) {
		Map<String, String> params = new HashMap<String, String>();
		// The flag goes as 1 or 0; for example setEssence(false) sends is_essence=0 and hides
		// essenceMarkView on success.
		params.put("is_essence", String.valueOf(essence ? 1 : 0));
		params.put("share_id", shareInfo.getShare_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/essence/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent("com.action.manage");
						broadcast.putExtra("tag", "manager_operation");
						context.sendBroadcast(broadcast);
						if (essence)
							essenceMarkView.setVisibility(View.VISIBLE);
						else
							essenceMarkView.setVisibility(View.GONE);
					}
				}, null, null);
	}
	
	/**
	 * 设置热门
	 */
	private void setHot(final boolean hot) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareInfo.getShare_id());
		// Uses the same 1/0 encoding as setEssence, but on success it only broadcasts and changes
		// no header view.
		params.put("is_hot", String.valueOf(hot ? 1 : 0));
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/share/sethot/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent("com.action.manage");
						broadcast.putExtra("tag", "manager_operation");
						context.sendBroadcast(broadcast);
					}
				}, null, null);
	}

	/**
	 * 删除评论
	 */
	private void deleteComment() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", comment.getComent_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/comment/admindelete/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						// The comment methods broadcast a refresh action whose comment extra names
						// the change (2delete, 2top, cancel2top) and carry position so the
						// receiver can find the row.
						Intent broadcast = new Intent(
								"com.action.comment2RefreshFromManage");
						broadcast.putExtra("comment", "2delete");
						broadcast.putExtra("position", position);
						context.sendBroadcast(broadcast);
					}
				}, null, null);
	}

	/**
	 * 评论置顶
	 */
	private void topComment() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", comment.getComent_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/comment/commendtop/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent(
								"com.action.comment2RefreshFromManage");
						broadcast.putExtra("comment", "2top");
						broadcast.putExtra("position", position);
						context.sendBroadcast(broadcast);
					}
				}, null, null);
	}

	/**
	 * 评论取消置顶接口
	 */
	private void cancelCommentTop(String commentId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", commentId);
		VolleyManager.getInstance().getWithParams(
				"http://app.community.example/api/comment/uncommendtop/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						Intent broadcast = new Intent(
								"com.action.comment2RefreshFromManage");
						broadcast.putExtra("comment", "cancel2top");
						broadcast.putExtra("position", position);
						context.sendBroadcast(broadcast);
					}
				}, null, null);
	}

	/**
	 * Has nothing to do itself; onClick dismisses the popup after this returns.
	 */
	private void onCancel() {

	}
}
