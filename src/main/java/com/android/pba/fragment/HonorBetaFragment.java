/*
 * Shows one tab of beta-test feedback entries in a paged list and lets the user reply to an entry
 * or to one of its comments. The index argument set in newInstance picks the request that loadData
 * sends. loadData also saves the paging helper it receives, so that addComment and refreshList can
 * later reload the first page through it. The items list is shared with the adapter built in
 * createAdapter. The adapter's comment callback connects the host activity's bottom input bar and
 * send button to addComment, and it casts the host to HonorBetaActivity, so the fragment must be
 * placed in that activity.
 */
package com.android.pba.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.HonorBetaActivity;
import com.android.pba.adapter.HonorBetaAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.HonorBetaListEntity;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HonorBetaFragment extends StandLoadMoreListFragment {

    private HonorBetaAdapter commentAdapter;
    private LoadMoreController loadMoreHelper;

    /**
     * The index is read back in loadData: 2 selects the member's own list, and any other value is
     * sent as the status filter.
     */
    public static HonorBetaFragment newInstance(int index) {
        HonorBetaFragment fragment = new HonorBetaFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    public HonorBetaFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The base class builds the view first, and this line then gives the tab a white
        // background whatever colour that view had.
        rootView.setBackgroundColor(Color.WHITE);

        return rootView;
    }
    @Override
    protected void setBlankText(BlankView blankView) {
        blankView.setImageResource(R.drawable.blank_comment);
        blankView.setTipText("当前还没有新反馈");
        blankView.setActionText("点此发布");
        // The action text is set and then the action is hidden. The hiding acts on the fragment's
        // own blankView field, not on the parameter.
        this.blankView.setActionGone();

    }

    /**
     * 判断 ListView是否在顶部
     *
     * @return 是否在顶部
     */
    public boolean isListAtTop() {
        // An empty list counts as being at the top. Otherwise position 0 must be the first visible
        // item and its view must not be scrolled above the list edge: a first child top of -12
        // gives false, and a top of 0 gives true.
        boolean result = true;
        if (!items.isEmpty()) {
            if (getListView().getFirstVisiblePosition() == 0 ) {
                View firstView = getListView().getChildAt(0);
                if (null != firstView) {
                    Logger.logDebug("dev", "view get top =   " + firstView.getTop());
                }
                // A missing first child view is treated as not at the top.
                if (null == firstView || firstView.getTop() < 0)
                    result = false;
            } else {
                result = false;
            }

        }

        return result;
    }

    @Override
    protected boolean shouldLoadMore() {
        // More pages may always be requested here; running out of data is reported from loadData
        // through onLoadError.
        return true;
    }

    /**
     * The same list instance goes to the adapter and is returned by getDataList, so it has to be
     * changed in place for the adapter to see updates.
     */
    private List<HonorBetaListEntity> items = new ArrayList<>();

    @Override
    protected List getDataList() {
        return items;
    }

    @Override
    protected BaseAdapter createAdapter() {
        commentAdapter = new HonorBetaAdapter(getActivity(), items);
        // Runs when a reply is started on a list row. It reveals the host's comment bar, sets the
        // input hint to the person being answered, and binds the send button to that target.
        commentAdapter.setmListener(new HonorBetaAdapter.CommentActionListener() {
            @Override
            public void onCommentAction(final HonorBetaListEntity entity, final HonorBetaAdapter.HonorBetaViewHolder holder, final boolean isCommentComment, int flag) {
                getActivity().findViewById(R.id.bottom_comment_layout).setVisibility(View.VISIBLE);
                commentInput = ((EmojiconEditText) getActivity().findViewById(R.id.comment_eet_emojiEditText));
                TextView sendBtn = ((TextView) getActivity().findViewById(R.id.comment_send_btn));
                // Stays null when replying to the entry itself. It becomes the sender's member id
                // when replying to the comment at index flag in the holder's comment list.
                String commentId = null;
                if (isCommentComment) {
                    commentInput.setHint("回复:" + entity.getMember_nickname());
                } else {
                    commentInput.setHint("回复:" + holder.getComments().get(flag).getSender_member_nickname());
                    commentId = holder.getComments().get(flag).getSender_member_id();
                }
                final String finalCommentId = commentId;
                final String replayCommentId = entity.getId();
                // Each comment action replaces the previous click listener, so Send always targets
                // the entry or comment tapped most recently.
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HonorBetaActivity) getActivity()).hintEmoj();
                        ((HonorBetaActivity) getActivity()).hintInput();
                        // Empty input only shows a toast and sends no request.
                        String content = commentInput.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShortToast("回复内容不为空");
                        } else {
                            if (isCommentComment) {
                                commentInput.setHint("回复:" + entity.getMember_nickname());
                                // A reply to the entry itself is sent with recipient "0".
                                addComment(replayCommentId, "0", content);
                            } else {
                                addComment(replayCommentId, finalCommentId, content);
                            }
                        }
                    }
                });

            }
        });
        return commentAdapter;
    }

    private EmojiconEditText commentInput;

    /**
     * commentId is the feedback entry's id, targetId is the member being answered, and content is
     * the reply text.
     */
    protected void addComment(final String commentId, final String targetId, String content) {
        final Map<String, String> map = new HashMap<>();
        map.put("internal_test_id", commentId);
        map.put("recipient_member_id", targetId);
        map.put("comment_content", content);
        VolleyManager.getInstance().post("http://api.example/api/internaltest/addcomment/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The post counts as successful when isEmptyResponse returns true. The input is
                // then cleared and page 1 with 10 items is reloaded as loadType -1, through the
                // helper that loadData saved last.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    commentInput.setText("");
                    commentInput.setText("");
                    ToastUtils.showShortToast("评论成功");
                    loadData(-1, loadMoreHelper, 1, 10);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // On failure the typed text stays in the input, and the error message is appended
                // to the toast.
                ToastUtils.showShortToast("评论失败" + error.getErrMsg());
            }
        }, tag);
    }

    public void refreshList() {
        // Same first-page reload as after a successful comment. It relies on loadData having run
        // at least once so that loadMoreHelper is set.
        loadData(-1, loadMoreHelper, 1, 10);
    }

    @Override
    protected void loadData(final int loadType, final LoadMoreController helper, int page, final int count) {
        // Saved so that later comment posts and refreshList can trigger reloads without a helper
        // of their own.
        loadMoreHelper = helper;
        Map<String, String> map = new HashMap<>();
        int i = getArguments().getInt("index");
        String urlStr = "";
        // Index 2 uses the member's own-list endpoint with no status. Every other index queries
        // the general list, with the index sent as status, for example status=0 for index 0.
        if (i == 2) {
            urlStr = "http://api.example/api/internaltest/mylist/type/1/";
            map.put("type", "1");
            map.put("page", String.valueOf(page));
            map.put("count", String.valueOf(count));

        } else {
            urlStr = "http://api.example/api/internaltest/list/";
            map.put("type", "1");
            map.put("status", String.valueOf(i));
            map.put("page", String.valueOf(page));
            map.put("count", String.valueOf(count));
        }

        VolleyManager.getInstance().getWithParams(urlStr, map,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response is reported as "no more data" instead of as an empty
                        // page.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            helper.onLoadError(loadType, "暂时无更多数据");
                        } else {
                            try {
                                List temp = new ArrayList<>();
                                // The response must be a JSON array whose elements are each parsed
                                // into an entity. A malformed array is caught below and reported
                                // as a parse failure.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    temp.add(JsonParser.parseHonorBetaEntity(jsonArray.getString(i)));
                                }
                                helper.updateList(temp, loadType, count);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                helper.onLoadError(loadType, "数据解析失败");
                            }
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // The helper handles the network error first, and then the blank view's
                        // action button is hidden and its click handler removed.
                        helper.onLoadVolleyError(loadType, error);
                        blankView.setActionGone();
                        blankView.setOnBtnClickListener(null);
                    }
                }, tag);
    }
}
