/*
 * Sends the payment page's network requests through the shared VolleyManager and turns each
 * response into calls on the attached PayView. Each fetch method builds its parameters, issues one
 * request with its own tag and records the same tag on the hosting activity through addVolleyTag.
 * Responses are checked with isEmptyResponse first; parsed results go to a set callback and
 * failures to an error callback. attach must run before any request completes, since the listeners
 * call view.
 */
package com.android.pba.module.pay;

import android.util.Log;

import com.android.pba.entity.AddressList;
import com.android.pba.entity.CartWalletEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.TipEntity;
import com.android.pba.logic.CartRecycleManager;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.Logger;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenterImpl implements PayContract.PayPresenter {

    /**
     * Set only by attach; null until then.
     */
    private PayContract.PayView view;
    /**
     * The host activity, used here only to register request tags.
     */
    private PBABaseActivity activity;

    public PayPresenterImpl(PBABaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(PayContract.PayView view) {
        this.view = view;
    }

    @Override
    public void fetchAddresses() {
        VolleyManager.getInstance().getSimple("http://www.shop.example/api/my/addresslist/",
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty response, or a parsed list that is null or empty, leads to
                        // onAddressEmpty2.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            view.onAddressEmpty2();
                            return;
                        }
                        // The anonymous TypeToken subclass keeps the generic List<AddressList>
                        // type for the JSON parser.
                        List<AddressList> addressList = VolleyManager.getInstance().parseJson(response,
                                new TypeToken<List<AddressList>>() {
                                });
                        // 判断是否有地址
                        if (addressList == null || addressList.isEmpty()) {
                            view.onAddressEmpty2();
                            return;
                        }
                        view.setAddressList(addressList);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // The error number "110080" is handled the same as an empty address list.
                        // Any other non-null error goes to onAddressError2, and a null error
                        // triggers no callback.
                        if (error != null && "110080".equals(error.getErrNo())) {
                            view.onAddressEmpty2();
                        } else if (error != null) {
                            view.onAddressError2();
                        }
                    }
                }, "PayModel_getAddress");
        activity.addVolleyTag("PayModel_getAddress");
    }

    /**
     * 获取运费
     */
    @Override
    public void fetchFreight(String mAddressId) {
        Map<String, String> param = new HashMap<>();
        param.put("address_id", mAddressId);
        VolleyManager.getInstance().getWithParams("http://www.shop.example/api/order/freight/", param,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A non-empty response is passed to the view as the raw string, leaving
                        // parsing to setFreight2.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            Log.e("devlog", "1123333333333333");
                            view.setFreight2(response);
                            return;
                        }
                        view.onFreightEmpty();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Any error, including a null one, reports onFreightError2.
                        view.onFreightError2();
                    }
                }, "PayModel_getAddressMoney");
        activity.addVolleyTag("PayModel_getAddressMoney");
    }

    /**
     * 获取包邮信息
     */
    @Override
    public void fetchFreeFreightAmount() {
        Map<String, String> param2 = new HashMap<>();
        // Asks the config endpoint for the entry with config_id 80001. Its config_content is
        // passed on as the free-shipping amount.
        param2.put("config_id", String.valueOf(80001));
        VolleyManager.getInstance().getWithParams("http://www.shop.example/api/config/read/",
                param2, new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty response produces no callback, so the view keeps whatever it
                        // showed before.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            TipEntity tipEntity = VolleyManager.getInstance().parseJson(response, TipEntity.class);
                            view.setFreeFreightAmount2(tipEntity.getConfig_content());
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onFreeFreightError();
                    }
                }, "PayModel_getFreeFreightAmount");
        activity.addVolleyTag("PayModel_getFreeFreightAmount");
    }

    /**
     * 费用规则
     */
    @Override
    public void fetchFeeRule() {
        Map<String, String> ruleParams = new HashMap<>();
        ruleParams.put("config_id", "80030");
        VolleyManager.getInstance().getWithParams("http://www.shop.example/api/config/read/",
                ruleParams, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // config_id "80030" selects the fee-rule entry. optString yields "" when
                        // config_content is absent.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String feeRule = jsonObject.optString("config_content");
                                view.setFeeRule2(feeRule);
                            } catch (JSONException e) {
                                // A malformed body is only printed, so the view gets neither the
                                // rule nor an error callback.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onFeeRuleError2();
                    }
                }, "PayModel_getFeeRule");
        activity.addVolleyTag("PayModel_getFeeRule");
    }

    /**
     * 获取红包和余额钱包信息
     */
    @Override
    public void fetchCartWallet(List<GoodsList> payGoods) {
        Map<String, String> param = new HashMap<>();
        // CartRecycleManager.buildRecycleJson serializes the selected goods into the single goods
        // form field of the POST.
        param.put("goods",
                CartRecycleManager.buildRecycleJson(payGoods));
        VolleyManager.getInstance().post("http://www.shop.example/api/wallet/cart/",
                param, new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.logError("devlog", "re = " + response);
                        // An empty response gives no callback; otherwise the body is parsed into a
                        // CartWalletEntity and handed over as is.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            CartWalletEntity entity = VolleyManager.getInstance().parseJson(response,
                                    CartWalletEntity.class);

                            view.setCartWallet(entity);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onCartError();
                    }
                }, "PayModel_getRedEnvelopeAndBalance");
        activity.addVolleyTag("PayModel_getRedEnvelopeAndBalance");
    }

    /**
     * 验证余额密码
     */
    @Override
    public void checkBalancePassword(
                                     String password
    ) {
        Map<String, String> param = new HashMap<>();
        // The password is not sent as typed; it is replaced by the digest from
        // FileDigestUtil.stringMd5.
        param.put("password", FileDigestUtil.stringMd5(password));
        VolleyManager.getInstance().post("https://www.shop.example/api/bill/verifypassword/",
                param, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // The check succeeds only when the body is exactly "1". Any other non-empty body,
                // or an empty one, counts as a failed check.
                if (!VolleyManager.getInstance().isEmptyResponse(response) && "1".equals(response)) {
                    view.onBalanceCheckSuccess();
                    return;
                }
                view.onBalanceCheckFail();
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                // Errors without a message produce no callback, so the view hears nothing in that
                // case.
                if (error != null && error.getErrMsg() != null) {
                    view.showPasswordError(error.getErrMsg());
                }
            }

        }, "PayModel_checkBalancePassword");
        activity.addVolleyTag("PayModel_checkBalancePassword");
    }
}
