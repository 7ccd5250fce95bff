/*
 * Shows a paged feed of dynamics, loaded with Volley string requests, under a header that holds a
 * banner child fragment, a search entry, sign-in and task rows, with a comment bar and emoji panel
 * at the bottom. onCreate builds the whole view tree once and starts the first requests;
 * onCreateView only hands back that cached root. Feed data flows loadDynamicList → response
 * listener → parseDynamicList → applyDynamicList, where an int mode (-1 full reload, 0 append next
 * page, 1 pull-to-refresh) decides whether the shared dynamicList is replaced or extended. page
 * and isFollow are shared state that callers set before calling loadDynamicList. onCommentClick
 * records the comment target, sendComment posts to it, and unsent text is kept as drafts in a
 * local database keyed by comment id or dynamic id.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.MainActivity;
import com.android.pba.R;
import com.android.pba.SearchActivity;
import com.android.pba.SendDynamicActivity;
import com.android.pba.TaskCenterActivity;
import com.android.pba.UIApplication;
import com.android.pba.UpLoadActivity;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.SignInDialog;
import com.android.pba.adapter.DynamicListAdapter;
import com.android.pba.parser.CommentParser;
import com.android.pba.parser.JsonParser;
import com.android.pba.request.ApiRequest;
import com.android.pba.request.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.Asynchroniztion;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.SiginEntity;
import com.android.pba.util.Constants;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TextLimitWatcher;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.CommentActionListener;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.PopupMenu;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态fragment
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2, CommentActionListener {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = ShareHomePageFragment.class.getSimpleName();

    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private View rootView, footView;
    /**
     * Captured in onAttach; onCreate relies on it for inflation, the database, the loading dialog
     * and receiver registration, so onAttach must already have run.
     */
    private Activity activity;
    private boolean isLoaded = true;
    /**
     * The same list instance is handed to the adapter, so it is only ever changed in place
     * (clear/addAll) and then notifyDataSetChanged makes the adapter show the new contents.
     */
    private List<DynomicListEntity> dynamicList = new ArrayList<DynomicListEntity>();

    /**
     * 请求队列
     */
    private RequestQueue requestQueue;
    /**
     * 首次登录提示实体
     */
    private Asynchroniztion tipEntity;
    /**
     * Built in onCreate over dynamicList; its recommend flag is set from followState after every
     * applied load.
     */
    private DynamicListAdapter adapter;
    /**
     * 动态分页页码
     */
    private int page = 1;
    /**
     * 一页显示的条目
     */
    private int pageSize = 30;
    /**
     * Tapping this image or selectButton opens the popup that switches the feed between followed
     * friends and recommended users.
     */
    private ImageView selectImage;
    //是否显示推荐用户
    private String isFollow = "1";
    /**
     * Shares its click handling with selectImage in onClick.
     */
    private TextView selectButton;
    /**
     * Its text doubles as the current feed choice: the popup handler compares it with "推荐用户" and
     * "已关注好友" to decide whether a switch is needed.
     */
    private TextView selectTitle;
    /**
     * Filled with the "string" field returned by checkDynamicToday.
     */
    private TextView sendDynamicText;
    /**
     * Header container that hideOneKeyFocus hides after detaching the child fragment tagged "1".
     */
    private FrameLayout oneKeyFocusLayout;
    /**
     * Created in initBanner during onCreate; refreshDynamics calls refresh on it, so any refresh
     * must come after initBanner.
     */
    private BannerFragment bannerFragment;
    /**
     * Only read in onClick; while it is null, the load-more clicks return without doing anything.
     */
    private NewShareFragment_ shareFragment;

    /**
     * 如果加载出现问题，显示的视图
     */
    private BlankView blankView;
    /**
     * 签到视图
     **/
    private View signInLayout, taskLayout, dividerLine;
    /**
     * Shown by onScroll once the list is past its first two rows and the comment bar is hidden;
     * hidden whenever the comment bar opens.
     */
    private ImageButton toTopButton;

    /**
     * Text like "已循环签到N天，今日未签到", set by checkSignIn from continue_signin_day.
     */
    private TextView signInCheckText;

    /**
     * signInButton's listener is attached only in checkSignIn, and only when there is something to
     * sign in or claim.
     */
    private Button signInButton, taskButton;

    /**
     * Draft store for unsent comment text; onDestroy sets it to null right after saving a draft.
     */
    private DataBaseSQLiteManager dbManager;

    /**
     * 评论
     **/
    private View commentView;
    /**
     * Holds the pending comment; sendComment reads it both when building request params and again
     * in the success listener, so it must not be cleared before both have run.
     */
    private EmojiconEditText commentEditText;
    /**
     * Its icon is swapped between btn_expression and btn_keyboard to show which input the next tap
     * will switch to.
     */
    private ImageView emotionButton, commentImageButton;
    private LinearLayout emojiconsLayout;

    // 记录当前评论所属的动态和评论
    private DynomicListEntity currentDynamic;
    /**
     * Non-null only while replying to a comment; together with commentMode it chooses the id used
     * as the draft key.
     */
    private DynamicCommentEntity currentComment;
    /**
     * Sent as parent_id only when non-null, turning the posted comment into a reply.
     */
    private String parentId;

    /**
     * 加载对话框
     **/
    private LoadingDialog loadingDialog;

    /**
     * 当前评论的模式
     **/
    private int commentMode = -1;

    /**
     * Keeps the host activity for use before views exist; onCreate depends on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 创建一个DynamicFragment实例，并且添加请求参数
     */
    public static DynamicFragment newInstance(String firstLogin) {

        // The "firstLogin" argument is read by checkFirstLogin; an empty or missing value makes it
        // ask the server whether this is today's first login.
        DynamicFragment dynamicFragment = new DynamicFragment();

        Bundle args = new Bundle();
        args.putString("firstLogin", firstLogin);
        dynamicFragment.setArguments(args);

        return dynamicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared request queue; every request in this class is added to it.
        requestQueue = RequestManager.getRequestQueue();
        dbManager = new DataBaseSQLiteManager(activity);
        // Inflated once with no parent so the same view tree survives every later onCreateView
        // call.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_share_home_page2, null);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("无法获取到数据");
        blankView.setActionText("请点此刷新");
        // Both the action text and the button run refreshListener, which reloads in mode -1 with
        // whatever page currently holds.
        blankView.setOnActionClickListener(refreshListener);
        blankView.setOnBtnClickListener(refreshListener);
        toTopButton = (ImageButton) rootView.findViewById(R.id.to_up);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        // Jumps back to the first row and hides the button until onScroll shows it again.
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                listView.setSelection(0);
            }
        });
        listView = (LoadMoreListView) rootView.findViewById(R.id.today_listView);
        // The header scrolls with the feed; search, sign-in, task and one-key-focus views all live
        // in it rather than in rootView.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.home_page_headview, null);
        // 签到和任务
        signInLayout = headerView.findViewById(R.id.layout_sigin);
        // Sign-in row, task row and divider start hidden; checkSignIn and the sign-in dialog
        // decide when they appear.
        signInLayout.setVisibility(View.GONE);
        signInCheckText = (TextView) headerView.findViewById(R.id.txt_sigin_check);
        signInButton = (Button) headerView.findViewById(R.id.btn_sigin_get);
        dividerLine = headerView.findViewById(R.id.divier_line);
        dividerLine.setVisibility(View.GONE);
        taskLayout = headerView.findViewById(R.id.layout_task);
        taskLayout.setVisibility(View.GONE);
        taskButton = (Button) headerView.findViewById(R.id.btn_task);
        taskButton.setOnClickListener(this);
        // Footer shown only when a full reload comes back empty; any non-empty response removes
        // it.
        footView = LayoutInflater.from(activity).inflate(R.layout.home_page_footview, null);
        oneKeyFocusLayout = (FrameLayout) headerView.findViewById(R.id.one_key_focus);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        // This fragment implements the refresh, load-more and visibility callbacks, so one object
        // receives all list events.
        listView.setOnRefreshListener(this);
        listView.addHeaderView(headerView);
        listView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Loading layout stays visible until the first list response or failure hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        adapter = new DynamicListAdapter(this.activity, dynamicList);
        adapter.setRecommend(false);
        adapter.setCommentActionListener(this);
        // One dialog shared by the list reload, sign-in check and comment requests; each of their
        // listeners dismisses it.
        loadingDialog = new LoadingDialog(this.activity, R.style.loading_dialog_themes);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setVisibleListener(this);

        selectImage = (ImageView) rootView.findViewById(R.id.select_but_image);
        selectButton = (TextView) rootView.findViewById(R.id.select_but);
        selectButton.setOnClickListener(this);
        selectImage.setOnClickListener(this);
        selectTitle = (TextView) rootView.findViewById(R.id.select_title);
        sendDynamicText = (TextView) rootView.findViewById(R.id.send_dynamic_tv);

        // Opens search from the header.
        View searchLayout = headerView.findViewById(R.id.searLayout_);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });

        Button sendDynamicBut = (Button) rootView.findViewById(R.id.send_dynmic_but);
        sendDynamicBut.setOnClickListener(this);
        // initiate dynamic comment view
        initCommentView();

        // 注册分享成功的广播接收者，用以刷新动态列表和提示信息
        receiver = new SuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.share_success");
        filter.addAction("com.android.pba.senddynamic.sucess");
        activity.registerReceiver(receiver, filter);
        // A drag on the list closes the comment bar, keyboard and emoji panel, and saves any typed
        // text as a draft keyed by the comment id in reply mode (commentMode 1) or the dynamic id
        // otherwise; the box is then cleared so the next target starts empty. Returning false lets
        // the list keep scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    commentView.setVisibility(View.GONE);
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString()) && currentDynamic != null) {
                        dbManager.addEditContent2DB(commentMode == 1 ? currentComment.getComent_id() : currentDynamic.getDynamic_id(),
                                commentEditText.getText().toString());
                        // (0:代表来自于动态，1:代表来自于评论)
                        commentEditText.setText("");
                    }
                } else {
                    event.getAction();
                }
                return false;
            }

        });
        // Dragging inside the edit box swaps the emoji panel for the keyboard; returning false
        // leaves normal touch handling in place.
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

        // On focus loss onFocusChange hides the keyboard and emoji panel.
        commentEditText.setOnFocusChangeListener(this);

        // initBanner must run before any refreshDynamics call, since that calls refresh on
        // bannerFragment; the two checks that follow run as independent requests.
        initBanner();
        checkDynamicToday();
        checkFirstLogin(false);
        // 载入所有数据
        Mine mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
        if (mine != null && mine.getFans_count() != null) {
            loadDynamicList(-1);
        } else {
            loadUserInfo();
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Fetches the profile, caches it under "mine" and, when follow_count is below 49, switches
        // the feed to recommended users. Example: "12" → 12 < 49 → isFollow "0", followState 1,
        // title "推荐用户"; "60" keeps followed mode. A follow_count that isn't numeric makes
        // Integer.valueOf throw NumberFormatException. Success and error paths both end in
        // loadDynamicList(-1).
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("http://app.service.example/api/my/info/v/2/");
        StringRequest stringRequest = new StringRequest(request.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test", "response11111 = " + response);
                Gson g = new Gson();
                Mine mine = g.fromJson(response, Mine.class);
                UIApplication.getInstance().getAttributes().put("mine", mine);
                if (mine != null && mine.getFollow_count() != null) {
                    if (Integer.valueOf(mine.getFollow_count()) < 49) {
                        isFollow = "0";
                        followState = 1;
                        selectTitle.setText("推荐用户");
                    }
                }
                // 载入所有数据
                loadDynamicList(-1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadDynamicList(-1);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Sets the "send today" text; empty, "[]" or "null" responses and network errors leave the
     * current text unchanged, and a missing "string" key gives an empty text through optString.
     */
    private void checkDynamicToday() {
        String str = String.format("http://app.service.example/api/dynamic/isdynamictoday/");
        // Method 0 is GET in Volley's Request.Method; sendComment uses 1, which is POST.
        StringRequest request = new StringRequest(0, str, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s) && !s.equals("[]") && !s.equals("null")) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        String sendDynamicToday = jsonObj.optString("string");
                        sendDynamicText.setText(sendDynamicToday);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        requestQueue.add(request);
    }

    /**
     * Returns the view built in onCreate. A view can have only one parent, so an earlier container
     * is emptied first; removeAllViewsInLayout removes every child of that container, not only
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 保证rootView不为空，并且当rootView的Parent不为空时将parent移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    /**
     * Shows the loading layout and performs a full reload.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtil.i(TAG, "do 4 refresh");
            loadingLayout.setVisibility(View.VISIBLE);
            refreshDynamics(-1);
        }
    };

    /**
     * 刷新所有加载数据
     */
    private void refreshDynamics(int mode) {

        bannerFragment.refresh();
        loadDynamicList(mode);
        // 刷新mainActivity
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.reloadDelayedInit();

    }

    /**
     * 加载动态列表数据
     */
    private void loadDynamicList(final int mode) {

        String requestUrl = String.format("http://app.service.example/api/dynamic/dynamiclist/page/%1$s/count/%2$s/is_follow/%3$s", String.valueOf(page), String.valueOf(pageSize), isFollow);
        StringRequest stringRequest = new StringRequest(0, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                // Empty result: mode -1 clears the feed and shows the footer (removed first so it
                // is never added twice); every mode then ends load-more so no further pages are
                // requested.
                if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("null")) {
                    if (mode == -1) {
                        listView.removeFooterView(footView);
                        listView.addFooterView(footView);
                        dynamicList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (mode == 0) {
                        listView.onLoadMoreComplete();// 如果没有数据的的话要把它关闭
                    } else if (mode == 1) {
                        listView.onRefreshComplete();
                    }
                    listView.onLoadEnd();
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    return;
                }
                // Non-empty result removes the footer and hides the blank view before the list is
                // parsed and applied.
                listView.removeFooterView(footView);
                onLoadSuccess();
                List<DynomicListEntity> list = parseDynamicList(response);
                applyDynamicList(mode, list);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingDialog.dismiss();
                // onLoadMore incremented page before this request, so a failed append steps it
                // back; e.g. page 3 fails → 2, and the next onLoadMore asks for 3 again.
                if (mode == 0) {
                    page -= 1;
                }

                // onLoadFailed only shows the blank view for mode -1; both list spinners are
                // stopped for every mode.
                onLoadFailed(mode, error.b());
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 1 while the feed shows recommended users, 0 for followed friends; it mirrors isFollow ("0" ↔
     * 1) and picks the adapter's recommend flag after each load.
     */
    private int followState;

    /**
     * 弹出签到对话框
     */
    private void showSignInDialog(SiginEntity entity) {
        // Shows the dialog only when SignInDialog.shouldShow accepts the entity; its button hides
        // the sign-in row, shows the task row and divider, and re-queries sign-in status behind
        // the shared loading dialog.
        if (SignInDialog.shouldShow(entity)) {
            android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    signInLayout.setVisibility(View.GONE);
                    taskLayout.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    checkSignIn();
                    loadingDialog.show();
                }
            };
            new SignInDialog(activity, entity, listener).show();

        }
    }

    /**
     * 检查是否为每天第一次登录
     */
    private void checkFirstLogin(boolean needCheck) {
        LogUtil.w(TAG, "----- 确定开始请求是否第一次登录接口 -----" + this.getArguments().getString("firstLogin"));
        if (TextUtils.isEmpty(this.getArguments().getString("firstLogin")) || needCheck) {
            ApiRequest mApiRequest = new ApiRequest();
            LogUtil.w(TAG, "----- 确定开始请求是否第一次登录接口 ---被调用--" + this.getArguments().getString("firstLogin"));
            mApiRequest.setUrl("http://app.service.example/api/member/checkiseverydayfirstlogin/v/2/");
            StringRequest request = new StringRequest(0, mApiRequest.getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (!ApiRequest.isEmptyResult(s) && !s.equals("false")) {
                        tipEntity = parseAsynchroniztion(s);
                        afterLoginCheck();
                        if (tipEntity != null && !TextUtils.isEmpty(tipEntity.getTip()) && !TextUtils.isEmpty(tipEntity.getPoint())) {
                            LogUtil.w(TAG, "＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋");
                            ToastUtil.showPoint(tipEntity);
                        }
                    } else {
                        LogUtil.w(TAG, "----- 已经不是第一次登录了今天 -----");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            requestQueue.add(request);
        } else {
            afterLoginCheck();
        }
    }

    /**
     * 获取最新的签到信息
     */
    private void checkSignIn() {
        ApiRequest mApiRequest = new ApiRequest();
        mApiRequest.setUrl("http://app.service.example/api/member/checkissignin/");
        StringRequest request = new StringRequest(0, mApiRequest.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                loadingDialog.dismiss();
                if (!ApiRequest.isEmptyResult(s) && s.equals("false")) {
                    signInLayout.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                }

                if (!ApiRequest.isEmptyResult(s) && !s.equals("false")) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        String isSignIn = jsonObj.optString("is_signin");
                        String continuousDays = jsonObj.optString("continue_signin_day");
                        // Stores the continuous-day count in the static UIApplication.currentKey,
                        // set before the empty-field check returns.
                        UIApplication.currentKey = continuousDays;
                        String isGetSignAward = jsonObj.optString("is_get_award");
                        String isShow = jsonObj.optString("is_show_award_dialog");
                        if (TextUtils.isEmpty(isGetSignAward) || TextUtils.isEmpty(isSignIn) || TextUtils.isEmpty(continuousDays)) {
                            return;
                        }
                        // 首先是这里是否已经签到
                        if (isSignIn.equals("0")) {
                            signInCheckText.setText("已循环签到" + continuousDays + "天，今日未签到");
                            signInButton.setText("点此签到");
                            // The button's click reaches onClick as btn_sigin_get, which calls
                            // signIn.
                            signInButton.setOnClickListener(DynamicFragment.this);
                            signInLayout.setVisibility(View.VISIBLE);
                            signInLayout.setVisibility(View.VISIBLE);
                            dividerLine.setVisibility(View.VISIBLE);
                        } else if (isSignIn.equals("1") && isGetSignAward.equals("0") && isShow.equals("1")) {
                            signInButton.setOnClickListener(DynamicFragment.this);
                            signInCheckText.setText("已循环签到" + continuousDays + "天，今日未领取奖励");
                            signInButton.setText("领取奖励");
                            signInLayout.setVisibility(View.VISIBLE);
                            dividerLine.setVisibility(View.VISIBLE);
                        } else {
                            signInLayout.setVisibility(View.GONE);
                            dividerLine.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
            }
        });
        requestQueue.add(request);
    }


    /**
     * 用户发送签到请求
     */
    private void signIn() {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        ApiRequest mApiRequest = new ApiRequest();
        mApiRequest.setUrl("http://app.service.example/api/member/membersignin/");
        StringRequest request = new StringRequest(0, mApiRequest.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialog.dismiss();
                if (!ApiRequest.isEmptyResult(s) && s.equals("false")) {
                    signInLayout.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                }

                if (!ApiRequest.isEmptyResult(s) && !s.equals("false")) {
                    Gson g = new Gson();
                    SiginEntity entity = g.fromJson(s, SiginEntity.class);
                    showSignInDialog(entity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        });
        requestQueue.add(request);
    }

    /**
     * 解析每天第一次登陆我们的应用是否显示提示文本信息
     */
    private Asynchroniztion parseAsynchroniztion(String json) {
        if (!TextUtils.isEmpty(json)) {
            LogUtil.i(TAG, "JSON is :" + json);
            try {
                final JSONObject obj = new JSONObject(json);
                Asynchroniztion asynchroniztion = new Asynchroniztion();
                asynchroniztion.setPoint(obj.optString("point"));
                asynchroniztion.setTip(obj.optString("tip"));
                return asynchroniztion;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Hides the loading layout and blank view after a non-empty list response.
     */
    public void onLoadSuccess() {
        LogUtil.d(TAG, "--getTypeSuccess--");
        loadingLayout.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
    }

    /**
     * Only a full reload (mode -1) shows the blank view with the error text; appends and
     * pull-to-refresh failures leave the current list on screen.
     */
    public void onLoadFailed(int mode, String error) {
        LogUtil.d(TAG, "--getTypeFailed--");
        if (mode == -1) {
            ToastUtil.show("无更多数据了");
            loadingLayout.setVisibility(View.GONE);
            blankView.setTipText(error);
            blankView.setImageResource(R.drawable.blank_type);
            blankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the banner under tag "0" into top_layout; commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    private void initBanner() {
        FragmentTransaction bannerFt;
        bannerFragment = BannerFragment.newInstance(String.valueOf(0));
        bannerFt = getChildFragmentManager().beginTransaction();
        bannerFt.add(R.id.top_layout, bannerFragment, String.valueOf(0));
        bannerFt.commitAllowingStateLoss();
    }

    private void afterLoginCheck() {

    }

    /**
     * Looks up the child fragment tagged "1", detaches it if found, and always hides its
     * container.
     */
    public void hideOneKeyFocus() {
        FragmentManager oneKeyFocusFm = getChildFragmentManager();
        FragmentTransaction oneKeyFt = oneKeyFocusFm.beginTransaction();
        OneKeyFoucsFragment oneKeyFoucsFragment = (OneKeyFoucsFragment) oneKeyFocusFm.findFragmentByTag(String.valueOf(1));
        if (oneKeyFoucsFragment != null) {
            oneKeyFt.detach(oneKeyFoucsFragment);
            oneKeyFt.commitAllowingStateLoss();
        }
        oneKeyFocusLayout.setVisibility(View.GONE);
    }


    /**
     * 功 能：解析动态列表，返回后台请求的结果
     */
    private List<DynomicListEntity> parseDynamicList(String characterString) {
        return JsonParser.parseDynamicList(characterString);
    }

    /**
     * 返回的动态列表应用
     *
     * @param mode 数据获取的模式，刷新，上拉加载，下拉加载
     * @param list 加载的数据源
     */
    private void applyDynamicList(final int mode, List<DynomicListEntity> list) {
        switch (mode) {
            case -1:// 刷新数据
                listView.setCanLoadMore(true);
                listView.setAutoLoadMore(true);
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (list == null || list.isEmpty()) {
                    if (list == null || list.size() == 0) {
                        // 显示空视图
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    break;
                }
                LogUtil.i(TAG, "获得的数量 ： " + list.size());
                dynamicList.clear();
                dynamicList.addAll(list);
                adapter.notifyDataSetChanged();
                if (followState == 1) {
                    adapter.setRecommend(true);
                } else {
                    adapter.setRecommend(false);
                }
                break;
            case 0:// 上拉加载
                // Stops the load-more spinner before any data is applied.
                listView.onLoadMoreComplete();
                if (list != null && !list.isEmpty()) {
                    dynamicList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (followState == 1) {
                        adapter.setRecommend(true);
                    } else {
                        adapter.setRecommend(false);
                    }
                }
                break;
            case 1:// 下拉刷新
                // Stops the pull-to-refresh header even when no data is applied.
                this.listView.onRefreshComplete();
                if (list != null && !list.isEmpty()) {
                    dynamicList.clear();
                    dynamicList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (followState == 1) {
                        adapter.setRecommend(true);
                    } else {
                        adapter.setRecommend(false);
                    }
                }
                break;

        }

        // 数据不足一页时关闭加载更多
        if (list == null || list.isEmpty() || list.size() < 10) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.onLoadEnd();
        }
    }

    /**
     * 展示软键盘
     */
    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            commentEditText.requestFocus();
        }
    }

    // 广播接收者，接收分享或发送动态成功后的广播

    private SuccessReceiver receiver;

    /**
     * Both actions do the same thing: reset page to 1, reload the feed in mode -1 and refresh the
     * "send today" text.
     */
    private class SuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.pba.senddynamic.sucess")) {
                page = 1;
                refreshDynamics(-1);
                checkDynamicToday();

            } else if (intent.getAction().equals("com.action.share_success")) {
                page = 1;
                refreshDynamics(-1);
                checkDynamicToday();

            }

        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
    }

    /**
     * Sends each click to its action by view id; one handler serves the header, comment bar,
     * sign-in, task and feed-selector views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
            case R.id.loadmore_footview:
                if (shareFragment == null) {
                    return;
                }
                shareFragment.loadMore(1);
                break;
            case R.id.sure_text:
                Intent intent = new Intent(activity, UpLoadActivity.class);
                startActivity(intent);
                com.d.a.c_2.b(activity, Constants.UPLOAD_EVENT);
                break;
            case R.id.comment_emotion_imagebtn: // 展示表情键盘

                // When the condition holds, the emoji panel is closed and the keyboard brought up;
                // otherwise the keyboard is hidden and the panel shown, with the button icon
                // swapped to match.
                if (EmojiconsFragment.a()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        commentEditText.requestFocus();
                    }
                } else {
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;

            case R.id.comment_eet_emojiEditText: // 展示键盘

                emojiconsLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.drawable.btn_expression);
                showKeyboard();
                break;
            // Blank text only shows a toast and sends nothing; otherwise the bar closes, the
            // to-top button returns and the comment is posted.
            case R.id.comment_send_btn: // 发送
                hideKeyboard(commentEditText);
                if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                    ToastUtil.show(activity, "你还没输入评论内容~");
                    break;
                }
                commentView.setVisibility(View.GONE);
                toTopButton.setVisibility(View.VISIBLE);
                sendComment(); // 发送评论
                break;

            case R.id.send_dynmic_but:

                Intent intent2 = new Intent(activity, SendDynamicActivity.class);
                startActivity(intent2);
                break;

            case R.id.btn_sigin_get:
                LogUtil.d(TAG, "case R.id.btn_sigin_get:");
                signIn(); // 开始签到
                break;

            // Opening the task center also hides the task row and divider.
            case R.id.btn_task:
                Intent intent3 = new Intent(activity, TaskCenterActivity.class);
                startActivity(intent3);
                taskLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                break;

            case R.id.select_but_image:
            case R.id.select_but:
                // 点击选择关注类型
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.setOnMenuItemClickListener(new com.android.pba.view.PopupMenu.MenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position) {
                        if (position == 1) {
                            if (selectTitle.getText().toString().trim().equals("推荐用户")) {
                                loadingDialog.show();
                                selectTitle.setText("已关注好友");
                                isFollow = "1";
                                page = 1;
                                followState = 0;
                                loadDynamicList(-1);
                            }
                        } else if (position == 2) {
                            if (selectTitle.getText().toString().trim().equals("已关注好友")) {
                                loadingDialog.show();
                                selectTitle.setText("推荐用户");
                                isFollow = "0";
                                page = 1;
                                followState = 1;
                                loadDynamicList(-1);
                            }
                        }
                        listView.setCanLoadMore(true);
                        listView.setAutoLoadMore(true);
                    }
                });
                popupMenu.show();
                break;
        }
    }

    /**
     * 发送评论，成功之后刷新列表
     */
    private void sendComment() {
        loadingDialog.show();
        StringRequest request = new StringRequest(1, "http://app.service.example/api/dynamic/addcomment/", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                loadingDialog.dismiss();
                if (ApiRequest.isEmptyResult(s)) {
                    ToastUtil.show("更新评论列表失败");
                } else {
                    // 删除本地数据库缓存的数据
                    if (dbManager != null && currentDynamic != null) {
                        dbManager.delEditContentFromDB(commentMode == 1 ? currentComment.getComent_id() : currentDynamic.getDynamic_id());
                    }
                    String tip = CommentParser.parseResult(s);
                    Mine mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
                    // Reads the text before the box is cleared a few lines below; currentComment
                    // is cleared right after, so later comments start as top-level unless
                    // onCommentClick sets a reply target again.
                    DynamicCommentEntity commentEntity = CommentParser.buildComment(mine, commentEditText.getText().toString(), tip, currentComment);
                    currentComment = null;
                    if (commentEntity != null) {
                        List<DynamicCommentEntity> commentListEntities = currentDynamic.getComment_list();
                        commentListEntities.add(0, commentEntity);
                        currentDynamic.setComment_list(commentListEntities);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadCommentList();
                    }
                    // 重置编辑框
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    commentEditText.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
                ToastUtil.show(!TextUtils.isEmpty(volleyError.b()) ? volleyError.b() : "您的网络不给力");
            }
        }) {
            @Override
            protected Map<String, String> a() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Log.i("devlog2", "id  =" + currentDynamic.getDynamic_id());
                map.put("dynamic_id", currentDynamic.getDynamic_id());
                map.put("comment_content", commentEditText.getText().toString());
                if (parentId != null) {
                    map.put("parent_id", parentId);
                }
                return map;
            }
        };
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 加载评论列表的数据
     */
    private void loadCommentList() {
        loadingDialog.show();
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("http://app.service.example/api/dynamic/commentlist/");
        request.addParam("page", String.valueOf(currentDynamic.getPage()));
        request.addParam("dynamic_id", currentDynamic.getDynamic_id());
        request.addParam("count", String.valueOf(6));
        StringRequest stringRequest = new StringRequest(0, request.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the shared dialog has already been closed by another listener, the response
                // is dropped.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    return;
                }
                List<DynamicCommentEntity> commentListEntities = null;
                if (ApiRequest.isEmptyResult(response)) {
                    ToastUtil.show("获取数据为空");
                    currentDynamic.setShowMoreData(false);
                    adapter.notifyDataSetChanged();
                } else {

                    commentListEntities = JsonParser.parseCommentList(response);
                    if (commentListEntities == null || commentListEntities.isEmpty()) {
                        currentDynamic.setShowMoreData(false);
                    } else {
                        // 不足6条说明没有更多评论
                        if (commentListEntities.size() < 6) {
                            currentDynamic.setShowMoreData(false);

                        } else {
                            currentDynamic.setShowMoreData(true);
                        }
                        currentDynamic.setComment_list(commentListEntities);
                        adapter.notifyDataSetChanged();
                    }
                }
                loadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
                ToastUtil.show(TextUtils.isEmpty(volleyError.b()) ? "您得网络不给力" : volleyError.b());
            }
        });

        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerFragment != null) {
            bannerFragment.resume();
        }
        checkSignIn();
    }

    @Override
    public void onPause() {
        // Requests a garbage collection on every pause.
        super.onPause();
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }

        if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString()) && currentDynamic != null) {
            dbManager.addEditContent2DB(currentComment != null ? currentComment.getComent_id() : currentDynamic.getDynamic_id(),
                    commentEditText.getText().toString());
            commentEditText.setText("");
            dbManager = null;

        }
        System.gc();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        refreshDynamics(1);
        checkSignIn();
    }

    @Override
    public void onItemVisible(int size) {

    }

    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 1) {
            if (commentView.getVisibility() == View.GONE) {
                toTopButton.setVisibility(View.VISIBLE);
            }
        } else {
            toTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCommentClick(int mode, DynomicListEntity dynamic, DynamicCommentEntity comment) {
        if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString()) && this.currentDynamic != null) {
            dbManager.addEditContent2DB(commentMode == 1 ? this.currentComment.getComent_id() : this.currentDynamic.getDynamic_id(),
                    commentEditText.getText().toString());
            // (0:代表来自于动态，1:代表来自于评论)
            commentEditText.setText("");

        }
        // 更改当前的评论的模式
        this.commentMode = mode;
        this.currentDynamic = dynamic;
        // 隐藏回到顶部按钮
        toTopButton.setVisibility(View.GONE);

        // 显示评论View
        commentView.setVisibility(View.VISIBLE);
        if (EmojiconsFragment.a()) {
            emojiconsLayout.setVisibility(View.GONE);
            emotionButton.setImageResource(R.drawable.btn_expression);
        }
        // 重置并设置编辑框
        commentEditText.setText("");
        commentEditText.setHint("评论");

        String contentString = dbManager.queryEditContentFromDB(commentMode == 1 ? comment.getComent_id() : dynamic.getDynamic_id());

        if (!TextUtils.isEmpty(contentString)) {
            commentEditText.setText(contentString);
            dbManager.delEditContentFromDB(commentMode == 1 ? comment.getComent_id() : dynamic.getDynamic_id());

        }
        showKeyboard();
        if (comment != null) {
            this.currentComment = comment;
            this.parentId = comment.getComent_id();
            commentEditText.setHint("回复：" + comment.getMember_nickname());
        } else {
            this.currentComment = null;
            this.parentId = null;
        }

    }

    @Override
    public void onLoadMore() {
        this.page += 1;
        loadDynamicList(0);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {
            hideKeyboard(commentEditText);
            emojiconsLayout.setVisibility(View.GONE);
            emotionButton.setImageResource(R.drawable.btn_expression);

        }
    }

    /**
     * 初始化评论
     */
    private void initCommentView() {
        commentView = (View) rootView.findViewById(R.id.mine_msg_commentview);
        commentView.setVisibility(View.GONE);
        emotionButton = (ImageView) rootView.findViewById(R.id.comment_emotion_imagebtn);
        commentEditText = (EmojiconEditText) rootView.findViewById(R.id.comment_eet_emojiEditText);
        emojiconsLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);

        rootView.findViewById(R.id.comment_send_btn).setOnClickListener(this);

        emojiconsLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);
        commentImageButton = (ImageView) rootView.findViewById(R.id.comment_image_imagebtn);
        commentImageButton.setVisibility(View.GONE);
        emotionButton.setOnClickListener(this);
        commentEditText.setOnClickListener(this);
        TextLimitWatcher watch = new TextLimitWatcher(commentEditText, 300);
        commentEditText.addTextChangedListener(watch);

        ((MainActivity) activity).setEmojiInput(commentEditText);
    }
}
