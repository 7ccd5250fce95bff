/*
 * Runs the shopping-cart screen. It builds the goods list, wraps the cart adapter in a header
 * adapter so an instruction header can be shown, and asks a cart presenter to load: -1 for normal
 * loads and -2 for pull-to-refresh. The presenter is given this fragment, and the contract methods
 * overridden here show the list, the empty or error blank view, the instruction header, the
 * recommended items, the promotion text and the selected total. Edit mode switches the bottom
 * button between paying for and deleting the selected goods. Deletion is posted from here, after
 * which the cart reloads and the badge count drops. Bus events reload the cart, and onDestroy
 * undoes the setup done in onCreate.
 */
package com.android.pba.module.shopcart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.CarPromotionsEntity;
import com.android.pba.entity.DeleteGoodsEntity;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.ShopCartEvent;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.pay.PayActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.SmoothCheckBox;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartFragment extends BaseFragmentWithCount implements View.OnClickListener, ShopCartContract.CartPresenter {

    private PBABaseActivity activity;
    private View rootView;
    private TextView headerMenu;
    private View loadingLayout;
    private ShopCarBlankView blankView;
    private TextView promotionView;
    private PBAPtrFrameLayout refreshLayout;

    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private ShopCartAdapter cartAdapter;
    private View instructionHeader;
    private SmoothCheckBox selectAllCheckBox;

    private TextView totalPriceView;
    private TextView settleButton;
    private TextView instructionTitle;
    private TextView instructionContent;

    /**
     * True while the list is in delete mode. It decides whether settle deletes or pays, and how
     * the bottom button looks.
     */
    private boolean editMode;
    /**
     * The selected count from the last updateGoodsNum, shown in the button label outside edit
     * mode.
     */
    private int totalCount;
    private ShopCartContract.CartView presenter;
    /**
     * Holds the items parsed in deleteGoods(String) for the blank view. While it is empty,
     * showEmptyState asks the presenter for them.
     */
    private List<GoodsItemEntity> goodsList = new ArrayList<>();
    /**
     * Created on first use by showLoadDialog. The callbacks check it for null because a result can
     * arrive before any dialog was shown.
     */
    private LoadDialog loadDialog;

    @Override
    public void setPresenter(ShopCartContract.CartView presenter) {
        attachView(presenter);
    }

    /**
     * The "type" argument is required, because initViews calls equals on it. A fragment created
     * without this factory fails there.
     */
    public static CartFragment newInstance(String type) {
        CartFragment cartFragment = new CartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        cartFragment.setArguments(bundle);
        return cartFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PBABaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists before the first load in onCreateView; onDestroy
        // detaches it.
        presenter = new CartPresenterImpl(activity, this);
        // Registers the onEventMainThread handlers below with the bus; onDestroy unregisters them.
        de.greenrobot.event.EventBus.getDefault().register(this);
        ZhugeAnalytics.trackEvent(R.string.zhuge_see_shop_cart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logError("devuser", "--- onCreateView ---");
        rootView = inflater.inflate(R.layout.activity_shop_cart_new, container, false);
        initViews();
        initListeners();
        // Every newly created view starts a normal load with code -1.
        presenter.load(-1);
        return rootView;
    }

    public void reload() {
        presenter.load(-1);
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        headerMenu = (TextView) rootView.findViewById(R.id.header_menu);
        headerMenu.setText(getString(R.string._edit));

        TextView mTitle = (TextView) rootView.findViewById(R.id.header_name);
        mTitle.setText(getString(R.string.mine_cart));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.id_toorbar);
        Bundle bundle = getArguments();
        String type = bundle.getString("type");
        // Only the "cart" type keeps a visible back icon and lets the navigation click finish the
        // activity. Other types get a transparent icon, and the click does nothing.
        if (!type.equals("cart")) {
            toolbar.setNavigationIcon(R.color.transparent);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments().getString("type").equals("cart")) {
                    activity.finish();
                }
            }
        });
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (ShopCarBlankView) rootView.findViewById(R.id.blank_view);
        promotionView = (TextView) rootView.findViewById(R.id.tv_promotion);
        refreshLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_cart);
        assert recyclerView != null;
        // The header adapter wraps cartAdapter so the instruction header can be added above the
        // goods rows and removed again.
        headerAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter();
        recyclerView.addItemDecoration(new DividerItemDecoration2(activity, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cartAdapter = new ShopCartAdapter(activity);
        headerAdapter.setAdapter(cartAdapter);
        // Inflated once without a parent. It is only attached to the list when removeGoods
        // supplies instructions.
        instructionHeader = LayoutInflater.from(activity).inflate(R.layout.header_shop_instructions, null);
        instructionTitle = (TextView) instructionHeader.findViewById(R.id.tv_instruction_title);
        instructionContent = (TextView) instructionHeader.findViewById(R.id.tv_instruction_content);
        recyclerView.setAdapter(headerAdapter);
        selectAllCheckBox = (SmoothCheckBox) rootView.findViewById(R.id.check_box_select_all);
        totalPriceView = (TextView) rootView.findViewById(R.id.tv_total_price);
        settleButton = (TextView) rootView.findViewById(R.id.tv_settle);
        // Starts at a total of 0.00 and a count of 0, which also sets the first button label.
        updateGoodsNum("0.00", 0);
    }

    private void initListeners() {
        rootView.findViewById(R.id.tv_all).setOnClickListener(this);
        // Pull-to-refresh loads with code -2. selectGoods ends the refresh on success and checkout
        // ends it on failure.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新
                presenter.load(-2);
            }
        });
        // The check state is read before the box is toggled, so the adapter and the box receive
        // the same new value.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cartAdapter.selectAll(!selectAllCheckBox.isChecked());
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked(), true);
            }
        });
        // The adapter reports selection changes to the presenter and all-selected changes back to
        // the box. The second argument to setChecked is true only when the box is being checked.
        cartAdapter.setOnCartChangeListener(new ShopCartAdapter.OnCartChangeListener() {
            @Override
            public void onSelectionChanged(Map<String, GoodsList> selectMap) {
                presenter.showSelectedGoods(selectMap);
            }

            @Override
            public void onAllSelectedChanged(boolean isAllSelected) {
                if (isAllSelected) {
                    selectAllCheckBox.setChecked(true, true);
                } else {
                    selectAllCheckBox.setChecked(false, false);
                }
            }
        });
        settleButton.setOnClickListener(this);
        headerMenu.setOnClickListener(this);
    }

    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(activity);
        }
        loadDialog.show();
    }

    /**
     * Shows a loaded list. It closes the dialog and the loading layout, switches away from the
     * blank view through showList (which also ends edit mode), and then passes the list to the
     * adapter with code -1.
     */
    @Override
    public void removeGoodsList(List<GoodsList> list) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (blankView.getVisibility() == View.VISIBLE) {
            showList();
        }
        cartAdapter.setGoodsList(-1, list);
    }

    /**
     * Shows the empty cart. It closes the dialog, ends any refresh, hides the loading layout and
     * shows the blank view.
     */
    @Override
    public void loadPromotions() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        loadingLayout.setVisibility(View.GONE);
        showEmptyState();
    }

    /**
     * Shows the error blank view after a failed load; its action retries with a normal load.
     */
    @Override
    public void clearCart() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadingLayout.setVisibility(View.GONE);
        showErrorState();
    }

    private void showEmptyState() {
        blankView.setVisibility(View.VISIBLE);
        headerMenu.setVisibility(View.GONE);
        // Instructions are requested only while no items are held, so once deleteGoods(String) has
        // filled goodsList, later empty states don't ask again.
        if (goodsList.size() == 0) {
            presenter.showEmptyInstructions();
        }
    }

    private void showErrorState() {
        blankView.setVisibility(View.VISIBLE);
        headerMenu.setVisibility(View.GONE);
        blankView.showErrorView();
        blankView.setOnBlankClick(new ShopCarBlankView.OnBlankClickListener() {
            @Override
            public void onAction() {
                presenter.load(-1);
            }
        });
    }

    /**
     * Going back to the list always leaves edit mode and resets the menu text and the button.
     */
    private void showList() {
        blankView.setVisibility(View.GONE);
        headerMenu.setVisibility(View.VISIBLE);
        headerMenu.setText(getString(R.string._edit));
        editMode = false;
        cartAdapter.setEditMode(editMode);
        updateSettleButton();
    }

    /**
     * Handles a pull-to-refresh result: it ends the refresh and passes the list to the adapter
     * with code -2.
     */
    @Override
    public void selectGoods(List<GoodsList> goods) {
        refreshLayout.refreshComplete();
        cartAdapter.setGoodsList(-2, goods);
    }

    /**
     * Returns the tag inherited from the base fragment; the delete request is posted with it.
     */
    public String getRequestTag() {
        return tag;
    }

    /**
     * Handles a failed pull-to-refresh: it ends the refresh and shows a retry toast.
     */
    @Override
    public void checkout() {
        refreshLayout.refreshComplete();
        ToastUtils.showShortToast("刷新失败,请重试！");
    }

    /**
     * For goodsPrice "12.50" the text becomes "¥12.50" and the dot sits at index 3. SpanUtil then
     * gets the range 0 to 1 for the currency sign and 3 to 6 for the fraction. Without a dot, the
     * second range is -1, -1. The count is stored and the button is relabelled.
     */
    @Override
    public void updateGoodsNum(String goodsPrice, int goodsNum) {
        totalPriceView.setText("¥" + goodsPrice);
        String tempPrice = totalPriceView.getText().toString();
        int i = tempPrice.indexOf(".");
        SpannableStringBuilder ssb;
        if (i == -1) {
            ssb = SpanUtil.createSmallSizeText(tempPrice, 0, 1, -1, -1);
        } else {
            ssb = SpanUtil.createSmallSizeText(tempPrice, 0, 1, i, tempPrice.length());
        }
        totalPriceView.setText(ssb);
        totalCount = goodsNum;
        updateSettleButton();
    }

    private void updateSettleButton() {
        if (editMode) {
            settleButton.setText(getString(R.string.delete_shop));
            settleButton.setBackgroundResource(R.drawable.hotpink_shape_other_selector);
            settleButton.setTextColor(getResources().getColor(R.color.pba_color_red));
        } else {
            settleButton.setBackgroundResource(R.drawable.shape_range_radius_red);
            settleButton.setTextColor(getResources().getColor(R.color.white));
            // A count of 3 gives the settle text followed by "(3)", while 0 shows the settle text
            // alone.
            if (totalCount == 0) {
                settleButton.setText(getString(R.string.settle));
            } else {
                String value = String.format("%s%s%s%s", getString(R.string.settle), "(", totalCount, ")");
                settleButton.setText(value);
            }
        }
    }

    /**
     * Shows instructions above the list. The header is added only when none is attached, so
     * repeated calls just update its text. An empty title is hidden.
     */
    @Override
    public void removeGoods(String title, String content) {
        if (instructionHeader != null) {
            if (headerAdapter.getHeaderView() == null) {
                headerAdapter.addHeaderView(instructionHeader);
            }
            if (TextUtils.isEmpty(title)) {
                instructionTitle.setVisibility(View.GONE);
            } else {
                instructionTitle.setText(title);
                instructionTitle.setVisibility(View.VISIBLE);
            }
            instructionContent.setText(content);
        }
    }

    /**
     * Removes the instruction header if one is attached.
     */
    @Override
    public void refreshCart() {
        if (headerAdapter.getHeaderView() != null) {
            headerAdapter.removeHeaderView(instructionHeader);
        }
    }

    public void attachView(ShopCartContract.CartView view) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                cartAdapter.selectAll(!selectAllCheckBox.isChecked());
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked(), true);
                break;
            case R.id.tv_settle:
                settle();
                break;
            case R.id.header_menu:
                // Toggling edit mode clears the selection and zeroes the count and the price, so
                // goods picked for paying don't carry over into deleting, or the other way round.
                // The price is set as plain text here, without the spans that updateGoodsNum
                // applies.
                editMode = !editMode;
                if (editMode) {
                    headerMenu.setText(getString(R.string.finish));
                } else {
                    headerMenu.setText(getString(R.string._edit));
                }
                cartAdapter.setEditMode(editMode);
                cartAdapter.notifyDataSetChanged();
                cartAdapter.clearSelection();
                totalCount = 0;
                selectAllCheckBox.setChecked(false);
                totalPriceView.setText("¥0.0");
                updateSettleButton();
                break;
        }
    }

    private void settle() {
        // Both branches use the same selection: edit mode sends it to delete confirmation,
        // otherwise it goes to payment.
        final List<GoodsList> goodsList = cartAdapter.getSelectedGoods();
        if (editMode) {
            confirmDelete(goodsList);
        } else {
            goToPay(goodsList);
        }
    }

    private void goToPay(List<GoodsList> goodsList) {
        // A null or empty selection stops here with a toast. Otherwise the list is cast to
        // Serializable for the intent, so its runtime type must implement that interface.
        if (goodsList == null || goodsList.isEmpty()) {
            ToastUtils.showShortToast("请选择要结算的商品!");
            return;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("select_goods_list", (Serializable) goodsList);
        startActivity(intent);
    }

    /**
     * Deletion starts only from the dialog's confirm button, which dismisses the dialog first.
     */
    private void confirmDelete(final List<GoodsList> goodsList) {

        if (goodsList == null || goodsList.isEmpty()) {
            ToastUtils.showShortToast("请选择要删除的商品!");
            return;
        }
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setTip("是否确认删除商品");
        tipDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                deleteGoods(goodsList);
            }
        });
        tipDialog.show();
    }

    /**
     * 组装删除商品的请求参数，返回 [参数 json, 商品总数]
     */
    private String[] buildDeleteParams(List<GoodsList> goodsList) {
        int length = goodsList.size();
        List<DeleteGoodsEntity> mList = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < length; i++) {
            // The id sent depends on the type: 1 uses bn_goods_id, 2 point_log_id, 3
            // snap_up_log_id, 4 p_ma_use_id and 5 bargain_collect_id. Any other value falls back
            // to bn_goods_id.
            String type = goodsList.get(i).getType();
            DeleteGoodsEntity deleteEntity = new DeleteGoodsEntity();
            String id;
            if ("1".equals(type)) {// 普通商品
                id = goodsList.get(i).getBn_goods_id();
            } else if ("2".equals(type)) {// 积分商品
                id = goodsList.get(i).getPoint_log_id();
            } else if ("3".equals(type)) {// 抢购商品
                id = goodsList.get(i).getSnap_up_log_id();
            } else if ("4".equals(type)) {
                id = goodsList.get(i).getP_ma_use_id();
            } else if ("5".equals(type)) {// 砍价商品
                id = goodsList.get(i).getBargain_collect_id();
            } else {
                id = goodsList.get(i).getBn_goods_id();
            }
            // goods_num must parse as an integer, or Integer.valueOf throws. Items with counts 2
            // and 3 give a total of "5".
            total = total + Integer.valueOf(goodsList.get(i).getGoods_num());
            deleteEntity.setId(id);
            deleteEntity.setType(type);
            mList.add(deleteEntity);
        }

        // The id and type pairs become one JSON array string, which is sent as the "params" form
        // field.
        String ids = new Gson().toJson(mList);
        return new String[]{ids, String.valueOf(total)};
    }

    private void deleteGoods(final List<GoodsList> goodsList) {
        // The dialog shown here is dismissed in both the success and the error callback.
        showLoadDialog();
        final String[] params = buildDeleteParams(goodsList);
        Map<String, String> map = new HashMap<>();
        map.put("params", params[0]);
        VolleyManager manager = VolleyManager.getInstance();
        manager.post("http://app.store.example/api/cart/delcartitem/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                loadDialog.dismiss();
                // On success the cart reloads, the price and the selection are reset, and the
                // badge drops by the deleted total held in params[1].
                presenter.load(-1);
                totalPriceView.setText("¥0.0");
                cartAdapter.clearSelection();
                if (params != null && params.length > 1) {
                    CartBadgeUtil.updateCartCount(computeCartNum(params[1]));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                ToastUtils.showShortToast("删除失败!" + error.getErrMsg());
            }
        }, getRequestTag());
    }

    /**
     * Subtracts the deleted count from the cart total held in the application's "mine" object: 7
     * held and 5 deleted give "2". A missing object, or more deleted than held, gives "0". Both
     * values must parse as integers.
     */
    private String computeCartNum(String cartNum) {
        Object obg = UIApplication.getInstance().getObjMap().get("mine");
        if (obg != null) {
            int preNum = Integer.valueOf(((Mine) obg).getCart_goods_total_num());
            int currentNum = Integer.valueOf(cartNum);
            if (preNum >= currentNum) {
                return String.valueOf(preNum - currentNum);
            }
        }
        return "0";
    }

    /**
     * Any non-null GoodsList posted on the bus reloads the cart with the loading dialog shown.
     */
    public void onEventMainThread(GoodsList goodsList) {
        if (goodsList != null) {
            showLoadDialog();
            presenter.load(-1);
        }
    }

    public void onEventMainThread(ShopCartEvent event) {
        if (event != null) {
            refreshCart2();
        }
    }

    /**
     * Mine events refresh the cart only while the blank view is showing.
     */
    public void onEventMainThread(MineEvent event) {
        if (event != null && blankView.getVisibility() == View.VISIBLE) {
            refreshCart2();
        }
    }

    /**
     * The selection is cleared before its now-empty map goes to the presenter, so the total
     * resets. Then the box is unchecked and the cart reloads.
     */
    private void refreshCart2() {
        cartAdapter.clearSelection();
        presenter.showSelectedGoods(cartAdapter.getSelectedMap());
        selectAllCheckBox.setChecked(false);
        presenter.load(-1);
    }

    /**
     * Detaches the presenter, stops the adapter's timers and leaves the bus before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        presenter.detach();
        cartAdapter.cancelAllTimers();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Parses the JSON into GoodsItemEntity items and keeps them in goodsList, so showEmptyState
     * won't request them again. It then shows the items in the blank view.
     */
    @Override
    public void deleteGoods(String byResult) {
        Type type = new TypeToken<List<GoodsItemEntity>>() {
        }.getType();
        goodsList = new Gson().fromJson(byResult, type);
        blankView.showList(goodsList);
    }

    /**
     * Joins promotion names with an empty line between them, so names A and B give A, an empty
     * line, then B. A null list leaves the text as it was.
     */
    @Override
    public void setPromotions(List<CarPromotionsEntity> promotions) {
        if (promotions != null) {
            int length = promotions.size();
            String carPromotion = "";
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(carPromotion)) {
                    carPromotion = carPromotion + "\n\n" + promotions.get(i).getName();
                } else {
                    carPromotion = promotions.get(i).getName();
                }
            }
            promotionView.setText(carPromotion);
        }
    }

}
