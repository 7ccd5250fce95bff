/*
 * Renders a list of Share posts; the tag chosen at construction (one of the HOT to COMMENT_TIME
 * constants) and the setter flags decide which parts of each row appear. getView reuses holders
 * and builds the title as HTML with inline icons through HtmlImageGetter. Posts with more than one
 * picture get a nested GridView backed by a ShareImageAdapter, which is reused across recycled
 * rows. Tapping the row, or releasing a touch on the grid, opens ShareInfoActivity, and tapping
 * the avatar opens the user home page. Removing a favourite goes through a confirm dialog and a
 * signed request, then removeShareById changes the shared list and refreshes. The setters take
 * effect on the next getView, because every bind reads them.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.Share;
import com.android.pba.fragment.TypeFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.HtmlImageGetter;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子列表的适配器
 */
public class ShareContentAdapter extends BaseAdapter {
	public static final int HOT = 0; // 热门
	public static final int NEW = 1; // 最新
	public static final int MINE = 2; // 我的主题
	public static final int USER = 3; // 用户页面进入
	public static final int MERCHISE = 4;
	public static final int SHARE = 5;
	public static final int SHARE_PLATE_DETAILS = 6; // 板块详情页进入(置TOP)
	public static final int COLLECT = 7; // 收藏列表
	public static final int NEW_TIME = 8;
	public static final int COMMENT_TIME = 9;
	/**
	 * Created once per adapter in the constructor and used to turn the title HTML, including its
	 * img tags, into displayable text.
	 */
	private HtmlImageGetter mTextImageGetter;// 图文混排
	private Context context;
	private List<Share> shares;
	private boolean isShow; // 是否显示【板块名称】
	private boolean isLongGridView; // 主题图片的GRIDVIEW 的宽 是否占满整个屏幕

	private boolean isShowTime; // 是否显示时间
	/**
	 * With the default value, setTimeTextView shows the last comment time; only NEW_TIME switches
	 * it to the add time.
	 */
	private int showTimeType = HOT;

	public void isShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void isLongGridView(boolean isLongGridView) {
		this.isLongGridView = isLongGridView;
	}

	/**
	 * Passing NEW_TIME shows when the post was added; any other showType shows the last comment
	 * time.
	 */
	public void isShowTime(boolean isShowTime, int showType) {
		this.isShowTime = isShowTime;
		this.showTimeType = showType;
	}

	private int tag; // 标记是哪个列表的进入
	private int isDeletePic = 0; // 为2时不显示图片网格和头像，标题前显示有图图标

	public void isDeletePic(int isDeletePic) {
		this.isDeletePic = isDeletePic;
	}

	/**
	 * The list is held by reference, and removeShareById removes from this same list object.
	 */
	public ShareContentAdapter(Context context, List<Share> shares, int tag) {
		super();
		this.context = context;
		this.shares = shares;
		this.tag = tag;
		mTextImageGetter = new HtmlImageGetter(context);
	}

	@Override
	public int getCount() {
		return shares.size();
	}

	@Override
	public Object getItem(int arg0) {
		return shares.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		if (convertView == null) {
			holder = new ShareViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_new_share_content, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_header);
			holder.title = (EmojiconTextView) convertView.findViewById(R.id.name);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.commentNums = (TextView) convertView.findViewById(R.id.comment_nums);
			holder.praiseNums = (TextView) convertView.findViewById(R.id.praise_nums);
			holder.imageGrid = (GridView) convertView.findViewById(R.id.image_layout_);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.seeCount = (TextView) convertView.findViewById(R.id.txt_see_count);
			holder.beautyImage = (ImageView) convertView.findViewById(R.id.beauty_image);
			holder.hotLine = convertView.findViewById(R.id.line_hot);
			holder.deleteCollect = (TextView) convertView.findViewById(R.id.delete_collect);
			holder.listDivider = (LinearLayout) convertView.findViewById(R.id.list_divice);
			holder.firstLine = convertView.findViewById(R.id.first_line);
			convertView.setTag(holder);
		} else {
			holder = (ShareViewHolder) convertView.getTag();
		}

		// 如果是第一条则显示分割线
		if (position == 0 && tag != SHARE && tag != COLLECT) {
			// The line appears only at position 0 and never in SHARE or COLLECT lists. The else
			// branch is needed because recycled rows may still show it. setImageText hides it
			// again when isSeeCountShow is true.
			holder.firstLine.setVisibility(View.VISIBLE);
		} else {
			holder.firstLine.setVisibility(View.GONE);
		}

		final Share share = shares.get(position);
		if (tag == COLLECT) {
			holder.deleteCollect.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCollect.setVisibility(View.GONE);
		}
		// The listener is rebound on every bind so that it captures this row's share; confirming
		// in the dialog dismisses it and starts the delete for that share id.
		holder.deleteCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final TipDialog dialog = new TipDialog(context);
				dialog.setTip("确认删除收藏?");
				dialog.setSureListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						doDeleteCollect(share.getShare_id());
					}
				});
				dialog.setCancleListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		// 设置时间或是浏览次数
		if (isSeeCountShow) {
			// In view-count mode the time is not shown, and an empty see count is displayed as
			// "0".
			holder.timeText.setVisibility(View.GONE);
			holder.seeCount.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(share.getSee_count())) {
				holder.seeCount.setText("0");
			} else {
				holder.seeCount.setText(share.getSee_count());
			}
		} else {
			holder.seeCount.setVisibility(View.GONE);
			setTimeTextView(holder, share);
		}

		// 设置标题及图标
		setImageText(holder, share,isSeeCountShow);

		// 设置美的图标
		ViewUtil.setVisibleFlag(holder.beautyImage, share.getIs_beauty());

		// The counts are set as the raw strings from the entity, without formatting.
		holder.commentNums.setText(share.getComment_count());
		holder.praiseNums.setText(share.getPraise_count());
		// 多于一张图片时显示图片网格
		if ((isDeletePic != 2) && share.getShare_pics() != null && !share.getShare_pics().isEmpty() && (share.getShare_pics().size() > 1)) {
			Log.i("linwb2", "share" + share.getShare_pics());
			// A 1080 by 1800 screen gets 7dp of spacing between grid cells; every other screen
			// size gets 5dp.
			if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
				holder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 7));
			} else {
				holder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 5));
			}

			holder.imageGrid.setVisibility(View.VISIBLE);

			// 设置gridview的宽
			setGridViewWidth(holder.imageGrid);
			// The first bind of a row creates the nested adapter. Later binds of a recycled row
			// reuse it and swap its data only when its tag (the share id it last held) differs, so
			// rebinding the same post does not reload the images.
			if (holder.imageGrid.getAdapter() == null) {
				ShareImageAdapter adapter = new ShareImageAdapter(context, share.getShare_pics(), share);

				holder.imageGrid.setAdapter(adapter);
			} else {
				ShareImageAdapter adapter = null;
				adapter = (ShareImageAdapter) holder.imageGrid.getAdapter();
				if (!share.getShare_id().equals(adapter.getTag())) {
					adapter.updateData(share.getShare_pics(), share);
					adapter.notifyDataSetChanged();
				}
			}

		} else {
			// Reached for zero or one picture, a null picture list, or when isDeletePic is 2.
			holder.imageGrid.setVisibility(View.GONE);
			if (holder.imageGrid.getAdapter() != null) {
				@SuppressWarnings("unused")
				ShareImageAdapter adapter = (ShareImageAdapter) holder.imageGrid.getAdapter();
			}
		}

		// The click reads shares.get(position) at click time rather than the share captured above.
		// A context that is already ShareInfoActivity is finished first so the new detail screen
		// replaces it. The context must be a FragmentActivity for the cast to succeed, and is_top
		// and is_essence must be numeric strings or parseInt throws.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FragmentActivity.class.cast(context) instanceof ShareInfoActivity) {
					FragmentActivity.class.cast(context).finish();
				}
				Intent intent = new Intent(context, ShareInfoActivity.class);
				intent.putExtra("Boolean_From_PlateDetail", true);
				intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
				intent.putExtra("is_praise", shares.get(position).getIs_praise());
				intent.putExtra("first_url", shares.get(position).getShare_cover());
				intent.putExtra("hot", shares.get(position).getIs_hot());
				intent.putExtra("is_top", Integer.parseInt(shares.get(position).getIs_top()));
				intent.putExtra("is_cream", Integer.parseInt(shares.get(position).getIs_essence()));
				intent.setAction("com.shareInfo_action");
				context.startActivity(intent);
			}
		});

		// 屏蔽头像的显示
		if (isDeletePic == 2 || tag == USER || tag == SHARE) {
			// The nickname is shown in both branches. Here the beauty icon is forced off,
			// overriding setVisibleFlag above; in the else branch it keeps whatever that call set.
			holder.avatar.setVisibility(View.GONE);
			holder.beautyImage.setVisibility(View.GONE);
			holder.userName.setText(share.getMember_nickname());
		} else {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.userName.setText(share.getMember_nickname());
			// A non-empty avatar URL gets a fixed suffix appended before loading; an empty one
			// shows the local placeholder instead.
			if (!TextUtils.isEmpty(share.getAvatar())) {
				ImageLoader.getInstance().displayCircleImage(context, share.getAvatar() + "!appavatar", holder.avatar);
			} else {
				holder.avatar.setImageResource(R.drawable.no_face_circle);
			}
			// 点击头像跳转到用户主页
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", share.getMember_id());
				}
			});

		}

		// Returning true consumes every touch on the grid, so its cells never receive their own
		// clicks. Only ACTION_UP opens the detail screen, with the same extras as the row click.
		holder.imageGrid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (FragmentActivity.class.cast(context) instanceof ShareInfoActivity) {
						FragmentActivity.class.cast(context).finish();
					}
					Intent intent = new Intent(context, ShareInfoActivity.class);
					intent.putExtra("Boolean_From_PlateDetail", true);
					intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
					intent.putExtra("is_praise", shares.get(position).getIs_praise());
					intent.putExtra("first_url", shares.get(position).getShare_cover());
					intent.putExtra("hot", shares.get(position).getIs_hot());
					intent.putExtra("is_top", Integer.parseInt(shares.get(position).getIs_top()));
					intent.putExtra("is_cream", Integer.parseInt(shares.get(position).getIs_essence()));
					intent.setAction("com.shareInfo_action");
					context.startActivity(intent);
					break;
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * 设置标题
	 */
	private void setImageText(ShareViewHolder holder, Share share, boolean isSeeCountShow) {
		// The builder collects, in order: an optional has-picture icon (only when isDeletePic is 2
		// and there are more than one picture), then the hot, new, top and essence icons, then the
		// title. Example: a hot post added today, shown with isShow in a non-detail list, becomes
		// "<img src='icon_hot'/> <img src='icon_new'/> 【board】title".
		StringBuilder builder = new StringBuilder();

		// 有图片时显示图标
		if (isDeletePic == 2) {
			if (share.getShare_pics() != null && !share.getShare_pics().isEmpty() && (share.getShare_pics().size() > 1)) {
				builder.append("<img src='icon_is_has_pic'/> ");
			}
		}

		if (isSeeCountShow) { // 有浏览次数时候，显示另一种分割线
			holder.listDivider.setVisibility(View.GONE);
			holder.firstLine.setVisibility(View.GONE);
			holder.hotLine.setVisibility(View.VISIBLE);
		} else {
			holder.listDivider.setVisibility(View.VISIBLE);
			holder.hotLine.setVisibility(View.GONE);
		}

		// is_today is trimmed before comparing but is_top and is_essence are compared as-is, so
		// these three must be non-null. The top icon appears only in SHARE_PLATE_DETAILS lists.
		String hot = (share.getIs_hot() == 1) ? "<img src='icon_hot'/> " : "";
		String newS = share.getIs_today().trim().equals("1") ? "<img src='icon_new'/> " : "";
		String top = (share.getIs_top().equals("1") && tag == SHARE_PLATE_DETAILS) ? "<img src='top_icon'/> " : "";
		String cream = (share.getIs_essence().equals("1")) ? "<img src='recommend_icon'/>" : "";
		String shareCategory = "";
		if (TypeFragment.expanded || isShow) { // 全部板块中，才会显示板块的名称
			// Title and category name are HTML-escaped, so user text cannot add tags of its own
			// while the icon tags above stay active. TypeFragment.expanded is static state read on
			// every bind.
			shareCategory = TextUtils.htmlEncode(share.getShare_title());
			if (!(tag == SHARE_PLATE_DETAILS)) { // 不是板块详情页，才显示【板块名称】
				shareCategory = "【" + TextUtils.htmlEncode(share.getCategory_name()) + "】" + TextUtils.htmlEncode(share.getShare_title());
			}
		} else {
			shareCategory = TextUtils.htmlEncode(share.getShare_title());
		}
		builder.append(hot).append(newS).append(top).append(cream).append(shareCategory);
		holder.title.setText(mTextImageGetter.parseHtml(builder.toString()));
	}

	/**
	 * When isShowTime is false the time view is hidden regardless of showTimeType.
	 */
	private void setTimeTextView(ShareViewHolder holder, Share share) {
		if (isShowTime) {
			holder.timeText.setVisibility(View.VISIBLE);
			String date = (showTimeType == NEW_TIME) ? share.getAdd_time() : share.getLast_comment_time(); // 显示最新发布还是最新回复时间
			Logger.logError("jayu",date);
			String text = TimeFormatUtil.formatRelativeTime(date);
			holder.timeText.setText(text);
		} else {
			holder.timeText.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置gridview的宽，占满全屏，或者是WRAP_CONTENT
	 * 
	 * @param gv
	 */
	private void setGridViewWidth(GridView gv) {
		// The grid's parent must give it LinearLayout params, or this cast fails. In long mode the
		// width is the screen width minus 100dp when densityDpi is above 240, or minus 75dp
		// otherwise.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
		if (isLongGridView) {
			linearParams.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(context, UIApplication.densityDpi > 240 ? 100.0f : 75.0f);
		} else {
			linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		gv.setLayoutParams(linearParams);
	}

	/**
	 * Caches every child view of a row, looked up once when the row is inflated.
	 */
	class ShareViewHolder {
		ImageView avatar;
		TextView userName;
		TextView commentNums;
		TextView praiseNums;
		TextView timeText;
		TextView seeCount;
		TextView deleteCollect;
		ImageView beautyImage;
		EmojiconTextView title;
		GridView imageGrid;
		View hotLine;
		LinearLayout listDivider;
		View firstLine;
	}

	/**
	 * 删除我的收藏
	 */
	private void doDeleteCollect(final String shareId) {
		// The entry is looked up by share id when the result arrives, since earlier removals
		// may have shifted the indexes.
		Map<String, String> params = new HashMap<String, String>();
		// The entry is removed if the request succeeds, or if the error carries a non-empty
		// message; an error with no message only shows a network toast and keeps the entry.
		params.put("share_id", shareId);

		VolleyManager.getInstance().getSigned("http://app.example/api/member/unfavorite/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				removeShareById(shareId);
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					removeShareById(shareId);
				} else {
					ToastUtils.showShortToast("您的网络不给力");
				}
			}
		}, null);
	}

	/**
	 * Removes only the first entry with a matching id. If none matches the list is left unchanged,
	 * but the adapter is still refreshed.
	 */
	private void removeShareById(String shareId) {
		for (int i = 0; i < shares.size(); i++) {
			if (TextUtils.equals(shareId, shares.get(i).getShare_id())) {
				shares.remove(i);
				break;
			}
		}
		ShareContentAdapter.this.notifyDataSetChanged();
	}

	/**
	 * When true, rows show the view count instead of the time, and setImageText switches to the
	 * hot-style divider.
	 */
	private boolean isSeeCountShow = false;

	public boolean isSeeCountShow() {
		return isSeeCountShow;
	}

	public void setSeeCountShow(boolean isSeeCountShow) {
		this.isSeeCountShow = isSeeCountShow;
	}
}
