/*
 * Drives the wallet screen: balance header, activation state, first-charge text, the red-packet
 * exchange offer and a list of wallets. onCreate builds the header, footer and list, then asks
 * WalletBalanceDao for the balance, activation state and exchange offers; the dao answers through
 * this activity's WalletBalanceListener callbacks. The activation callback stores resultCode and
 * then loads the first-charge config, whose text depends on that code. Pull-to-refresh reissues
 * the same requests. A successful exchange reloads the balance and subtracts the spent points from
 * the shared Mine object, and onActivityResult applies the activation code and charged amount
 * returned by other screens.
 */
package com.android.pba.module.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.WalletAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.PayDialog;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.Mine;
import com.android.pba.entity.RedEntity;
import com.android.pba.entity.WalletEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.RaiseTextView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包
 */
public class RedActivity extends PBABaseActivity implements
        View.OnClickListener, WalletBalanceListener, LoadMoreListView.OnRefreshListener {

    static final String TAG = RedActivity.class.getSimpleName();
    private View mFooterView;
    private View mHeaderView;
    private TextView mTextView;
    private LoadMoreListView mListView;
    private LinearLayout mLoadmoreLayout, mLoadLayout;
    private TextView mFirstTextView;
    private RaiseTextView mBalanceTextView;
    private WalletAdapter adapter;
    private List<WalletEntity> wallets = new ArrayList<WalletEntity>();
    private RedActivity _this;
    /**
     * Read from the application's object map at creation; a successful exchange edits it and puts
     * it back under the same key.
     */
    private Mine mine;
    /**
     * -2 means not yet known; doIsActOver sets it to 1 (activated), 0 (not activated) or another
     * failure code, and onActivityResult can overwrite it. The password button opens its screen
     * only at 1.
     */
    private int resultCode = -2;
    private WalletBalanceDao dao;
    private RedEntity mRed;
    private PayDialog mPayDialog;
    private WalletEntity mExchangeWallet;
    /**
     * One-based page of the wallet list; getMoreWallets increments it before requesting,
     * doGetMoreWallets steps it back on error, and refresh or a successful exchange resets it to
     * 1.
     */
    private int page = 1;
    /**
     * Never assigned here, so the adapter is created with 0; doGetWalletBance sets the real total
     * later through setTotal.
     */
    private int walletTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        setContentView(R.layout.activity_red);
        mine = (Mine) UIApplication.getInstance().getObjMap()
                .get("mine");
        // Header and footer must exist before initView, which adds them to the list.
        initHeaderView();
        iniFooterView();
        initView();
        // The dao is created after the views because its callbacks write to them.
        dao = new WalletBalanceDao(this);
        dao.setBalanceListener(this);
        // The false flags mean this first load animates the balance and shows no activation
        // toasts.
        dao.getWalletBalance(false);
        dao.isActivated(false);
        dao.listExchangeWallets(false);
    }

    private void initView() {
        initToolbar("我的钱包");
        ((TextView) findViewById(R.id.header_menu)).setText("账单");
        mListView = (LoadMoreListView) findViewById(R.id.red_lv);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        // The header goes on before setAdapter, the order older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        adapter = new WalletAdapter(this, wallets, walletTotal);
        mListView.setAdapter(adapter);
        mListView.addFooterView(mFooterView);
        mListView.setOnRefreshListener(this);
        mPayDialog = new PayDialog(this);
        // The dialog's confirm button runs dialogListener, which exchanges the offer stored in
        // mExchangeWallet.
        mPayDialog.setSureListener(dialogListener);
    }

    /**
     * 初始化HeaderView
     */
    private void initHeaderView() {
        // Inflated without a parent, so the root layout params in header_red are not applied.
        mHeaderView = LayoutInflater.from(_this).inflate(
                R.layout.header_red, null);
        mBalanceTextView = (RaiseTextView) mHeaderView.findViewById(R.id.red_right_tv);
        mFirstTextView = (TextView) mHeaderView.findViewById(R.id.first_text_view);
        mLoadmoreLayout = (LinearLayout) mHeaderView.findViewById(R.id.red_load_more_layout);
        mHeaderView.findViewById(R.id.pwd_set).setOnClickListener(this);
        // The menu button belongs to the activity layout, not the header, so it is looked up on
        // the activity; this works because setContentView has already run.
        findViewById(R.id.header_menu).setOnClickListener(this);
    }
    /**
     * 初始化footerview
     */
    private void iniFooterView() {
        mFooterView = LayoutInflater.from(_this).inflate(
                R.layout.footer_red, null);
        mTextView = (TextView) mFooterView.findViewById(R.id.introduce_tv);
    }
    
    
    /**
     * 设置headerview数据
     * 
     * @param re
     * @param isRefresh 为true时直接显示余额，不播放动画
     */
    private void setHeaderData(RedEntity re, boolean isRefresh) {
        if (re.getAccount() != null) {
            // Animates from "0" to the balance only when the view supports it, the balance is
            // non-empty and this is not a refresh; otherwise the balance text is set directly.
            if (mBalanceTextView.isSDKEnough() && !TextUtils.isEmpty(re.getAccount().getBalance()) && !isRefresh) {
                mBalanceTextView.withMoney("0", re.getAccount().getBalance());
                mBalanceTextView.setDuration(1000);
                mBalanceTextView.start();
            } else {
                mBalanceTextView.setText(re.getAccount().getBalance());
            }
        }
    }

    /**
     * 红包余额
     */
    @Override
    public void doGetWalletBance(RedEntity re, boolean isRefresh, VolleyError error) {
        // The refresh indicator and loading cover are cleared on every outcome; the empty-state
        // layout shows on error, on a null result, on a missing wallet block or on an empty wallet
        // list.
        mListView.onRefreshComplete();
        mLoadLayout.setVisibility(View.GONE);
        if (error != null) {
            mLoadmoreLayout.setVisibility(View.VISIBLE);
        } else if (re != null) {
            this.mRed = re;
            if (re.getWallet() != null) {
                wallets.clear();
                // The list is replaced, not appended, so it holds first-page content again.
                wallets.addAll(re.getWallet().getWallet_list());
                // The total arrives as a string and must hold an integer; Integer.parseInt throws
                // on anything else.
                adapter.setTotal(Integer.parseInt(re.getWallet().getTotal()));
                adapter.notifyDataSetChanged();
                setHeaderData(re, isRefresh);
                if (re.getWallet().getWallet_list().isEmpty()) {
                    mLoadmoreLayout.setVisibility(View.VISIBLE);
                } else {
                    mLoadmoreLayout.setVisibility(View.GONE);
                }
            } else {
                mLoadmoreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadmoreLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 首次充值
     */
    @Override
    public void doGetFirstCharge(Advertiste ad) {
        if (ad != null) {
            Logger.logError(TAG, "--- first charge ad = " + ad.toString());
            // An activated wallet (resultCode 1) gets the recharge text and any other code gets
            // the first-recharge text. Because doIsActOver stores the code before requesting this
            // config, the text follows the latest activation check.
            mFirstTextView .setText(resultCode == 1 ? ad.getRecharge() : ad.getFirst_recharge());
            mTextView.setText(ad.getManual());
        }
    }
    
    /**
     * 兑换
     */
    @Override
    public void doChargeWallet(List<WalletEntity> balance, VolleyError mError) {
        if (balance != null && !balance.isEmpty()) {
            // Only the first offer in the list is used; its points and amount fill the dialog tip,
            // e.g. 200 points for 10 yuan.
            mExchangeWallet = balance.get(0);
            if (mExchangeWallet != null) {
                mPayDialog .setTip("可用" + mExchangeWallet.getPoint() + "积分兑换" + mExchangeWallet.getAmount() + "元红包");
                mPayDialog.setMoney(mExchangeWallet.getAmount());
                mPayDialog.setTime(mExchangeWallet.getEffective_end_time());
            }
        }
    }

    /**
     * 判断是否激活成功
     */
    @Override
    public void doIsActOver(int responseState, boolean isRefresh) {
        resultCode = responseState;
        // Toasts show only on a refresh. The first-charge config is loaded after every activation
        // result, whatever the code.
        if (isRefresh) {
            if (resultCode == 1) {
                ToastUtils.showShortToast("您已激活Acme钱包");
            } else if (resultCode == 0) {
                ToastUtils.showShortToast("您还未激活Acme钱包");
            } else {
                ToastUtils.showShortToast("网络不给力验证失败");
            }
        }
        dao.loadFirstChargeConfig();
    }

    /**
     * 加载更多wallets
     */
    @Override
    public void doGetMoreWallets(List<WalletEntity> results,
            VolleyError mError) {
        if (mError != null) {
            // Steps the page back so the next load-more asks for the same page again.
            page--;
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg())
                    ? "您的网络不给力" : mError.getErrMsg());
        } else {
            if (results != null && !results.isEmpty()) {
                wallets.addAll(results);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 兑换红包
     */
    @Override
    public void doExchangeWallet(boolean isSuccess, VolleyError mError) {
        if(mError != null){
            ToastUtils.showShortToast(TextUtils.isEmpty(mError.getErrMsg())
                    ? "您的网络不给力" : mError.getErrMsg());
        }else{
            ToastUtils.showShortToast("红包兑换成功");
            // Resets paging and reloads the balance with isRefresh true, so the new balance is set
            // without animation.
            page = 1;
            dao.getWalletBalance(true);
            if (mExchangeWallet != null && mine != null) {
                int exchangePoint = mExchangeWallet.getPoint();
                // Integral is stored as a string; e.g. "500" minus 200 points becomes "300". It is
                // written back to the map so other readers of "mine" see the new value.
                int mPoint = Integer.parseInt(mine.getIntegral());
                mine.setIntegral(String.valueOf(mPoint - exchangePoint));
                UIApplication.getInstance().getObjMap().put("mine", mine);
            }
        }
    }

    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the offer stored by doChargeWallet, the same one whose tip and amount the
            // dialog shows.
            dao.exchangeWallet(mExchangeWallet.getWallet_id());
            mPayDialog.dismiss();
        }
    };

    /**
     * 更多wallets
     */
    public void getMoreWallets() {
        // Increments before the request, so the first call after a reset asks for page 2.
        page++;
        dao.loadWalletPage(String.valueOf(page));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_set:
                // Code 0 asks the user to activate first; code 1 with a loaded balance opens the
                // password screen with the account; any other code does nothing.
                if (resultCode == 0) {
                    ToastUtils.showShortToast("请先激活钱包");
                } else {
                    if (mRed != null && resultCode == 1) {
                        Intent intent = new Intent(_this, RedPwdSelectActivity.class);
                        intent.putExtra("Intent_BalanceEntity", mRed.getAccount());
                        startActivity(intent);
                    } 
                }
                break;
            case R.id.header_menu:
                startActivity(new Intent(this, RedBillActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging; the activation request here also triggers a second first-charge config
        // load through doIsActOver.
        page = 1;
        dao.getWalletBalance(false);
        dao.loadFirstChargeConfig();
        dao.isActivated(false);
        dao.listExchangeWallets(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.hasExtra("result_code")) {
                // -2 is the absent marker, so only a real code overwrites the field;
                // this.resultCode is needed because the method parameter has the same name.
                int intExtra = data.getIntExtra("result_code", -2);
                if (intExtra != -2) {
                    this.resultCode = intExtra;
                }
            }
            if (data.hasExtra("charge_money_num")) {
                String charge_money_num = data.getStringExtra("charge_money_num");
                // An empty or "0" amount returns early, which also skips the total_money_now
                // update below.
                if (TextUtils.isEmpty(charge_money_num) || charge_money_num.equals("0")) {
                    return;
                }
                if (mBalanceTextView.isSDKEnough()) {
                    // Passes the displayed text and the charged amount to withMoney and plays it
                    // over one second.
                    mBalanceTextView.withMoney(mBalanceTextView.getText().toString(), charge_money_num);
                    mBalanceTextView.setDuration(1000);
                    mBalanceTextView.start();
                } else {
                    // The fallback adds the two amounts as floats, e.g. "10.5" shown plus "20"
                    // charged shows "30.5".
                    float charge_money = Float.parseFloat(charge_money_num);
                    float before_money = Float.parseFloat(mBalanceTextView.getText().toString());
                    mBalanceTextView.setText(String.valueOf(charge_money + before_money));
                }
            }
            // 更新累计充值金额
            if (data.hasExtra("total_money_now")) {
                String total_money = data.getStringExtra("total_money_now");
                // Only the cached account's recharge total changes; no view is updated here.
                if (!TextUtils.isEmpty(total_money) && mRed != null) {
                    if (mRed.getAccount() != null) {
                        mRed.getAccount().setRecharge_total(total_money);
                    }
                }
            }
        }
    }
}
