/*
 * Shows a looping banner carousel above a list. onCreate inflates the root view from the "type"
 * argument, starts loading banners, adjusts the height and installs the page listener;
 * onCreateView then returns that prebuilt view. Types 0 to 3 fetch banners from the server, while
 * types 4 and 5 pass the fragment's own entities list to showBanners. The autoScroll flag is
 * shared by the page listener, the lifecycle callbacks and the scroll runnable, which reads it
 * before each advance.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.MyBannerAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.pba.view.LoopCirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerFragment extends BaseFragment {
	
	private static final String TAG = BannerFragment.class.getSimpleName();

	private ViewPager viewPager;
	private LinearLayout bannerLayout;
    private LoopCirclePageIndicator indicator;
    private MyBannerAdapter adapter;
    private Handler handler;
    private Runnable scrollRunnable;
    private List<FindEntity> entities = new ArrayList<FindEntity>();
    private boolean autoScroll = true;
    private int type;
    private View rootView;

	public static BannerFragment newInstance(String type) {
		BannerFragment fragment = new BannerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadBanners();
        adjustBannerHeight();
        initPageListener();
	}

	public void initViews() {
		// With no arguments the type defaults to 3; a type string that is not a number makes
		// parseInt throw. Types 0 and 5 use the share layout, all others the product layout.
		type = getArguments() == null ? 3 : Integer.parseInt(getArguments().getString("type"));
		if (type == 0 || type == 5) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.frag_share_top, null);
		} else {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.frag_product_top, null);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.top);
		bannerLayout = (LinearLayout) rootView.findViewById(R.id.banner_layout);
		indicator = (LoopCirclePageIndicator) rootView.findViewById(R.id.line_indicator);
	}

	private void initPageListener() {
		// Dragging pauses auto-scroll and returning to idle resumes it; the settling state leaves
		// the flag as it was.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE: // 空闲
					autoScroll = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING: // 拖动
					autoScroll = false;
					break;
				default:
					break;
				}
			}

            @Override
            public void onPageSelected(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
	}

    /**
     * 自适应banner的高度
     */
    private void adjustBannerHeight() {
        // Only a screen of exactly 1080 by 1800 gets a fixed 320-pixel pager height; other screens
        // keep the layout's height. The cast requires the pager's parent to be a FrameLayout.
        if (UIApplication.ScreenHeight==1800&&UIApplication.ScreenWidth==1080){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = 320;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is built once in onCreate, so on a later onCreateView it may still sit in the
		// old container; detaching it first lets it be returned again.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeAllViewsInLayout();
		}
		return rootView;
	}

	public void refresh() {
		loadBanners();
	}

	private void loadBanners() {
		// The position code follows the type: 0 gives "6", 1 gives "7", 2 gives "9" and 3 gives
		// "11".
		if (type == 0 || type == 1 || type == 2 || type == 3) {
            String position = "6";
            if (type == 1) {
                position = "7";
            } else if (type == 2) {
                position = "9";
            } else if (type == 3) {
                position = "11";
            }
            Map<String, String> params = new HashMap<>();
            params.put("source", "1");
            params.put("position", position);
			VolleyManager.getInstance().getWithParams("http://app.store.example/api/discovery/itemlist/", params,
					new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {
                            // isAdded() guards both callbacks, so a reply arriving after the
                            // fragment is detached does not touch its views.
                            if (isAdded()) {
                                handleResponse(response);
                            }
						}
					}, new ErrorListener() {
						@Override
						public void onError(VolleyError error) {
                            if (isAdded()) {
                                hideBanner();
                            }
						}
					}, TAG);
		} else if (type == 4 || type == 5) {
			showBanners(entities);
		}
	}

	public void handleResponse(String response) {
		if (VolleyManager.getInstance().isEmptyResponse(response)) {
			viewPager.setVisibility(View.GONE);
			bannerLayout.setVisibility(View.GONE);
		} else {
            Type type = new TypeToken<List<FindEntity>>() {}.getType();
            showBanners(new Gson().fromJson(response, type));
		}
	}

	public void showBanners(List<FindEntity> list) {
		// Only entries with is_open equal to 1 survive filtering. The indicator is hidden for
		// fewer than two entries, and auto-scroll starts only when more than one remains, every
		// 5000 ms.
		if (!list.isEmpty()) {
			entities.clear();
			filterOpenEntities(list);
			bannerLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			if (entities.size() < 2) {
				indicator.setVisibility(View.GONE);
			} else {
				indicator.setVisibility(View.VISIBLE);
				indicator.setmSideBuffer(entities.size());
			}
			adapter = new MyBannerAdapter(getActivity(), entities, type);
			viewPager.setAdapter(adapter);
			indicator.setViewPager(viewPager);
			// The carousel starts at item 3000 rather than 0.
			indicator.setCurrentItem(3000);
			if (entities.size() > 1) {
				startAutoScroll(5000);
			}
		} else {
			viewPager.setVisibility(View.GONE);
			bannerLayout.setVisibility(View.GONE);
		}
	}

	private void hideBanner() {
		viewPager.setVisibility(View.GONE);
		bannerLayout.setVisibility(View.GONE);
	}

	private void filterOpenEntities(List<FindEntity> list) {
		entities.clear();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			FindEntity entity = list.get(i);
			if (entity.getIs_open() == 1) {
				entities.add(entity);
			}
		}
	}

	/**
	 * The handler and runnable are created only once, so repeated calls such as those from
	 * refresh() do not stack timers, and the first call's interval stays in force. The runnable
	 * reposts itself on every tick and only skips advancing while autoScroll is false, the pager
	 * is gone or the fragment is detached.
	 */
	public void startAutoScroll(final int interval) {
		if (handler == null) {
			handler = new Handler();
		}
		if (scrollRunnable == null) {
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
                    if (autoScroll && viewPager != null && isAdded()) {
                        int position = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(++position);
					}
					handler.postDelayed(this, interval);
				}
			};
			handler.postDelayed(scrollRunnable, interval);
		}
	}

	public void stopAutoScroll() {
		// Removing the pending post ends the self-rescheduling loop; scrollRunnable itself is
		// kept.
		if (handler != null && scrollRunnable != null) {
			handler.removeCallbacks(scrollRunnable);
			handler = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list is cleared and dropped before the scroll loop is stopped.
		if (entities != null) {
			entities.clear();
			entities = null;
		}
		stopAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused the runnable keeps ticking but does not advance the pager; onResume
		// re-enables advancing.
		autoScroll = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		autoScroll = true;
	}

}
