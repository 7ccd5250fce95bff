/*
 * Shows a waterfall list of daily makeup posts under a banner header, fetching the list a page of
 * 20 at a time. Loading starts either in onActivityCreated, when the "type" argument is "1", or on
 * the next setUserVisibleHint call otherwise. Either way loadMyTodayMakeUp first settles
 * shareStatus and todayEntity and only then calls fetchList(-1), so the list is always built after
 * the today check. fetchList routes each result by mode (-1 first load, 0 load more, 1 refresh) to
 * showMakeUpList or showLoadError, which rebuild makeUpList with the user's own today post and a
 * share-prompt item at the front. onResume inserts a non-null static pendingEntity at the top and
 * may start a chest animation whose click opens a reward dialog, while EventBus events bump praise
 * and comment counts in place.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.adapter.HomeDailyMakeUpAdapter;
import com.android.pba.adapter.MyBannerAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TreasureDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MakeupCommentEvent;
import com.android.pba.entity.event.MakeupPraiseEvent;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.WaterFallListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.viewpagerindicator.CirclePageIndicator;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一妆界面
 */
public class DayMakeUpFragment extends BaseFragmentWithCount implements View.OnClickListener,
        WaterFallListView.OnLoadListener, WaterFallListView.OnRefreshListener{
    /**
     * Also passed as the last argument of every VolleyManager request in this class.
     */
    private final static String TAG = DayMakeUpFragment.class.getSimpleName();
    /**
     * Inflated once in onCreate and returned again by each onCreateView, so view state survives
     * the fragment's view being recreated.
     */
    private View rootView;// 缓存Fragment view
    private WaterFallListView listView;
    private View headerView;
    private FragmentActivity activity;
    private HomeDailyMakeUpAdapter adapter;
    private ViewPager viewPager;// banner
    private CirclePageIndicator pageIndicator;
    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged;
     * index 0 may hold the share-prompt placeholder or todayEntity.
     */
    private List<DailyMakeUpEntity> makeUpList = new ArrayList<>();
    /**
     * One-based page number: onLoadMore increments it before fetching and onRefresh resets it to
     * 1.
     */
    private int page = 1;
    private int pageSize = 20;
    private BlankView blankView;
    private LinearLayout loadingLayout;
    //宝箱摇一摇动画
    private TreasureDialog treasureDialog;
    private ImageView animationImage;
    private AnimationDrawable animationDrawable;
    private LoadDialog loadDialog;
    private LinearLayout animationLayout;
	/**
	 * 当天的已发布的每日一妆的实体
	 */
	private  DailyMakeUpEntity todayEntity;
    /**
     * 提交每日一妆后的成功实体对象
     */
    public static DailyMakeUpEntity pendingEntity;
    private View toTopButton;//回顶部控件
    /**
     * 今日发了多少每日一妆的总数(包括当天的在内)，这个值用于计算点赞
     */
    private String totalToday;
    /**
     * Set in onActivityCreated when "type" is not "1"; the first setUserVisibleHint call after
     * that runs the deferred loads and clears it.
     */
    private boolean needLoad = false;//是否需要加载

    /**
     * A "type" of "1" loads data as soon as the activity is created, and any other value defers
     * loading. The value "mine" also changes how a failed first load is shown in showLoadError.
     */
    public static DayMakeUpFragment newInstance(String type) {
        DayMakeUpFragment fragment = new DayMakeUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.logDebug(TAG, "---onAttach---");
        // Kept so initHeaderView and onClick can use the host activity for inflating and for
        // startActivityForResult.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so onCreateView can attach it; its child views are looked up
        // later in onActivityCreated.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_new, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //返回顶部
        toTopButton = rootView.findViewById(R.id.to_up2);
        toTopButton.setOnClickListener(this);
        animationLayout = (LinearLayout) rootView.findViewById(R.id.animation_layout);//宝箱动画半透明背景布局
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.setImageResource(R.drawable.bg_make_blank_view);
        blankView.setActionGone();
        blankView.setOnBtnClickListener(retryListener);//重试
        listView = (WaterFallListView) rootView.findViewById(R.id.hot_water_listview);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        listView.setCustListener(scrollListener);
        //宝箱图片
        animationImage = (ImageView) rootView.findViewById(R.id.animation_iamge);
        animationImage.setOnClickListener(animationClickListener);
        // Alpha is on a 0-255 scale, so 100 gives the overlay background about 39% opacity.
        animationLayout.getBackground().setAlpha(100);//背景半透明
        initHeaderView();//将广告加到列表头部
        // The adapter receives the fragment as a listener and shares makeUpList by reference.
        adapter = new HomeDailyMakeUpAdapter(getActivity(), this, makeUpList);
        listView.addHeaderView(headerView);//添加头部
        listView.setAdapter(adapter);
        treasureDialog = new TreasureDialog(getActivity());
        loadDialog = new LoadDialog(getActivity());
        // On this path loadTotalToday is not called, so totalToday stays unset and onResume falls
        // back to the list size for the praise level. The today check and the banner request run
        // in parallel.
        if(getArguments().getString("type").equals("1")) {//首次加载数据
            loadMyTodayMakeUp();
            loadBanners();
        } else {//切换到该fragment时再加载
            needLoad = true;
        }
        //事件注册
        EventBus.getDefault().register(DayMakeUpFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached rootView may still be attached to a previous container, so its parent's
        // children are removed before it is returned again.
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(DayMakeUpFragment.this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser is not checked, so the deferred loads run on the first hint call after
        // onActivityCreated, whether the page is becoming visible or hidden. Clearing the flag
        // first makes them run once.
        if(needLoad) {
            needLoad = false;
            //初始化数据
            loadMyTodayMakeUp();
            loadBanners();
            loadTotalToday();
        }
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_makeup, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.top);
        pageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.line_indicator);
        headerView.findViewById(R.id.header_layout_bottom).setVisibility(View.VISIBLE);//发布每日一妆
    }

    // 获取每日一妆列表  mode: -1 首次加载  0 加载更多  1 刷新
    private void fetchList(final int mode) {
        // page and pageSize are read when the request is built, so callers must update page before
        // calling.
        String url = "http://service.example/api/makeup/list/v/2/";
        Map<String, String> params = new HashMap<>();
        params.put("type", "index");// index首页
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        VolleyManager.getInstance().post(url,params, new ResponseListener<String>(){
            @Override
            public void onResponse(String response) {
                // Callbacks can arrive after the activity is gone, so the UI is touched only while
                // it is still alive.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // An empty response is treated as "no more makeup" and goes to the error path
                    // for every mode, including the first load.
                    if(VolleyManager.getInstance().isEmptyResponse(response)) {//是错误的返回码
                        showLoadError(mode, "无更多妆容");
                        return;
                    }
                    listView.setVisibility(View.VISIBLE);
                    showMakeUpList(mode, response);
                }
            }
        }, new ErrorListener(){
            @Override
            public void onError(VolleyError error) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    String errorResponse = !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
                            : "您的网络不给力";
                    showLoadError(mode, errorResponse);
                }
            }
        }, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pendingEntity != null) {
            shareStatus = "1";
            if(!makeUpList.isEmpty()) {
                makeUpList.remove(0);//去掉显示分享的阵地
            }

            // Without totalToday, the rank is the list size after the removal plus one, or "1" if
            // the list is empty. For example, 5 remaining entries give "6"; a non-empty totalToday
            // such as "12" is used as is.
            pendingEntity.setPraise_level(TextUtils.isEmpty(totalToday) ? ((makeUpList.isEmpty()) ?
                    "1" : String.valueOf(makeUpList.size() + 1)) : totalToday);
            // Add time is stored in whole seconds since the epoch.
            pendingEntity.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));

            //将标识设置成显示排名数据
            pendingEntity.setIsShowArferSendToday(1);
            todayEntity = pendingEntity;
            makeUpList.add(0, pendingEntity);
            adapter.notifyDataSetChanged();
            // Index 0 was removed unconditionally above and is expected to be the share prompt
            // from addShareTip, which shareStatus "1" now stops from coming back.
            adapter.setIsShareToday(0);

            if(pendingEntity.getIs_chest() == 1) {//如果获得宝箱
                animationImage.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.VISIBLE);
                // The cast requires the image's drawable to be an AnimationDrawable; the reference
                // is kept so the click listener can stop it.
                animationDrawable = (AnimationDrawable) animationImage.getDrawable();
                animationDrawable.start();//开始动画
            }
            // Cleared so a later onResume does not insert the same post again.
            pendingEntity = null;
        }
    }

    /**
     * "0" means the user has no post today: addShareTip inserts the prompt and onClick allows an
     * upload. Any other value blocks both.
     */
    private String shareStatus = "0";//是否已经分享过每日一妆  0：否  1：是
    /**
     * 获取今日发布的每日一妆总数
     */
	private void loadTotalToday() {
		String url = "http://service.example/api/makeup/index/";
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// optString returns "" for a missing key, which onResume treats the same as unset.
				// Failures are not reported because no error listener is passed.
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						JSONObject json = new JSONObject(response);
						totalToday = json.optString("total_today");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, null, TAG);
	}

    // 打开宝箱摇一摇监听器
    private View.OnClickListener animationClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Null when no chest animation was started, for example when the overlay is shown
            // without pendingEntity having a chest.
            if(animationDrawable != null) {
                animationDrawable.stop();
            }
            loadDialog.show();//显示加载框
            openChest();
        }
    };

    // 打开宝箱摇一摇
    private void openChest() {
        String url = "http://service.example/api/makeup/openchest/";
        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>(){
            @Override
            public void onResponse(String response) {
                // The overlay and the chest image are hidden on success and on failure, so the
                // chest can only be opened once per display.
                loadDialog.dismiss();
                animationLayout.setVisibility(View.GONE);
                animationImage.setVisibility(View.GONE);
                if(VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("加载数据失败");
                    return;
                }
                try {
                    showChestReward(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener(){
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                animationImage.setVisibility(View.GONE);
                animationLayout.setVisibility(View.GONE);
                String errorResponse = TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                        : error.getErrMsg();
                ToastUtils.showShortToast(errorResponse);
            }
        }, TAG);
    }

    /**
     * "type" selects the dialog's image and "template" its text. An item picture is set only when
     * "data" is non-empty; optString gives "" for a missing key, which skips the Gson parse.
     */
    private void showChestReward(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int type = json.optInt("type");
        String template = json.optString("template");
        String data = json.optString("data");
        if(!VolleyManager.getInstance().isEmptyResponse(data)) {
            Gson gson = new Gson();
            GoodsList obj = gson.fromJson(data, GoodsList.class);
            treasureDialog.setRightUrl(obj.getList_picture());
        }
        treasureDialog.setDrawableId(type);
        treasureDialog.setTip(template);
        treasureDialog.show();
    }

    private void showMakeUpList(int mode, String response) {
        // A null parse becomes an empty list so the merge and the size check below behave as if an
        // empty page arrived.
        List<DailyMakeUpEntity> list = JsonParser.parseMakeUpList(response);
        if (list == null) {
            list = new ArrayList<>();
        }
        switch (mode) {
            case -1:// 首次加载
                if(makeUpList != null) {
                    makeUpList.clear();
                    // The final order is: the share prompt (if shareStatus is "0"), then
                    // todayEntity, then the fetched page, because addShareTip inserts at index 0
                    // last.
                    if(todayEntity != null) {
                        makeUpList.add(todayEntity);//把当天妆容加进去
                    }
                    makeUpList.addAll(list);
                    addShareTip();
                }
                break;
            case 0:// 加载更多
                if(makeUpList != null) {
                    // Load more only appends; todayEntity and the prompt stay where the first load
                    // or refresh put them.
                    makeUpList.addAll(list);
                    listView.onLoadMoreComplete();
                }
                break;
            case 1:// 刷新
                if(makeUpList != null) {
                    makeUpList.clear();
                    if(todayEntity != null) {
                        makeUpList.add(todayEntity);//把当天妆容加进去
                    }
                    makeUpList.addAll(list);
                    listView.onRefreshComplete();
                    addShareTip();
                }
                break;
        }
        adapter.notifyDataSetChanged();
        // The cutoff is 10, not pageSize. A page of 15 items leaves load-more on, while 9 items
        // turn it off until onRefresh turns it back on.
        if(list.size() < 10) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.hideFooter();
        }
    }

    /**
     * 给没有每日一妆的作用添加分享提示
     */
    private void addShareTip() {
        // Only inserts when shareStatus is "0", so a user who already posted, or whose today check
        // failed, gets no prompt.
        if(!TextUtils.isEmpty(shareStatus)) {
            if(shareStatus.equals("0")) {//0：否  1：是
                DailyMakeUpEntity entity = new DailyMakeUpEntity();
                entity.setIsShareToday(1);//是否显示分享按钮  1：显示 0：不显示
                if(makeUpList.isEmpty()) {
                    makeUpList.add(entity);
                } else {
                    makeUpList.add(0, entity);
                }
                adapter.setIsShareToday(1);
            }
        }
    }

    // 载入错误
    private void showLoadError(int mode, String error) {
        switch (mode) {
            case -1:// 首次加载
                // For "mine" a failed first load replaces the list with the blank view and its
                // retry button. Other types keep the list, stop paging and still offer the share
                // prompt.
                String userType = getArguments().getString("type");
                if(!TextUtils.isEmpty(userType) && userType.equals("mine")) {//我的 妆
                    blankView.setTipText(error);
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    listView.hideFooter();
                    addShareTip();
                }
                break;
            case 0:// 加载更多
                // Paging stops on any load-more failure. page keeps its incremented value, and
                // onRefresh resets it before paging resumes.
                listView.setCanLoadMore(false);
                listView.setAutoLoadMore(false);
                listView.hideFooter();
                listView.onLoadMoreComplete();
                ToastUtils.showShortToast(error);
                break;
            case 1:// 刷新
                listView.setCanLoadMore(false);
                listView.setAutoLoadMore(false);
                listView.hideFooter();
                listView.onRefreshComplete();
                ToastUtils.showShortToast(error);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Banners reload on every pull-to-refresh, even when the guard below returns early.
        loadBanners();
        if (listView == null || adapter == null || makeUpList == null) {
            Logger.logWarn(TAG, "onRefresh -- mListView == null || adapter == null || dailyMakeUpList == null");
            return;
        }
        page = 1;//重置页码
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        fetchList(1);
    }

    @Override
    public void onLoadMore() {
        // Increments before fetching, so the request asks for the next page; for example, page 1
        // becomes 2.
        page++;
        fetchList(0);
    }

    //重试
    private View.OnClickListener retryListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The retry shows the spinner and reloads using the current page value, which is 1
            // unless paging or refresh changed it.
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            fetchList(-1);
        }
    };

    //滚动监听
    private PLA_AbsListView.OnScrollListener scrollListener = new PLA_AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {}
        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
           // firstVisibleItem counts the banner header as an item while it is attached, so the
           // button appears once the list is scrolled past position 6.
           if(firstVisibleItem > 6) {
               toTopButton.setVisibility(View.VISIBLE);
           } else {
               toTopButton.setVisibility(View.GONE);
           }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_up2://返回顶部
                listView.scrollToPosition(0, 0);
                break;
            case R.id.upload_makeup://上传主题妆
                // Uploading is allowed only while shareStatus is "0". The request is started from
                // the host activity, so result code 9 is delivered to the activity and not to this
                // fragment.
                if(shareStatus.equals(String.valueOf(0))) {//0：否  1：是
                    Intent intent = new Intent(activity, UploadMakeUpActivity.class);
                    activity.startActivityForResult(intent, 9);
                } else {
                    ToastUtils.showShortToast("你今日已发过妆容");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新赞数据
     */
    public void onEventMainThread(MakeupPraiseEvent event) {
        if(event == null) {
            return;
        }
        // The event position indexes makeUpList directly, so it must be a position in this list,
        // including any prompt or today item at the front.
        int position = event.getPosition();
        DailyMakeUpEntity entity = makeUpList.get(position);
        if (entity == null) {
            return;
        }
        Logger.logWarn(TAG, "---实时更新列表点赞总数---");
        entity.setIs_praise(1);// 是否被赞成功
        // Praise count is kept as a string and parsed as an int to add one, for example "7"
        // becomes "8".
        entity.setPraise_count(String.valueOf(Integer.parseInt(entity.getPraise_count()) + 1));// 点赞总数
        // The current user is read from the application's shared object map under "mine"; without
        // it only the flag and the count change.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine != null) {
            Logger.logWarn(TAG, "---我的不为空---");
            DailyMakeUpEntity.PriseUserInfo userInfo = entity.new PriseUserInfo();
            userInfo.setAvatar(mine.getAvatar());
            userInfo.setMember_id(mine.getMember_id());
            userInfo.setMember_nickname(mine.getMember_nickname());
            // 最多只能有三个用户
            if (entity.getPraise_member() != null) {
                // The list keeps at most three avatars: when exactly three are present the oldest
                // is dropped first, so [a, b, c] becomes [b, c, me].
                if (entity.getPraise_member().size() == 3) {
                    entity.getPraise_member().remove(0);
                }
                entity.getPraise_member().add(userInfo);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新评论数据
     */
    public void onEventMainThread(MakeupCommentEvent event) {
        if(event == null) {
            return;
        }
        Logger.logWarn(TAG, "---更新评论总数---");
        DailyMakeUpEntity entity = makeUpList.get(event.getPosition());
        if (entity != null) {
            // Same string-to-int increment as the praise count, for example "0" becomes "1".
            entity.setComment_count(String.valueOf(Integer
                    .parseInt(entity.getComment_count()) + 1));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载今天我发布的主题妆
     */
    public void loadMyTodayMakeUp() {
        String url = "http://service.example/api/makeup/mytodaymakeup/";
        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A body of exactly "0" means no post today and sets shareStatus to "0". Any other
                // non-empty body means a post exists and becomes todayEntity with its rank shown.
                // An empty body sets "1", so no prompt appears.
                if (!VolleyManager.getInstance().isEmptyResponse(response) && !response.equals("0")) {
                    List<DailyMakeUpEntity> list = JsonParser.parseMakeUpList(response);
                    if(list != null && !list.isEmpty()) {
                        todayEntity = list.get(0);
                        if(todayEntity != null) {
                            todayEntity.setIsShowArferSendToday(1);
                        }
                    }
		    	    shareStatus = "1";
                } else if(!VolleyManager.getInstance().isEmptyResponse(response) && response.equals("0")) {
                    shareStatus = "0";
                } else {
                    shareStatus = "1";
                }
                // The list load always follows the today check, so showMakeUpList sees the final
                // todayEntity and shareStatus.
                fetchList(-1);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // On failure shareStatus keeps its current value, "0" at first, so the prompt can
                // still appear.
                fetchList(-1);
            }
        }, TAG);
    }

    /**
     * 加载banner
     */
    private void loadBanners() {

        String url = "http://service.example/api/discovery/itemlist/";
        Map<String, String> params = new HashMap<>();
        params.put("source", "1");// 来源
        params.put("position", "8");

        VolleyManager.getInstance().post(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The callback may arrive after the fragment is detached, so views are touched
                // only while it is added.
                if (isAdded()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Type listType = new TypeToken<List<FindEntity>>() {}.getType();
                        Gson gson = new Gson();
                        List<FindEntity> findList = gson.fromJson(response, listType);
                        // An empty list, or one with no open items, removes the header, as do an
                        // empty response and a network error.
                        if (!findList.isEmpty()) {
                        	List<FindEntity> openFindList = filterOpenItems(findList);
                            if (openFindList.isEmpty()) {
                                listView.removeHeaderView(headerView);
                                return;
                            }
                        	
                        	MyBannerAdapter pagerAdapter = new MyBannerAdapter(
                                    getActivity(), openFindList, 2);
                            viewPager.setAdapter(pagerAdapter);
                            // 如果只有一个广告 隐藏圈圈
                            if (openFindList.size() < 2) {
                                pageIndicator.setVisibility(View.GONE);
                            } else {
                            	pageIndicator.setVisibility(View.VISIBLE);
                            }
                            pageIndicator.setViewPager(viewPager);
                            pageIndicator.setCurrentItem(0);
                        } else {
                            listView.removeHeaderView(headerView);
                        }
                    } else {
                        listView.removeHeaderView(headerView);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    listView.removeHeaderView(headerView);
                }
            }
        }, TAG);
    }

	/**
	 * 过滤掉关闭的广告，只显示开启的广告
	 */
	private List<FindEntity> filterOpenItems(List<FindEntity> findList) {
		// Builds a new list of items whose is_open is 1 and keeps their order; the input list is
		// left unchanged.
		List<FindEntity> openFindList = new ArrayList<>();
		int findListSize = findList.size();
		for (int index=0; index<findListSize; index++) {
			FindEntity findEntity = findList.get(index);
			if (findEntity.getIs_open() == 1) {
				openFindList.add(findEntity);
			}
		}
		return openFindList;
	}

    @Override
    protected void initFragment() {
        super.initFragment();
        // Runs the base setup first, then installs a TouristLoginManager for the host activity,
        // passing null as its second argument.
        setTouristLoginUtil(new TouristLoginManager(getActivity(), null));
    }
}
