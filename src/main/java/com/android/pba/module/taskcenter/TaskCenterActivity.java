/*
 * Shows the task-center list in a RecyclerView wrapped in a pull-to-refresh frame, with a loading
 * view and a blank view for the empty and error states. onCreate builds a ListPresenter around a
 * TaskCenterModel and starts the first load with what = -1. Pull-to-refresh loads with -2, and
 * tapping the blank view retries with -1. The presenter reports back through the PageView
 * callbacks below. The initial-load and refresh callbacks update the views and pass rows to
 * TaskCenterAdapter, while the paging callbacks do nothing.
 */
package com.android.pba.module.taskcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.R;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.base.PageContract;
import com.android.pba.view.BlankView;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 任务中心
 *
 */
public class TaskCenterActivity extends PBABaseActivity
    implements PageContract.PageView<List<TaskExlistDataEntity>> {

  private PBAPtrFrameLayout ptrFrame;
  private View loadingView;
  private BlankView emptyView;
  /**
   * Built in initView with this activity as both host and view, so initView must run before
   * anything calls load.
   */
  private ListPresenter mPresenter;
  private TaskCenterAdapter taskCenterAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_task_center);
    // Order matters: setListener and the first load both use mPresenter and the views that
    // initView assigns.
    initView();
    setListener();
    mPresenter.load(-1);
  }

  private void setListener() {
    ptrFrame.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // -2 marks a pull-to-refresh load, as opposed to -1 for the first load and blank-view
        // retries.
        mPresenter.load(-2);
      }
    });

    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mPresenter.load(-1);
      }
    });
  }

  private void initView() {
    mPresenter = new ListPresenter(this, this, new TaskCenterModel());
    initToolbar(getString(R.string.task_center));
    loadingView = findViewById(R.id.loading_layout);
    emptyView = (BlankView) findViewById(R.id.empty_view);
    ptrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
    RecyclerView recycleView =
        (RecyclerView) findViewById(R.id.recycler_view_task_center);
    recycleView.setLayoutManager(new LinearLayoutManager(this));
    taskCenterAdapter = new TaskCenterAdapter(this);
    recycleView.setAdapter(taskCenterAdapter);
  }

  /**
   * Hides the loading view and shows the blank view with a no-tasks tip and no action, so tapping
   * it is the only retry path.
   */
  @Override public void initEmpty() {
    loadingView.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
    emptyView.setTipText("没有任务！");
    emptyView.setActionGone();
  }

  @Override public void initialize(int what, List<TaskExlistDataEntity> obj) {
    loadingView.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    // setData ignores a null or empty list, so in that case the adapter keeps whatever rows it
    // had.
    taskCenterAdapter.setData(obj);
  }

  @Override public void onRefresh(int what, List<TaskExlistDataEntity> obj) {
    ptrFrame.refreshComplete();
    // The blank view is hidden only when rows arrived; an empty refresh leaves the current screen
    // as it was.
    if (obj != null && !obj.isEmpty()) emptyView.setVisibility(View.GONE);
    taskCenterAdapter.setData(obj);
  }

  @Override public void onLoadMore(int what, List<TaskExlistDataEntity> obj) {

  }

  /**
   * Unlike initEmpty, the action is made visible; the click listener set in setListener retries
   * with -1.
   */
  @Override public void initializeError(String errCode, String msg) {
    loadingView.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
    emptyView.setTipText("出异常了！");
    emptyView.setActionVisible();
  }

  @Override public void onRefreshError(String errCode, String msg) {
    // Only the refresh spinner is stopped; the list and the blank view keep their previous state.
    ptrFrame.refreshComplete();
  }

  @Override public void onLoadMoreError(String errCode, String msg) {

  }

  @Override public void setLoadMoreState(int state) {

  }

  /**
   * The presenter is created in initView, so the one passed here is not stored.
   */
  @Override public void setPresenter(PageContract.PagePresenter presenter) {

  }

  /**
   * Returns TAG, which this class inherits from its base activity.
   */
  @Override public String getFragmentTag() {
    return TAG;
  }
}
