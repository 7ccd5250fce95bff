/*
 * Declares the order-payment contract as three nested interfaces. PayPresenter lists the requests
 * a presenter starts, PayView lists the callbacks a presenter drives with results, and
 * PayActivityView lists what the activity side exposes. PayPresenterImpl implements PayPresenter
 * and, once attach supplies a PayView, reports each request's outcome through that view's set,
 * empty and error callbacks.
 */
package com.android.pba.module.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.pba.entity.AddressList;
import com.android.pba.entity.CartWalletEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.PaySaleBean;
import com.android.pba.entity.WalletEntity;
import com.android.pba.module.base.Attachable;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

import java.util.List;

/**
 * Desc:订单支付
 */
public interface PayContract {

    /**
     * Attachable<PayView> supplies attach. It must receive the view before any fetch result
     * arrives, because the implementation calls the view from its response listeners.
     */
    interface PayPresenter extends Attachable<PayView> {
        void fetchAddresses();

        /**
         * Takes the id of the chosen address, which is sent as the address_id parameter.
         */
        void fetchFreight(String addressId);

        void fetchFreeFreightAmount();

        /**
         * Takes the password as typed; the implementation digests it before sending.
         */
        void checkBalancePassword(String password);

        void fetchFeeRule();

        /**
         * The goods are serialized into one JSON parameter to request the red envelope and balance
         * data for this cart.
         */
        void fetchCartWallet(List<GoodsList> goods);
    }

    interface PayView extends Presenter {

        /**
         * Receives the non-empty freight response as the raw string, without parsing.
         */
        void setFreight2(String freight);

        void setGoodsCount(int total);

        /**
         * Called for address request errors other than the error number that is treated as having
         * no address.
         */
        void onAddressError2();

        void setAddressList(List<AddressList> addressList);

        void setDefaultAddress(AddressList defaultAddress);

        void updateGoods(GoodsList goodsList);

        void setWallet(WalletEntity wallet);

        boolean isBalanceUsed();

        double getBalanceAmount();

        void onBalanceCheckSuccess();

        void onAddressEmpty2();

        void onFreightError2();

        /**
         * Receives the config_content field of the fee-rule config, or an empty string when that
         * field is missing.
         */
        void setFeeRule2(String feeRule);

        void onFreightEmpty();

        void onBalanceCheckFail();

        /**
         * Receives the config_content of the free-shipping config, parsed as a TipEntity.
         */
        void setFreeFreightAmount2(String configContent);

        /**
         * Called with the server's message when the password check request fails with one.
         */
        void showPasswordError(String errMsg);

        void onFreeFreightError();

        void onSaleError();

        /**
         * Receives the parsed CartWalletEntity from a non-empty cart wallet response.
         */
        void setCartWallet(CartWalletEntity entity);

        List<WalletEntity> getWalletList();

        void showMessage(String message);

        void showLoading();

        void setSelectedAddressIndex(int selectedIndex);

        void onBalanceError();

        void removeGoods(GoodsList removeGoods);

        void clearAddress();

        void setAddress2(AddressList address);

        int getSelectedAddressId();

        AddressList getSelectedAddress();

        void refreshPayButton();

        void hideLoading();

        void onFeeRuleError2();

        String getGoodsIds();

        void onCartError();
    }

    /* * * * * * * * * * * * * * * * * *
    * 页面相关交互
    * * * * * * * * * * * * * * * * * * */
    interface PayActivityView extends PresenterAware<PayView> {
        void onFreightError();

        Activity getContext();

        boolean isUserRedEnvelope();

        void onAddressEmpty();

        void onFreeFreightAmountError();

        Intent getActivityIntent();

        String getActivityTag();

        boolean isUserBalance();

        void loadDialog(boolean open);

        void setAddress(AddressList addressData);

        void closeBalance();

        void closeRedEnvelope();

        void setBalanceText(String walletText);

        void setFreight(String freeFreightMoney);

        void setFreeFreightAmount(String freeFreightMoney);

        void setFeeRule(String rules);

        void onWeiXinPayError(String status, String resultInfo);

        void onAddressError();

        void onSaleSuccess(PaySaleBean saleBean);

        void onBalancePaySuccess(String orderId);

        void onFeeRuleError();

        void onSaleFailed();

        void setZhiFuBaoPayResult(boolean isSuccess);

        void onCheckBalancePasswordSuccess();

        void openRedEnvelope(String walletText);

        void openBalance(String walletText);

        void onCheckBalancePasswordFail();

        void setGoodsNumAndPrice(String goodsNum, String goodsPrice);

        void setPayPrice(String payPrice);

        void setGoodsList(List<GoodsList> payGoods);

        String getSeller();

        void showPayLoadDialog(boolean isShow);

        void showPayButton(boolean isShow);
    }

}
