/*
 * Shows the details of one points-redemption item, chosen by the `point_id` argument. All fetching
 * and view filling go through `IntegrationLoader`, which receives this fragment and its views and
 * reports failures through `showError`. Clicks on next and submit first pass a login check, while
 * detail and share go straight to the loader. Pull-down refresh sets the static force flag and
 * reloads, and destroying the fragment cancels the loader's two countdown timers.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.logic.IntegrationLoader;
import com.android.pba.view.BackButton;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 积分详情的界面
 * 
 */
public class IntegrationFragment extends BaseFragmentWithCount implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	// 是否强制刷新
	public static boolean forceRefresh = false;
	/**
	 * Inflated once in `onCreate` and returned again by every `onCreateView` call.
	 */
	private View rootView;
	private TextView nextView, startTimeView, nameView, introView, needPointView, needPriceView, countsView, timerView, detailView;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private ImageView productImage;
	private Button submitButton, shareButton;
	private IntegrationLoader loader;
	private String pointId;
	private PullToRefreshScrollView scrollView;

	// 点击刷新的监听
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	public static IntegrationFragment newInstance(String pointId) {
		IntegrationFragment fragment = new IntegrationFragment();
		Bundle args = new Bundle();
		args.putString("point_id", pointId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_integration, null);
		loader = new IntegrationLoader(getActivity());
		// Expects the argument bundle from `newInstance`; without any arguments this line throws
		// `NullPointerException`.
		pointId = getArguments().getString("point_id");
		// `initViews` must come before `loadData`, because the loader is handed these view fields,
		// which are null until looked up.
		initViews();
		loadData();
	}

	/**
	 * 初始化试图
	 */
	private void initViews() {
		shareButton = (Button) rootView.findViewById(R.id.write_share_btn);
		((TextView) rootView.findViewById(R.id.header_name)).setText("积分");
		nextView = (TextView) rootView.findViewById(R.id.integration_tv_next);
		// 显示说明
		detailView = (TextView) rootView.findViewById(R.id.integration_tv_showDetail);

		// 还回
		((BackButton) rootView.findViewById(R.id.back_btn)).setVisibility(View.INVISIBLE);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		// 以下是信息
		startTimeView = (TextView) rootView.findViewById(R.id.integration_tv_startTime);
		nameView = (TextView) rootView.findViewById(R.id.integration_tv_name);
		needPointView = (TextView) rootView.findViewById(R.id.integration_tv_needPoint);
		needPriceView = (TextView) rootView.findViewById(R.id.integration_tv_needPrice);
		countsView = (TextView) rootView.findViewById(R.id.integration_tv_counts);
		introView = (TextView) rootView.findViewById(R.id.integration_tv_simpleIntroduce);
		timerView = (TextView) rootView.findViewById(R.id.integration_tv_timer);
		// 商品图片
		productImage = (ImageView) rootView.findViewById(R.id.integration_img_product);
		// 提交按钮
		submitButton = (Button) rootView.findViewById(R.id.integration_btn_submit);

		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.integrationFragment_scroll_mainScroll);
		// 设置监听器
		nextView.setOnClickListener(this);
		detailView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		// The share button starts hidden; this class never shows it again itself.
		shareButton.setVisibility(View.GONE);
		blankView.setTipText("无法获取到数据");
		blankView.setActionText("请点此刷新");
		blankView.setOnActionClickListener(retryListener);
		// Both the action text and the button on the blank view retry the load.
		blankView.setOnBtnClickListener(retryListener);
		// 设置mode是下滑刷新，只能往下拉
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(this);
		// Lets the user keep scrolling while the refresh is running.
		scrollView.setScrollingWhileRefreshingEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// Clears every child of the old container, not only `rootView`, so the view can be
			// returned again.
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Passes the current views and point id on each call, so every reload goes through the
		// same loader instance.
		loader.load(this, loadingLayout, startTimeView, nameView, introView, productImage, needPointView, needPriceView, countsView, submitButton, nextView,
				timerView, scrollView, pointId, detailView);
	}

	/**
	 * 加载失败提示
	 * 
	 * @param error
	 */
	public void showError(String error) {
		loadingLayout.setVisibility(View.GONE);
		// Hides the whole content area, leaving only the blank view with the error text.
		scrollView.setVisibility(View.GONE);
		blankView.setTipText(error);
		blankView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integration_tv_next:
			// 切换下一个
			if(autoJudgeAndLogin()){
			loader.handleClick(nextView);
			}
			break;
		case R.id.integration_tv_showDetail:
			// 显示说明
			loader.showDetail();
			break;
		case R.id.integration_btn_submit:
			if(autoJudgeAndLogin()){
			loader.handleClick(submitButton);
			}
			break;
		case R.id.write_share_btn:
			loader.share();
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Posting defers the reload to the UI queue, so it runs after this refresh callback has
		// returned.
		submitButton.post(new Runnable() {

			@Override
			public void run() {
				// 设置强制刷新
				forceRefresh = true;
				// The force flag is static and shared by every instance, and this class sets it
				// but never clears it.
				loadData();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is null if `onCreate` never ran.
		if (loader != null) {
			CountDownTimer counDownTimer = loader.getStartTimer();
			if (counDownTimer != null) {
				// Cancelling both timers keeps their ticks from touching views after the fragment
				// is destroyed.
				counDownTimer.cancel();
			}
			counDownTimer = loader.getEndTimer();
			if (counDownTimer != null) {
				counDownTimer.cancel();
			}
		}
	}
	
	@Override
	protected void initFragment() {
		super.initFragment();
		// Installs the login helper that the click checks use, passing null as its second
		// argument.
		setTouristLoginUtil(new TouristLoginManager(getActivity(),null));
	}

}
