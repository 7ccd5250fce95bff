/*
 * Runs a customer-service chat screen. It opens a ChatConnection, or reuses the one stored in
 * UIApplication, and logs in with loginMsg. It turns the connection's Handler messages into list
 * rows, header text and overlay prompts. Messages reach MessageHandler either directly from the
 * connection or forwarded from a broadcast, and dispatchServiceMsg branches on each message's mt
 * code while connState records whether sending is allowed. Outgoing text is appended to entities
 * and sent at once, while picked photos are shown locally, uploaded, then swapped for a remote
 * image message and sent. History is fetched over HTTP page by page and merged into the same
 * entities list that backs CustomerAdapter.
 */
package com.android.pba.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.CustomerServiceActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.CustomerAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.CustomerEntity;
import com.android.pba.entity.CustomerMsgEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.Mine;
import com.android.pba.entity.UpyunBean;
import com.android.pba.executive.ChatConnection;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.logic.ImagePreviewPopup;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ScrollTextView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here. onAttach stores the activity, and onCreate builds every view,
 * registers the receiver and starts the connection. onCreateView only hands back the prebuilt
 * root. onDestroy tears down the receiver and timer and decides whether the connection stays
 * stored for a later instance.
 */
@Deprecated
public class CustomerFragment extends BaseFragmentWithCount implements View.OnClickListener, LoadMoreListView.OnRefreshListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = CustomerFragment.class.getSimpleName();

    /**
     * These are static, so the values are shared with other classes and later instances. They are
     * filled when a message with mt 230 or 239 arrives, cleared by disconnect, and copied into
     * every outgoing message and received row.
     */
    public static String serviceUserId; // 客服id

    public static String serviceUserName; // 客服昵称

    /**
     * Starts as the member id from the cached Mine object, or empty when there is none. The fui of
     * an mt 210 reply replaces it before the follow-up request is sent.
     */
    public static String memberId; // 登录会员id

    public static String memberNickname; // 登录会员昵称

    /**
     * Static counterpart of destroyed. It is reset to false in onCreate and set in onDestroy, so
     * code outside this instance can tell whether the chat screen is gone.
     */
    public static boolean sDestroyed = false;

    private LoadMoreListView listView;

    private CustomerAdapter adapter;

    private ImageView imageButton;

    private ImageView emotionButton;

    private TextView sendButton;

    private EmojiconEditText inputEdit;

    private LinearLayout emojiLayout;

    private LinearLayout mainLayout;

    private CustomerServiceActivity activity;

    private TextView failText;

    /**
     * Created with the no-argument Handler constructor while the fragment is constructed, so it is
     * bound to that thread's Looper. Every dispatch below runs there, which is what lets it touch
     * views.
     */
    private MessageHandler handler = new MessageHandler();

    /**
     * Set in onCreate and consumed by the first setUserVisibleHint call after it, so the initial
     * history load runs once per instance.
     */
    private boolean needsInitialLoad;

    /**
     * Checked by the HTTP callbacks, so a response that arrives after onDestroy returns before
     * touching listView.
     */
    private boolean destroyed;

    private CustomerMsgEntity loginMsg; // 登录消息实体

    /**
     * Built and sent whenever an mt 210 reply arrives.
     */
    private CustomerMsgEntity pendingMsg; // 请求

    /**
     * MessageHandler assigns it just before dispatchServiceMsg runs, so inside that call it is the
     * same object as the msg parameter. The mt 230 branch reads the service ids from it.
     */
    private CustomerMsgEntity serviceMsg; // 服务端的消息实体

    /**
     * Set by addSentMsg and resendMsg and never cleared in this class. handleSpecialMsg uses its
     * presence to tell whether the user has sent anything, and handleSendFailure compares its crlt
     * with a failed message.
     */
    private CustomerMsgEntity lastSentMsg; // 最近发送的消息

    private PhotoSelectDialog imageSelector;

    private PhotoUploadTask uploadTask;

    private MessageReceiver receiver;

    /**
     * Backs CustomerAdapter. It is mutated in place (add, addAll, clear, remove), and each change
     * is followed by notifyDataSetChanged.
     */
    private List<CustomerEntity> entities = new ArrayList<CustomerEntity>();

    /**
     * Restarted on every received chat message. If it runs out before another message arrives, the
     * session is closed.
     */
    private IdleTimer idleTimer;

    public static CustomerFragment newInstance(String str) {
        CustomerFragment fragment = new CustomerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String userType = "1"; // 用户类型

    private int connState = -1; // 连接状态 -1连接中 0连接成功 1客服繁忙 2断开连接

    private int networkState = 3; // 网络状态，3 表示网络失败

    /**
     * Sent as add_time with each history request. Before an initial load it is taken from the
     * first list row, and after each non-empty response from the first row of that response.
     */
    private String lastAddTime; // 列表第一条消息的addTime

    /**
     * onRefresh increments it before each older-page request, and it is decremented again when
     * that request fails or returns nothing, so a failed pull does not skip a page. For example,
     * page 1 becomes 2, and an empty reply puts it back to 1.
     */
    private int page = 1; // 拉取消息的页码

    private GoodsInfo goodsInfo;

    private ImagePreviewPopup productPopup;

    private ChatConnection chatConnection;

    private View rootView, headerView, footerView;

    private TextView headerTip, headerMsg, footerTip, footerMsg;

    private LinearLayout goodsLayout;

    private com.android.pba.view.ImageView goodsImage;

    private ScrollTextView goodsName;

    private TextView goodsPrice;

    private Mine mine;

    /**
     * Only the value 3 blocks sending in canSend. Any other value lets canSend go on to check
     * connState.
     */
    public void setNetworkState(int state) {
        networkState = state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags make any later HTTP callback return early and let other code see that the
        // screen is gone.
        destroyed = true;
        sDestroyed = true;
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        // The connection is closed and dropped from UIApplication in two cases: when connState is
        // not 0 and a connection exists, or whenever the user type is "3". Otherwise, for example
        // for a session in state 0, the connection stays stored so connect in the next instance
        // can pick it up.
        if (0 != connState && chatConnection != null || (!TextUtils.isEmpty(userType) && userType.equals("3"))) {
            if (chatConnection != null) {
                chatConnection.close();
            }
            chatConnection = null;
            UIApplication.getInstance().setmThread(null);
        }
        System.gc();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment works only inside CustomerServiceActivity, whose methods
        // (network states, goods info, user type) are used throughout. Any other host fails here
        // with ClassCastException.
        this.activity = (CustomerServiceActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sDestroyed = false;
        // The whole layout is inflated once here rather than in onCreateView. The header and
        // footer setup and connect below need the views before any view-creation callback.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_customer, null);
        needsInitialLoad = true;

        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

        // An empty user type from the activity falls back to "1". Type "3" later gets blank
        // avatars and an empty login field.
        userType = TextUtils.isEmpty(activity.getUserType()) ? "1" : activity.getUserType();

        // Header and footer are inflated before initViews because initViews attaches headerView to
        // the list.
        initHeader();
        initFooter();
        initViews();

        // 广播接收者
        receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.sendBitmap.to.customer");
        intentFilter.addAction("com.send.customermsg");
        // The flag overload exists only from API 33. RECEIVER_NOT_EXPORTED keeps these in-app
        // actions from being sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }

        // 初始化登录聊天服务器必须的数据
        memberId = mine == null ? "" : mine.getMember_id();
        memberNickname = mine == null ? "" : mine.getMember_nickname();
        // Built now but sent only when the connection posts what 1 to the handler. For user type
        // "3", the field that otherwise carries the stored "sso" preference is empty.
        loginMsg = new CustomerMsgEntity("10", memberId, memberNickname, userType, "", "", "", generateMsgId(), userType.equals("3") ? "" : UIApplication.mSharePreference.getString("sso"),
                String.valueOf(System.currentTimeMillis() / 1000));
        // Must follow initHeader because connect writes headerMsg.
        connect();
        // The pager hints its current page before the page's onCreate, when nothing could load yet.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the same root built in onCreate. A View can have only one parent, so a root
        // still attached from an earlier view cycle is first detached by clearing its old
        // container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the initial load (what -1) only once; later visibility changes do nothing here.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            loadDialogList(-1);
        }
    }

    /**
     * Chooses between failing at once, reusing the connection stored in UIApplication, or creating
     * a new one. It then runs the connection on a fresh thread with this fragment's handler as the
     * listener.
     */
    private void connect() {
        NetworkInfo.State wifiState = activity.getWifiState();
        NetworkInfo.State mobileState = activity.getMobileState();
        // Fails only when both network states are known and neither is CONNECTED. If either state
        // is null, the code goes on and tries to connect.
        if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
            UIApplication.getInstance().setmThread(null);
            headerMsg.setText("网络不给力，客服连线失败");
            if (!entities.isEmpty()) {
                showSystemMessage("网络不给力，客服连线失败");
            }
        } else {
            // A stored connection is treated as connected, so connState becomes 0 at once. A newly
            // created connection starts in state -1 and stays there until the mt 230 reply.
            if (UIApplication.getInstance().getmThread() != null) {
                chatConnection = (ChatConnection) UIApplication.getInstance().getmThread();
                headerMsg.setText("客服连线成功");
                connState = 0;
            }
            if (chatConnection == null) {
                chatConnection = new ChatConnection(activity);
                connState = -1;
            }
            chatConnection.setRunning(true);
            chatConnection.setHandler(handler);
            // A new Thread is started in both the reuse and the create case. The handler is set
            // first so the connection's first messages reach this fragment.
            new Thread(chatConnection).start();
        }
    }

    private String generateMsgId() {
        // Concatenates the member id with the current epoch second. For example, member "42" at
        // second 1000 gives "421000", and with no Mine it is just "1000". This value becomes the
        // crlt used to match acknowledgements and failures to list rows.
        return mine != null ? mine.getMember_id() + String.valueOf(System.currentTimeMillis() / 1000) : String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.customer_list_view);
        imageButton = (ImageView) rootView.findViewById(R.id.comment_image_imagebtn);
        emotionButton = (ImageView) rootView.findViewById(R.id.comment_emotion_imagebtn);
        inputEdit = (EmojiconEditText) rootView.findViewById(R.id.comment_eet_emojiEditText);
        sendButton = (TextView) rootView.findViewById(R.id.comment_send_btn);
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.emojicons_layout);
        failText = (TextView) rootView.findViewById(R.id.text_fail);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout_window);
        rootView.findViewById(R.id.link_btn).setOnClickListener(this);
        // An alpha of 150 out of 255 makes the disconnect overlay's background partly see-through.
        // The overlay stays hidden until showErrorTip, canSend or a failure shows it.
        mainLayout.getBackground().setAlpha(150);
        mainLayout.setVisibility(View.GONE);

        inputEdit.setHint("在这输入咨询内容");

        // 商品部分视图的初始化
        goodsLayout = (LinearLayout) rootView.findViewById(R.id.customer_good_layout);
        goodsImage = (com.android.pba.view.ImageView) rootView.findViewById(R.id.goods_iamge);
        goodsName = (ScrollTextView) rootView.findViewById(R.id.name);
        goodsPrice = (TextView) rootView.findViewById(R.id.money);
        // The goods strip is shown only when the activity supplies a GoodsInfo, and only then does
        // tapping it open the product page.
        if (activity.getGoodInfo() != null) {
            goodsLayout.setVisibility(View.VISIBLE);
            showGoodsInfo(activity.getGoodInfo());
            goodsLayout.setOnClickListener(this);
        } else {
            goodsLayout.setVisibility(View.GONE);
        }

        // When goods are present, this block runs after showGoodsInfo. It overwrites the price
        // with a "￥"-prefixed one and the image with list_picture.
        goodsInfo = activity.getGoodInfo();
        if (goodsInfo != null) {
            goodsName.setText(goodsInfo.getGoods_name());
            goodsPrice.setText("￥" + goodsInfo.getShop_price());
            ImageLoader.getInstance().displayImage(getActivity(), goodsInfo.getList_picture(), goodsImage);
        }

        // 消息列表部分视图的初始化
        adapter = new CustomerAdapter(activity, entities);
        adapter.setFragment(this);
        // 添加消息头部
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        listView.setAdapter(adapter);
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);

        sendButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        activity.setEmojjEditText(inputEdit);

        // 发送照片时底部初始化
        imageSelector = new PhotoSelectDialog(activity, "fromCustomer","yes" );
        // 输入内容的话，自动隐藏 表情编辑区域
        inputEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (emojiLayout.isShown()) {
                            emojiLayout.setVisibility(View.GONE);
                            emotionButton.setImageResource(R.drawable.btn_expression);
                        }
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            inputEdit.requestFocus();
                        }
                        break;

                    default:
                        break;
                }

                // Returning false lets the EditText still process the touch, so cursor placement
                // and its click handler keep working.
                return false;
            }
        });
    }

    /*
     * 初始化 列表脚部
     */
    @SuppressLint("InflateParams")
    private void initFooter() {
        // Inflated once and reused by showSystemMessage, which removes and re-adds it to move the
        // latest system text to the end of the list.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_customer, null);
        footerTip = (TextView) footerView.findViewById(R.id.system_tip);
        footerMsg = (TextView) footerView.findViewById(R.id.system_msg);
    }

    /*
     * 初始化 列表头部
     */
    @SuppressLint("InflateParams")
    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_customer, null);
        headerTip = (TextView) headerView.findViewById(R.id.system_tip);
        headerMsg = (TextView) headerView.findViewById(R.id.system_msg);
        // The header tip shows a relative time for the moment the header is built.
        headerTip.setText(systemTipText());
        headerMsg.setText("正在连接人工客服，请稍候...");
    }

    private void showGoodsInfo(GoodsInfo info) {
        // Uses the first outside_view entry. A null or empty list leaves the image untouched.
        String url = info.getOutside_view() == null || info.getOutside_view().isEmpty() ? "" : info.getOutside_view().get(0);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(getActivity(), url, goodsImage);
        }
        goodsName.setText(info.getGoods_name());
        goodsPrice.setText(info.getShop_price());
    }

    // 系统消息提示字符串，添加系统消息：tip（+“时间字符串”）
    private String systemTipText() {
        // Passes epoch seconds as a string, the form formatRelativeTime takes here.
        return "系统消息（" + TimeFormatUtil.formatRelativeTime(String.valueOf(System.currentTimeMillis() / 1000)) + "）";
    }

    public void showSystemMessage(String msg) {
        // Does nothing until the list has at least one row, which is why callers also set
        // headerMsg for the empty case.
        if (footerTip != null && footerMsg != null && listView != null && !entities.isEmpty()) {
            footerTip.setText(systemTipText());
            footerMsg.setText(msg);
            // Removing the footer first keeps it from being added twice, since this method can run
            // many times.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
            if (!entities.isEmpty()) {
                listView.setSelection(entities.size() - 1);
            }
        }
    }

    /*
     * 显示断开连接的提示窗口
     */
    private void showErrorTip(String tip) {
        // Shows the overlay whose link button runs the reconnect path in onClick.
        failText.setText(tip);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /*
     * 上传图片到Upyun
     */
    private void uploadImage(final String contentVal) {
        // contentVal is the crlt of the local placeholder row. The callback uses it to find that
        // row whether the upload succeeds or fails.
        uploadTask = new PhotoUploadTask(contentVal);
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onUploadFinished(List<UpyunBean> data, String crlt) {
                // A null or empty result counts as a failure. The placeholder row is marked with
                // error 1 and its upload flag is set to 0.
                if (data == null || data.isEmpty()) {
                    ToastUtils.showToast(activity, "图片上传失败");
                    int len = entities.size();
                    int flag = -1;
                    for (int i = 0; i < len; i++) {
                        CustomerEntity entity = entities.get(i);
                        if (entity != null && !TextUtils.isEmpty(entity.getCrlt()) && entity.getCrlt().equals(crlt)) {
                            flag = i;
                            break;
                        }
                    }
                    if (flag != -1) {
                        entities.get(flag).setError(1);
                        entities.get(flag).setImageUpload(0);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    UpyunBean bean = data.get(0);
                    if (bean != null) {
                        // On success, the local row is replaced by a new image message that points
                        // at the uploaded path. That message is sent at once under a new crlt.
                        replaceFailedMessage(crlt, "<img src=\"http://images.example" + data.get(0).getUrl() + "\"/>");
                    }
                    // Cleared only on success, so after a failure the photo stays in
                    // UIApplication.
                    UIApplication.mCustomerPhoto = null;
                }
            }
        });
        // Keyed by the photo's local path. UIApplication.mCustomerPhoto must be set before this
        // runs, as it is when MessageReceiver calls here.
        Map map = new HashMap<>();
        map.put(UIApplication.mCustomerPhoto.get_data(), UIApplication.mCustomerPhoto);
        uploadTask.execute(map);
    }

    // 用上传后的图片消息替换本地图片消息并发送
    private void replaceFailedMessage(String crlt, String newContent) {
        // Matches the first row whose crlt equals the argument. If no row matches, nothing is
        // removed and nothing is sent.
        int len = entities.size();
        int flag = -1;
        for (int i = 0; i < len; i++) {
            CustomerEntity entity = entities.get(i);
            if (entity != null && !TextUtils.isEmpty(entity.getCrlt()) && entity.getCrlt().equals(crlt)) {
                flag = i;
                break;
            }
        }
        if (flag != -1) {
            entities.remove(flag);
            // flag 1 makes addSentMsg send immediately and append the row at the end, so the image
            // moves to the bottom of the list.
            addSentMsg(newContent, 1);
        }
    }

    /*
     * 处理Handler中收到的通知中的消息
     */
    private void dispatchServiceMsg(CustomerMsgEntity msg) {
        // 服务器返回的登录相关的数据
        if (msg != null) {
            // On mt 210, the reply's fui and fun replace memberId and memberNickname, and then a
            // type "30" request is sent. When goods are shown, that request's content carries
            // "/type/1/goods_id/<id>/"; otherwise the content is empty.
            if (msg.getMt().equals("210")) {
                memberId = msg.getFui();
                memberNickname = msg.getFun();
                String sourceUrl = goodsInfo == null ? "" : "/type/1/goods_id/" + goodsInfo.getGoods_id() + "/";
                pendingMsg = new CustomerMsgEntity("30", memberId, memberNickname, userType, null, null, null, generateMsgId(), sourceUrl, String.valueOf(System.currentTimeMillis() / 1000));
                chatConnection.send(pendingMsg);
            } else if (msg.getMt().equals("230")) {
                // mt 230 makes the session usable. connState 0 lets canSend pass, the service ids
                // are read from serviceMsg (the same object as msg here), and the connection is
                // stored in UIApplication for reuse.
                connState = 0;
                serviceUserId = serviceMsg.getFui();
                serviceUserName = serviceMsg.getFun();
                headerMsg.setText("客服连线成功");
                UIApplication.getInstance().setmThread(chatConnection);
                if (!entities.isEmpty()) {
                    showSystemMessage("客服连线成功");
                }
            } else if (msg.getMt().equals("201")) {
                // mt 201 clears the error flag on the row whose crlt it echoes.
                setMsgError(msg.getCrlt(), 0);
            } else if (msg.getMt().equals("232")) {
                // mt 232 disconnects and shows the reconnect overlay without adding a system row.
                disconnect();
                showErrorTip("您的对话已断开，请重新连接");
            } else if (msg.getMt().equals("233") || msg.getMt().equals("238") || msg.getMt().equals("237")) {
                showSystemMessage("手机客服已经退出，本次对话结束，欢迎您再来咨询。");
                disconnect();
            } else if (msg.getMt().equals("239")) {
                // mt 239 switches the service id and name to the message's recipient fields.
                serviceUserId = msg.getTui();
                serviceUserName = msg.getTun();
            } else {
                // Codes above 10000 go to handleSpecialMsg. Every other code, including ones not
                // listed above, is shown as a received chat row and restarts the idle timer.
                if (!TextUtils.isEmpty(msg.getMt()) && Integer.parseInt(msg.getMt()) > 10000) {
                    handleSpecialMsg(msg);
                } else {
                    addReceivedMsg(msg);
                    if (idleTimer != null) {
                        idleTimer.cancel();
                        idleTimer = null;
                    }
                    // 1000 * 60 * 30 = 1,800,000 ms, so the session ends 30 minutes after the last
                    // received message. The 1000 ms interval only drives the empty onTick.
                    idleTimer = new IdleTimer(1000 * 60 * 30, 1000);
                    idleTimer.start();
                }
            }
        }
    }

    private void handleSpecialMsg(CustomerMsgEntity msg) {
        // An empty mt becomes 0, which matches no case, so nothing happens.
        int mt = TextUtils.isEmpty(msg.getMt()) ? 0 : Integer.parseInt(msg.getMt());
        switch (mt) {
            // For 10010, the overlay and the cleared UIApplication connection happen whether or
            // not anything was sent. The row error and the disconnect happen only after a send.
            case 10010:
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage(msg.getContent());
                    disconnect();
                }
                UIApplication.getInstance().setmThread(null);
                showErrorTip(msg.getContent());
                break;
            // Every path disconnects first. The row and footer text then depend on whether the
            // user has sent a message.
            case 10020: // 登录会话失效
                disconnect();
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage("您的对话已断开，请重新连接");
                } else {
                    headerMsg.setText("你已在另外一个地点登录，请重新连接!");
                    if (!entities.isEmpty()) {
                        showSystemMessage("你已在另外一个地点登录，请重新连接!");
                    }
                }
                showErrorTip("你已在另外一个地点登录，请重新连接!");
                UIApplication.getInstance().setmThread(null);
                break;
            // 10001 only marks the sent row as failed and shows the message content; the
            // connection stays open.
            case 10001:
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage(msg.getContent());
                }
                break;
            // 12010 always disconnects, which already sets connState to 2. The else branch sets it
            // again and shows the overlay only when the list has rows.
            case 12010:
                disconnect();
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage(msg.getContent());
                    headerMsg.setText(msg.getContent());
                } else {
                    connState = 2;
                    headerMsg.setText(msg.getContent());
                    if (!entities.isEmpty()) {
                        showErrorTip(msg.getContent());
                    }
                    UIApplication.getInstance().setmThread(null);
                }
                break;
            // Before any send, these codes set connState to 1, so canSend answers with the busy
            // toast until a later reply changes it.
            case 12011:
            case 12012:
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage(msg.getContent());
                } else {
                    connState = 1;
                    headerMsg.setText(msg.getContent());
                    UIApplication.getInstance().setmThread(null);
                    if (!entities.isEmpty()) {
                        showSystemMessage(msg.getContent());
                    }
                }
                break;
            // 11010 marks the row as failed with a fixed text and keeps the connection.
            case 11010:
                if (lastSentMsg != null) {
                    setMsgError(msg.getCrlt(), 1);
                    showSystemMessage("对话异常，请稍候再试");
                }
                break;
        }
    }

    /*
     * 执行断开连接动作，并将连接状态设为2（断开连接）
     */
    public void disconnect() {
        // Runs even when there is no connection. The service ids are cleared only when a
        // connection existed, and afterwards canSend shows the reconnect overlay.
        if (chatConnection != null) {
            chatConnection.close();
            serviceUserId = null;
            serviceUserName = null;
            chatConnection = null;
        }
        UIApplication.getInstance().setmThread(null);
        connState = 2;
    }

    /*
     * 设置发送失败的消息标识
     */
    private void setMsgError(String crlt, int error) {
        // Only the first row with a matching crlt is changed; error 1 marks a failure and 0 clears
        // it. An empty crlt changes nothing and skips the refresh.
        if (!TextUtils.isEmpty(crlt)) {
            int len = entities.size();
            Logger.logDebug(TAG, "---列表显示的数量 = " + len);
            for (int i = 0; i < len; i++) {
                CustomerEntity entity = entities.get(i);
                if (entity != null && !TextUtils.isEmpty(entity.getCrlt()) && entity.getCrlt().equals(crlt)) {
                    entity.setError(error);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * 添加客服消息
     */
    private void addReceivedMsg(CustomerMsgEntity msg) {
        // The sender fields take the static service id and name. fut 2, together with the service
        // avatar, marks the row as coming from the service side.
        CustomerEntity entity = new CustomerEntity();
        entity.setFui(serviceUserId);
        entity.setFut(2);
        entity.setFun(serviceUserName);
        entity.setSender_avatar("http://static.example/app/images/default01@2x.png");
        entity.setTui(msg.getTui());
        entity.setTut(userType);
        entity.setTun(memberNickname);
        entity.setContent(msg.getContent());
        entity.setAt(msg.getAt());
        entity.setRecipient_avatar(userType.equals("3") || mine == null ? "" : mine.getAvatar());
        entity.setCrlt(msg.getCrlt());
        entities.add(entity);
        adapter.notifyDataSetChanged();
        listView.setSelection(entities.size() - 1);
    }

    /*
     * 收到发送失败的消息通知
     */
    private void handleSendFailure(CustomerMsgEntity msg) {
        // A failure whose crlt matches the last sent message is treated as a single failed send.
        // Any other failure, including one before anything was sent, is treated as a lost
        // connection and shows the reconnect overlay.
        if (msg != null && lastSentMsg != null && msg.getCrlt().equals(lastSentMsg.getCrlt())) {
            Logger.logDebug(TAG, "---消息发送失败---");
            setMsgError(msg.getCrlt(), 1);
            showSystemMessage("网络不给力，客服连线失败...");
        } else {
            chatConnection.close();
            headerMsg.setText("网络不给力，客服连线失败...");
            failText.setText("网络不给力，客服连线失败");
            mainLayout.setVisibility(View.VISIBLE);
            UIApplication.getInstance().setmThread(null);
        }
    }

    /*
     * 拉取当前会话的消息列表
     */
    private void loadDialogList(final int what) {
        // what -1 is the initial load, which replaces the list; what 1 pulls older messages and
        // prepends them. Both post add_time and page.
        Map<String, String> params = new HashMap<String, String>();
        // Only the initial load refreshes lastAddTime from the list. An older-page pull reuses the
        // value left by the previous response.
        if (!entities.isEmpty() && what == -1) {
            lastAddTime = entities.get(0).getAt();
        }
        params.put("add_time", lastAddTime);
        params.put("page", String.valueOf(page));
        VolleyManager.getInstance().post("http://app.example/api/customerservice/dialoglist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String dialogInfo) {
                // The callback can arrive after onDestroy, and returning early avoids touching the
                // views of a dead fragment.
                if (destroyed) {
                    return;
                }
                listView.onRefreshComplete();
                if (!VolleyManager.getInstance().isEmptyResponse(dialogInfo)) {
                    applyDialogList(what, dialogInfo);
                } else {
                    // Only an older-page pull rolls page back and tells the user there is no more.
                    // An empty initial load leaves the list as it is.
                    if (what != -1) {
                        page--;
                        ToastUtils.showShortToast("已无更多数据");
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (destroyed) {
                    return;
                }
                listView.onRefreshComplete();
                // Errors on the initial load are silent. Only a pull restores page and shows a
                // toast, using the error's message when there is one.
                if (what != -1) {
                    page--;
                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败" : error.getErrMsg());
                }
            }
        }, TAG);
    }

    /*
     * 设置历史消息数据并填充列表
     */
    private void applyDialogList(int what, String response) {
        // Parses the body with Gson as a JSON array of CustomerEntity. A null or empty list
        // returns before either lastAddTime or the list changes.
        Type typeToken = new TypeToken<List<CustomerEntity>>() {
        }.getType();
        List<CustomerEntity> data = new Gson().fromJson(response, typeToken);
        if (data == null || data.isEmpty()) {
            return;
        }
        // The first item of every non-empty batch becomes the next add_time.
        lastAddTime = data.get(0).getAt();
        switch (what) {
            // The initial load replaces all rows and scrolls to the last one.
            case -1:
                entities.clear();
                entities.addAll(data);
                adapter.notifyDataSetChanged();
                listView.setSelection(entities.size() - 1);
                break;
            // An older page inserts the batch at the top without moving the selection.
            case 1:
                entities.addAll(0, data);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

    }

    /*
     * 自定义广播，返回处理消息或者向UI发送消息通知
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Order matters here. addSentMsg with flag 0 shows the local file image without
            // sending it and sets lastSentMsg, whose crlt then tags the upload so the callback can
            // find the row.
            if (intent.getAction().equals("com.sendBitmap.to.customer")) {
                addSentMsg("<img src=\"file://" + UIApplication.mCustomerPhoto.get_data() + "\"/>", 0);
                Logger.logDebug(TAG, "---选中SD卡中的图片地址 = <img src=\"file://" + UIApplication.mCustomerPhoto.get_data() + "\"/>");
                uploadImage(lastSentMsg.getCrlt());
            } else if (intent.getAction().equals("com.send.customermsg")) {
                // The broadcast carries a ready-made Message, which is fed into the same handler.
                // Broadcast-delivered server messages therefore follow the same path as direct
                // ones.
                Message message = intent.getParcelableExtra("service_msg");
                handler.sendMessage(message);
            }
        }
    }

    /*
     * 自定义Handler，处理服务器的通知
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // what 0 carries a server message in obj, what 1 asks for the login message to be
            // sent, and what 2 and 3 both carry a message for handleSendFailure.
            switch (msg.what) {
                case 0:
                    serviceMsg = (CustomerMsgEntity) msg.obj;
                    dispatchServiceMsg(serviceMsg);
                    break;
                case 1:
                    // Relies on chatConnection being set, which connect does before starting the
                    // thread that posts here.
                    chatConnection.send(loginMsg);
                    break;
                case 2:
                    handleSendFailure((CustomerMsgEntity) msg.obj);
                    break;
                case 3:
                    handleSendFailure((CustomerMsgEntity) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit inputEdit through EmojiconsFragment's static helpers.
        EmojiconsFragment.backspace(inputEdit);

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEdit, emojicon);

    }

    /*
     * 检查当前能否发送消息，不能发送时给出提示
     */
    private boolean canSend() {
        // The checks run in order: network failure first, then each blocking connState. Only when
        // none matches is sending allowed, so connState 0 or any unlisted value returns true.
        if (networkState == 3) {
            ToastUtils.showShortToast("您的网络不给力,请稍候再试");
            showSystemMessage("您的网络不给力,请稍候再试");
        } else if (connState == -1) {
            ToastUtils.showShortToast("正在建立连接,请稍候");
        } else if (connState == 1) {
            ToastUtils.showShortToast("客服繁忙,请稍候再试");
        } else if (connState == 2) {
            failText.setText("您的对话已断开，请重新连接");
            mainLayout.setVisibility(View.VISIBLE);
            ToastUtils.showShortToast("您的对话已断开，请重新连接");
        } else {
            return true;
        }

        return false;
    }

    /*
     * onclick 中是 发送消息
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send_btn: // 发送按钮
                // 收起键盘
                hideKeyboard(inputEdit);
                String content = inputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast("请输入内容..");
                    return;
                }
                if (canSend()) {
                    if (footerView != null) {
                        // The footer system row is dropped before the new message is added, so the
                        // new message ends the list.
                        listView.removeFooterView(footerView);
                    }
                    addSentMsg(content, 1);
                    inputEdit.setText("");
                    if (emojiLayout.isShown()) {
                        emojiLayout.setVisibility(View.GONE);
                        emotionButton.setImageResource(R.drawable.btn_expression);
                    }
                }
                break;
            // Tapping the field closes the emoji panel, toggles the keyboard and scrolls the list
            // to its last row.
            case R.id.comment_eet_emojiEditText: // 编辑消息按钮
                if (emojiLayout.isShown()) {
                    emojiLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                }
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    inputEdit.requestFocus();
                }
                if (adapter != null) {
                    listView.setSelectionFromTop(adapter.getCount() - 1, 0);
                }
                break;
            case R.id.comment_emotion_imagebtn: // 表情按钮
                // 收起键盘
                hideKeyboard(inputEdit);
                // 隐藏和显示 相对于 图片选择、选择拍照和取消
                if (emojiLayout.isShown()) {
                    // Closing the emoji panel toggles the keyboard back on. The else branch hides
                    // the keyboard and shows the panel, and the button icon is swapped each way.
                    emojiLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        inputEdit.requestFocus();
                    }
                } else {
                    hideKeyboard(inputEdit);
                    emojiLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_image_imagebtn: // 相机图片
                // The same canSend checks apply to photos, so the picker opens only on a usable
                // session.
                if (canSend()) {
                    // 收起键盘
                    hideKeyboard(inputEdit);
                    imageSelector.show();
                    if (emojiLayout.isShown()) {
                        emojiLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.customer_good_layout: // 商品详情按钮
                if (goodsInfo != null) {
                    Intent intent = new Intent(activity, ProductInfoActivity.class);
                    intent.putExtra("goods_id", goodsInfo.getGoods_id());
                    activity.startActivity(intent);
                }
                break;
            case R.id.link_btn: // 重新连接客服按钮
                // Reconnecting always builds a fresh connection. The old one is closed and the
                // stored one cleared first, so connect cannot reuse it and starts in state -1.
                if (chatConnection != null) {
                    chatConnection.close();
                }
                chatConnection = null;
                UIApplication.getInstance().setmThread(null);
                connect();
                showSystemMessage("正在连接人工客服，请稍候...");
                headerMsg.setText("正在连接人工客服，请稍候...");
                mainLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /*
     * 隐藏软键盘
     */
    private void hideKeyboard(EditText edit) {
        // Hides the keyboard for the window that owns the given field.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /*
     * 重新发送失败的消息
     */
    public void resendMsg(CustomerEntity entity) {
        Logger.logDebug(TAG, "---重新发送内容---");
        // Without a connection, the resend is dropped silently.
        if (chatConnection == null) {
            return;
        }
        // Reuses the row's crlt and timestamp, so an mt 201 acknowledgement or a later failure
        // report updates the error flag on the same row. No new row is added.
        lastSentMsg = new CustomerMsgEntity("1", memberId, memberNickname, userType, serviceUserId, serviceUserName, "2", entity.getCrlt(), entity.getContent(), entity.getAt());
        chatConnection.send(lastSentMsg);
    }

    /*
     * 添加发送的消息到列表，flag为1时立即发送；图片消息flag为0，上传成功后再发送
     */
    private void addSentMsg(String content, int flag) {
        // Each call gets a fresh crlt from generateMsgId. flag 0 is used for local images, which
        // must be uploaded before anything is sent.
        lastSentMsg = new CustomerMsgEntity("1", memberId, memberNickname, userType, serviceUserId, serviceUserName, "2", generateMsgId(), content,
                String.valueOf(System.currentTimeMillis() / 1000));
        // With flag 1, the send happens before the row is added, so chatConnection must be
        // non-null at this point.
        if (flag == 1) {
            chatConnection.send(lastSentMsg);
        }
        CustomerEntity entity = new CustomerEntity();
        entity.setFui(memberId);
        entity.setFut(1);
        entity.setFun(memberNickname);
        entity.setSender_avatar(mine == null || userType.equals("3") ? "" : mine.getAvatar());
        entity.setTui(serviceUserId);
        entity.setTut("2");
        entity.setContent(content);
        entity.setAt(lastSentMsg.getAt());
        entity.setCrlt(lastSentMsg.getCrlt());
        entity.setRecipient_avatar("http://static.example/app/images/default01@2x.png");
        // The row's upload flag is the inverse of flag: 1 while a local image awaits upload, and 0
        // for sent messages. The upload-failure path resets it to 0.
        entity.setImageUpload(flag == 1 ? 0 : 1);
        entities.add(entity);
        adapter.notifyDataSetChanged();
        // Pins the newest row to the top edge of the list.
        listView.setSelectionFromTop(adapter.getCount() - 1, 0);
    }

    @Override
    public void onRefresh() {
        // Increments page before requesting; loadDialogList's callbacks undo it on a failure or an
        // empty reply.
        page++;
        loadDialogList(1);
    }

    public void showPopup(String productTip) {
        // Each call builds a new popup anchored on the main_customer view.
        productPopup = new ImagePreviewPopup(activity, rootView.findViewById(R.id.main_customer));
        productPopup.show(productTip);
    }

    /**
     * A CountDownTimer used only for its finish callback. onTick is left empty.
     */
    class IdleTimer extends CountDownTimer {

        public IdleTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.logDebug(TAG, "----20分钟没有发送任何会话 对话结束----");
            showSystemMessage("由于你太久没发送消息，本次会话已结束。");
            // The system row appears whenever the list has rows. The connection is closed and the
            // reconnect overlay shown only when a connection still exists.
            if (chatConnection != null) {
                chatConnection.close();
                failText.setText("由于你太久没发送消息，本次会话已结束。");
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
