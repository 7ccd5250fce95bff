/*
 * Renders a feed of posts (DynomicListEntity rows) into recycled list rows and wires every tap in
 * each row. getView fills a ViewHolder, then picks the picture layout, share and official
 * sections, comment sublist and click targets from the row's type and link type strings. Each
 * picture entry is a string list read as URL at 0, an id at 1, width at 2 and height at 3. Follow,
 * delete and disable actions run Volley requests through doFollow, deleteDy and disableUser, which
 * update the shared listArray and dialogs when a response arrives. mTipDialog, commentInfos and
 * commentAdapter are shared fields that each bind or tap overwrites, and closeDb ends use of the
 * SQLiteManager that getView queries for city names.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DynamicInfoActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.PreViewV2Activity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.CopyDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.cutmerchant.CutActivity;
import com.android.pba.module.homepage.PageLoadListener;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.taskcenter.TaskCenterActivity;
import com.android.pba.module.trycenter.TryCenterActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BriefPopup;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListAdapter extends BaseAdapter {
	/**
	 * When true, setGridViewWidth sizes picture grids to the screen width minus a
	 * density-dependent margin instead of wrapping their content.
	 */
	private boolean isLongGridView = false;
	private Context context;
	private Activity mActivity;

	/**
	 * Backing list, held by reference; deleteDy removes from it and doFollow updates entries in
	 * it, so the owner of the list sees those changes.
	 */
	private List<DynomicListEntity> listArray;
	/**
	 * Comment list and adapter of whichever row getView bound last with comments;
	 * refreshCommentList acts on these, not on a row the caller chooses.
	 */
	private List<DynamicCommentEntity> commentInfos;
	private DynamicCommentAdapter commentAdapter;

	private SQLiteManager sqlite;
	private LoadDialog mLoadDialog;

	/**
	 * One confirmation dialog shared by all rows; each delete tap replaces it, and
	 * DeleteClickListener dismisses whichever one is current.
	 */
	private TipDialog mTipDialog;

	private PageLoadListener commentListener;
	/**
	 * When true, getView shows the follow button on every row; otherwise the button is hidden.
	 */
	private boolean isFromAll;

	public void setCommentListener(PageLoadListener commentListener) {
		this.commentListener = commentListener;
	}

	public DynamicListAdapter(Context context,
			List<DynomicListEntity> listArray) {
		super();
		this.context = context;
		// The cast requires the context to be an Activity; mActivity is used for dp conversion and
		// for the disable-user loading dialog.
		this.mActivity = (Activity) context;
		this.listArray = listArray;
		sqlite = new SQLiteManager(context);
		mLoadDialog = new LoadDialog(context);
		// Reads the signed-in user from the application's object map once here; getView reads it
		// again later when this is still null.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

	}

	public void setIsFromAll(boolean isFromAll) {
		this.isFromAll = isFromAll;
	}

	public void isLongGridView(boolean bol) {
		isLongGridView = bol;
	}

	/**
	 * getView looks up each row's city name through this manager on every bind.
	 */
	public void closeDb() {
		if (sqlite != null) {
			sqlite.close();
		}
	}

	@Override
	public int getCount() {
		return listArray.size();
	}

	@Override
	public Object getItem(int position) {
		return listArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when deleteDy removes an earlier row.
		return position;
	}

	/**
	 * Cached signed-in user, used by the manager-delete check; the disable-user check in getView
	 * reads a fresh local copy instead.
	 */
	private Mine mine;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Rows are inflated only when no recycled view is given; otherwise the holder stored as
		// the view's tag is reused, so each branch below has to set visibility and listeners for
		// both outcomes or state from another post stays on the view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_dynomic_item, null);
			holder = new ViewHolder();

			holder.headerImage = (ImageView) convertView
					.findViewById(R.id.user_header);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userAction = (TextView) convertView
					.findViewById(R.id.user_action);
			holder.dynamicTime = (TextView) convertView
					.findViewById(R.id.dynomic_time);
			holder.userAge = (TextView) convertView.findViewById(R.id.user_age);
			holder.userAddress = (TextView) convertView
					.findViewById(R.id.user_address);
			holder.contentText = (EmojiconTextView) convertView
					.findViewById(R.id.dynomic_content);
			holder.praiseText = (TextView) convertView
					.findViewById(R.id.dynomic_praise);
			holder.commentsText = (TextView) convertView
					.findViewById(R.id.dynomic_comments);
			holder.imageGrid = (UnScrollGridView) convertView
					.findViewById(R.id.image_layout_);
			holder.commentList = (UnScrollListView) convertView
					.findViewById(R.id.dynamic_comment_list);
			holder.bigImage = (ImageView) convertView
					.findViewById(R.id.big_image);
			holder.shareUserActionLayout = (LinearLayout) convertView
					.findViewById(R.id.share_user_action);
			holder.shareUserActionText = (EmojiconTextView) convertView
					.findViewById(R.id.share_user_action_tv);
			holder.shareImage = (ImageView) convertView
					.findViewById(R.id.share_image);

			holder.officialUserActionLayout = (LinearLayout) convertView
					.findViewById(R.id.offcial_user_action);
			holder.officialImage = (ImageView) convertView
					.findViewById(R.id.offcial_image);
			holder.officialUserActionText = (EmojiconTextView) convertView
					.findViewById(R.id.offcial_user_action_tv);
			holder.isOfficialImage = (ImageView) convertView
					.findViewById(R.id.is_offico_iamge);
			holder.focusButton = (Button) convertView
					.findViewById(R.id.dynamic_focus_btn);
			
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.delete_dynamic);
			holder.bottomTenView = convertView.findViewById(R.id.bottom_ten_view);
			holder.managerDeleteText = (TextView) convertView
					.findViewById(R.id.manager_delete_dynamic);
			
			holder.platinumImage = (ImageView) convertView.findViewById(R.id.bai_hunyuan);
			holder.beautyImage = (ImageView) convertView.findViewById(R.id.beauty_image);
			
			holder.managerImage = (ImageView) convertView.findViewById(R.id.guanli_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DynomicListEntity entity = listArray.get(position);
		
		// Only the exact string "1" shows the platinum badge; any other value hides it.
		if(entity.getIs_platinum().equals("1")){
			holder.platinumImage.setVisibility(View.VISIBLE);
		}else{
			holder.platinumImage.setVisibility(View.GONE);
		}
		
		com.android.pba.util.ViewUtil.setVisibleFlag(holder.beautyImage, entity.getIs_beauty());//美人图
		com.android.pba.util.ViewUtil.setVisibleFlag(holder.managerImage, entity.getIs_honour_admin());
		
		
		
		// The same listener goes on both the praise and comment counts, but its switch reacts only
		// to the comment count's id, so a praise tap does nothing.
		final CommentClickListener commentClickListener = new CommentClickListener(
				entity, position);
		holder.praiseText.setOnClickListener(commentClickListener);
		holder.commentsText.setOnClickListener(commentClickListener);

		// Manager delete is shown when AppConfig.retryCount equals 1 or the cached user's
		// is_honour_admin is "1". The second setOnClickListener replaces the first, so a tap opens
		// a confirmation dialog whose sure button runs the admin delete.
		if (AppConfig.retryCount == 1
				|| (mine != null && !TextUtils.isEmpty(mine
						.getIs_honour_admin()) && mine.getIs_honour_admin()
						.equals("1"))) {
			holder.managerDeleteText.setVisibility(View.VISIBLE);
			holder.managerDeleteText
					.setOnClickListener(new DeleteClickListener(entity
							.getDynamic_id(),
							position, "http://app.demo.example/api/dynamic/deleteadmin/"));
			holder.managerDeleteText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mTipDialog = new TipDialog(context);
					mTipDialog.setTip(context.getResources().getString(
							R.string.system_notifi));
					mTipDialog.setSureListener(new DeleteClickListener(entity
							.getDynamic_id(),
							position, "http://app.demo.example/api/dynamic/deleteadmin/"));
					mTipDialog.show();
				}
			});
		} else {
			// The field may have been null at construction; re-reading the object map lets a user
			// stored afterwards enable the admin check here and on later binds.
			if (mine == null) {
				mine = (Mine) UIApplication.getInstance().getObjMap()
						.get("mine");
			}
			if (mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())
					&& mine.getIs_honour_admin().equals("1")) {
				holder.managerDeleteText.setVisibility(View.VISIBLE);
				holder.managerDeleteText
						.setOnClickListener(new DeleteClickListener(entity
								.getDynamic_id(),
										position,
										"http://app.demo.example/api/dynamic/deleteadmin/"));
				holder.managerDeleteText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mTipDialog = new TipDialog(context);
						mTipDialog.setTip(context.getResources().getString(
								R.string.system_notifi));
						mTipDialog.setSureListener(new DeleteClickListener(entity
								.getDynamic_id(),
								position, "http://app.demo.example/api/dynamic/deleteadmin/"));
						mTipDialog.show();
					}
				});
			} else {
				holder.managerDeleteText.setVisibility(View.GONE);
			}
		}

		// This local shadows the field for the rest of getView, including the disable-user check
		// near the end.
		final Mine mine = (Mine) UIApplication.getInstance().getObjMap()
				.get("mine");
		final String member_id = entity.getMember_id();
		final String dynamic_id = entity.getDynamic_id();

		// 当前用户发布的动态可删除
		if (mine != null && member_id.equals(mine.getMember_id())) {
			// For the poster's own rows the owner delete is shown; the managerDeleteText listener
			// set here replaces the one above, while that view's visibility stays as the admin
			// check decided. The owner delete uses its own endpoint and prompt text.
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.managerDeleteText
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mTipDialog = new TipDialog(context);
							mTipDialog.setTip(context.getResources().getString(
									R.string.system_notifi));
							mTipDialog.setSureListener(new DeleteClickListener(
									entity.getDynamic_id(), position,
									"http://app.demo.example/api/dynamic/deleteadmin/"));
							mTipDialog.show();
						}
					});
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTipDialog = new TipDialog(context);
					mTipDialog.setTip("您确定要删除吗？");
					mTipDialog
							.setSureListener(new DeleteClickListener(dynamic_id,
									position, "http://app.demo.example/api/dynamic/delete/"));
					mTipDialog.show();
				}
			});
		} else {

			// INVISIBLE rather than GONE keeps the delete slot's space in the layout.
			holder.deleteText.setVisibility(View.INVISIBLE);
		}

		if (entity != null) {

			holder.userName.setText(entity.getMember_nickname());
			LevelBadgeUtils.setLevelIconFromString(context, holder.userName, entity.getMember_rank());

			holder.userAction.setText(entity.getDynamic_title());
			holder.dynamicTime.setText(TimeFormatUtil.formatRelativeTime(entity
					.getAdd_time()));
			holder.contentText.setText(entity.getDynamic_content());

			holder.userAge.setText(entity.getAge_period());
			// City names come from the local database by city id, not from the entity.
			holder.userAddress.setText(sqlite.getAddressNameById(entity
					.getCity_id()));

			// 动态图片处理
			if ((entity.getType().equals("1")
					|| entity.getType().equals("6"))
					&& (entity.getDynamic_pics() != null
							&& !entity.getDynamic_pics().isEmpty() && entity
							.getDynamic_pics().size() > 0)) {

				// Types "1" and "6" with at least one picture use the grid; spacing is 7dp only on
				// a screen of exactly 1080 by 1800 pixels and 5dp on every other size.
				holder.bigImage.setVisibility(View.GONE);

				if (UIApplication.ScreenHeight == 1800
						&& UIApplication.ScreenWidth == 1080) {
					holder.imageGrid.setHorizontalSpacing(ViewUtil
							.dpToPx(context, 7F));
				} else {
					holder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(
							context, 5F));
				}
				holder.imageGrid.setVisibility(View.VISIBLE);
				// Column count follows the picture count; a recycled row reuses its grid adapter
				// and swaps in this post's pictures instead of building a new one.
				setGridViewWidth(holder.imageGrid, entity.getDynamic_pics()
						.size());
				if (holder.imageGrid.getAdapter() == null) {
					DynamicImageAdapter imageAdapter = new DynamicImageAdapter(
							context, entity.getDynamic_pics(), entity);
					holder.imageGrid.setAdapter(imageAdapter);
				} else {
					DynamicImageAdapter imageAdapter = (DynamicImageAdapter) holder.imageGrid
							.getAdapter();
					imageAdapter.updateData(entity.getDynamic_pics(), entity);
					imageAdapter.notifyDataSetChanged();
				}
				// The margin helpers are called again by later blocks, so the last call made
				// during this bind decides the comment list's right margin.
				setCommentListWidth2(holder.commentList, holder.commentsText,
						10);

			} else { // 没有图片则隐藏显示图片的控件
				// Without pictures, type "1" still gets a 10dp list margin; every other type gets
				// 0 on both the comment list and the comment count.
				if (entity.getType().equals("1")) {
					setCommentListWidth2(holder.commentList, holder.commentsText,
							10);
				} else {
					setCommentListWidth(holder.commentList, holder.commentsText,
							0);
				}
				holder.bigImage.setVisibility(View.GONE);
				holder.imageGrid.setVisibility(View.GONE);
			}

			// 只有一张图片,大图处理
			if (entity.getType().equals("4") && entity.getDynamic_pics() != null
					&& !entity.getDynamic_pics().isEmpty()
					&& entity.getDynamic_pics().size() == 1) {
				// Type "4" with exactly one picture shows it as a half-screen image whose height
				// follows the picture's aspect ratio.
				holder.bigImage.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(entity.getDynamic_pics().get(0).get(0))) {
					String w_width = entity.getDynamic_pics().get(0).get(2);
					String w_height = entity.getDynamic_pics().get(0).get(3);
					// Width and height come from entries 2 and 3 as decimal strings. Example:
					// ScreenWidth 1080, dpToPx(20) giving 60, and a 600 by 800 picture give width
					// 480 and height 800*480/600 = 640, while the view itself is set to 1080/2 =
					// 540 wide.
					int W = Integer.valueOf(w_width);
					int H = Integer.valueOf(w_height);
					int width = UIApplication.ScreenWidth/2
							- ViewUtil.dpToPx(context, 20F);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bigImage
							.getLayoutParams();
					int height = H * width / W;
					params.height = height;
					params.width = UIApplication.ScreenWidth/2;
					holder.bigImage.setLayoutParams(params);

					// The suffix is appended to the stored URL before loading.
					String img_url = entity.getDynamic_pics().get(0).get(0)
							+ "!appsharelist";

					ImageLoader.getInstance().displayImage(context, img_url,
							holder.bigImage);

					setCommentListWidth2(holder.commentList,
							holder.commentsText, 10);
				} else {

					// An empty URL shows a gray placeholder and drops the list margin to 0.
					holder.bigImage.setImageResource(R.color.pba_color_bg_gray);
					setCommentListWidth2(holder.commentList, holder.commentsText,
							0);
				}

			} else if (entity.getType().equals("5")
					&& entity.getDynamic_pics() != null
					&& !entity.getDynamic_pics().isEmpty()
					&& entity.getDynamic_pics().size() == 1) {// 只取第一张图
				// Type "5" with exactly one picture shows it at full width, with no scaling from
				// the picture's stated size.
				holder.bigImage.setVisibility(View.VISIBLE);

				com.android.pba.util.ViewUtil.setFullWidthImage(holder.bigImage);
				holder.commentsText.setText(" 评论  ");

				if (!TextUtils.isEmpty(entity.getDynamic_pics().get(0).get(0))) {

					String img_url = entity.getDynamic_pics().get(0).get(0);
					ImageLoader.getInstance().displayImage(context, img_url,
							holder.bigImage);
				} else {
					holder.bigImage.setImageResource(R.color.pba_color_bg_gray);
				}
			} else {

				holder.bigImage.setVisibility(View.GONE);
			}

			// 转发内容处理
			if (entity.getType().equals("2") || entity.getType().equals("7")
					|| entity.getType().equals("8")
					|| entity.getType().equals("9")
					|| entity.getType().equals("10")
					|| entity.getType().equals("12")
					|| entity.getType().equals("13")
					|| entity.getType().equals("14")
					|| entity.getType().equals("15")
					|| entity.getType().equals("18")
					|| entity.getType().equals("19")
					|| entity.getType().equals("20")
					|| entity.getType().equals("21")
					|| entity.getType().equals("22")
					|| entity.getType().equals("23")
					|| entity.getType().equals("24")) {
				// These types show the content inside the share box and hide the plain content
				// text; only types "2" and "7" also show a share image, taken from the first
				// picture or a default icon when there are none.
				setCommentListWidth2(holder.commentList, holder.commentsText, 10);
				holder.shareUserActionLayout.setVisibility(View.VISIBLE);
				holder.officialUserActionLayout.setVisibility(View.GONE);
				holder.shareUserActionText.setText(entity.getDynamic_content());
				holder.contentText.setVisibility(View.GONE);

				if (entity.getType().equals("2") || entity.getType().equals("7")) {
					holder.shareImage.setVisibility(View.VISIBLE);
					if (entity.getDynamic_pics() != null
							&& !entity.getDynamic_pics().isEmpty()
							&& entity.getDynamic_pics().size() > 0) {
						ImageLoader.getInstance().displayImage(
								context,
								entity.getDynamic_pics().get(0).get(0),
								holder.shareImage);
					} else {
						holder.shareImage
								.setImageResource(R.drawable.dynamic_default_icon);
					}
				} else {
					holder.shareImage.setVisibility(View.GONE);
				}

			} else {
				holder.shareUserActionLayout.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.VISIBLE);
			}

			// 显示官方图片内容
			if (entity.getType().equals("11")) {
				holder.bottomTenView.setVisibility(View.GONE);
				holder.officialUserActionLayout.setVisibility(View.VISIBLE);
				holder.shareUserActionLayout.setVisibility(View.GONE);
				holder.officialUserActionText.setText(entity
						.getDynamic_content());
				holder.contentText.setVisibility(View.GONE);

			
				holder.isOfficialImage.setVisibility(View.VISIBLE);
				holder.officialImage.setVisibility(View.VISIBLE);
				if (entity.getDynamic_pics() != null
						&& !entity.getDynamic_pics().isEmpty()
						&& entity.getDynamic_pics().size() > 0) {
					String w_width = entity.getDynamic_pics().get(0).get(2);
					String w_height = entity.getDynamic_pics().get(0).get(3);
					int W = Integer.valueOf(w_width);
					int H = Integer.valueOf(w_height);
					// Scaled like the type "4" image but against the screen width minus 80dp.
					// Example: ScreenWidth 1080, dpToPx giving 240, and a 600 by 400 picture give
					// width 840 and height 400*840/600 = 560; multiplying before dividing keeps
					// integer truncation to one step.
					int width = UIApplication.ScreenWidth - ViewUtil.dpToPx(mActivity,  80F);	// 屏宽-80dp
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.officialImage
							.getLayoutParams();
					int height = H * width / W;
					params.height = height;
					params.width = width;
					holder.officialImage.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(
							context,
							entity.getDynamic_pics().get(0).get(0),
							holder.officialImage);
					holder.officialImage.setVisibility(View.VISIBLE);

				} else {
					holder.officialImage.setVisibility(View.GONE);
				}

				holder.commentsText.setVisibility(View.GONE);
				holder.dynamicTime.setVisibility(View.GONE);
				holder.commentList.setVisibility(View.GONE);
			} else {
				holder.bottomTenView.setVisibility(View.VISIBLE);
				holder.commentList.setVisibility(View.VISIBLE);
				holder.dynamicTime.setVisibility(View.VISIBLE);
				
				holder.isOfficialImage.setVisibility(View.GONE);
				holder.officialUserActionLayout.setVisibility(View.GONE);
				holder.commentsText.setVisibility(View.VISIBLE);
			}

			// The suffix is appended to the avatar URL and the image is drawn as a circle; a post
			// with no avatar shows a default circle face.
			if (!TextUtils.isEmpty(entity.getAvatar())) {
				
				ImageLoader.getInstance().displayCircleImage(context,
						entity.getAvatar()+"!appavatar", holder.headerImage);
				
			} else {
				holder.headerImage.setImageResource(R.drawable.no_face_circle);
			}
			holder.headerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Navigator.startActivityWithExtras(context,
							UserHomePageActivity.class, "memberId",
							entity.getMember_id());
				}
			});

			// commentInfos is overwritten on every bind, so afterwards it refers to this row's
			// comment list.
			commentInfos = entity.getComment_list();

			// Comments show only when present and the post isn't type "11". A recycled row keeps
			// its comment adapter and gets this post's data and position; both paths leave
			// commentAdapter pointing at this row's adapter.
			if (commentInfos != null && commentInfos.size() > 0
					&& !entity.getType().equals("11")) {
				
				holder.commentList.setVisibility(View.VISIBLE);

				if (holder.commentList.getAdapter() == null) {
					commentAdapter = new DynamicCommentAdapter(
							context, commentInfos, entity);
					commentAdapter.setFatherPosition(position);
					Logger.logDebug("lee", "fatherPosition = " + position);
					holder.commentList.setAdapter(commentAdapter);
					commentAdapter.setCommentListener(this.commentListener);

				} else {
					DynamicCommentAdapter adapter = (DynamicCommentAdapter) holder.commentList
							.getAdapter();
					commentAdapter = adapter;
					adapter.setFatherPosition(position);
					adapter.updateData(commentInfos, entity);
					adapter.notifyDataSetChanged();
					adapter.setCommentListener(this.commentListener);
				}
			} else {
				holder.commentList.setVisibility(View.GONE);
			}

		}

		Logger.logDebug("lee", "type= " + entity.getType() + "linktype= "
				+ entity.getLink_type());
			// A row tap opens a screen chosen by the link type parsed as an integer; link types
			// with no case leave intent null and nothing opens. Link type 4 opens the makeup list
			// for type "11" posts and otherwise the makeup detail for the source id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.i("linwb4",
							"dynomic.getLink_type() = "
									+ entity.getLink_type());
					Logger.logDebug("lee",
							"dynamic_id = " + entity.getDynamic_id());
					Intent intent = null;
					switch (Integer.valueOf(entity.getLink_type())) {
					case 1:
						intent = new Intent(context, DynamicInfoActivity.class);
						intent.putExtra("dynamic_id", entity.getDynamic_id());
						break;
					case 2:
						intent = new Intent(context, ShareInfoActivity.class);
						intent.putExtra("share_id", entity.getLink());
						break;
					case 6:
						intent = new Intent(context,
								ProductInfoActivity.class);
						intent.putExtra("goods_id", entity.getLink());
						break;
					case 4:
						if (entity.getType().equals("11")) {
							intent = new Intent(context, MakeupActivity.class);
						} else {
							intent = new Intent(context,
									MakeupDetailActivity.class);
							intent.putExtra("makeup_id", entity.getSource_id());
						}
						break;
					case 5:
						intent = new Intent(context, TryCenterActivity.class);
						break;
					case 9:
						intent = new Intent(context, RecommentActivity.class);
						break;
					case 10:
						intent = new Intent(context,ShakeActivity.class);
						break;
					case 12:
						intent = new Intent(context, CutActivity.class);
						break;
					case 13:
						intent = new Intent(context, SplitRedEnvelopeActivity.class);
						break;
					case 14:
						intent = new Intent(context, PlatinumActivity.class);
						break;
					case 21:
						intent = new Intent(context, TaskCenterActivity.class);
						break;
					default:
						break;
					}

					if (intent != null) {
						context.startActivity(intent);
					}

				}
			});

		// The position parameter here shadows the row position and is the tapped picture's index.
		holder.imageGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Logger.logDebug("lee", "type:" + entity.getType()
								+ "  linktype:" + entity.getLink_type()
								+ " id:"
								+ entity.getDynamic_pics().get(position).get(1));

						// This check is chained to the ones below by else, so a type "6"
						// picture tap with link type "6" opens only the product page.
						// position here is the picture index, and entry 1 of that
						// picture is sent as goods_id.
						if (entity.getType().equals("6")
								&& entity.getLink_type().equals("6")) {
							Logger.logDebug("lee", "--------type:"
									+ entity.getType() + "  linktype:"
									+ entity.getLink_type() + " id:"
									+ entity.getDynamic_pics().get(position)
											.get(1));
							Intent intent = new Intent(context,
									ProductInfoActivity.class);
							intent.putExtra("goods_id", entity
									.getDynamic_pics().get(position).get(1));
							context.startActivity(intent);
						} else if (entity.getType().equals("1")) {
							Intent intent = new Intent(context,
									DynamicInfoActivity.class);
							intent.putExtra("dynamic_id", entity.getDynamic_id());
							context.startActivity(intent);
						} else {
							// Any other type opens the previewer at the tapped picture, with every
							// picture of the post converted to a Photo from its URL, width and
							// height entries.
							Intent intent = new Intent(context,
									PreViewV2Activity.class);
							intent.putExtra("type", 2);
							intent.putExtra("index", position);

							ArrayList<Photo> photos = new ArrayList<Photo>();
							for (List<String> pics : entity.getDynamic_pics()) {
								String img_url = pics.get(0);
								Photo photo = new Photo();
								photo.set_data(img_url);
								photo.setPhotoWidth(pics.get(2));
								photo.setPhotoHeight(pics.get(3));
								photos.add(photo);
							}
							intent.putExtra("serial",
									new ListPhotoSerialEntity(photos));

							context.startActivity(intent);
						}

					}
				});

		// 关注处理
		if (isFromAll) {
			// A followed row shows the followed style with no listener; only an unfollowed row
			// gets FollowClickListener, which carries this row's position for doFollow to update.
			if (entity.getIs_follow() == 1) {
				holder.focusButton.setText("已关注");
				holder.focusButton.setBackgroundResource(R.drawable.dynamic_focued_btn);
				holder.focusButton.setTextColor(context.getResources().getColor(R.color.new_share_type));
				holder.focusButton.setOnClickListener(null);
			} else {
				holder.focusButton.setText("关注");
				holder.focusButton.setBackgroundResource(R.drawable.upload_bg);
				holder.focusButton.setTextColor(context.getResources().getColor(R.color.pba_color_red));
				holder.focusButton.setOnClickListener(new FollowClickListener(
						position, entity, holder.focusButton));
			}
			holder.focusButton.setVisibility(View.VISIBLE);
		} else {
			holder.focusButton.setVisibility(View.GONE);
		}
		// Long pressing the content opens a copy dialog with its current text; returning false
		// reports the press as not consumed.
		final EmojiconTextView contentText = holder.contentText;
		holder.contentText
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						(new CopyDialog(context, contentText.getText()
								.toString())).show();
						return false;
					}
				});
		
		
		// Whole-row long press opens the disable-user popup when AppConfig.retryCount is 1 or the
		// signed-in user's is_honour_admin is exactly "1".
		if(AppConfig.retryCount==1){
			convertView.setOnLongClickListener(new DisableUserLongClickListener(entity));
		}else{
			if(mine!=null){
				if("1".equals(mine.getIs_honour_admin())){
					convertView.setOnLongClickListener(new DisableUserLongClickListener(entity));
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Sets the same right margin, given in dp, on the comment list and the comment count.
	 */
	private void setCommentListWidth(UnScrollListView commentList,
			TextView commentText, int num) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentList
				.getLayoutParams();
		params.rightMargin = ViewUtil.dpToPx(mActivity, num);
		commentList.setLayoutParams(params);
		setCommentTextWidth(commentText, num);
	}
	
	/**
	 * Like setCommentListWidth, but leaves the comment count's margin unchanged.
	 */
	private void setCommentListWidth2(UnScrollListView commentList,
			TextView commentText, int num) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentList
				.getLayoutParams();
		params.rightMargin = ViewUtil.dpToPx(mActivity, num);
		commentList.setLayoutParams(params);
	}

	private void setCommentTextWidth(TextView commentText, int num) {
		LinearLayout.LayoutParams commentparams = (LinearLayout.LayoutParams) commentText
				.getLayoutParams();
		commentparams.rightMargin = ViewUtil.dpToPx(mActivity, num);
		commentText.setLayoutParams(commentparams);
	}

	/**
	 * One picture gives one column, two give two, and any other count, including zero or more than
	 * three, gives three.
	 */
	private void setGridViewWidth(GridView gridView, int n) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView
		.getLayoutParams();
		if (n == 1) {
			
			gridView.setNumColumns(1);
		} else if (n == 2) {
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(3);
		}
		if (isLongGridView) {
			// Example: a densityDpi of 320 is above 240, so 100dp is subtracted from the screen
			// width; at 240 or below, 75dp is subtracted.
			int quequan = UIApplication.densityDpi > 240 ? 100 : 75;
			params.width = UIApplication.ScreenWidth-ViewUtil.dpToPx(context, quequan);
		} else {
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		gridView.setLayoutParams(params);
	}

	// 刷新评论的列表
	public void refreshCommentList(List<DynamicCommentEntity> infos) {
		// Replaces the contents of the shared commentInfos list in place and notifies
		// commentAdapter, so it affects only the row getView bound most recently with comments.
		Log.i("linwb2", "refreshCommentList = " + infos);
		if (infos != null) {
			Log.i("linwb2", "infos = " + infos.get(0).getComment_content());
			commentInfos.clear();
			commentInfos.addAll(infos);
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById; getView stores it as the row
	 * view's tag.
	 */
	class ViewHolder {

		ImageView headerImage;
		ImageView bigImage;
		ImageView shareImage;
		ImageView officialImage;
		ImageView isOfficialImage;
		ImageView platinumImage;
		ImageView beautyImage;
		
		UnScrollGridView imageGrid;
		UnScrollListView commentList;

		LinearLayout shareUserActionLayout;
		LinearLayout officialUserActionLayout;

		EmojiconTextView contentText;
		EmojiconTextView shareUserActionText;
		EmojiconTextView officialUserActionText;

		TextView userName;
		TextView userAction;
		TextView dynamicTime;
		TextView userAge;
		TextView userAddress;
		TextView praiseText;
		TextView commentsText;
		TextView deleteText;
		Button focusButton;
		
		View bottomTenView;
		
		TextView managerDeleteText;
		ImageView managerImage;

	}

	/**
	 * Routes a tap on the comment count to the page listener's onScrollChanged2 with false, this
	 * row's position and 0; nothing happens when no listener is set.
	 */
	private class CommentClickListener implements View.OnClickListener {

		private DynomicListEntity entity;
		private int position;

		public CommentClickListener(DynomicListEntity entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dynomic_comments:
				if (commentListener != null) {
					commentListener.onScrollChanged2(false, position, 0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the row's item as Object; its click casts it back to DynomicListEntity to get the
	 * member id.
	 */
	class DisableUserLongClickListener implements View.OnLongClickListener{
		Object item;
		
		
		public DisableUserLongClickListener(Object item){
			this.item = item;
		}
		@Override
		public boolean onLongClick(View v) {
			Logger.logDebug("lee", "-----onLongClick-------");
			// Hides the popup's delete entry and adds one operate entry whose tap disables the
			// poster and closes the popup; returning true consumes the long press.
			final BriefPopup popup= new BriefPopup(context);
			popup.getContentView().findViewById(R.id.txt_delte).setVisibility(View.GONE);
			LinearLayout operateLayout = popup.getOperateLayout();
			View view = LayoutInflater.from(context).inflate(R.layout.mode_item_popup_operate, null);
			((TextView)view.findViewById(R.id.txt_info)).setText("禁用");
			operateLayout.addView(view);
			popup.getContentView().invalidate();
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					disableUser(((DynomicListEntity)item).getMember_id());
					popup.dismiss();
				}
			});
			popup.show(v);
			return true;
		}
	}
	
	/**
	 * Sends a signed follow request for the poster while the shared loading dialog shows. A
	 * response of "1" switches the button to the followed style and sets is_follow on listArray's
	 * entry at the captured position; an empty or other response only shows a failure toast. The
	 * button keeps its click listener until the row is bound again.
	 */
	private void doFollow(final int position, DynomicListEntity entity,
			final Button button) {
		mLoadDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("follow_member_id", entity.getMember_id());
		VolleyManager.getInstance().getSigned(
				"http://app.demo.example/api/member/follow/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String str) {
						mLoadDialog.dismiss();
						if (VolleyManager.getInstance().isEmptyResponse(str)) {
							ToastUtils.showShortToast("获取资料为空，关注失败");
							return;
						}

						if (str.equals("1")) {
							button.setText("已关注");
							button.setBackgroundResource(R.drawable.dynamic_focued_btn);
							button.setTextColor(context.getResources().getColor(R.color.new_share_type));
							listArray.get(position).setIs_follow(1);
						} else {
							ToastUtils.showShortToast("获取资料为空，关注失败");
						}
					}

				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						mLoadDialog.dismiss();
						// Error number 100404 is handled like success and marks the row followed;
						// a toast follows on every error, with the server's message or a network
						// fallback.
						if (!TextUtils.isEmpty(error.getErrNo())
								&& error.getErrNo().equals("100404")) {
							button.setText("已关注");
							button.setBackgroundResource(R.drawable.dynamic_focued_btn);
							button.setTextColor(context.getResources().getColor(R.color.new_share_type));
							listArray.get(position).setIs_follow(1);
						}
						ToastUtils
								.showShortToast(TextUtils
										.isEmpty(error.getErrMsg()) ? "您的网络不给力"
										: error.getErrMsg());
					}

				}, null);
	}

	/**
	 * Binds a row's position, entity and button so the tap can call doFollow; a null entity makes
	 * the tap do nothing.
	 */
	class FollowClickListener implements View.OnClickListener {
		private Button button;
		private DynomicListEntity entity;
		private int position;

		public FollowClickListener(int position, DynomicListEntity entity,
				Button button) {
			this.position = position;
			this.entity = entity;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			if (entity != null) {
				doFollow(position, entity, button);
			}
		}

	}

	/**
	 * Runs as the confirmation dialog's sure button: dismisses the current shared dialog, then
	 * deletes through the given endpoint.
	 */
	class DeleteClickListener implements View.OnClickListener {

		private String dynamicId;
		private int position;
		private String url;

		public DeleteClickListener(String dynamicId, int position, String url) {
			this.dynamicId = dynamicId;
			this.position = position;
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			if (mTipDialog != null) {
				mTipDialog.dismiss();
			}
			deleteDy(dynamicId, position, url);
		}

	}

	/**
	 * Sends the delete with the post id; on any response the row at the position captured at bind
	 * time is removed from listArray and the list redrawn, without checking the response body.
	 */
	private void deleteDy(String dynamicId, final int position, String url) {
		mLoadDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("dynamic_id", dynamicId);
		VolleyManager.getInstance().getWithParams(url, params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String str) {
						mLoadDialog.dismiss();

						listArray.remove(position);
						notifyDataSetChanged();
					}

				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						mLoadDialog.dismiss();
						ToastUtils
								.showShortToast(TextUtils
										.isEmpty(error.getErrMsg()) ? "您的网络不给力"
										: error.getErrMsg());
					}

				}, null);
	}

	/**
	 * Uses its own loading dialog on the Activity rather than the shared one; success only closes
	 * it, and failure also shows the error's message in a toast.
	 */
	private void disableUser(String memberId){
		final LoadDialog dialog = new LoadDialog(mActivity);
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", memberId);
		VolleyManager.getInstance().getSigned("http://app.demo.example/api/member/forbidmember/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.dismiss();
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				dialog.dismiss();
				ToastUtils.showShortToast("" + error.getMessage());
			}
		}, null);
	}
}
