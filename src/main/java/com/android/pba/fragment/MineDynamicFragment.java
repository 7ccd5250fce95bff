/*
 * Shows one member's dynamics in a pull-to-refresh list, ten per page, and lets the user comment
 * on a dynamic or reply to one of its comments from a shared comment panel. The whole view tree is
 * built once in onCreate, and the first setUserVisibleHint call after that starts the initial
 * load. loadDynamics passes its result to showDynamics or showError with a load type of -1 (first
 * load or retry), 1 (pull-down refresh) or 0 (pull-up load more). page is reset or advanced before
 * each request. Unsent comment text is kept per dynamic through dbManager as a draft: it is saved
 * when scrolling hides the panel or the fragment is destroyed, and restored when the panel reopens
 * for that dynamic.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.module.homepage.MineDynamicAdapter;
import com.android.pba.module.homepage.PageLoadListener;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.ToastUtils;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.logic.CommentEntityFactory;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.util.InputMethodHelper;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态
 */
public class MineDynamicFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private MineDynamicAdapter adapter;

    private LinearLayout loadingLayout;
    private BlankView blankView;

    //edit content
    private View commentPanel;
    private EmojiconEditText commentEditText;
    private LinearLayout emojiconsLayout;

    private InputMethodHelper keyboardHelper;
    private LoadDialog loadDialog;

    /**
     * Read from the "type" argument set by newInstance and sent as member_id with each list
     * request.
     */
    private String memberId;
    /**
     * Next page to request, starting at 1; loadMore raises it before the request, and a failed or
     * empty load-more lowers it back.
     */
    private int page = 1;
    /**
     * Backing list shared with the adapter, so it is changed in place and never reassigned.
     */
    private List<DynomicListEntity> dynamicList = new ArrayList<>();
    /**
     * Sent as parent_id when set; null means the comment goes to the dynamic itself rather than to
     * one of its comments.
     */
    private String parentCommentId;
    private DataBaseSQLiteManager dbManager;

    /**
     * Set in initViews, so only the first visibility hint after onCreate triggers the initial
     * load; hints before that find it false and do nothing.
     */
    private boolean needLoad;
    /**
     * Dynamic the comment panel currently targets; set by onReply and needed by sendComment and
     * loadComments.
     */
    private DynomicListEntity currentDynamic;
    private DynamicCommentEntity replyComment;//reply ,if not reply set null

    /**
     * The type argument carries the member id, which initViews reads back as memberId.
     */
    public static MineDynamicFragment newInstance(String type) {
        MineDynamicFragment fragment = new MineDynamicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.closeDatabase();
        //store the comment content
        if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString()) && currentDynamic != null) {
            // The draft is keyed by dynamic id, and onReply reads it back and deletes it when the
            // panel opens for that dynamic again.
            dbManager.addEditContent2DB(currentDynamic.getDynamic_id(), commentEditText.getText().toString());
            commentEditText.setText("");
            dbManager = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // Replays the current hint now that the views exist and needLoad is true, so a hint given
        // before onCreate still leads to the first load.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void bindListeners() {

        adapter.setCommentListener(new PageLoadListener() {
            @Override
            public void onScrollChanged2(boolean isReply, int dynamicPos, int commentPos) {
                // A tap on a comment's reply answers that comment; otherwise the dynamic itself.
                DynomicListEntity parentData = dynamicList.get(dynamicPos);
                onReply(dynamicPos, parentData, isReply ? parentData.getComment_list().get(commentPos) : null);
            }

            // Opens the comment panel for a dynamic, restores its saved draft and sets the reply
            // state. With a comment, the hint names that comment's author and its id becomes
            // parentCommentId. Without one, both reply fields are cleared so an earlier reply
            // target does not carry over into this comment.
            private void onReply(int adapterPosInList, DynomicListEntity parentData, DynamicCommentEntity data) {
                if (getActivity() instanceof UserActivity) {
                    ((UserActivity) getActivity()).setExpanded(false);
                }
                commentPanel.setVisibility(View.VISIBLE);
                keyboardHelper.showSoftInput(commentEditText);
                commentEditText.requestFocus();
                currentDynamic = parentData;
                // Clearing first means a dynamic with no saved draft starts empty instead of
                // showing text typed for another dynamic.
                commentEditText.setText("");
                commentEditText.setHint("评论");

                String content = dbManager.queryEditContentFromDB(parentData.getDynamic_id());
                if (!TextUtils.isEmpty(content)) {
                    commentEditText.setText(content);
                    // The draft is removed once it is loaded into the field; it is stored again
                    // only if scrolling hides the panel or the fragment is destroyed with text
                    // still present.
                    dbManager.delEditContentFromDB(parentData.getDynamic_id());
                }

                if (data != null) {//reply the comment
                    replyComment = data;
                    parentCommentId = data.getComent_id();
                    commentEditText.setHint("回复：" + data.getMember_nickname());
                } else {
                    replyComment = null;
                    parentCommentId = null;
                }
            }
        });
        commentEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Touching the field switches from the emoji panel back to the keyboard;
                    // returning false lets the field still handle the touch itself, such as
                    // placing the cursor.
                    case MotionEvent.ACTION_DOWN:
                        keyboardHelper.showSoftInput(commentEditText);
                        emojiconsLayout.setVisibility(View.GONE);
                        commentEditText.requestFocus();
                        break;
                }
                return false;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any drag on the list hides the panel and keyboard, and stores non-empty text as
                // a draft for the current dynamic before clearing the field; returning false
                // leaves scrolling unaffected.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    commentPanel.setVisibility(View.GONE);
                    keyboardHelper.hideSoftInput(commentEditText);
                    if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString()) && currentDynamic != null) {
                        dbManager.addEditContent2DB(currentDynamic.getDynamic_id(), commentEditText.getText().toString());
                        commentEditText.setText("");
                    }
                }
                return false;
            }
        });

        // Pull-down restarts from page 1 with load type 1; pull-up asks for the next page with
        // load type 0.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMore();
            }
        });
    }

    private void initViews() {

        memberId = getArguments().getString("type");
        dbManager = new DataBaseSQLiteManager(getActivity());
        // Inflated once here with no parent, so onCreateView can return the same view each time it
        // is called.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine_dynamic, null);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);

        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_refresh_list_dynamic);
        recyclerView = refreshView.getRefreshableView();
        // Starts with both directions enabled; showDynamics narrows it to pull-down only when a
        // page comes back short.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));

        commentPanel = rootView.findViewById(R.id.include_view);
        commentEditText = (EmojiconEditText) rootView.findViewById(R.id.comment_eet_emojiEditText);
        //add text length watcher
        LengthLimitWatcher watcher = new LengthLimitWatcher(commentEditText, 300);
        commentEditText.addTextChangedListener(watcher);
        emojiconsLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);

        // The image button is hidden, so only the emoji and send buttons are wired to onClick.
        rootView.findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
        rootView.findViewById(R.id.comment_emotion_imagebtn).setOnClickListener(this);
        rootView.findViewById(R.id.comment_send_btn).setOnClickListener(this);

        needLoad = true;
        blankView.setActionGone();
        blankView.setTipText("获取数据失败");
        // The blank view's button retries the first load through emptyRetryListener.
        blankView.setOnBtnClickListener(emptyRetryListener);

        // The adapter holds the same dynamicList instance, so showDynamics must edit that list in
        // place and then notify the adapter.
        adapter = new MineDynamicAdapter(getActivity(), dynamicList);
        recyclerView.setAdapter(adapter);

        keyboardHelper = new InputMethodHelper(getActivity());
        loadDialog = new LoadDialog(getActivity());
        ((UserActivity) getActivity()).setEmojiconEditText(commentEditText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because rootView outlives each view creation, it may still be attached to an old parent;
        // that parent's children are removed without a layout pass before rootView is returned
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (needLoad) {
            needLoad = false;
            loadDynamics(-1);
        }
    }

    private List<DynomicListEntity> parseDynamicList(String json) {
        return JsonParser.parseDynamicList(json);
    }

    private void loadDynamics(final int type) {

        // Asks for page page with ten items for memberId; the type value sent is always "0" and is
        // separate from the load type argument.
        Map<String, String> params = new HashMap<String, String>();
        String p = String.valueOf(page);
        params.put("page", p);
        params.put("count", "10");
        params.put("member_id", memberId);
        params.put("type", "0");

        VolleyManager.getInstance().getWithParams("http://app.service.example/api/dynamic/personaldynamic/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                // An empty response is reported as no more data, which for a load-more also rolls
                // page back in showError.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    showError("无更多数据!", type);
                } else {
                    showDynamics(response, type);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // Falls back to a fixed network message when the error carries no text.
                String msg = TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力!" : error.getErrMsg();
                showError(msg, type);
            }
        }, tag);
    }

    /**
     * Parses a page and merges it by load type: 0 appends and notifies only the inserted range,
     * while -1 and 1 replace the whole list.
     */
    private void showDynamics(String json, int loadType) {

        // This local list shadows the field, which is reached below as this.dynamicList.
        List<DynomicListEntity> dynamicList = parseDynamicList(json);
        if (dynamicList == null || dynamicList.isEmpty()) {
            // An empty load-more undoes the page increment, e.g. page 3 back to 2, so the next
            // pull asks for page 3 again; the list and the pull mode stay as they were.
            if (loadType == 0) page--;
            refreshView.onRefreshComplete();
            return;
        }
        switch (loadType) {
            case 0:
                int start = this.dynamicList.size();
                this.dynamicList.addAll(dynamicList);
                // For example, 10 current items plus 10 new ones notify positions 10 to 19.
                adapter.notifyItemRangeInserted(start, dynamicList.size());
                break;
            case -1:
            case 1:
                this.dynamicList.clear();
                this.dynamicList.addAll(dynamicList);
                adapter.notifyDataSetChanged();
                break;
        }
        // A short page means the end was reached: 7 items, for example, leave only pull-down
        // refresh, while a full page of 10 keeps pull-up available.
        if (dynamicList.size() < 10) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        refreshView.onRefreshComplete();
    }

    /**
     * Load-more errors roll page back and show a toast, refresh errors only show a toast, and a
     * first-load error shows the message in the blank view next to its retry button.
     */
    private void showError(String errMsg, int type) {
        switch (type) {
            case 0:
                page--;
                ToastUtils.showShortToast(errMsg);
                break;
            case 1:
                ToastUtils.showShortToast(errMsg);
                break;
            case -1:
                blankView.setTipText(errMsg);
                blankView.setVisibility(View.VISIBLE);
                break;
        }
        // Ends the pull-to-refresh animation whichever type failed.
        refreshView.onRefreshComplete();
    }

    private View.OnClickListener emptyRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blankView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadDynamics(-1);
        }
    };

    /**
     * Advances page before the request; showError, or an empty result in showDynamics, moves it
     * back.
     */
    public void loadMore() {
        ++page;
        loadDynamics(0);
    }

    public void refresh() {
        page = 1;
        loadDynamics(1);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.comment_emotion_imagebtn:
                // The emoji panel and the keyboard are swapped, so showing one hides the other.
                emojiconsLayout.setVisibility(View.VISIBLE);
                keyboardHelper.hideSoftInput(commentEditText);
                break;
            case R.id.comment_send_btn:
                keyboardHelper.hideSoftInput(commentEditText);
                sendComment();
                break;
        }
    }

    /**
     * Posts the field's text for currentDynamic and adds parent_id only when replying to a
     * comment, so onReply must have run first to set currentDynamic.
     */
    private void sendComment() {

        loadDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_id", currentDynamic.getDynamic_id());
        params.put("comment_content", commentEditText.getText().toString());
        if (parentCommentId != null) {
            params.put("parent_id", parentCommentId);
        }
        VolleyManager.getInstance().post("http://app.service.example/api/dynamic/addcomment/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                loadDialog.dismiss();
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("更新评论列表失败");
                    return;
                }
                commentPanel.setVisibility(View.GONE);
                keyboardHelper.hideSoftInput(commentEditText);
                emojiconsLayout.setVisibility(View.GONE);

                // On success the new comment is built locally from the returned id, the user
                // stored under "mine" in the application object map, the field text and the reply
                // target, then inserted first in the dynamic's comment list. If it cannot be
                // built, loadComments fetches the list again instead.
                String id = CommentEntityFactory.parseCommentId(response);
                Mine user = (Mine) UIApplication.getInstance().getObjMap().get("mine");

                DynamicCommentEntity comment = CommentEntityFactory.buildDynamicComment(user,
                        commentEditText.getText().toString(), id, replyComment);
                // Resets the reply target so the next send goes to the dynamic unless onReply
                // picks a comment again.
                replyComment = null;
                if (comment != null) {
                    List<DynamicCommentEntity> data = currentDynamic.getComment_list();
                    data.add(0, comment);
                    currentDynamic.setComment_list(data);
                    adapter.notifyDataSetChanged();
                } else {
                    loadComments();
                }

                if (dbManager != null && currentDynamic != null) {
                    // Removes the stored draft for this dynamic so onReply does not restore text
                    // that has already been sent.
                    dbManager.delEditContentFromDB(currentDynamic.getDynamic_id());
                }
                // Cleared last because buildDynamicComment above reads the same text.
                commentEditText.setText("");
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                String msg = TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg();
                ToastUtils.showShortToast(msg);
            }
        }, tag);
    }

    /**
     * Asks for a page of 6 comments; a full page signals that more may exist.
     */
    private void loadComments() {

        loadDialog.show();
        Map<String, String> params = new HashMap<>();
        // Uses the page number that the dynamic itself keeps, not this fragment's page.
        params.put("page", String.valueOf(currentDynamic.getPage()));
        params.put("dynamic_id", currentDynamic.getDynamic_id());
        params.put("count", String.valueOf(6));

        VolleyManager.getInstance().getWithParams("http://app.service.example/api/dynamic/commentlist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Results are applied only while loadDialog is still showing, so a response that
                // arrives after the dialog was dismissed elsewhere is dropped.
                if (loadDialog.isShowing()) {
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        ToastUtils.showShortToast("获取数据为空");
                    } else {
                        List<DynamicCommentEntity> comment_listdata = JsonParser.parseDynamicComments(response);
                        if (comment_listdata == null || comment_listdata.isEmpty()) {
                            //do nothing
                        } else {
                            // For example, 6 returned shows all 6 with the more flag set, and 4
                            // returned shows all 4 without it.
                            if (comment_listdata.size() < 6) {
                                currentDynamic.setShowMoreData(false);
                            } else {
                                currentDynamic.setShowMoreData(true);
                            }
                            // Replaces the dynamic's comments with the fetched page rather than
                            // appending to them.
                            currentDynamic.setComment_list(comment_listdata);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                loadDialog.dismiss();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                String msg = TextUtils.isEmpty(error.getErrMsg()) ? "您得网络不给力" : error.getErrMsg();
                ToastUtils.showShortToast(msg);
            }
        }, tag);
    }
}
