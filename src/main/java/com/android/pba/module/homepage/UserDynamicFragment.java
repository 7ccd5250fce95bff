/*
 * Shows one member's personal dynamics in a paged list and lets the viewer comment on a dynamic,
 * or reply to one of its comments, through a bottom panel with emoji input. loadData fetches pages
 * of 10 with a load type. The base class passes -1 once, when the fragment first becomes visible.
 * refresh passes -2, and reaching the list end or tapping retry passes 0. A comment tap in the
 * adapter stores selectedDynamic and replyTo, which sendComment reads and then clears.
 * DynamicEvent messages from EventBus remove or edit list entries in place; the fragment registers
 * in onCreate and unregisters in onDestroy.
 */
package com.android.pba.module.homepage;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.DynamicEvent;
import com.android.pba.logic.CommentEntityFactory;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.KeyboardAdjuster;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDynamicFragment extends UserHomeBaseFragment implements
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    //  动态 评论view
    private View commentView;

    //评论输入框
    private EmojiconEditText commentEdit;

    //表情布局
    private LinearLayout emojiconsLayout;
    //  列表
    private RecyclerView recyclerView;
    //  动态 评论adapter
    private MineDynamicAdapter adapter;

    //用户的 动态 数据
    private List<DynomicListEntity> dynamicList = new ArrayList<>();
    //      selectedDynamic : 评论时所选中的动态;
    //      replyTo : 回复谁的评论  也可认为 回复谁
    private DynomicListEntity selectedDynamic;
    /**
     * Null for a plain comment and when the tapped comment belongs to the page's own member. When
     * set, sendComment adds its id as parent_id.
     */
    private DynamicCommentEntity replyTo;
    //      加载更多
    private LoadMoreFooter loadMoreFooter;
    /**
     * Number of pages already received. Requests ask for pageIndex + 1, so 0 fetches page 1 and 2
     * fetches page 3.
     */
    private int pageIndex;
    //  空布局
    private BlankView emptyView;
    //  加载布局
    private View loadingLayout;

    /**
     * The base class onAttach reads memberId from getArguments, so the fragment must be made here;
     * without arguments that read would throw.
     */
    public static UserDynamicFragment newInstance(String memberId) {
        Bundle args = new Bundle();
        args.putString("memberId", memberId);
        UserDynamicFragment fragment = new UserDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homePageActivity is already set here because onAttach runs before onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KeyboardAdjuster.attach(homePageActivity);
        }
        // Registering here lets onEventMainThread receive DynamicEvent; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // rootView is kept by the base class, which only calls createContentView while it is null.
        // initViews must run before bindListeners, since the listeners use the views and adapter
        // it creates.
        rootView = inflater.inflate(R.layout.fragment_user_dynamic, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        adapter.setCommentListener(new PageLoadListener() {
            @Override
            public void onScrollChanged2(boolean isReplyCilk, int dynomicPos, int commentPos) {
                // The first dynamic sits right under the header, so the header is expanded before
                // scrolling to it.
                if (0 == dynomicPos) {
                    homePageActivity.setExpanded();
                }
                recyclerView.scrollToPosition(dynomicPos);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
                AppUtils.toggleSoftInput2(homePageActivity);
                // The index comes from the adapter, so it is range-checked. replyTo is reset first
                // so a reply target from an earlier tap does not carry over.
                if (dynomicPos < dynamicList.size()) {
                    selectedDynamic = dynamicList.get(dynomicPos);
                    replyTo = null;
                    if (isReplyCilk) {//如果是点击评论的回复，则弹出的键盘带个：回复...
                        List<DynamicCommentEntity> commentList = selectedDynamic.getComment_list();
                        if (commentPos < commentList.size()) {
                            replyTo = commentList.get(commentPos);
                            // Replying to a comment written by the page's own member is sent as a
                            // plain comment. For example, on member 42's page, a reply tap on a
                            // comment by member 42 leaves replyTo null and sets no hint.
                            if (!replyTo.getMember_id().equals(memberId)) {
                                commentEdit.setHint("回复：" + replyTo.getMember_nickname());
                            } else {
                                replyTo = null;
                            }
                        }
                    }
                }
            }
        });

        rootView.findViewById(R.id.comment_emotion_imagebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji grid and the soft keyboard take turns. This button hides the keyboard
                // and shows the grid, and tapping the edit box hides the grid again.
                AppUtils.hideSoftInput(homePageActivity);
                emojiconsLayout.setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.comment_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconsLayout.setVisibility(View.GONE);
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            private int maxLength = 300;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the 301st character at the end gives selection 301/301, so
                // delete(300, 301) removes just that character. That delete fires afterTextChanged
                // again with length 300, which passes the check.
                if (s.length() > maxLength) {
                    ToastUtils.showShortToast("最多只能输入" + maxLength + "个字符!");
                    int selectionStart = commentEdit.getSelectionStart();
                    int selectionEnd = commentEdit.getSelectionEnd();
                    commentEdit.setSelection(selectionEnd);
                    s.delete(selectionStart - 1, selectionEnd);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏评论view
                emojiconsLayout.setVisibility(View.GONE);
                // Any touch on the list closes the panel and drops the typed text. onTouch returns
                // false, so the touch still reaches the list for scrolling.
                commentView.setVisibility(View.GONE);
                commentEdit.setText("");
                AppUtils.hideSoftInput(homePageActivity);
                return false;
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                // Called when the list is scrolled to its end. Once the footer is in the end state
                // no more pages are asked for; otherwise the footer shows loading and the next
                // page is fetched with type 0.
                if (!loadMoreFooter.isEnd()) {
                    loadMoreFooter.setState(LoadMoreFooter.Loading);
                    loadData(0);
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reloads with type -1, which resets pageIndex and starts again from page 1.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadData(-1);
            }
        });
        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                loadMoreFooter.setState(LoadMoreFooter.Loading);
                loadData(0);
            }
        });
    }

    private void sendComment() {
        // The dialog is shown first and hidden on every exit path below: empty text, no selected
        // dynamic, success or error.
        homePageActivity.loadDialog(View.VISIBLE);
        String commentData = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(commentData)) {
            homePageActivity.loadDialog(View.GONE);
            ToastUtils.showShortToast("评论不能为空！");
        } else {
            if (selectedDynamic == null) {
                homePageActivity.loadDialog(View.GONE);
                ToastUtils.showShortToast("该动态不存在！");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("dynamic_id", selectedDynamic.getDynamic_id());
            params.put("comment_content", commentData);
            // parent_id is only sent when replying to another member's comment.
            if (replyTo != null) {
                params.put("parent_id", replyTo.getComent_id());
            }
            VolleyManager.getInstance().post("http://app.vendor.example/api/dynamic/addcomment/", params, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    // Once the activity is finishing, the reply is ignored and no views are
                    // touched.
                    if (!homePageActivity.isFinishing()) {
                        homePageActivity.loadDialog(View.GONE);
                        // The comment id parsed from the reply goes into a locally built comment,
                        // so the new comment appears without reloading the list.
                        String goodsId = CommentEntityFactory.parseCommentId(response);
                        Mine currentUser = (Mine) UIApplication.getInstance().getObjMap()
                                .get("mine");
                        // Built before commentEdit is cleared and replyTo is nulled below, since
                        // it reads both.
                        DynamicCommentEntity comment = CommentEntityFactory
                                .buildDynamicComment(currentUser, commentEdit.getText().toString(),
                                        goodsId, replyTo);
                        // Inserted at index 0, so the new comment shows first. The adapter holds
                        // the same entity objects, so notifying it is enough.
                        selectedDynamic.getComment_list().add(0, comment);
                        adapter.notifyDataSetChanged();

                        AppUtils.hideSoftInput(homePageActivity);
                        commentView.setVisibility(View.GONE);
                        commentEdit.setText("");
                        selectedDynamic = null;
                        replyTo = null;
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (!homePageActivity.isFinishing()) {
                        // On a null error nothing is reset and the loading dialog stays shown.
                        if (null != error) {
                            AppUtils.hideSoftInput(homePageActivity);
                            commentView.setVisibility(View.GONE);
                            commentEdit.setText("");
                            selectedDynamic = null;
                            replyTo = null;
                            homePageActivity.loadDialog(View.GONE);
                            ToastUtils.showShortToast("出异常了！" + error.getErrMsg());
                        }
                    }
                }
            }, "UserDynamicFragment_sendComment");
            activity.addVolleyTag("UserDynamicFragment_sendComment");
        }
    }

    @Override
    public void refresh() {
        // The list already shown stays in place until the reply arrives, because loadData only
        // clears it inside the response handler.
        pageIndex = 0;
        loadMoreFooter.setState(LoadMoreFooter.Loading);
        loadData(-2);
    }

    @Override
    public void loadData(final int loadType) {
        // loadingLayout can still be null here, because the base class onAttach may call
        // loadData(-1) before createContentView has built the views.
        if (-1 == loadType) {
            pageIndex = 0;
            if (null != loadingLayout) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadMoreFooter.setState(LoadMoreFooter.Loading);
            }
        }
        Map<String, String> param = new HashMap<>();
        // Example: after refresh pageIndex is 0, so page 1 is asked for; after that reply it is 1,
        // so the next scroll asks for page 2.
        param.put("page", "" + (pageIndex + 1));
        param.put("count", "10");
        //用户id
        param.put("member_id", memberId);
        //获得动态列表
        param.put("type", "0");
        VolleyManager.getInstance().getWithParams("http://app.vendor.example/api/dynamic/personaldynamic/", param, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!homePageActivity.isFinishing()) {
                    List<DynomicListEntity> dynamicLis = null;
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        dynamicLis = VolleyManager.getInstance().parseJson(response,
                                new TypeToken<List<DynomicListEntity>>() {
                                });
                    }
                    // For -1 and -2 the list is cleared and pageIndex moves to 1, whether or not
                    // any items came back. A null result shows the empty view with its action
                    // hidden and sets the footer to None.
                    if (-1 == loadType || -2 == loadType) {
                        loadingLayout.setVisibility(View.GONE);
                        dynamicList.clear();
                        homePageActivity.refreshComplete();
                        pageIndex++;
                        if (null == dynamicLis) {
                            loadMoreFooter.setState(LoadMoreFooter.None);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setTipText("还没有相关动态!");
                            emptyView.setActionGone();
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // A page of fewer than 10 items means nothing follows it, so footer
                            // state TheEnd is set.
                            if (dynamicLis.size() < 10) {
                                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                            }
                        }
                    } else if (0 == loadType) {
                        // pageIndex moves on even when this page came back empty. Example: page 3
                        // returning 4 items sets the footer to TheEnd, after which scrolling to
                        // the end fetches nothing.
                        pageIndex++;
                        if (dynamicLis == null || dynamicLis.size() < 10) {
                            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                        }
                    }
                    // Appending after the clear above means a -1 or -2 load replaces the list,
                    // while a 0 load extends it.
                    if (dynamicLis != null) {
                        dynamicList.addAll(dynamicLis);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!homePageActivity.isFinishing()) {
                    // -1 shows the empty view with its action so a tap reloads; -2 keeps the
                    // current list; 0 sets footer state Failed for the retry listener.
                    if (-1 == loadType) {
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setTipText("出异常了哦！");
                        emptyView.setActionVisible();
                    } else if (-2 == loadType) {
                        emptyView.setVisibility(View.GONE);
                        homePageActivity.refreshComplete();
                    } else if (0 == loadType) {
                        loadMoreFooter.setState(LoadMoreFooter.Failed);
                    }
                }
            }
        }, "UserDynamicFragment_getData");
        // The tag is registered once per call, right after the request is queued.
        activity.addVolleyTag("UserDynamicFragment_getData");
    }

    private void initViews() {
        //列表
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_user_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(homePageActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration2(homePageActivity, LinearLayoutManager.VERTICAL));
        // The adapter is given the dynamicList reference itself, so adding to, removing from or
        // clearing that list and then calling notifyDataSetChanged is how every change reaches the
        // screen.
        adapter = new MineDynamicAdapter(homePageActivity, dynamicList);
        // The wrapper adds loadMoreFooter as a footer row below the items without changing
        // MineDynamicAdapter.
        com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter headerAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);
        loadMoreFooter = new LoadMoreFooter(homePageActivity);
        headerAdapter.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(headerAdapter);

        //评论view
        commentView = rootView.findViewById(R.id.comment_view);
        // The image button of the shared comment layout is hidden, so comments here are text and
        // emoji only.
        commentView.findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
        commentEdit = (EmojiconEditText) commentView.findViewById(R.id.comment_eet_emojiEditText);
        emojiconsLayout = (LinearLayout) commentView.findViewById(R.id.emojicons_layout);

        //Empty View / 加载View
        emptyView = (BlankView) rootView.findViewById(R.id.empty_view);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
    }

    @Override
    public void onAttach(Context activity) {
        // Only defers to the base class, which sets homePageActivity and memberId and may start
        // the first load.
        super.onAttach(activity);
    }

    /**
     * 相关动态事件处理
     *
     * @param dynamicEvent 事件类型
     */
    public void onEventMainThread(DynamicEvent dynamicEvent) {
        if (null != dynamicEvent) {
            int type = dynamicEvent.getType();
            String dynamicId = dynamicEvent.getDynamicId();
            // Type 0 removes the matching dynamic and type 1 replaces its content text. Other
            // types, and ids not in the list, change nothing.
            if (0 == type) {
                int deletePosition = findDynamicIndex(dynamicId);
                //删除
                if (-1 != deletePosition) {
                    dynamicList.remove(deletePosition);
                    adapter.notifyDataSetChanged();
                }
            } else if (1 == type) {
                //更新
                int deletePosition = findDynamicIndex(dynamicId);
                if (-1 != deletePosition) {
                    DynomicListEntity temp = dynamicList.get(deletePosition);
                    temp.setDynamic_content(dynamicEvent.getContent());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private int findDynamicIndex(String dynamicId) {
        int dynamicCount = dynamicList.size();
        int index = -1;
        for (int i = 0; i < dynamicCount; i++) {
            // Matches the event id against getSource_id, not getDynamic_id, and returns the first
            // match or -1. dynamicId must not be null, since equals is called on it.
            if (dynamicId.equals(dynamicList.get(i).getSource_id())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapter's database before unregistering from EventBus, balancing the
        // registration in onCreate.
        adapter.closeDatabase();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentEdit);
    }

    /**
     * Hides the keyboard and the panel but keeps the typed text, selectedDynamic and replyTo, so a
     * later send still targets the same dynamic.
     */
    public void hideCommentView() {
        AppUtils.hideSoftInput(homePageActivity);
        commentView.setVisibility(View.GONE);
    }

    public boolean isCommentVisible() {
        // True only while the comment panel is on screen.
        return commentView.getVisibility() == View.VISIBLE;
    }
}
