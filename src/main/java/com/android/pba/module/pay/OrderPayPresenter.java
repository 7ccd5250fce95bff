/*
 * Drives the order-payment screen: it takes the goods from the launching intent, asks the model
 * for wallet, address, freight and free-freight data, recomputes the payable total as each answer
 * arrives, then submits the order and hands off to WeChat pay, Alipay or a paid result. The model
 * is created here, attached to this object and answers through the PayView methods below, so
 * control runs as a chain of asynchronous callbacks rather than straight-line calls. Price state
 * sits in fields shared by all those callbacks (goods total, freight, red envelope, wallet,
 * promotion), and onSaleError redraws the total from whatever has arrived so far. load must run
 * first, since almost every other method reads goodsList.
 */
package com.android.pba.module.pay;

import android.content.Intent;
import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.CartWalletEntity;
import com.android.pba.entity.FreightData;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PaySaleBean;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.entity.WalletEntity;
import com.android.pba.entity.event.ShopCartEvent;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.logic.CartRecycleManager;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the PayView callbacks that PayPresenterImpl calls back into; PayActivityView is the
 * screen this object writes to.
 */
public class OrderPayPresenter implements PayContract.PayView {
    /**
     * Owning activity; used to build the model and to register the promotion request tag.
     */
    private PBABaseActivity activity;
    /**
     * Addresses delivered by the model; setDefaultAddress removes entries from it and
     * chooseDefaultAddress picks from it.
     */
    private List<AddressList> addressList;
    /**
     * Screen callbacks; detach sets this to null, and most asynchronous callbacks check for that
     * before using it.
     */
    private PayContract.PayActivityView view;
    /**
     * Goods being paid for; in presale mode it holds the GoodsList object taken from the
     * PreSellEntity itself, so quantity changes made by updateGoods also land on preSell's goods
     * info.
     */
    private List<GoodsList> goodsList;
    /**
     * Order id from the last order call; read by the WeChat and Alipay result callbacks and
     * returned by getGoodsIds, and null until an order call sets it.
     */
    private String orderId;
    /**
     * Model that performs the fetches and the password check and reports back through this
     * object's PayView methods.
     */
    private PayContract.PayPresenter model;
    /**
     * WeChat pay helper built once in the constructor and reused for every order.
     */
    private WXPayManager weiXinPay;
    //当前用户余额信息
    private CartWalletEntity cartWallet;
    //当前选择的收货地址
    private AddressList address;
    //当前选择的红包信息
    private WalletEntity redEnvelope;
    //当前用户支付时使用的余额
    private double balanceUsed;
    //支付状态，发起微信支付后为1
    private int payState;
    //预定商品信息
    private PreSellEntity preSell;
    //预定商品的been_code，下单时作为p_ma提交
    private String beenCode;
    //满免额度
    private String freeFreightAmount;
    //运费
    private String freight;
    //商品总价
    private double goodsTotalPrice;
    //运费是否免运费
    private int freeFreight;
    //订单促销信息
    private PaySaleBean saleBean;

    public OrderPayPresenter(PBABaseActivity activtity, PayContract.PayActivityView payView) {
        activity = activtity;
        view = payView;
        model = new PayPresenterImpl(activity);
        // Attaching before any fetch starts ensures the model's answers reach this object.
        model.attach(this);
        // Must come after view is assigned, because initWeiXinPay reads view.getContext().
        initWeiXinPay();
    }

    /**
     * Reads the goods from the launching intent; the type argument is not read. A pre_sale extra
     * switches the whole presenter into presale mode (preSell non-null), which changes freight
     * handling, validation and the order endpoint; otherwise the selected cart list is used.
     */
    @Override
    public void load(int type) {
        Intent intent = view.getActivityIntent();
        preSell = (PreSellEntity) intent.getSerializableExtra("pre_sale");
        if (null == preSell) {
            goodsList = (List<GoodsList>) intent.getSerializableExtra("select_goods_list");
        } else {
            beenCode = intent.getStringExtra("been_code");
            goodsList = new ArrayList<>();
            goodsList.add(preSell.getGoods_info());
        }
        // Starts every fetch that depends on the goods.
        refreshGoodsView();
    }

    /**
     * Redraws the goods and their totals, then restarts the wallet, address and (in normal mode)
     * free-freight fetches, so it runs again after each quantity change or removal.
     */
    private void refreshGoodsView() {
        view.setGoodsList(goodsList);
        calculateGoodsPrice();
        // For quantities 2 and 1 at 19.90 each this shows "共3件商品" and "¥59.70".
        view.setGoodsNumAndPrice(String.format("%s%s%s", "共", getGoodsTotalNum(), "件商品"), String.format("%s%s", "¥", new DecimalFormat("0.00").format(
                goodsTotalPrice)));
        model.fetchCartWallet(goodsList);
        // showLoading starts the address fetch; hideLoading, despite its name, shows the dialog
        // and fetches the free-freight amount, and only normal orders need it, which is why
        // validateCheckout only demands freeFreightAmount when preSell is null.
        showLoading();
        if (null == preSell) hideLoading();
    }

    /**
     * Matches on goods_id only and updates the first match, then refreshes everything, so one
     * quantity change refetches wallet, addresses and promotion.
     */
    @Override
    public void updateGoods(GoodsList good) {
        for (GoodsList goodsList1 : goodsList) {
            if (goodsList1.getGoods_id().equals(good.getGoods_id())) {
                ToastUtils.showShortToast(good.getGoods_num());
                goodsList1.setGoods_num(good.getGoods_num());
                break;
            }
        }
        refreshGoodsView();
    }


    /**
     * Posts the envelope amount and the goods JSON to the promotion endpoint; a good answer
     * supplies the promotion discount, the free-freight flag, the fee rule text and the
     * free-freight title in one response.
     */
    public void fetchSalePromotion(String giftMoney) {
        final Map<String, String> params = new HashMap<>();
        params.put("wallet_price", giftMoney);
        params.put("goods", CartRecycleManager.buildCartJson(goodsList));
        Logger.logError("dev_one", "new Gson().toJson(goodBeens) = " + CartRecycleManager.buildCartJson(goodsList) + "wallet_price = " + giftMoney);
        VolleyManager.getInstance().post("https://app.shop.example/api/order/orderpromotion/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String json) {
                Logger.logWarn("dev_two", "re1111111 == " + json);
                if (!VolleyManager.getInstance().isEmptyResponse(json)) {
                    // This local bean shadows the field. The field is assigned only after every
                    // key parsed, so a JSON failure keeps the previous promotion for onSaleError
                    // and the view is told the promotion failed.
                    PaySaleBean saleBean = new PaySaleBean();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        saleBean.setReduceMoney(jsonObject.getString("reduceMoney"));
                        String freightDataJson = jsonObject.getString("freightData");
                        Gson gson = new Gson();
                        FreightData freightData = gson.fromJson(freightDataJson, FreightData.class);
                        saleBean.setFreightData(freightData);
                        // freeFreight 1 makes onSaleError treat freight as free, whatever freight
                        // value was fetched.
                        freeFreight = freightData.getIs_freight();
                        setFeeRule2(freightData.getDesc());
                        view.setFreeFreightAmount(freightData.getTitle());
                        OrderPayPresenter.this.saleBean = saleBean;
                        // The total is recomputed before onSaleSuccess, so the screen already
                        // shows the discounted price when it is told the promotion loaded.
                        onSaleError();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.onSaleFailed();
                        return;
                    }
                    view.onSaleSuccess(saleBean);
                } else {
                    // The local bean is declared only in the other branch, so this clears the
                    // field and the next total is computed without a discount.
                    saleBean = null;
                    view.onSaleFailed();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onSaleFailed();
                saleBean = null;
            }
        }, "Pay_SALE_doGetPaySales");
        // Registers the same tag that was passed to the request with the activity.
        activity.addVolleyTag("Pay_SALE_doGetPaySales");
    }


    /**
     * Only the screen reference is dropped; requests already in flight still call back and rely on
     * the null checks.
     */
    @Override
    public void detach() {
        view = null;
    }

    /**
     * Used as the Volley tag for both order-submission requests.
     */
    public String getRequestTag() {
        return view.getActivityTag();
    }

    //region 获取地址、运费和相关信息
    @Override
    public void showLoading() {
        // The answer arrives in setAddressList, onAddressEmpty2 or onAddressError2, which close
        // the dialog.
        view.loadDialog(true);
        model.fetchAddresses();
    }

    /**
     * Forwards only while a screen is attached.
     */
    @Override
    public void onAddressEmpty2() {
        if (null == view) return;
        view.onAddressEmpty();
    }

    /**
     * Stores the list, selects the default address, then settles freight: normal orders fetch it
     * for that address, while presale orders take it from the presale entity and fetch only when
     * that is empty.
     */
    @Override
    public void setAddressList(List<AddressList> addressList) {
        if (null == view) return;
        this.addressList = addressList;
        view.loadDialog(false);
        chooseDefaultAddress();
        if (null == preSell) {
            // Fetches freight only when an address was chosen and no freight is known yet.
            clearAddress();
        } else {
            freight = preSell.getFreight();
            if (TextUtils.isEmpty(freight)) clearAddress();
            // Presale freight needs no network round trip, so the total is redrawn at once.
            onSaleError();
        }
    }



    /**
     * Freight answer for the selected address; an empty value clears the label instead of showing
     * "¥".
     */
    @Override
    public void setFreight2(String freight) {
        if (null == view) return;
        this.freight = freight;
        view.loadDialog(false);
        view.setFreight(TextUtils.isEmpty(this.freight) ? "" : String.format(
                "%s%s", "¥", freight));
        onSaleError();
    }

    /**
     * Shows a retry label; the screen's onFreightError handler decides what a retry does.
     */
    @Override
    public void onFreightEmpty() {
        if (null == view) return;
        view.loadDialog(false);
        view.setFreight("点击重试");
        view.onFreightError();
    }

    /**
     * Forwards only while a screen is attached.
     */
    @Override
    public void onAddressError2() {
        if (null == view) return;
        view.onAddressError();
    }

    /**
     * Same retry handling as an empty freight answer.
     */
    @Override
    public void onFreightError2() {
        if (null == view) return;
        view.loadDialog(false);
        view.setFreight("点击重试");
        view.onFreightError();
    }

    /**
     * Called when the user picks an address; freight keeps its previous value until setFreight2
     * replaces it, so the total shown meanwhile uses the old freight.
     */
    @Override
    public void setAddress2(AddressList address) {
        this.address = address;
        view.setAddress(address);
        view.setFreight("获取中...");
        model.fetchFreight(this.address.getAddress_id());
    }

    /**
     * Removes the first entry whose id matches the given address and then re-runs the default
     * choice over what is left; nothing happens before the address list has arrived.
     */
    @Override
    public void setDefaultAddress(AddressList address) {
        if (addressList != null) {
            int count = addressList.size();
            for (int i = 0; i < count; i++) {
                if (addressList.get(i).getAddress_id().equals(address.getAddress_id())) {
                    addressList.remove(i);
                    break;
                }
            }
            chooseDefaultAddress();
        }
    }

    /**
     * Returns the current address, or null before one is chosen.
     */
    @Override
    public AddressList getSelectedAddress() {
        return address;
    }

    /**
     * Returns orderId, so it is null until an order call has set it.
     */
    @Override
    public String getGoodsIds() {
        return orderId;
    }

    /**
     * Returns payState, which setGoodsCount sets to 1 after launching WeChat pay.
     */
    @Override
    public int getSelectedAddressId() {
        return payState;
    }

    /**
     * Overwrites payState with the given value.
     */
    @Override
    public void setSelectedAddressIndex(int i) {
        payState = i;
    }

    /**
     * Refetches the promotion with the current envelope amount only when the user has the envelope
     * switched on, else with "0.0".
     */
    @Override
    public void refreshPayButton() {
        if (null != redEnvelope && view.isUserRedEnvelope()) {
            fetchSalePromotion(redEnvelope.getAmount());
        } else {
            fetchSalePromotion("0.0");
        }
    }

    /**
     * Closes the dialog and reports the free-freight failure to the screen.
     */
    @Override
    public void onFreeFreightError() {
        if (null == view) return;
        view.loadDialog(false);
        view.onFreeFreightAmountError();
    }

    /**
     * For an amount of "99" the label reads "订单金额满99即免运费(规则)"; an empty amount clears it. A
     * non-null value here also satisfies that check in validateCheckout.
     */
    @Override
    public void setFreeFreightAmount2(String amount) {
        if (null == view) return;
        view.loadDialog(false);
        freeFreightAmount = amount;
        view.setFreeFreightAmount(TextUtils
                .isEmpty(freeFreightAmount) ? "" : "订单金额满" + freeFreightAmount + "即免运费(规则)");
        onSaleError();
    }

    /**
     * Opens the dialog and asks the model for the free-freight threshold; the answer comes back in
     * setFreeFreightAmount2 or onFreeFreightError.
     */
    @Override
    public void hideLoading() {
        view.loadDialog(true);
        model.fetchFreeFreightAmount();
    }

    /**
     * Opens the dialog and asks the model for the fee rule; the answer comes back in setFeeRule2
     * or onFeeRuleError2.
     */
    @Override
    public void onBalanceError() {
        view.loadDialog(true);
        model.fetchFeeRule();
    }

    /**
     * Also called directly with the promotion's freight description, so the rule text can come
     * from either source.
     */
    @Override
    public void setFeeRule2(String rule) {
        if (null == view) return;
        view.loadDialog(false);
        view.setFeeRule(rule);
    }


    /**
     * Closes the dialog and reports the fee-rule failure to the screen.
     */
    @Override
    public void onFeeRuleError2() {
        if (null == view) return;
        view.loadDialog(false);
        view.onFeeRuleError();
    }


    /**
     * Wallet answer: shows the balance option and the red envelope, then requests the promotion
     * for the chosen envelope; a null response leaves every field and the screen unchanged.
     */
    @Override
    public void setCartWallet(CartWalletEntity response) {
        if (null == view) {
            return;
        }
        final String walletId;
        if (null != response) {
            cartWallet = response;
            int onAll = cartWallet.getBalance_on();
            String balance = cartWallet.getBalance();
            // The balance row opens when balance_on is anything but 1 and the balance parses to
            // non-zero, e.g. "12.50" shows "余额: 12.50元".
            if (onAll != 1 && !TextUtils.isEmpty(balance)
                    && Double.valueOf(balance) != 0.0) {
                view.openBalance(String.format("%s%s%s", "余额: ", balance, "元"));
            } else {
                view.closeBalance();
            }

            List<WalletEntity> walletList = cartWallet.getWallet_list();
            walletId = cartWallet.getWallet();
            if (null != walletList && !walletList.isEmpty()) {
                // Prefers the wallet id the server marked, then keeps an envelope picked earlier,
                // then falls back to the first in the list.
                selectWallet(walletList, walletId);
                if (null == redEnvelope) redEnvelope = walletList.get(0);
                double d = Double.valueOf(redEnvelope.getAmount());
                // The cast truncates, so an amount of "5.90" shows as "5元".
                view.openRedEnvelope(String.format("%s%s", (int) d, "元"));
                fetchSalePromotion(redEnvelope.getAmount());
            } else {
                view.closeRedEnvelope();
                fetchSalePromotion("0.0");
            }
            // Redraws the total at once with the new wallet and envelope, before the promotion
            // answer arrives.
            onSaleError();
        }
    }
    //endregion

    //region 计算价格和运费
    private int getGoodsTotalNum() {
        // An empty goods_num counts as one unit, so quantities "2", "" and "3" give 6; a
        // non-numeric quantity throws NumberFormatException.
        int count = 0;
        for (GoodsList good : goodsList) {
            if ((null != goodsList)) {
                if (TextUtils.isEmpty(good.getGoods_num())) {
                    count++;
                } else {
                    count += Integer.valueOf(good.getGoods_num());
                }
            }
        }
        return count;
    }

    /**
     * Rebuilds goodsTotalPrice from scratch each call; e.g. an ordinary item at 19.90 times 2 plus
     * a type "2" item with need_money 30 gives 69.80.
     */
    private void calculateGoodsPrice() {
        goodsTotalPrice = 0;
        for (GoodsList good : goodsList) {
            int num;
            if (TextUtils.isEmpty(good.getGoods_num())) {
                num = 1;
            } else {
                num = Integer.valueOf(good.getGoods_num());
            }
            final String type = good.getType();
            // Type "2" adds need_money once, ignoring the quantity, and skips empty, "0" and
            // "0.00".
            if ("2".equals(type)) {
                if (!TextUtils.isEmpty(good.getNeed_money())
                        && !good.getNeed_money().equals("0")
                        && !good.getNeed_money().equals("0.00")) {
                    goodsTotalPrice += Double.valueOf(good.getNeed_money());
                }
            } else if ("5".equals(type) || "6".equals(type)) {
                goodsTotalPrice += num
                        * Double.valueOf(TextUtils.isEmpty(good.getFinally_pay()) ? good.getShop_price()
                        : good.getFinally_pay());
            } else {
                goodsTotalPrice += num
                        * Double.valueOf(TextUtils.isEmpty(good.getShop_price()) ? "0"
                        : good.getShop_price());
            }
        }
        // Redraws the payable total so it uses the new goods total.
        onSaleError();
    }

    /**
     * Uses the wallet whose id equals walletId2; if none matches, an envelope chosen earlier is
     * kept, else the first wallet is taken.
     */
    private void selectWallet(List<WalletEntity> walletList, String walletId2) {
        for (WalletEntity wallet : walletList) {
            if (wallet.getWallet_id().equals(walletId2)) {
                redEnvelope = wallet;
                return;
            }
        }
        if (null == redEnvelope) redEnvelope = walletList.get(0);
    }

    /**
     * No action is taken on a cart error.
     */
    @Override
    public void onCartError() {
        if (null == view) return;
    }

    /**
     * Shows the freight with a "¥" prefix and returns it parsed; a non-numeric string throws
     * NumberFormatException.
     */
    private double applyFreight(String freight2) {
        double freight = Double.valueOf(freight2);
        view.setFreight(String.format("%s%s", "¥", freight2));
        return freight;
    }

    /**
     * Recomputes the payable total in a fixed order: goods total, minus the chosen red envelope,
     * plus freight, then the promotion discount, then balance. For example, goods 100.00, envelope
     * 10, freight 8, reduceMoney 5 and usable balance 50 give 98, then 93 after the promotion, then
     * a shown price of 43.00.
     */
    @Override
    public void onSaleError() {
        // With no goods there is nothing to price, so the labels keep their old text.
        if (goodsList == null || goodsList.isEmpty()) return;
        double finalPrice = 0;

        finalPrice += goodsTotalPrice;

        if (null != redEnvelope && view.isUserRedEnvelope())
            finalPrice -= Double.valueOf(redEnvelope.getAmount());

        // The promotion's free-freight flag wins over fetched freight; freight is set to "0" so
        // validateCheckout still sees a value.
        if(freeFreight == 1){
            freight = "0";
            view.setFreight("免运费");
        }else if (TextUtils.isEmpty(freight)){
            // No freight known yet: 10.0 is added and shown as "¥10.0" until a real value arrives.
            finalPrice += applyFreight("10.0");
        }else if (AppUtils.isNumeric(freight) && Integer.valueOf(freight) == 0){
            view.setFreight("免运费");
            freight = "0";
        }else
            finalPrice += applyFreight(freight);

        // Only the exact string "0" is skipped; any other value, including "0.00", is parsed and
        // subtracted.
        if (saleBean != null && !saleBean.getReduceMoney().equals("0"))
            finalPrice -= Double.parseDouble(saleBean.getReduceMoney());

        // Without a wallet, balanceUsed keeps whatever value it had before.
        if (null != cartWallet) {
            final double balance2 = TextUtils.isEmpty(cartWallet.getBalance()) ? 0.0
                    : Double.valueOf(cartWallet.getBalance());
            // Compared against the price after envelope, freight and promotion, so the balance
            // covers only what remains.
            final boolean balanceIsBigger = balance2 >= finalPrice;

            // Balance is deducted only when balance_on is 0, the balance is non-zero and the user
            // switched it on; showPayButton(true) marks the order as fully covered.
            if (cartWallet.getBalance_on() == 0
                    && !TextUtils.isEmpty(cartWallet.getBalance())
                    && balance2 != 0.0
                    && view.isUserBalance()) {
                if (balanceIsBigger) {
                    balanceUsed = finalPrice;
                    finalPrice = 0;
                    view.showPayButton(true);

                } else {
                    balanceUsed = balance2;
                    finalPrice -= balance2;
                    view.showPayButton(false);
                }
            } else {
                // Balance not in use: balanceUsed is still computed for the label, but the price
                // is not reduced.
                balanceUsed = balanceIsBigger ? finalPrice : balance2;
                view.showPayButton(false);
            }
        }

        // The label shows balanceUsed and the price to pay, each with two decimals.
        view.setBalanceText(String.format("%s%s%s", "可用余额支付", new DecimalFormat("0.00").format(balanceUsed), "元"));
        view.setPayPrice(String.format("%s%s", "¥", new DecimalFormat("0.00").format(finalPrice)));
    }


    /**
     * Returns the balanceUsed from the latest onSaleError run.
     */
    @Override
    public double getBalanceAmount() {
        return balanceUsed;
    }
    //endregion

    //region 验证支付密码和下单支付
    @Override
    public void onBalanceCheckSuccess() {
        // Closes the dialog and tells the screen the password matched.
        if (null == view) return;
        view.loadDialog(false);
        view.onCheckBalancePasswordSuccess();
    }

    /**
     * Shows a fixed wrong-password toast and lets the screen ask again.
     */
    @Override
    public void onBalanceCheckFail() {
        if (null == view) return;
        view.loadDialog(false);
        ToastUtils.showShortToast("密码不正确，请重新输入!");
        view.onCheckBalancePasswordFail();
    }

    /**
     * Reports the password-check exception to the user through a toast.
     */
    @Override
    public void showPasswordError(final String error) {
        if (null == view) return;
        view.loadDialog(false);
        ToastUtils.showShortToast("出现异常了，" + error + "请稍后重试!");
    }

    @Override
    public void showMessage(String psd) {
        // Starts the balance password check with psd; the result comes back through
        // onBalanceCheckSuccess, onBalanceCheckFail or showPasswordError.
        view.loadDialog(true);
        model.checkBalancePassword(psd);
    }


    /**
     * Checks run in a fixed order and only the first failing one is shown, so an empty cart is
     * reported before a missing address.
     */
    private boolean validateCheckout() {
        boolean valid = false;
        if (null == goodsList || goodsList.isEmpty()) {
            ToastUtils.showShortToast("购物车是空的，无法付款！");
        } else if (null == address) {
            ToastUtils.showShortToast("请设置收货地址！");
        } else if (null == preSell && null == freeFreightAmount) {
            ToastUtils.showShortToast("免邮额度错误，请重新获取额度！");
        } else if (TextUtils.isEmpty(freight)) {
            ToastUtils.showShortToast("运费错误，请等待运费获取或重新获取运费！");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Entry point for payment: payId 61 launches WeChat pay, 4 launches Alipay, and 3 never
     * launches a payment client. WeChat is checked for support before any request is made, so an
     * unsupported device never creates an order.
     */
    @Override
    public void setGoodsCount(final int payId) {
        if (!validateCheckout()) return;

        if (payId == 61) {
            if (!weiXinPay.isPaySupported()) {
                ToastUtils.showShortToast(view.getContext().getResources().getString(R.string.wechat_client_inavailable));
                return;
            }
            ZhugeAnalytics.trackEvent(R.string.zhuge_pay_with_weixin);
        } else if (payId == 4) {
            ZhugeAnalytics.trackEvent(R.string.zhuge_pay_with_weixin);
        } else if (payId == 3) {
            ZhugeAnalytics.trackEvent(R.string.zhuge_pay_with_balance);
        }
        view.showPayLoadDialog(true);

        // Presale orders use their own endpoint and parameters.
        if (null != preSell) {
            submitPresellOrder(payId);
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("address_id", address.getAddress_id());

        // Order submission serializes the goods with buildRecycleJson, whereas the promotion
        // request uses buildCartJson.
        params.put("goods", CartRecycleManager.buildRecycleJson(goodsList));
        params.put("point", "0");
        params.put("pay_id", String.valueOf(payId));
        if (!TextUtils.isEmpty(view.getSeller()))
            params.put("seller_memo", view.getSeller());
        if (null != redEnvelope && view.isUserRedEnvelope()) {
            params.put("wallet_id", redEnvelope.getWallet_id());
        }
        // Sends whether the balance switch is on; the amount itself is not sent.
        params.put("balance", view.isUserBalance() ? "1" : "0");

        VolleyManager.getInstance().post("https://app.shop.example/api/order/add/v/5/",
                params, new ResponseListener<String>() {

                    @Override
                    public void onResponse(String json) {
                        if (null == view) return;
                        view.showPayLoadDialog(false);
                        // The cart-changed event is posted before the response is checked, so it
                        // also fires when order creation fails.
                        EventBus.getDefault().post(new ShopCartEvent());
                        if (!VolleyManager.getInstance().isEmptyResponse(json)) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                orderId = obj.optString("order_id");
                                int paid = obj.optInt("paid");

                                if (TextUtils.isEmpty(orderId)) {
                                    ToastUtils.showShortToast("生成订单失败！");
                                } else if (paid != 1 && payId != 3) {
                                    if (payId == 61) {
                                        weiXinPay.pay(orderId);
                                        // Records that WeChat pay was launched;
                                        // getSelectedAddressId returns this value.
                                        payState = 1;
                                    } else if (payId == 4) {
                                        startZhiFuBaoPay();
                                    }

                                    // When a "mine" entry is cached, the cart badge drops by the
                                    // ordered units, floored at zero: 7 in the cart minus 3
                                    // ordered shows 4, minus 9 shows 0.
                                    if (UIApplication.getInstance().getObjMap()
                                            .containsKey("mine")) {
                                        final String cart_goods_total_num = ((Mine) UIApplication
                                                .getInstance().getObjMap().get("mine"))
                                                .getCart_goods_total_num();
                                        final int totalNum = Integer.parseInt(cart_goods_total_num)
                                                - getGoodsTotalNum();

                                        if (totalNum <= 0) {
                                            CartBadgeUtil.updateCartCount("0");
                                        } else {
                                            CartBadgeUtil.updateCartCount(String.valueOf(totalNum));
                                        }
                                    }
                                } else {
                                    view.onBalancePaySuccess(orderId);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShortToast("生成订单失败,请稍后重试！");
                            }

                        } else {
                            ToastUtils.showShortToast("生成订单失败,请稍后重试！");
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (null == view) return;
                        view.showPayLoadDialog(false);
                        ToastUtils.showShortToast("下单出现异常了，" + error.getErrMsg()
                                + "请重试！");
                    }
                }, getRequestTag());

    }

    /**
     * Relies on setGoodsCount having passed validateCheckout, which guarantees address is
     * non-null.
     */
    public void submitPresellOrder(final int payId) {
        final Map<String, String> params = new HashMap<>();
        params.put("address_id", address.getAddress_id());
        params.put("bn_goods_id", preSell.getBn_goods_id());
        // Quantity comes from preSell's own goods info, the same object updateGoods changes.
        params.put("goods_num", preSell.getGoods_info().getGoods_num());

        params.put("point", "0");
        params.put("pay_id", String.valueOf(payId));
        if (null != redEnvelope && view.isUserRedEnvelope())
            params.put("wallet_id", redEnvelope.getWallet_id());
        params.put("balance", view.isUserBalance() ? "1" : "0");
        // The been_code from the intent is sent as p_ma only when present.
        if (!TextUtils.isEmpty(beenCode)) params.put("p_ma", beenCode);
        VolleyManager.getInstance().post("https://app.shop.example/api/order/presell/v/2/",
                params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (null == view) return;
                        view.showPayLoadDialog(false);
                        EventBus.getDefault().post(new ShopCartEvent());
                        if (!VolleyManager.getInstance().isEmptyResponse(json)) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                orderId = obj.optString("order_id");
                                int paid = obj.optInt("paid");
                                if (TextUtils.isEmpty(orderId)) {
                                    ToastUtils.showShortToast("生成订单失败！");
                                } else if (paid != 1 && payId != 3) {
                                    if (payId == 61) {
                                        weiXinPay.pay(orderId);
                                        payState = 1;
                                    } else if (payId == 4) {
                                        startZhiFuBaoPay();
                                    }

                                    if (UIApplication.getInstance().getObjMap()
                                            .containsKey("mine")) {
                                        final String cart_goods_total_num = ((Mine) UIApplication
                                                .getInstance().getObjMap().get("mine"))
                                                .getCart_goods_total_num();
                                        final int totalNum = Integer.parseInt(cart_goods_total_num)
                                                - getGoodsTotalNum();

                                        if (totalNum <= 0) {
                                            CartBadgeUtil.updateCartCount("0");
                                        } else {
                                            CartBadgeUtil.updateCartCount(String.valueOf(totalNum));
                                        }
                                    }
                                } else {
                                    view.onBalancePaySuccess(orderId);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showShortToast("生成订单失败,请稍后重试！");
                        }
                    }
                },

                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (null == view) {
                            return;
                        }
                        view.showPayLoadDialog(false);
                        ToastUtils.showShortToast("下单出现异常了，" + error.getErrMsg() + "请重试！");
                    }
                }, getRequestTag());

    }

    /**
     * WeChat errors are reported together with the current orderId, which belongs to the order
     * that was just created.
     */
    private void initWeiXinPay() {
        weiXinPay = new WXPayManager(view.getContext(), new WXPayManager.PayMessageCallback() {

            @Override
            public void showMessage(String message) {
                if (null == view) {
                    return;
                }
                view.onWeiXinPayError(orderId, message);
            }
        });
    }

    /**
     * Builds a new Alipay payer for the current orderId each time and forwards only the success
     * flag to the screen.
     */
    private void startZhiFuBaoPay() {
        AlipayPayer payer = new AlipayPayer(view.getContext(), orderId);
        payer.setListener(new AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean success) {
                if (null == view) {
                    return;
                }
                view.setZhiFuBaoPayResult(success);
            }
        });
        payer.pay2();
    }
    //endregion

    @Override
    public void removeGoods(GoodsList good) {
        // Matches on both id and type.
        for (GoodsList goodsList1 : goodsList) {
            // Goods match on both id and type. Breaking straight after remove keeps the for-each
            // iterator from being used after the list changed.
            if (good.getGoods_id().equals(goodsList1.getGoods_id()) && good.getType().equals(goodsList1.getType())) {
                goodsList.remove(goodsList1);
                break;
            }

        }
        // An emptied list is not refreshed, so the screen keeps its last totals.
        if(goodsList.size() != 0)
            refreshGoodsView();
    }

    /**
     * Fetches freight only when it is still unknown, so calling this again does not repeat a
     * finished fetch; without an address it only shows a toast.
     */
    @Override
    public void clearAddress() {
        if (null == address) {
            ToastUtils.showShortToast("请先获取地址!");
            return;
        }
        if (TextUtils.isEmpty(freight)) {
            view.setFreight("获取中...");
            model.fetchFreight(address.getAddress_id());
        }
    }

    /**
     * Returns null before the wallet answer arrives.
     */
    @Override
    public List<WalletEntity> getWalletList() {
        return null == cartWallet ? null : cartWallet.getWallet_list();
    }

    /**
     * A null wallet is ignored; otherwise the total is redrawn at once with the new envelope and
     * again when the promotion for its amount arrives.
     */
    @Override
    public void setWallet(WalletEntity wallet) {
        if (null != wallet) {
            redEnvelope = wallet;
            double money = Double.valueOf(redEnvelope.getAmount());
            view.openRedEnvelope(String.format("%s%s", (int) money, "元"));
            fetchSalePromotion(wallet.getAmount());
            onSaleError();
        }

    }

    /**
     * True only when the wallet says a password is required; false before the wallet loads.
     */
    @Override
    public boolean isBalanceUsed() {
        return null != cartWallet ? cartWallet.getRequired_pwd() == 1 : false;
    }


    //region 选择默认地址
    private AddressList chooseDefaultAddress() {
        // Takes the first address whose is_default is "1" and shows it; if none is marked, the
        // first address is returned but address is left unchanged and nothing is shown.
        if (null == addressList || addressList.isEmpty()) return null;
        for (AddressList item : addressList) {
            if ("1".equals(item.getIs_default())) {
                address = item;
                view.setAddress(address);
                return address;
            }
        }
        return addressList.get(0);
    }
    //endregion
}
