package com.android.pba.module.homepage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.module.base.BaseFragment;

/**
 * 用户主页所有二级fragment要求继承的基类。
 */
public abstract class UserHomeBaseFragment extends BaseFragment {
    //fragment都要求有memberId参数
    //memberId，表示用户id，即这个fragment展示用户id对应用户的用户主页一部分
    public String memberId;

    //fragment的根view,方便刷新时移除被添加的view
    public View rootView;
    //表示是否已经加载过数据
    public boolean dataLoaded;

    /**
     * Set in onAttach by casting; attaching to any other activity throws ClassCastException.
     */
    public UserHomePageActivity homePageActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation. A reused view must leave its old parent first,
        // because Android throws if a view that has a parent is added to another container.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        } else {
            //这里脱离 和 rootView 的联系
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 内容view的创建，根view添加到rootView。
     *
     * @return the content view
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    //获取数据，方法将在dataLoaded == false && isVisibleToUser == true 调用。
    //之后dataLoaded == true
    public abstract void loadData(int refreshType);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads once, the first time the attached fragment becomes visible, with load type -1. This
        // class never resets dataLoaded, so later loads go through refresh().
        if (!dataLoaded && isVisibleToUser && homePageActivity != null) {
            //获取数据
            loadData(-1);

            //用户对fragment可见，并且fragment没有被更新
            dataLoaded = true;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.homePageActivity = (UserHomePageActivity) activity;
        // Requires arguments holding "memberId", as newInstance supplies.
        this.memberId = getArguments().getString("memberId");
        // The pager hints its current page before attaching it; that first load starts here.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity reference is dropped only when the activity is finishing.
        if (homePageActivity.isFinishing()) {
            homePageActivity = null;
        }
    }

    //要求可刷新的fragment实现此方法
    public abstract void refresh();
}
