/*
 * Shows one of three share feeds, recommended, essence or newest (type 1, 2 or 3 from the "type"
 * argument), in a list with pull-to-refresh and load-more paging. onCreate inflates the layout
 * once, registers broadcast receivers and starts the first load, and onCreateView only hands back
 * that cached view. Each load method sends a request whose callbacks first check the released
 * flag, then pass the result to finishLoading or showShares according to an action code: -1 for
 * the first load, 0 for load more, 1 for refresh. The shares list is the same instance the adapter
 * draws from, so each change to it is followed by notifyDataSetChanged.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.network.ApiClient;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.ResponseListener;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.util.LogUtil;
import com.android.pba.entity.CategoryTag;
import com.android.pba.entity.Share;
import com.android.pba.logic.ShareLogic;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精华，最新，推荐
 */
public class CommunityRecommedFragment extends BaseFragmentWithCount implements View.OnClickListener, 
										LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener,
										LoadMoreListView.OnVisibleListener {
	private static final String logTag = CommunityRecommedFragment.class.getSimpleName();
	
	//记录当前Activity
	private Activity activity;
	/**
	 * Built in onCreate rather than onCreateView, so the same view tree and its list state outlive
	 * a view recreation.
	 */
	private View rootView;
	private LoadMoreListView listView;
	//加载网络时候的view
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private ImageButton toUpButton;
	//分享内容适配器
	private ShareContentAdapter adapter;
	//分享内容
	private List<Share> shares = new ArrayList<Share>();
	//当前页数
	private int page = 1;
	//每页条数
	private int pageSize = 10;
	//当前页面类型  ---1推荐 2精华 3最新
	private int type;
	//分类id
	private String categoryId;
	private boolean ready;
	//是否已经释放资源
	private boolean released = false;
	//分享删除和分享成功的广播接收器
	private ShareActionReceiver shareReceiver;
	/**
	 * Created only for type 1, so it stays null for the other feeds and onDestroy checks it before
	 * unregistering.
	 */
	private ManageReceiver manageReceiver;
	//分类标签列表
	private List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();
	//轮播图片的fragment
	private BannerFragment bannerFragment;
	
	/**
	 * The type goes in as a string and is parsed with Integer.parseInt in onCreate. A non-numeric
	 * value throws NumberFormatException there, and a number other than 1 to 3 starts no load.
	 */
	public static CommunityRecommedFragment newInstance(String type) {
		CommunityRecommedFragment fragment = new CommunityRecommedFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type",type);
        fragment.setArguments(arguments);
        return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.debug(logTag, "---Attach Activity Success---");
		// Kept because onCreate inflates the layout and registers receivers through the activity
		// before any view callback runs.
		this.activity = activity;
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar(View view) {
		View leftTxt = view.findViewById(R.id.txt_back);
		leftTxt.setVisibility(View.INVISIBLE);
		TextView midTxt = (TextView) view.findViewById(R.id.txt_title);
		midTxt.setText("Lumi美容顾问");
		View rightButton = view.findViewById(R.id.txt_back);
		rightButton.setVisibility(View.INVISIBLE);
		view.findViewById(R.id.layout_title).setBackgroundResource(R.drawable.corner_main_shape);
		// The title bar is hidden at the end, so the text and background set above show only if
		// this visibility is changed.
		view.findViewById(R.id.layout_title).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_v20150101, null);
		initTitleBar(rootView);
		//1,推荐，2，精华，3，最新
		type = Integer.parseInt(getArguments().getString("type"));
		ready = true;
		// Views must exist before any load starts, since every response callback touches listView,
		// blankView and loadingLayout.
		initViews(rootView);
		//分享删除和分享成功的广播接收器
		shareReceiver = new ShareActionReceiver();
		//注册广播接收器
		IntentFilter shareFilter = new IntentFilter("com.action.share_delete_in_shareinfo");
		shareFilter.addAction("com.action.share_success");
		// Both receivers are registered on the activity, not the fragment, and onDestroy
		// unregisters them on that same activity.
		activity.registerReceiver(shareReceiver, shareFilter);
		if (type == 1) {
			//如果是推荐管理后台管理帖子直接刷新页面广播接收器
			manageReceiver = new ManageReceiver();
			//注册
			IntentFilter manageFilter = new IntentFilter("com.action.manage");
			activity.registerReceiver(manageReceiver, manageFilter);
		}
		
		// First load: action -1 with no last time, while page is still 1.
		if (type == 1) {
			loadRecommend(-1, null);
		} else if (type == 2) {
			loadEssence(-1, null);
		} else if (type == 3) {
			loadNewest(-1, null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view that still has a parent cannot be added to a new container, so a cached rootView
		// left in an earlier container is detached from it first.
		ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
        	p.removeAllViewsInLayout();
        }
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//打开界面重启图片轮播
		if (bannerFragment != null) {
			bannerFragment.resumeBanner();
		}
	}
	
	/**
	 * 初始化布局
	 */
	private void initViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) view.findViewById(R.id.listView);
		// Load-more starts enabled; a short, empty or failed page turns it off, and onRefresh
		// turns it back on.
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		listView.setVisibleListener(this);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		
		blankView = (BlankView) view.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(retryClickListener);
		blankView.setOnActionClickListener(retryClickListener);
		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		//消耗空白页上的所有触摸事件
		blankView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so gestures on the blank page never reach
				// the list beneath it.
				return true;
			}
		});
		// The adapter is given the same list object as the shares field, so what this fragment
		// adds or removes there is what the list shows.
		adapter = new ShareContentAdapter(activity, shares, 6);
		if (type == 1) {
			//推荐
			adapter.isShowTime(true, 9);
			adapter.isDeletePic(2);
			adapter.setSeeCountShow(true);
		} else if (type == 2) {
			//精华
			adapter.isShowTime(true, 8);
		} else if (type == 3) {
			//最新
			adapter.isShowTime(true, 8);
		}
		listView.setAdapter(adapter);
		
		
		toUpButton = (ImageButton) view.findViewById(R.id.to_up);
		toUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * 加载最新
	 * @param action 刷新，更多，初始化
	 * @param lastTime 上一个分享的时间
	 */
	private void loadNewest(final int action, String lastTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		params.put("category_id", categoryId);
		// Only a non-empty last time is sent, so initial and refresh loads (null) omit it, while
		// load more passes the last item's add time.
		if (!TextUtils.isEmpty(lastTime)) {
			params.put("last_comment_time", lastTime);
		}
		
		ApiClient.getInstance().request("http://app.beauty.example/api/share/newestlist/", params, new ResponseListener<String>(){

			@Override  
			public void onResponse(String response) {
				// Responses can arrive after onDestroy; this check keeps them from touching views
				// of a destroyed fragment.
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					// An empty string, "[]" or "null" means no data. On the first load this shows
					// the blank page; on refresh or load more it is taken as the end of the list
					// and load-more is switched off.
					if (TextUtils.isEmpty(response) || 
							response.equals("[]") || 
							response.equals("null")) {
						finishLoading(action);
						if (action == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						showShares(action, parseShares(response));
					}
				}
				
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(action);
					String errMsg = "获取数据失败";
					// Falls back to the default message when the error is null or carries no text.
					if ((error != null) && (!TextUtils.isEmpty(error.getErrMsg()))) {
						errMsg = error.getErrMsg();
					}
					// Only a failed first load replaces the whole screen with the blank page and
					// puts the error text in its tip.
					if (action == -1) {
						blankView.setTipText(errMsg);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
			
		}, logTag);
	}

	/**
	 * 加载精华
	 * @param action 刷新，更多，初始化
	 * @param lastTime 上一个日期
	 */
	private void loadEssence(final int action, String lastTime) {
		Map<String, String> params = new HashMap<String, String>();
		// Essence requests send only the count and an optional last time, so their paging depends
		// on the last item's add time rather than a page number.
		params.put("count", String.valueOf(pageSize));
		if (!TextUtils.isEmpty(lastTime)) {
			params.put("last_comment_time", lastTime);
		}
		ApiClient.getInstance().request("http://app.beauty.example/api/share/essenceshare/", params, new ResponseListener<String>(){

			@Override
			public void onResponse(String response) {
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					if (TextUtils.isEmpty(response) || 
							response.equals("[]") || 
							response.equals("null")) {
						finishLoading(action);
						if (action == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						showShares(action, parseShares(response));
					}
				}
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(action);
					String errMsg = "获取数据失败";
					if ((error != null) && (!TextUtils.isEmpty(error.getErrMsg()))) {
						errMsg = error.getErrMsg();
					}
					if (action == -1) {
						blankView.setTipText(errMsg);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
			
		}, logTag);
	}
	
	private void loadRecommend(final int action, String lastTime) {
		Map<String, String> params = new HashMap<String, String>();
		//推荐列表的页码在1到3之间循环
		int p = page % 3;
		if (p == 0) {
			p = 3;
		}
		params.put("page", String.valueOf(p));
		params.put("count", String.valueOf(pageSize));
		
		ApiClient.getInstance().request("http://app.beauty.example/api/share/commendlist/", params, new ResponseListener<String>(){

			@Override
			public void onResponse(String response) {
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					// Recommend uses ApiClient's empty-response test instead of the literal string
					// checks of the other two loaders.
					if (ApiClient.getInstance().isEmptyResponse(response)) {
						finishLoading(action);
						if (action == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						showShares(action, parseShares(response));
					}
				}
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!released) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(action);
					String errMsg = "获取数据失败";
					if ((error != null) && (!TextUtils.isEmpty(error.getErrMsg()))) {
						errMsg = error.getErrMsg();
					}
					if (action == -1) {
						blankView.setTipText(errMsg);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
			
		}, logTag);
	}

	/**
	 * Ends whichever indicator the action started when no items are shown: -1 hides the list, 0
	 * ends the load-more footer, 1 ends the refresh header. Any other value does nothing.
	 */
	private void finishLoading(int action) {
		switch (action) {
		case -1:
			listView.setVisibility(View.GONE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		}
	}

	/**
	 * The shares parameter shadows the field, so this.shares is the adapter's list and plain
	 * shares is the newly parsed page.
	 */
	private void showShares(int action, List<Share> shares) {
		switch (action) {
		case -1:
			listView.setVisibility(View.VISIBLE);
			if (shares != null && !shares.isEmpty()) {
				LogUtil.debug(logTag, "获得的数量 ： " + shares.size());
				this.shares.clear();
				this.shares.addAll(shares);
				adapter.notifyDataSetChanged();
			} else if (shares == null || shares.size() == 0) {
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		// Load more appends to the existing items, while -1 and 1 replace them.
		case 0:
			listView.onLoadMoreComplete();
			if (shares != null && !shares.isEmpty()) {
				this.shares.addAll(shares);
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.onRefreshComplete();
			// A refresh that returns nothing leaves the current items in place instead of clearing
			// them.
			if (shares != null && !shares.isEmpty()) {
				this.shares.clear();
				this.shares.addAll(shares);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// A page with fewer than 10 items is treated as the last one: with 7 items, load-more is
		// disabled and the footer removed.
		if (shares == null || shares.isEmpty() || shares.size() < 10) {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.removeFooterView();
		}
	}

	private List<Share> parseShares(String response) {
		return ShareLogic.parseShareList(response);
	}
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent, so loadNewest and loadRecommend already
		// ask for the next page.
		page++;
		String lastTime = null;
		// Uses the last item in the list as the paging anchor; with an empty list or a null last
		// item, no last time is sent.
		if (!shares.isEmpty() && shares.get(shares.size() - 1) != null) {
			//只有推荐使用last_comment_time，其他使用发表时间
			if (type == 1) {
				lastTime = shares.get(shares.size() - 1).getLast_comment_time();
			} else if (type == 2) {
				lastTime = shares.get(shares.size() - 1).getAdd_time();
			} else if (type == 3) {
				lastTime = shares.get(shares.size() - 1).getAdd_time();
			}
		}
		if (type == 1) {
			loadRecommend(0, lastTime);
		} else if (type == 2) {
			loadEssence(0, lastTime);
		} else if (type == 3) {
			loadNewest(0, lastTime);
		}
	}

	@Override
	public void onRefresh() {
		//刷新的时候重置页数
		page = 1;
		if (type == 1) {
			loadRecommend(1, null);
		} else if (type == 2) {
			loadEssence(1, null);
		} else if (type == 3) {
			loadNewest(1, null);
		}
		// Re-enables load-more that an earlier short or empty page may have turned off; the
		// refresh request itself was already sent above.
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops broadcasts from reaching this fragment, and released makes callbacks
		// of requests still in flight return without touching views.
		if (null != shareReceiver) {
            activity.unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
		if (manageReceiver != null) {
			activity.unregisterReceiver(manageReceiver);
			manageReceiver = null;
		}
		released = true;
		System.gc();
	}
	
	/**
     * 删除广播接受者（分享界面的删除操作）
     */
    class ShareActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves both actions from its filter, so each action is tested
            // separately.
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.action.share_delete_in_shareinfo")) {
                String deletId = intent.getStringExtra("delete_id");
                LogUtil.debug(logTag, "--删除分享成功的时候-- " + deletId);
                if (!TextUtils.isEmpty(deletId)) {
                	//移除某条分享
                    removeShare(deletId);
                }
            }
            //分享成功后刷新推荐页面
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.action.share_success")) {
            	// A successful share reloads the list from scratch, but only on the recommend
            	// feed; the other feeds ignore it.
            	if (type == 1) {
            		loadRecommend(-1, null);
            	}
            }
        }
    }
    
    /**
     * 移除某个分享，主要是处理分享被删除的情况
     *
     * @param deleteId 被删除发表id
     */
    public void removeShare(String deleteId) {
        if (!TextUtils.isEmpty(deleteId)) {
            // The loop scans the whole list, so when an id appears twice index ends at the last
            // match and only that one entry is removed.
            int index = -1;
            int size = shares.size();
            for (int i = 0; i < size; i++) {
                Share share = shares.get(i);
                if (share != null && share.getShare_id().equals(deleteId)) {
                	index = i;
                }
            }
            if (-1 != index) {
                shares.remove(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

	@Override
	public void onScrollChanged(int listViewY) {
	}

	/**
	 * 返回顶部的按钮
	 */
	@Override
	public void onPositionChanged(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The button appears once the first visible item index passes 10, for example at 11, and
		// hides again at 10 or below.
		if (firstVisibleItem > 10) {
			toUpButton.setVisibility(View.VISIBLE);
		} else {
			toUpButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollOffset(int offset) {
	}
	
	private android.view.View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the loading view and hides both the blank page and the list until the new
			// first load answers.
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			// Retries use action -1, so the result replaces the whole list as on first load.
			if (type == 1) {
				loadRecommend(-1, null);
			} else if (type == 2) {
				loadEssence(-1, null);
			} else if (type == 3) {
				loadNewest(-1, null);
			}
		}
	};
	
	/**
     * 管理员操作成功之后的通知
     */
    public class ManageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // Reacts only when both the action and a "tag" extra of "manager_operation" match, so
            // other broadcasts on this action are ignored.
            if (null != data && null != data.getAction()
            		&& data.getAction().equals("com.action.manage")
                    && "manager_operation".equals(data.getStringExtra("tag"))) {
                // Resets paging before the reload so the result replaces the list starting from
                // the first recommend page.
                page = 1;
                pageSize = 10;
                loadRecommend(-1, null);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txt_back:
		default:
			break;
		}
	}
}
