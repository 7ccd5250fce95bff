/*
 * Shows a paged list of share posts, either for one member (type 3, sent through post with
 * member_id) or for one goods item (type 4, sent through getWithParams with goods_id). The numeric
 * "type" argument picks the source. onCreate builds the view once, registers a delete receiver and
 * starts the goods list at once, while the member list waits for the first setUserVisibleHint
 * after onCreate. Each load carries a load type: -1 is the first load, 1 is a pull-down refresh
 * from page 1, and 0 appends the next page. Responses pass through parseShares into applyShares,
 * or into finishRefresh when there is nothing to show, and all of them share the page counter and
 * the adapter's shares list.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.module.homepage.UserShareContentAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Share;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的动态
 */
public class NewShareContentFragment extends BaseFragment {

	private static final String TAG = NewShareContentFragment.class.getSimpleName();
    private View rootView;
    /**
     * Numeric list kind parsed from the "type" argument; only 3 and 4 start any load, and any
     * other value leaves the list empty.
     */
    private int shareType;
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private UserShareContentAdapter adapter;
    /**
     * 1-based page sent with each request. refresh resets it to 1, loadNextPage raises it before
     * requesting, and a failed append lowers it again.
     */
    private int page = 1;
    /**
     * Sent as "count" and compared with each result's size: a shorter result means no further page
     * is offered.
     */
    private int pageSize = 10;
	/**
	 * Same instance handed to the adapter in onCreate, so it is changed in place with clear,
	 * addAll and remove, each followed by notifyDataSetChanged, and never replaced.
	 */
	private List<Share> shares = new ArrayList<Share>();

    private LinearLayout loadingLayout;
    private String memberId;
    private BlankView blankView;
    /**
     * Set true in onCreate and cleared by the first setUserVisibleHint, so the member list loads
     * once per creation; while it is still true, the goods loads also show their toasts.
     */
    private boolean pendingVisibleLoad = false;
    private ShareDeleteReceiver deleteReceiver;
    /**
     * When it holds a view, finishing a load hides that view, shows one toast and nulls the field
     * so the toast is not repeated.
     */
    private View refreshingView;

	/**
	 * For type 4 this must be set through setGoodsId before onCreate, because that list is
	 * requested inside onCreate.
	 */
	private String goodsId;

	/**
	 * Retry handler for both blank-view buttons: shows the loading layout, hides the blank view
	 * and repeats the first load (-1) for types 3 and 4, leaving the page counter as it is.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			switch (shareType) {
				case 3:
					loadMemberShares(-1);
					break;
				case 4:
					loadGoodsShares(-1);
					break;
				default:
					break;
			}

		}
	};

    /**
     * Applies a parsed page by load type: -1 and 1 replace the list and 0 appends, each followed
     * by a notify. With pageSize 10, a page of 7 switches the mode to PULL_FROM_START so pull-up
     * is no longer offered, while a full page of 10 keeps BOTH.
     */
    private void applyShares(int type, List<Share> dataList) {
        // A null or empty list ends the load here; a first load shows the blank view.
        if (dataList == null || dataList.isEmpty()) {
            finishRefresh(type);
            if (type == -1) {
                blankView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (dataList.size() < pageSize) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // The first load hides the loading layout, while loads 0 and 1 end the pull indicator
        // instead.
        switch (type) {
            case -1:
                loadingLayout.setVisibility(View.GONE);
                if (dataList == null || dataList.isEmpty()) {
                    blankView.setVisibility(View.VISIBLE);
                    break;
                }
                shares.clear();
                shares.addAll(dataList);
                adapter.notifyDataSetChanged();
                break;
            case 0:
                refreshLayout.onRefreshComplete();
                if (dataList == null || dataList.isEmpty()) {
                    break;
                }
                shares.addAll(dataList);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                refreshLayout.onRefreshComplete();
                if (dataList == null || dataList.isEmpty()) {
                    break;
                }
                shares.clear();
                shares.addAll(dataList);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        if (refreshingView != null) {
            ToastUtils.showShortToast("刷新完成");
            refreshingView.setVisibility(View.GONE);
            refreshingView = null;
        }
    }

    /**
     * 结束刷新
     *
     * @param requestType 请求类型
     */
    private void finishRefresh(int requestType) {
        // Mirrors the view cleanup of applyShares without touching data: -1 hides the loading
        // layout, 0 and 1 end the pull indicator, and any other type only clears refreshingView.
        switch (requestType) {
            case -1:
                loadingLayout.setVisibility(View.GONE);
                break;
            case 0:
                refreshLayout.onRefreshComplete();
                break;
            case 1:
                refreshLayout.onRefreshComplete();
                break;
            default:
                break;
        }
        if (refreshingView != null) {
            ToastUtils.showShortToast("刷新完成");
            refreshingView.setVisibility(View.GONE);
            refreshingView = null;
        }
    }

    /**
     * 解析晒图列表
     */
    private List<Share> parseShares(String data) {
        // The member endpoint passes its whole body here, while the goods endpoint passes only its
        // "listdata" field.
        return JsonParser.parseShareList(data);
    }

    /**
     * 从网络加载指定商品ID全部晒图
     */
    private void loadGoodsShares(final int loadType) {
        // Sends the current page, pageSize as count, goodsId and a fixed style of 2.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        params.put("goods_id", goodsId);
		params.put("style",String.valueOf(2));
        VolleyManager.getInstance().getWithParams("http://app.example/api/share/listbygoodsid/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String data) {
                // Hidden on every response, whatever its content, so a first load never leaves the
                // loading layout up.
                loadingLayout.setVisibility(View.GONE);
                // An empty response and an empty "listdata" field end the same way: the indicator
                // stops, and the blank image appears only on the first load.
                if (VolleyManager.getInstance().isEmptyResponse(data)) {
                    finishRefresh(loadType);
                    if (pendingVisibleLoad) {
                        ToastUtils.showShortToast("无更多数据了");
                    }
                    if (loadType == -1) {
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The body is read as a JSON object whose "listdata" field, taken as text,
                    // holds the list given to parseShares.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String list = jsonObject.optString("listdata");
                        if (TextUtils.isEmpty(list)) {
                            finishRefresh(loadType);
                            if (pendingVisibleLoad) {
                                ToastUtils.showShortToast("无更多数据了");
                            }
                            if (loadType == -1) {
                                blankView.setImageResource(R.drawable.blank_share_content);
                                blankView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            List<Share> dataList = parseShares(list);
                            applyShares(loadType, dataList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishRefresh(loadType);
                        if (loadType == -1) {
                            blankView.setImageResource(R.drawable.blank_share_content);
                            blankView.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // A failed append steps the page back. For example, page 2 becomes 3 on pull-up,
                // the failure returns it to 2, and the next pull-up asks for page 3 again.
                if (loadType == 0) {
                    page--;
                }
                finishRefresh(loadType);
                // A non-empty getErrMsg replaces the default text; on the first load that text
                // also becomes the blank view's tip.
                String msg = "获取数据失败";
                if (error != null) {
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        msg = error.getErrMsg();
                    }
                    if (pendingVisibleLoad) {
                        ToastUtils.showShortToast(msg);
                    }
                }
                if (loadType == -1) {
					blankView.setTipText(msg);
                    blankView.setImageResource(R.drawable.blank_share_content);
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        }, TAG);
    }

    /**
	 * 从网络加载用户全部晒图
	 */
	private void loadMemberShares(final int loadType) {

		// Posts page, count and member_id; memberId must be set through setMemberId before the
		// first visibility hint starts this load.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		params.put("member_id", memberId);
		VolleyManager.getInstance().post("http://app.example/api/member/sharelist/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String data) {
				// Callbacks can arrive after the fragment is detached; returning early keeps them
				// from touching its views.
				if (!NewShareContentFragment.this.isAdded()) {
					return;
				}
				// An empty body or the literal text [] or null counts as no data. Here the toast
				// shows on every such load, not only before the first visibility hint.
				if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("null")) {
					finishRefresh(loadType);
					ToastUtils.showShortToast("无更多数据了");
					if (loadType == -1) {
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
					}
				} else {
					Logger.logDebug(TAG, "===得到data=== " + data);
					List<Share> list = parseShares(data);
					applyShares(loadType, list);
				}

			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (!NewShareContentFragment.this.isAdded()) {
					return;
				}
				// Same step-back as the goods error path, so a retried append asks for the failed
				// page again.
				if (loadType == 0) {
					page--;
				}
				finishRefresh(loadType);
				String msg = "获取数据失败";
				if (error != null) {
					if (!TextUtils.isEmpty(error.getErrMsg())) {
						msg = error.getErrMsg();
					}
					ToastUtils.showShortToast(msg);
				}
				if (loadType == -1) {
					blankView.setTipText(msg);
                    blankView.setImageResource(R.drawable.blank_share_content);
					blankView.setVisibility(View.VISIBLE);
				}
			}
		}, TAG);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing "type" falls back to "0"; any other non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		shareType = Integer.parseInt(TextUtils.isEmpty(getArguments().getString("type")) ? "0" : getArguments().getString("type"));
		// Inflated here rather than in onCreateView, so the view tree, adapter and list survive
		// view recreation; onCreateView only re-parents this view.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_content, null);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(clickListener);
		blankView.setOnActionClickListener(clickListener);
		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_refresh_list_share);
		// Starts with both pull directions; applyShares narrows this to pull-from-start after a
		// short page.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		recyclerView = refreshLayout.getRefreshableView();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		// The list type (3 for a member's own posts) decides the row header, as on the user home page.
		adapter = new UserShareContentAdapter(getActivity(), shares, shareType);
		recyclerView.setAdapter(adapter);
		// Arms the one-time member load for the next setUserVisibleHint call.
		pendingVisibleLoad = true;
		deleteReceiver = new ShareDeleteReceiver();
		IntentFilter filter = new IntentFilter("com.action.share_delete_in_shareinfo");
		// Registered on the host activity; onDestroy unregisters this same instance, so
		// registering and unregistering must stay paired across onCreate and onDestroy.
		getActivity().registerReceiver(deleteReceiver, filter);
		// The goods list starts here at once, while type 3 waits for setUserVisibleHint.
		if (shareType == 4){
			loadGoodsShares(-1);
		}
		// Pull-down restarts from page 1 (type 1), and pull-up appends the next page (type 0).
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				loadNextPage();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Undoes the registration made in onCreate and drops the receiver reference.
        getActivity().unregisterReceiver(deleteReceiver);
        deleteReceiver = null;
        System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so when the kept rootView is still attached to an
		// earlier container, that container's children are removed before the view is returned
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
		// Acts once after onCreate, whether the hint is visible or not; a hint that arrives before
		// onCreate finds the flag false and loads nothing.
		if (pendingVisibleLoad) {
			pendingVisibleLoad = false;
			switch (shareType) {
				case 3:
					loadMemberShares(-1);
					break;
				default:
					break;
			}
		}

	}


	/**
	 * 加载下一页
	 */
	public void loadNextPage() {
		// The page is raised before the request, and the error handlers lower it again for load
		// type 0.
		page++;
		switch (shareType) {
			case 3:
				loadMemberShares(0);
				break;
			case 4:
				loadGoodsShares(0);

			default:
				break;
		}
	}

	public void refresh() {
		// Restarting from page 1 lets the refresh result replace the whole list in applyShares.
		page = 1;
		switch (shareType) {
			case 3:
				loadMemberShares(1);
				break;
			case 4:
				loadGoodsShares(1);
				break;

			default:
				break;
		}
	}

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }



    /**
     * Stores the string under "type". onCreate parses it as an int, so it should be numeric text
     * such as "3" or "4".
     */
    public static NewShareContentFragment newInstance(String fuck){
		NewShareContentFragment fragment = new NewShareContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type",fuck);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}


	/**
	 * Acts only on the share-delete action with a non-empty "delete_id" extra, then removes that
	 * share from the shown list.
	 */
	class ShareDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !(intent.getAction().equals("com.action.share_delete_in_shareinfo"))) {
                return;
            }
            String deleteShareId = intent.getStringExtra("delete_id");
            if (TextUtils.isEmpty(deleteShareId)) {
                return;
            }
            removeShare(deleteShareId);
        }
    }

    /**
     * Scans the list linearly, skipping null entries, and keeps the last index whose share id
     * equals shareId. At most one entry is removed and the adapter notified; an empty id or no
     * match changes nothing.
     */
    public void removeShare(String shareId){
		int deleteIndex = -1;
		if (!TextUtils.isEmpty(shareId)){
			int count = shares.size();
			for (int i=0;i<count;i++){
				Share share = shares.get(i);
				deleteIndex = share!=null && share.getShare_id().equals(shareId) ? i : deleteIndex;
			}
			if (deleteIndex != -1){
				shares.remove(deleteIndex);
				adapter.notifyDataSetChanged();
			}

		}
	}
}
