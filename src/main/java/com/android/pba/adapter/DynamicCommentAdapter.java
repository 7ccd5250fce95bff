/*
 * Lists the comments under one dynamic post and can page in more of them. getView renders each
 * comment as escaped, coloured HTML and reports taps to the PageLoadListener. On the last row it
 * shows a "more" control while info says more data exists, and that control either opens the share
 * detail screen or calls doGetCommentList, which fetches the next page of six and appends it. When
 * AppConfig.retryCount is 1 or the user is an honour admin, a long press opens a popup whose
 * delete calls doDelete and drops the row locally.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.homepage.PageLoadListener;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BriefPopup;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicCommentAdapter extends BaseAdapter {
    /**
     * Told of taps on a comment's text through onScrollChanged2(true, fatherPosition, position);
     * while it is null, those taps do nothing.
     */
    private PageLoadListener commentListener;
    public void setCommentListener(PageLoadListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Passed back unchanged as the second argument of onScrollChanged2. It is whatever
     * setFatherPosition last stored, and zero by default.
     */
    private int fatherPosition;
    private Context context;
    private List<DynamicCommentEntity> commentList;
    /**
     * Holds the paging state that this adapter reads and writes: the current page, the show-more
     * flag, the type, the link and the dynamic id.
     */
    private DynomicListEntity info;
    /**
     * A single loading dialog is reused for every page fetch, and whether it is showing also
     * decides whether a response is applied.
     */
    private LoadDialog mDialog;

    public DynamicCommentAdapter(Context context, List<DynamicCommentEntity> commentList, DynomicListEntity info) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView need no null check.
        if (commentList == null) {
            this.commentList = new ArrayList<>();
        } else {
            this.commentList = commentList;
        }
        this.info = info;
        mDialog = new LoadDialog(context);
    }


    public void setFatherPosition(int fatherPosition) {
        this.fatherPosition = fatherPosition;
    }

    /**
     * Swaps in new data without calling notifyDataSetChanged, so the caller must call it
     * afterwards. A null list again becomes an empty one.
     */
    public void updateData(List<DynamicCommentEntity> commentList, DynomicListEntity info) {
        if (commentList == null) {
            this.commentList = new ArrayList<DynamicCommentEntity>();
        } else {
            this.commentList = commentList;
        }
        this.info = info;
    }
    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_comment, null);
            holder = new CommentViewHolder();
            holder.parentNameView = (TextView) convertView.findViewById(R.id.prent_comment_name);
            holder.replyView = (TextView) convertView.findViewById(R.id.comment_replay);
            holder.nameView = (EmojiconTextView) convertView.findViewById(R.id.comment_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_context);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
		String html;
		// A comment with a parent reads "name 回复 parent: content", and any other comment reads
		// "name: content". Every user string passes through htmlText first, so it cannot add its
		// own tags.
		if (commentList.get(position).getParent_comment() != null) {

			html = "<font color='#ff82ab'>" + htmlText(commentList.get(position).getMember_nickname()) + "</font><font color='#535353'>回复</font><font color='#ff82ab'>"+
					htmlText(commentList.get(position).getParent_comment().getMember_nickname()) +":</font><font color='#535353'>"+
					htmlText(commentList.get(position).getComment_content()) + "</font>";

		} else {

			html = "<font color='#ff82ab'>" + htmlText(commentList.get(position).getMember_nickname()) + ":</font><font color='#535353'>"+
					htmlText(commentList.get(position).getComment_content()) + "</font>";
		}
        holder.nameView.setText(Html.fromHtml(html));
		// Captured for the long-click listener, which needs this exact entity in order to remove
		// it later.
		final DynamicCommentEntity entity  = commentList.get(position);
		holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                commentListener.onScrollChanged2(true, fatherPosition, position);
                }
            }
        });
        // Only the final row shows the more control, and only while info.isShowMoreData is true.
        // Every other row hides it, which also clears it from reused views.
        if (info.isShowMoreData() && position == commentList.size() -1) {
            holder.parentNameView.setVisibility(View.VISIBLE);
            holder.parentNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type "2" opens the share detail screen with info's link as share_id instead
                    // of loading more comments here.
                    if(info.getType().equals("2")) {
                        // 跳到分享详情页面
                        Intent intent = new Intent(context,ShareInfoActivity.class);
                        intent.putExtra("share_id", info.getLink());
                        context.startActivity(intent);
                    }else {
                        // The page is advanced before the request, so doGetCommentList asks for
                        // the next page; with page 1, the request carries page=2.
                        info.setPage(info.getPage() + 1);
                        doGetCommentList();
                    }
                }
            });
        } else {
            holder.parentNameView.setVisibility(View.GONE);
        }

		// The delete popup is offered when AppConfig.retryCount is 1. Otherwise it is offered only
		// when the stored "mine" object has is_honour_admin set to "1".
		if(AppConfig.retryCount == 1){
			holder.nameView.setOnLongClickListener(new CommentLongClickListener(entity));
		}else{
			Mine mMine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
			if(mMine!=null){
				if("1".equals(mMine.getIs_honour_admin())) {
					holder.nameView.setOnLongClickListener(new CommentLongClickListener(entity));
				}
			}
		}

        return convertView;
    }


	/**
	 * Long-press handler for one comment, which shows a BriefPopup with a delete entry.
	 */
	class CommentLongClickListener implements View.OnLongClickListener {

		Object comment;

		public CommentLongClickListener(Object comment) {
			this.comment = comment;
		}

		@Override
		public boolean onLongClick(View v) {
			Logger.logDebug("sam", "-----onLongClick-------");
			final BriefPopup popup = new BriefPopup(context);
			popup.getContentView().findViewById(R.id.txt_delte).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDelete(((DynamicCommentEntity) comment).getComent_id());
					// The comment is removed from the list straight after the request is sent,
					// without waiting for the server. remove(Object) drops the first element equal
					// to the captured entity rather than going by position.
					commentList.remove(comment);
					notifyDataSetChanged();
					popup.dismiss();
				}
			});
			popup.show(v);
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	}

	class CommentViewHolder{
		TextView parentNameView;
		EmojiconTextView nameView;
		TextView contentView;
		TextView replyView;
	}

    /**
     * Identifies the post whose comments this adapter shows, by info's dynamic id.
     */
    public String getTag() {
        return info.getDynamic_id();
    }

    /**
     * String.valueOf turns null into the text "null". htmlEncode escapes characters such as < and
     * &, so the value shows literally inside the HTML built in getView.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Fetches page info.getPage() of this dynamic's comments, six at a time, and appends them to
     * commentList.
     */
    private void doGetCommentList() {
        mDialog.show();
        Map<String, String> url = new HashMap<>();
        url.put("page", String.valueOf(info.getPage()));
        url.put("dynamic_id", info.getDynamic_id());
        url.put("count", String.valueOf(6));
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/dynamic/commentlist/", url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A response is applied only while the dialog is still showing. If the dialog was
                // dismissed in the meantime, the result is dropped, but the dialog is still
                // dismissed below.
                if (mDialog.isShowing()) {
                    // An empty response means there are no more comments: show a toast, hide the
                    // more row and refresh.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        ToastUtils.showShortToast("已无更多数据");
                        info.setShowMoreData(false);
                        notifyDataSetChanged();
                    } else {
                        List<DynamicCommentEntity> list = JsonParser.parseDynamicComments(response);
                        if (list != null && !list.isEmpty()) {
                            // Six are requested. Fewer than six means the last page. A full page
                            // is appended whole, as the next page starts after its sixth, and the
                            // "more" row stays on.
                            if (list.size() < 6) {
                                info.setShowMoreData(false);
                            } else {
                                info.setShowMoreData(true);
                            }
                            commentList.addAll(list);
                            notifyDataSetChanged();
                        } else {
                            // A parsed null or empty list also ends paging, but without a refresh.
                            info.setShowMoreData(false);
                        }
                    }
                }
                mDialog.dismiss();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError e1) {
                mDialog.dismiss();
                // Falls back to a fixed network message when the error carries no text.
                ToastUtils.showShortToast(TextUtils.isEmpty(e1.getErrMsg()) ? "您得网络不给力" : e1.getErrMsg());
            }
        }, null);

    }

	/**
	 * Asks the server to delete the comment by id, showing its own loading dialog. Success only
	 * closes the dialog, while failure also shows the error text in a toast.
	 */
	private void doDelete(String com_id){
		final LoadDialog dialog = new LoadDialog(context);
		dialog.show();
		Map<String, String> url = new HashMap<>();
		url.put("comment_id", com_id);
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/comment/admindelete/", url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError e1) {
				dialog.dismiss();
				ToastUtils.showShortToast(e1.getErrMsg() + "");
			}
		}, null);
	}

}
