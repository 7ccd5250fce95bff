/*
 * Shows the mine tab: a header with the avatar and either the nickname or a login prompt, over a
 * RecyclerView of one order header and nine menu rows. The rows are built once per view, then the
 * presenter loads with -1. After that it reloads with 0 when the tab is shown again, when the
 * tourist login state changes, or when a MineEvent arrives that is neither a profile update nor a
 * binding update it can apply. Presenter results come back through the MineView methods. These
 * update the header views or push data into MineAdapter; order counts are written into the shared
 * orderHeader entity, and the whole list is handed over again.
 */
package com.android.pba.module.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的: user header over MineAdapter's zoom picture, order header and menu rows.
 */
public class MineFragment extends BaseFragment implements MineContract.MineView, View.OnClickListener {

    /**
     * Set by the presenter's constructor through setPresenter; onCreateView and every reload path
     * assume it is already set.
     */
    private MineContract.MinePresenter presenter;
    private View rootView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView loginText;

    private MineAdapter mineAdapter;
    private final List<MineListEntity> items = new ArrayList<>();
    /**
     * Kept so showOrderCount can update the counts in place; it is always the first element of
     * items.
     */
    private MineListEntity orderHeader;
    /**
     * The last profile shown, or null when logged out; the avatar click uses it to choose between
     * the user's home page and login.
     */
    private Mine mine;
    /**
     * Until the full binding status has loaded once, binding events from MineEvent are not applied
     * to the adapter and instead cause a full reload.
     */
    private boolean hasThirdAccountStatus;

    public static MineFragment newInstance(int type) {
        MineFragment fragment = new MineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setPresenter(MineContract.MinePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setTouristLoginUtil(new TouristLoginManager(getActivity(), new TouristLoginManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLoginSuccess, TouristLoginEvent event) {
                // mineAdapter is null until onCreateView runs, so a login change before the view
                // exists does not start a load.
                if (mineAdapter != null) {
                    presenter.load(0);
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        avatarImage = (ImageView) rootView.findViewById(R.id.mine_header_image_view);
        nameText = (TextView) rootView.findViewById(R.id.user_name);
        loginText = (TextView) rootView.findViewById(R.id.txt_login);
        avatarImage.setOnClickListener(this);
        loginText.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mineAdapter = new MineAdapter(getActivity());
        recyclerView.setAdapter(mineAdapter);
        buildItems();
        // Runs after buildItems, so orderHeader exists by the time showOrderCount writes into it.
        presenter.load(-1);
        return rootView;
    }

    /**
     * The order header, then rows 0 to 8 whose ids MineAdapter switches on.
     */
    private void buildItems() {
        // Clearing first keeps a repeated onCreateView from doubling the rows.
        items.clear();
        orderHeader = new MineListEntity();
        orderHeader.setId("-1");
        // Type 1 marks the order header row; addItem gives every menu row type 0.
        orderHeader.setType(1);
        items.add(orderHeader);
        addItem("0", "我的钱包", R.drawable.icon_qb);
        addItem("1", "我的晒单", R.drawable.mine_share_icon);
        addItem("2", getString(R.string.mine_bean_code), R.drawable.mine_bean_code);
        addItem("3", "合并订单", R.drawable.mine_myordor);
        addItem("4", getString(R.string.mine_location), R.drawable.mine_package_icon);
        addItem("5", getString(R.string.mine_server_center), R.drawable.mine_server_icon);
        addItem("6", "账号绑定", R.drawable.icon_account);
        addItem("7", "清除缓存", R.drawable.icon_mine_cache);
        addItem("8", "我的设置", R.drawable.mine_set_icon);
        mineAdapter.addItems(-1, items);
    }

    private void addItem(String id, String name, int icon) {
        MineListEntity entity = new MineListEntity();
        entity.setId(id);
        entity.setName(name);
        entity.setUrl(icon);
        entity.setType(0);
        items.add(entity);
    }

    @Override
    public void showMine(Mine mine) {
        this.mine = mine;
        // The presenter can answer before the view exists; the profile is still recorded in mine.
        if (nameText == null) {
            return;
        }
        nameText.setText(mine.getMember_nickname());
        nameText.setVisibility(View.VISIBLE);
        loginText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mine.getAvatar())) {
            avatarImage.setImageResource(R.drawable.no_face_circle);
        } else {
            ImageLoader.getInstance().displayCircleImage(getActivity(), mine.getAvatar() + "!appavatar", avatarImage);
        }
    }

    @Override
    public void showLoggedOut() {
        mine = null;
        if (nameText == null) {
            return;
        }
        nameText.setVisibility(View.GONE);
        loginText.setVisibility(View.VISIBLE);
        avatarImage.setImageResource(R.drawable.no_face_circle);
    }

    @Override
    public void showOrderCount(MineListEntity.OrderNumBean orderNum) {
        orderHeader.setOrderNumBean(orderNum);
        // Hands the same items list to the adapter again, so it redraws the header with the new
        // counts.
        mineAdapter.addItems(-1, items);
    }

    @Override
    public void showThirdAccountStatus(ThirdAccountStatusEntity status) {
        hasThirdAccountStatus = true;
        mineAdapter.setThirdAccountStatus(status);
    }

    @Override
    public void showUnreadCount(String count) {
        // The unread badge is drawn by MainActivity; in any other host, or with an empty count,
        // nothing is shown.
        if (getActivity() instanceof MainActivity && !TextUtils.isEmpty(count)) {
            ((MainActivity) getActivity()).tipShowFormat(count);
        }
    }

    @Override
    public void showCacheSize(String size) {
        mineAdapter.setCacheSize(size);
    }

    /**
     * Profile, bindings, VIP and order changes made on other screens.
     */
    public void onEventMainThread(MineEvent event) {
        if (event == null || mineAdapter == null) {
            return;
        }
        int type = event.getEventType();
        if ((type == MineEvent.ACCOUNT_WEI_XIN || type == MineEvent.ACCOUNT_QQ || type == MineEvent.ACCOUNT_WEI_BO)
                && hasThirdAccountStatus) {
            // For a binding event, the response is cast to String and only that account's entry is
            // updated.
            mineAdapter.setThirdAccountInfo(type, (String) event.getResponse());
        } else if (type == MineEvent.MINE) {
            // The presenter posts this event after each profile load, so showMine runs twice for
            // one load.
            showMine((Mine) event.getResponse());
        } else {
            // Any other event type reloads everything with mode 0.
            presenter.load(0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switches trigger a reload only after the view has been built.
        if (!hidden && mineAdapter != null) {
            presenter.load(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_header_image_view:
                if (mine != null) {
                    Navigator.startActivityWithExtras(getActivity(), UserHomePageActivity.class,
                            "memberId", mine.getMember_id());
                } else {
                    // Without a profile, the avatar uses the same login path as the login text.
                    autoJudgeAndLogin();
                }
                break;
            case R.id.txt_login:
                autoJudgeAndLogin();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate; detach makes late network results
        // stop at the presenter.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.detach();
        }
    }
}
