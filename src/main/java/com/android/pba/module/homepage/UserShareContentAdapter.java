/*
 * Renders a list of Share posts in a RecyclerView, one inflated layout per row, with a title,
 * counters, an author, a time or view count, a picture grid and an optional delete-from-collection
 * button. Which parts show depends on listType, shareType, isMyCollection and showTime: listType 7
 * shows the delete button, 3 and 5 hide the avatar, and 6 enables the top badge and drops the
 * category name. bindShareItem fills each row through updateTimeView, adjustGridSize and
 * bindTitle, and wires click and touch handlers that open ShareInfoActivity with the post's
 * extras. deleteCollect sends an unfavorite request and then removes the post from the shared list
 * with a full refresh.
 */
package com.android.pba.module.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.ShareImageAdapter;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.Share;
import com.android.pba.fragment.TypeFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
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

public class UserShareContentAdapter extends RecyclerView.Adapter {

    /**
     * Used by bindTitle to turn the HTML title, which carries <img src='name'/> icon tags, into
     * displayable text.
     */
    private HtmlImageGetter textFormatter;
    private boolean showTime;
    private boolean showCategoryName;
	/**
	 * When this is 2, the grid and avatar are hidden and a multi-picture icon is added to the
	 * title instead.
	 */
	private int shareType = 0;
	private boolean fixedGridSize;
	/**
	 * 8 selects the add time; any other value selects the last comment time.
	 */
	private int timeType;
	private boolean isMyCollection = false;
	private Context context;
	private List<Share> shares;
    /**
     * Selects the row variant.
     */
    private int listType;

	public UserShareContentAdapter(Context context, List<Share> shares, int listType){
		this.context = context;
		this.shares = shares;
        this.listType = listType;
		textFormatter = new HtmlImageGetter(context);
	}

	public void setFixedGridSize(boolean fixedGridSize) {
		this.fixedGridSize = fixedGridSize;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// The view type is ignored; there is only one kind of holder.
		return  createContentHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// Every holder comes from createContentHolder, so this cast always holds.
		bindShareItem((ShareViewHolder) viewHolder, i);
    }

    @Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is removed.
		return position;
	}

    @Override
    public int getItemCount() {
        // shares must be non-null. The adapter reads it directly, and deleteCollect removes from
        // it, so any caller holding the same list sees those removals.
        return shares.size();
    }


	/**
	 * 创建帖子holder
	 */
 public ShareViewHolder createContentHolder(ViewGroup viewGroup, int i) {
		// With a null parent, the layout_ attributes of the layout's root are not applied.
		View convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_new_share_content, null);
        ShareViewHolder viewHolder = new ShareViewHolder(convertView);
		viewHolder.setIsRecyclable(true);
		return viewHolder;
	}

	public void bindShareItem(final ShareViewHolder contentViews, final int position) {
        // The top line appears only on the first row, and never for listType 5 or 7. bindTitle
        // runs later and hides it again in collection mode.
        if (position == 0 && listType != 5 && listType != 7) {
            contentViews.firstLine.setVisibility(View.VISIBLE);
        } else {
            contentViews.firstLine.setVisibility(View.GONE);
        }
        final Share share = shares.get(position);
        // The delete button is shown only for listType 7.
        if (listType == 7) {
            contentViews.deleteButton.setVisibility(View.VISIBLE);
        } else {
            contentViews.deleteButton.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even when the button is hidden. It captures the
        // position from this bind, and deleteCollect removes the share found there at the tap.
        contentViews.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog is shown first; only its sure button triggers the delete.
                final TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTip("确认删除收藏?");
                tipDialog.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        deleteCollect(share.getShare_id(), position);
                    }
                });
                tipDialog.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
                tipDialog.show();

            }
        });

        // In collection mode a view count replaces the time, and an empty see_count is shown as
        // "0".
        if (isMyCollection) {
            contentViews.timeText.setVisibility(View.GONE);
            contentViews.seeCountText.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(share.getSee_count())){
                contentViews.seeCountText.setText("0");
            } else {
                contentViews.seeCountText.setText(share.getSee_count());
            }
        } else {
            contentViews.seeCountText.setVisibility(View.GONE);
            updateTimeView(contentViews, share);
        }
        bindTitle(contentViews,share,isMyCollection);
        ViewUtil.setVisibleFlag(contentViews.beautyIcon, share.getIs_beauty());
		contentViews.commentCount.setText(share.getComment_count());
		contentViews.praiseCount.setText(share.getPraise_count());

		// The grid is used only when shareType is not 2 and the post has more than one picture, so
		// a single picture hides it.
		if (shareType != 2 && share.getShare_pics() != null &&
				!share.getShare_pics().isEmpty()&& share.getShare_pics().size() > 1) {
            // An exact 1080x1800 screen gets 5dp spacing between pictures; every other size gets
            // 2dp.
            if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
                contentViews.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 5));
            } else {
                contentViews.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 2));
            }
			contentViews.imageGrid.setVisibility(View.VISIBLE);
			adjustGridSize(contentViews.imageGrid, share.getShare_pics().size());
			// Recycled holders keep their grid adapter. Its data is replaced only when the
			// adapter's tag differs from this share id, so rebinding the same share skips the
			// refresh.
			if (contentViews.imageGrid.getAdapter() == null) {
				ShareImageAdapter imageAdapter = new ShareImageAdapter(context, share.getShare_pics(), share);
                contentViews.imageGrid.setAdapter(imageAdapter);
			} else {
				ShareImageAdapter imageAdapter = (ShareImageAdapter) contentViews.imageGrid.getAdapter();
				if (!share.getShare_id().equals(imageAdapter.getTag())) {
					imageAdapter.updateData(share.getShare_pics(), share);
					imageAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// The hidden grid keeps its old adapter; when the grid is shown again, the tag check
			// above decides whether to reload it.
			contentViews.imageGrid.setVisibility(View.GONE);
			if (contentViews.imageGrid.getAdapter() != null) {
				@SuppressWarnings("unused")
				ShareImageAdapter imageAdapter = (ShareImageAdapter) contentViews.imageGrid.getAdapter();
			}
		}

		// On a tap inside ShareInfoActivity, that screen finishes before a new one starts. The
		// extras read shares.get(position) at tap time, using the position captured at bind.
		// is_top and is_essence go through Integer.parseInt, so a non-numeric value throws.
		contentViews.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ShareInfoActivity) {
                    ((FragmentActivity) context).finish();
                }
                Intent intentshare = new Intent(context, ShareInfoActivity.class);
                intentshare.putExtra("Boolean_From_PlateDetail", true);
                intentshare.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
                intentshare.putExtra("is_praise", shares.get(position).getIs_praise());
                intentshare.putExtra("first_url", shares.get(position).getShare_cover());
                intentshare.putExtra("hot", shares.get(position).getIs_hot());
                intentshare.putExtra("is_top", Integer.parseInt(shares.get(position).getIs_top()));
                intentshare.putExtra("is_cream", Integer.parseInt(shares.get(position).getIs_essence()));
                intentshare.setAction("com.shareInfo_action");
                context.startActivity(intentshare);
            }
        });
        // The avatar and its tap through to UserHomePageActivity appear only when shareType is not
        // 2 and listType is not 3 or 5; the nickname is set in both branches.
        if (shareType != 2 && listType != 3 && listType != 5) {
			contentViews.userAvatar.setVisibility(View.VISIBLE);
			contentViews.userName.setText(share.getMember_nickname());
			if (!TextUtils.isEmpty(share.getAvatar())) {
				// The "!appavatar" suffix is appended to the avatar URL before loading.
				ImageLoader.getInstance().displayCircleImage(context, share.getAvatar()+"!appavatar", contentViews.userAvatar);
            } else {
				contentViews.userAvatar.setImageResource(R.drawable.no_face_circle);
			}
            contentViews.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startActivityWithExtras(context, UserHomePageActivity.class,"memberId",share.getMember_id());
                }
            });
		} else {
			contentViews.userAvatar.setVisibility(View.GONE);
			contentViews.beautyIcon.setVisibility(View.GONE);
            contentViews.userName.setText(share.getMember_nickname());
		}

        // Returning true consumes every touch, so the grid's own items get no clicks. Any
        // ACTION_UP, including the end of a scroll over the grid, opens the same details screen as
        // a row tap.
        contentViews.imageGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (context instanceof ShareInfoActivity) {
                            ((FragmentActivity) context).finish();
                        }
                        Intent intentshare = new Intent(context, ShareInfoActivity.class);
                        intentshare.putExtra("Boolean_From_PlateDetail", true);
                        intentshare.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
                        intentshare.putExtra("is_praise", shares.get(position).getIs_praise());
                        intentshare.putExtra("first_url", shares.get(position).getShare_cover());
                        intentshare.putExtra("hot", shares.get(position).getIs_hot());
                        intentshare.putExtra("is_top", Integer.parseInt(shares.get(position).getIs_top()));
                        intentshare.putExtra("is_cream", Integer.parseInt(shares.get(position).getIs_essence()));
                        intentshare.setAction("com.shareInfo_action");
                        context.startActivity(intentshare);
                        break;
                }
                return true;
            }
        });
	}

	/**
	 * 更新时间
	 * @param contentViews
	 * @param share
	 */
	private void updateTimeView(ShareViewHolder contentViews, Share share) {
		if (showTime) {
			contentViews.timeText.setVisibility(View.VISIBLE);
			String time;
			// For example, timeType 8 formats getAdd_time, and any other value formats
			// getLast_comment_time.
			if(timeType == 8){
				time = share.getAdd_time();
			}else{
				time = share.getLast_comment_time();
			}
            // Logs the raw time string on every bind that shows a time.
            Logger.logError("ShareTime",time);
            contentViews.timeText.setText(TimeFormatUtil.formatRelativeTime(time));
		} else {
			contentViews.timeText.setVisibility(View.GONE);
		}
	}


	/**
	 * 适配网格大小
	 * 
	 * @param grid
	 * @param currentPicsNum
	 */
	private void adjustGridSize(GridView grid, int currentPicsNum) {
		// The cast requires the grid's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
		// 每行按4张图计算行数，高度随行数变化
		if (fixedGridSize) {
			// The width is the screen width minus 100dp when densityDpi is above 240, and minus
			// 75dp otherwise. The height is 60dp per row. For example, 4 pictures give 60dp, 8
			// give 2 rows or 120dp, and 9 give 9/4=2 plus 1 for the remainder, so 3 rows or 180dp.
			params.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(context, UIApplication.densityDpi > 240 ? 100 : 75);
			if (currentPicsNum <= 4) {
				params.height = ViewUtil.dpToPx(context, 60);
			} else {
				params.height = ViewUtil.dpToPx(context, ((currentPicsNum % 4 == 0 ? (currentPicsNum / 4) : (currentPicsNum / 4+1)) * 60));
			}
		} else {
			// Without fixed sizing, only the width is reset to wrap content, and the height keeps
			// whatever the layout had.
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		grid.setLayoutParams(params);
	}

	/**
	 * 拼接标题前的图标标签和分类名，并转换为富文本显示
	 */
	private void bindTitle(ShareViewHolder contentViews, Share share, boolean isMyCollection) {
		// Title parts go in this order: multi-picture icon, hot, new, top, recommend, category,
		// then the title.
		StringBuilder titleBuilder = new StringBuilder();
		if (shareType == 2 &&share.getShare_pics() != null &&
				!share.getShare_pics().isEmpty() && share.getShare_pics().size() > 1) {
			titleBuilder.append("<img src='icon_is_has_pic'/> ");
		}

		// This runs after bindShareItem has set firstLine, so in collection mode it overrides that
		// and hides the line.
		if (isMyCollection) {
			contentViews.dividerLayout.setVisibility(View.GONE);
            contentViews.firstLine.setVisibility(View.GONE);
            contentViews.hotLine.setVisibility(View.VISIBLE);
		}else{
			contentViews.dividerLayout.setVisibility(View.VISIBLE);
            contentViews.hotLine.setVisibility(View.GONE);
		}
		String isHot;
		if (share.getIs_hot() == 1) {
			isHot = "<img src='icon_hot'/> ";
		} else {
			isHot = "";
		}

		String isNew;
		// getIs_today must be non-null; surrounding spaces are ignored.
		if(share.getIs_today().trim().equals("1")){
			isNew = "<img src='icon_new'/> ";
		}else{
			isNew = "";
		}

		String isTop;

		// The top badge appears only in listType 6.
		if (share.getIs_top().equals("1") && listType == 6) {
			isTop = "<img src='top_icon'/> ";
		} else {
			isTop = "";
		}

		String isRecommend;
		if (share.getIs_essence().equals("1")) {
			isRecommend = "<img src='recommend_icon'/>";
		} else {
			isRecommend = "";
		}

		String categoryName;
		
		// The category is shown when the static TypeFragment.expanded flag or showCategoryName is
		// set, and never in listType 6. The category and title are HTML-encoded, so the only tags
		// parsed are the icon tags built here.
		if((TypeFragment.expanded || showCategoryName) && listType != 6){
			categoryName = "【" + TextUtils.htmlEncode(share.getCategory_name()) + "】";
		}else{
			categoryName = "";
		}
		titleBuilder.append(isHot).append(isNew).append(isTop).append(isRecommend).append(categoryName).append(TextUtils.htmlEncode(share.getShare_title()));

        contentViews.titleText.setText(textFormatter.parseHtml(titleBuilder.toString()));
	}

	/**
	 * Looks up each child view once per inflated row, so binding needs no findViewById calls.
	 */
	static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ShareViewHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_header);
            titleText = (EmojiconTextView) itemView.findViewById(R.id.name);
			userName = (TextView) itemView.findViewById(R.id.user_name);
            commentCount = (TextView) itemView.findViewById(R.id.comment_nums);
            praiseCount = (TextView) itemView.findViewById(R.id.praise_nums);
			imageGrid = (GridView) itemView.findViewById(R.id.image_layout_);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
			seeCountText = (TextView)itemView.findViewById(R.id.txt_see_count);
            beautyIcon = (ImageView) itemView.findViewById(R.id.beauty_image);
            hotLine = itemView.findViewById(R.id.line_hot);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_collect);
			dividerLayout = (LinearLayout) itemView.findViewById(R.id.list_divice);
            firstLine = itemView.findViewById(R.id.first_line);
        }

        ImageView userAvatar;
		EmojiconTextView titleText;
        TextView userName;
        TextView commentCount;
		TextView praiseCount;
		GridView imageGrid;
        TextView timeText;
		TextView seeCountText;
		ImageView beautyIcon;
		View hotLine;
		TextView deleteButton;
		LinearLayout dividerLayout;
        View firstLine;

	}

	/**
	 * The Share at position is taken before the request. remove(Object) then deletes the first
	 * element equal to it, wherever it sits in the list when the reply arrives.
	 */
	private void deleteCollect(String shareId, final int position) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("share_id", shareId);
		final Share target = shares.get(position);
		VolleyManager.getInstance().getSigned("http://api.service.example/api/member/unfavorite/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                // This removes the share chosen at click time. The full refresh rebinds every
                // row, so later rows get their new positions.
                shares.remove(target);
                notifyDataSetChanged();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // error must be non-null. An error with a non-empty message still removes the row,
                // while an empty message only shows a network toast.
                if(!TextUtils.isEmpty(error.getErrMsg())){
                    shares.remove(target);
                    notifyDataSetChanged();
                }else{
                    ToastUtils.showShortToast("您的网络不给力");
                }
            }
        }, "UserShareContentAdapter_doDeleteCollect");
        // The tag is registered only when the context is a PBABaseActivity.
        if(context instanceof PBABaseActivity){
            ((PBABaseActivity)context).addVolleyTag("UserShareContentAdapter_doDeleteCollect");
        }
	}
}
