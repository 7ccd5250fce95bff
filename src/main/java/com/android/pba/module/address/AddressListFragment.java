/*
 * Shows the address list and switches between a loading layout, a blank view and the list. The
 * presenter must be attached through setPresenter before onCreateView, because initViews ends by
 * calling presenter.load(-1). The first result arrives in initialize, initEmpty or
 * initializeError. Later changes arrive as AddressEvent posts, which onEventMainThread turns into
 * adapter adds or replacements. The root view is inflated once and reused. The EventBus
 * registration made then is released in onDestroy.
 */
package com.android.pba.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AccountAddressActivity;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.event.AddressEvent;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.base.PageContract.PagePresenter;
import com.android.pba.module.base.PageContract.PageView;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Fragment的作用：初始化Activity中界面上的UI元素，并显示数据。
 */

public class AddressListFragment extends BaseFragmentWithCount implements PageView {

    /**
     * Set through setPresenter and used by initViews, the blank-view retry and onDestroy, so it
     * must be set before the view is created.
     */
    private PagePresenter presenter;
    private View rootView;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private View loadingLayout;
    private BlankView emptyView;
    private TextView addButton;
    /**
     * Controls what a tap on the blank view does. It is true after initEmpty, so a tap opens the
     * add screen. It is false after a load or an error, so a tap reloads.
     */
    private boolean isEmptyState;

    public static AddressListFragment newInstance() {
        Bundle args = new Bundle();
        AddressListFragment fragment = new AddressListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示首次加载的地址数据
     */
    @Override
    public void initialize(int event, Object obj) {
        // The cast is unchecked, so the loader must deliver a List of AddressList.
        showAddresses(event, (List<AddressList>) obj);
    }

    @Override
    public void onLoadMore(int event, Object obj) {
        loadMoreAddresses(event, (List<AddressList>) obj);
    }

    @Override
    public void onRefresh(int event, Object obj) {
        refreshAddresses(event, (List<AddressList>) obj);
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((PagePresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. EventBus registration also happens only here, matching
        // the single unregister in onDestroy.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
            initViews();
            bindListeners();
            EventBus.getDefault().register(this);
        } else {
            // A reused view may still be attached to its old container. It is detached so it can
            // be returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return rootView;
    }

    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAddress();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmptyState) {
                    openAddAddress();
                } else {
                    // Retries with the same event code as the first load.
                    presenter.load(-1);
                }
            }
        });
    }

    private void openAddAddress(){
        Intent intent = new Intent(getActivity(), AccountAddressActivity.class);
        intent.putExtra("tag", AccountAddressActivity.ADD);
        // Passes the cart flag on to the add screen.
        intent.putExtra(AddressListActivity.IS_FROM_CART, ((AddressListActivity) getActivity()).isFromCart());
        startActivityForResult(intent, 1);
    }

    private void initViews() {
        addButton = (TextView) rootView.findViewById(R.id.header_menu);
        addButton.setText(getString(R.string.add));
        TextView headerTitleText = (TextView) rootView.findViewById(R.id.header_name);
        headerTitleText.setText(getString(R.string.mine_location));
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.id_toorbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity through the activity field of the base fragment.
                activity.finish();
            }
        });

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyView = (BlankView) rootView.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new AddressAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The load starts after the adapter is set, so any callback finds the adapter ready.
        presenter.load(-1);
    }

    @Override
    public void initEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Hides the blank view's action. A tap is handled by this fragment's own listener instead.
        emptyView.setActionGone();
        emptyView.setTipText("快去添加收货地址吧！");
        isEmptyState = true;
    }

    public void showAddresses(int event, List<AddressList> addresses) {
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The adapter copies the list.
        adapter.setAddresses(addresses);
        isEmptyState = false;
    }

    public void refreshAddresses(int event, List<AddressList> models) {

    }

    public void loadMoreAddresses(int event, List<AddressList> models) {

    }

    @Override
    public void initializeError(String errorNo, String errorMsg) {
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Shows the action so the user can retry. A tap then reloads because isEmptyState is
        // false.
        emptyView.setActionVisible();
        emptyView.setTipText("抱歉，出异常了！");
        isEmptyState = false;
    }

    @Override
    public void onRefreshError(String errorNo, String errorMsg) {

    }

    @Override
    public void onLoadMoreError(String errorNo, String errorMsg) {

    }

    @Override
    public void setLoadMoreState(int loadMoreState) {

    }

    @Override
    public String getFragmentTag() {
        return tag;
    }

    public void attachPresenter(PagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Closes the screen first when the need-finish extra is set, for every event type, including
     * type 2 from a row selection. Type 0 replaces the row at the adapter's editPosition. Type 1
     * appends a row. Other types only reach the close check.
     */
    public void onEventMainThread(AddressEvent event) {
        if (event != null) {
            //需要时关闭此页面
            AddressListActivity addressListActivity = (AddressListActivity) getActivity();
            if (addressListActivity.isNeedFinish()) {
                getActivity().finish();
            }
            if (event.getEventType() == 0) {
                adapter.updateAddress(event.getAddress());
            } else if (1 == event.getEventType()) {
                // The list now has a row, so the empty message is hidden.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.addAddress(event.getAddress());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter and then unregisters, so no loader result or event reaches this
        // fragment after it is destroyed.
        presenter.detach();
        EventBus.getDefault().unregister(this);
    }
}
