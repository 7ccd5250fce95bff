/*
 * Shows a paged feed of posts of one kind, picked by the "type" argument and sent as the is_follow
 * request parameter, and lets the user comment on a post or reply to a comment through a bottom
 * input bar with an emoji panel. The whole view tree is built once in onCreate and returned again
 * from each onCreateView. The first page is requested only when the fragment is both created and
 * visible. Refresh, load-more, the broadcast receiver and the blank-view retry all go through
 * loadDynamics with a load type (-1 first load, 0 load more, 1 refresh); updateList and showError
 * use it to decide whether to replace or append rows and what to show on failure. Taps reported
 * through onScrollChanged2 set currentDynamic, replyTarget and parentCommentId, which sendComment
 * later reads.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SendDynamicActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.adapter.DynamicListAdapter;
import com.android.pba.logic.CommentEntityFactory;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.homepage.PageLoadListener;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, comment-box focus, list refresh, load-more and scroll
 * position, and is also handed to the adapter as its comment listener.
 */
public class DynamicCommunityFragment extends BaseFragmentWithCount implements View.OnClickListener,
        View.OnFocusChangeListener, PageLoadListener, LoadMoreListView.OnScrollPositionListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    private View rootView;
    private LoadMoreListView listView;
    private DynamicListAdapter adapter;

    private ImageButton toTopButton;
    private LoadDialog loadDialog;
    private BlankView blankView;

    /**
     * The same list object is handed to the adapter in onCreate; the code only changes it in place
     * with clear and addAll, then calls notifyDataSetChanged.
     */
    private List<DynomicListEntity> dynamicList = new ArrayList<DynomicListEntity>();
    /**
     * Page number sent with each list request, starting at 1. Refresh and broadcast reloads reset
     * it to 1, load-more increments it first, and a failed load-more undoes that increment so the
     * same page is asked for again.
     */
    private int page = 1;

    private ImageView emotionButton;

    private EmojiconEditText commentEditText;
    private LinearLayout emojiconsLayout;
    private View commentView;

    /**
     * Comment being replied to, set in onScrollChanged2 when a comment is tapped, passed to the
     * comment builder after a successful send and then set back to null.
     */
    private DynamicCommentEntity replyTarget ;

    /**
     * Post the comment bar currently targets. onScrollChanged2 sets it, and sendComment and
     * loadComments both dereference it, so it must be set before either runs.
     */
    private DynomicListEntity currentDynamic;

    /**
     * Sent as parent_id only when non-null; null means a top-level comment on the post.
     */
    private String parentCommentId;
    private View footView;
    /**
     * Replaced in onCreate by the "type" argument, which is "0" or "1" when created by
     * DynamicMainFragment.
     */
    private String type = "1";

    private LinearLayout loadingLayout;
    private Activity hostActivity;

    /**
     * Java leaves this false until onCreate sets it true, so visibility hints that arrive before
     * onCreate start no request; setUserVisibleHint clears it on the first load.
     */
    private boolean pendingFirstLoad;

    /**
     * The type goes into the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static DynamicCommunityFragment newInstance(String type) {

        DynamicCommunityFragment fragment = new DynamicCommunityFragment();
        Bundle args = new Bundle();
        args.putString("type", type);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an Activity; initCommentView further requires it to be a MainActivity.
        hostActivity = (Activity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingFirstLoad = true;
        this.type = getArguments().getString("type");
        // Inflating here with no parent lets onCreate find views and wire the list, adapter and
        // comment bar before any onCreateView call.
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_community_friends, null);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("无法获取到数据");
        blankView.setActionText("");
        blankView.setOnActionClickListener(blankClickListener);
        blankView.setOnBtnClickListener(blankClickListener);
        toTopButton = (ImageButton) rootView.findViewById(R.id.to_up);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);

        // Hides itself and jumps to the first row; onPositionChanged shows it again after the user
        // scrolls past row 1.
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                listView.setSelection(0);

            }
        });
        listView = (LoadMoreListView) rootView.findViewById(R.id.today_listView);
        // Inflated once; it is added to the list when the first load comes back empty and removed
        // again when data arrives.
        footView = LayoutInflater.from(hostActivity).inflate(R.layout.home_page_footview, null);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);
        listView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // Stays visible until the first response or error hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        adapter = new DynamicListAdapter(hostActivity, dynamicList);
        adapter.setIsFromAll(false);
        adapter.setCommentListener(this);
        loadDialog = new LoadDialog(hostActivity, R.style.loading_dialog_themes);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setVisibleListener(this);
        // Must run after listView is assigned, because initCommentView installs a touch listener
        // on it.
        initCommentView();

        //注册广播
        receiver = new CommunityReceiver();
        // Both actions reload the feed from page 1; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.share_success");
        filter.addAction("com.android.pba.senddynamic.sucess");
        hostActivity.registerReceiver(receiver, filter);

        listView.setAdapter(adapter);
        // The pager hints its current page before the page's onCreate, when nothing could load yet.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Puts a new emoji picker into emojicons_layout through the child fragment manager, so the
     * picker follows this fragment's lifecycle.
     */
    private void setupEmojicons() {
        EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.emojicons_layout, emojiconsFragment, "");
        transaction.commit();
    }

    /**
     * Wires the bottom comment bar, which starts hidden and is opened by onScrollChanged2.
     */
    private void initCommentView() {
        commentView = rootView.findViewById(R.id.mine_msg_commentview);
        commentView.setVisibility(View.GONE);
        emotionButton = (ImageView) rootView.findViewById(R.id.comment_emotion_imagebtn);
        commentEditText = (EmojiconEditText) rootView.findViewById(R.id.comment_eet_emojiEditText);
        emojiconsLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);
        rootView.findViewById(R.id.comment_send_btn).setOnClickListener(this);
        rootView.findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
        emotionButton.setOnClickListener(this);
        commentEditText.setOnClickListener(this);
        setupEmojicons();
        LengthLimitWatcher watcher = new LengthLimitWatcher(commentEditText,
                300);
        commentEditText.addTextChangedListener(watcher);
        // Type "1" registers its edit text through setEmojiconEditTextFriend and every other type
        // through setEmojiconEditText, so each tab hands the host its own input box.
        if (type.equals("1")) {
            ((MainActivity) hostActivity).setEmojiconEditTextFriend(commentEditText);
        } else {
            ((MainActivity) hostActivity).setEmojiconEditText(commentEditText);
        }
        // Any drag on the list closes the comment bar, hides the keyboard and emoji panel and
        // discards typed text. Returning false lets the list still scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    commentView.setVisibility(View.GONE);
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    commentEditText.setText("");
                }
                return false;
            }
        });
        // Dragging inside the edit text switches from the emoji panel back to the keyboard.
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    showKeyboard();
                }
                return false;
            }
        });
        commentEditText.setOnFocusChangeListener(this);
    }

    /**
     * Starts the first load exactly once. If tab "0" is current, the pager's early true hint is
     * ignored; then onCreate sets the flag and calls this again with true, which loads. If a tab
     * is off-screen, the load starts when the user swipes to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingFirstLoad && isVisibleToUser) {
            pendingFirstLoad = false;
            loadDynamics(-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the fragment's view, so it may still sit in an old container. Adding a
        // view that already has a parent throws IllegalStateException, so it is first removed from
        // that parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    private void requestData(final int loadType) {
        loadDynamics(loadType);
    }

    /**
     * Asks for 30 posts of the current page with is_follow set to type. Both callbacks do nothing
     * once the host activity is gone or finishing, and the request carries the base class's tag.
     */
    private void loadDynamics(final int loadType) {
        if (type == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", "30");
        params.put("is_follow", type);
        VolleyManager.getInstance().getWithParams("http://api.community.example/api/dynamic/dynamiclist/"
                , params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    loadDialog.dismiss();
                    listView.onRefreshComplete();
                    // An empty reply on a first load clears the list and adds the footer. For any
                    // load type it then turns load-more off.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        if (loadType == -1) {
                            listView.addFooterView(footView);
                            dynamicList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (loadType == 0) {
                            listView.onLoadMoreComplete();
                        } else if (loadType == 1) {
                            listView.onRefreshComplete();
                        }
                        listView.removeFooterView();
                        listView.setCanLoadMore(false);
                        listView.setAutoLoadMore(false);
                    } else {
                        listView.removeFooterView(footView);
                        hideEmptyState();
                        // Non-empty replies are parsed and merged according to loadType.
                        updateList(loadType, parseDynamicList(response));
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    if (loadType == 0) {
                        // Undoes the increment made in onLoadMore. For example, if a request for
                        // page 3 fails, page goes back to 2, and the next onLoadMore asks for page
                        // 3 again.
                        page--;
                    }
                    loadDialog.dismiss();
                    showError(loadType, volleyError.getErrMsg());
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            }
        }, tag);
    }

    public void hideEmptyState() {
        loadingLayout.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
    }

    /**
     * Changes the screen only for a first load (-1), showing the error text in the blank view.
     * Refresh and load-more failures leave the current rows in place.
     */
    public void showError(int requestType, String errorMsg) {
        if (requestType == -1) {
            loadingLayout.setVisibility(View.GONE);
            blankView.setTipText(errorMsg);

            blankView.setImageResource(R.drawable.blank_type);
            blankView.setVisibility(View.VISIBLE);
        }
    }

    private List<DynomicListEntity> parseDynamicList(String response) {
        return JsonParser.parseDynamicList(response);
    }

    /**
     * Case -1 replaces the rows, or shows the blank view when nothing came back. Case 0 appends,
     * and case 1 replaces but keeps old rows on an empty result. Afterwards, a result with fewer
     * than 10 items disables load-more. For example, 12 items keep it on and 7 turn it off, even
     * though 30 were requested.
     */
    private void updateList(int loadMoreMode, List<DynomicListEntity> serverList) {
        switch (loadMoreMode) {
            case -1:
                listView.setCanLoadMore(true);
                listView.setAutoLoadMore(true);
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (serverList == null || serverList.isEmpty()) {
                    if (serverList != null && serverList.size() != 0) {
                        break;
                    }
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                } else {
                    Logger.logInfo(tag, "获得的数量 ： " + serverList.size());
                    dynamicList.clear();
                    dynamicList.addAll(serverList);
                    adapter.notifyDataSetChanged();
                    break;
                }
            case 0:
                listView.onLoadMoreComplete();
                if (serverList == null || serverList.isEmpty()) {
                    break;
                } else {
                    dynamicList.addAll(serverList);
                    adapter.notifyDataSetChanged();
                    break;
                }
            case 1:
                listView.onRefreshComplete();
                listView.setAutoLoadMore(true);
                listView.setCanLoadMore(true);
                if (serverList == null || serverList.isEmpty()) {
                    break;
                } else {
                    dynamicList.clear();
                    dynamicList.addAll(serverList);
                    adapter.notifyDataSetChanged();
                    break;
                }

        }
        if (serverList == null || serverList.isEmpty() || serverList.size() < 10) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
        }
    }

    /**
     * Gives the edit text focus before asking for the soft keyboard, so the input method has a
     * focused target. Nothing happens if the service is unavailable.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            commentEditText.requestFocus();
            imm.showSoftInput(commentEditText, 0);
        }
    }

    /**
     * Closes the keyboard for the window that holds the given view.
     */
    private void hideKeyboard(EditText ed) {
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_text:
                Intent intent1 = new Intent(hostActivity, UpLoadActivity.class);
                startActivity(intent1);
                MobclickAgent.onEvent(hostActivity, "share_send");
                break;
            // Toggles between emoji panel and keyboard. The button shows the icon of the mode it
            // will switch to.
            case R.id.comment_emotion_imagebtn:
                if (emojiconsLayout.getVisibility() == View.VISIBLE) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    showKeyboard();
                } else {
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_eet_emojiEditText:
                emojiconsLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.drawable.btn_expression);
                showKeyboard();
                break;
            // Empty text only shows a toast and leaves the bar open. Otherwise the bar closes, the
            // to-top button returns and the comment is posted.
            case R.id.comment_send_btn:
                hideKeyboard(commentEditText);
                if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                    ToastUtils.showToast(hostActivity, "你还没输入评论内容~");
                } else {
                    commentView.setVisibility(View.GONE);
                    toTopButton.setVisibility(View.VISIBLE);
                    sendComment();
                }
                break;
            case R.id.send_dynmic_but:
                Intent intent = new Intent(hostActivity, SendDynamicActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the typed text for currentDynamic, as a reply when parentCommentId is set. On success
     * it builds the new comment locally from the "mine" object in the application's object map and
     * puts it first in the post's comment list, so no reload is needed. If no entity can be built,
     * it refetches comments through loadComments.
     */
    private void sendComment() {
        loadDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_id", currentDynamic.getDynamic_id());
        params.put("comment_content", commentEditText.getText().toString());
        if (parentCommentId != null) {
            params.put("parent_id", parentCommentId);
        }
        VolleyManager.getInstance().post("http://api.community.example/api/dynamic/addcomment/",
                params, new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadDialog.dismiss();
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            ToastUtils.showShortToast("");
                        } else {
                            String commentId = CommentEntityFactory.parseCommentId(response);
                            // The entity reads the edit text here, which is why the text is
                            // cleared only further down.
                            DynamicCommentEntity entity = CommentEntityFactory.buildDynamicComment((Mine) UIApplication
                                            .getInstance().getObjMap().get("mine"),
                                    commentEditText.getText().toString(), commentId, replyTarget);
                            // Cleared so the next comment is not sent as a reply unless a comment
                            // is tapped again.
                            replyTarget = null;
                            if (entity != null) {
                                List<DynamicCommentEntity> commentEntities =
                                        currentDynamic.getComment_list();
                                commentEntities.add(0, entity);
                                currentDynamic.setComment_list(commentEntities);
                                adapter.notifyDataSetChanged();
                            } else {
                                loadComments();
                            }
                            hideKeyboard(commentEditText);
                            emojiconsLayout.setVisibility(View.GONE);
                            emotionButton.setImageResource(R.drawable.btn_expression);
                            commentEditText.setText("");
                            ZhugeAnalytics.trackEventWithProps(R.string.zhuge_comment_dynamic,
                                    "", currentDynamic.getDynamic_id(), "",""+System.currentTimeMillis());
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError volleyError) {
                        loadDialog.dismiss();
                        // Falls back to a fixed network message when the error has no text.
                        String message = "";
                        if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
                            message = volleyError.getErrMsg();
                        } else {
                            message = "您的网络不给力";
                        }
                        ToastUtils.showShortToast(message);
                    }
                }, tag);
    }

    /**
     * Fetches up to 6 comments of the post's current comment page and replaces its comment list.
     * showMoreData is true only for a full page: 6 comments set it true and 4 set it false.
     */
    private void loadComments() {
        loadDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(currentDynamic.getPage()));
        params.put("dynamic_id", currentDynamic.getDynamic_id());
        params.put("count", String.valueOf(6));
        VolleyManager.getInstance().getWithParams("http://api.community.example/api/dynamic/commentlist/", params
                , new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply is applied only while the loading dialog is still showing;
                        // otherwise it is dropped and the dialog is dismissed.
                        if (loadDialog.isShowing()) {
                            if (VolleyManager.getInstance().isEmptyResponse(response)) {
                                ToastUtils.showShortToast("获取数据为空");
                                currentDynamic.setShowMoreData(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                List<DynamicCommentEntity> comments = JsonParser.parseDynamicComments
                                        (response);
                                if (comments == null || comments.isEmpty()) {
                                    currentDynamic.setShowMoreData(false);
                                } else {
                                    if (comments.size() < 6) {
                                        currentDynamic.setShowMoreData(false);
                                    } else {
                                        currentDynamic.setShowMoreData(true);
                                    }
                                    currentDynamic.setComment_list(comments);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        loadDialog.dismiss();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError volleyError) {
                        loadDialog.dismiss();
                        String message;
                        if (TextUtils.isEmpty(volleyError.getErrMsg())) {
                            message = "您得网络不给力";
                        } else {
                            message = volleyError.getErrMsg();
                        }
                        ToastUtils.showShortToast(message);
                    }
                }, tag);
    }

    private CommunityReceiver receiver;

    private class CommunityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload as a first load (-1), so the rows are replaced and a failure
            // shows the blank view.
            if (intent.getAction().equals("com.android.pba.senddynamic.sucess") || intent.getAction().equals("com.action.share_success")) {
                page = 1;
                requestData(-1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Pairs with the registration in onCreate.
            hostActivity.unregisterReceiver(receiver);
        }
    }

    // --------------LoadMoreListView的监听事件实现-----------------------------------

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1 and replaces the rows.
        page = 1;
        requestData(1);
    }

    @Override
    public void onScrollChanged(int state) {

    }

    @Override
    public void onPositionChanged(int first, int visibleCount, int totalCount) {
        // Shows the to-top button once the first visible index is above 1, unless the comment bar
        // is open. For example, first = 2 shows it and first = 1 hides it.
        if (first > 1) {
            if (commentView.getVisibility() == View.GONE) {
                toTopButton.setVisibility(View.VISIBLE);
            }
        } else {
            toTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollOffset(int offset) {

    }

    @Override
    public void onScrollChanged2(boolean isCommentTitle, int dynamicIndex, int commentIndex) {
        // Opens the comment bar for the post at dynamicIndex with an empty box and the keyboard
        // up.
        currentDynamic = dynamicList.get(dynamicIndex);
        toTopButton.setVisibility(View.GONE);
        commentView.setVisibility(View.VISIBLE);
        if (emojiconsLayout.getVisibility() == View.VISIBLE) {
            emojiconsLayout.setVisibility(View.GONE);
            emotionButton.setImageResource(R.drawable.btn_expression);
        }
        commentEditText.setText("");
        commentEditText.setHint("");
        showKeyboard();
        // When a comment is tapped, it becomes the reply target and its nickname fills the hint.
        // Otherwise the comment goes to the post itself.
        if (isCommentTitle) {
            DynamicCommentEntity comment = currentDynamic.getComment_list().get(commentIndex);
            replyTarget = comment;
            parentCommentId = comment.getComent_id();
            commentEditText.setHint("" + comment.getMember_nickname());
        } else {
            parentCommentId = null;
        }
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the request; the error path in loadDynamics moves it back.
        page++;
        loadDynamics(0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus closes the keyboard and the emoji panel but keeps the typed text.
        if (!hasFocus) {
            hideKeyboard(commentEditText);
            emojiconsLayout.setVisibility(View.GONE);
            emotionButton.setImageResource(R.drawable.btn_expression);
        }
    }

    //---------------------空页面交互事件---------------------
    private View.OnClickListener blankClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retries only when the login check passes, showing the loading layout and requesting
            // a first load with the current page value.
            if(AppUtils.checkLoggedIn(hostActivity)) {
                loadingLayout.setVisibility(View.VISIBLE);
                requestData(-1);
            }
        }
    };
}
