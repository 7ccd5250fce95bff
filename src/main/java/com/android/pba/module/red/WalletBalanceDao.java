/*
 * Wraps the wallet's network requests for a host activity and reports results through two listener
 * interfaces. Balance, configuration, exchange and wallet-list results go to
 * WalletBalanceListener; activation-code, package activation, recharge and image results go to
 * WalletActionListener. Each public method sends a GET through VolleyManager and registers its tag
 * with the host activity; some also show the shared LoadDialog and dismiss it in their callbacks.
 * Listeners are set separately and may be null, in which case results are dropped. Several methods
 * turn an empty response into a VolleyError with a message, the two config readers ignore it, and
 * isActivated maps it to 0.
 */
package com.android.pba.module.red;

import android.content.Context;

import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.RedEntity;
import com.android.pba.entity.WalletEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalanceDao {
	private WalletBalanceListener balanceListener;// 钱包余额相关回调监听
	private WalletActionListener actionListener;// 钱包操作回调监听
	private LoadDialog loadingDialog;// 加载框
	/**
	 * Used only to register request tags with the host activity.
	 */
	private PBABaseActivity baseActivity;// 加载或监听的容器

	public void setActionListener(WalletActionListener listener) {
		this.actionListener = listener;
	}

	public WalletBalanceDao(Context context) {
		// A single dialog serves every request, so overlapping requests share one show and
		// dismiss.
		loadingDialog = new LoadDialog(context);
		// The context must be a PBABaseActivity; any other context makes this cast throw
		// ClassCastException.
		baseActivity = (PBABaseActivity) context;
	}

	public void setBalanceListener(WalletBalanceListener listener) {
		balanceListener = listener;
	}

	/** 获取钱包余额信息 **/
	public void getWalletBalance(final boolean isShowDialog) {
		if (isShowDialog)
			loadingDialog.show();
		VolleyManager.getInstance().getSimple(
				"http://app.wallet.example/api/wallet/account/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (!VolleyManager.getInstance().isEmptyResponse(
								response)) {
							// The whole response body is parsed by Gson into one RedEntity.
							RedEntity redEntity = new Gson().fromJson(response,
									RedEntity.class);
							if (balanceListener != null)
								balanceListener.doGetWalletBance(redEntity,
										isShowDialog, null);
						} else {
							// An empty response is reported as a null entity plus an error with a
							// message.
							VolleyError error = new VolleyError();
							error.setErrMsg("获取数据为空");
							if (balanceListener != null)
								balanceListener.doGetWalletBance(null,
										isShowDialog, error);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadingDialog.dismiss();
						if (balanceListener != null)
							balanceListener.doGetWalletBance(null,
									isShowDialog, error);
					}
				}, "WalletBalanceDao_doGetWalletAndBalance");
		baseActivity.addVolleyTag("WalletBalanceDao_doGetWalletAndBalance");
	}

	/** 获取首次充值数据 **/
	public void loadFirstChargeConfig() {
		Map<String, String> params = new HashMap<String, String>();
		// The config id picks which server configuration entry is read.
		params.put("config_id", "190010");
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/config/read/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (!VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// config_content is expected to be a string holding a JSON array,
								// and only its first element is used. A missing field or an empty
								// array throws JSONException, which is caught below, so the
								// listener is never called.
								String content = jsonObject
										.optString("config_content");

								JSONArray first = new JSONArray(content);
								JSONObject dataObject = first.getJSONObject(0);
								Advertiste firstCharge = new Advertiste();
								firstCharge.setFirst_recharge(dataObject
										.optString("first_recharge"));
								firstCharge.setManual(dataObject
										.optString("manual"));
								firstCharge.setRecharge(dataObject
										.optString("recharge"));
								if (balanceListener != null)
									balanceListener.doGetFirstCharge(firstCharge);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null, "WalletBalanceDao_doGetWalletFirst");
		baseActivity.addVolleyTag("WalletBalanceDao_doGetWalletFirst");
	}

	/** 获取充值钱包列表信息 **/
	public void listExchangeWallets(final boolean isShowdialog) {
		if (isShowdialog)
			loadingDialog.show();
		VolleyManager.getInstance().getSimple(
				"http://app.wallet.example/api/wallet/listexchange/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismisses only when this call showed the dialog.
						if (isShowdialog)
							loadingDialog.dismiss();
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							VolleyError error = new VolleyError();
							error.setErrMsg("获取数据失败");
							if (balanceListener != null)
								balanceListener.doChargeWallet(null, error);
						} else {
							// The TypeToken keeps the List<WalletEntity> element type for Gson,
							// which a plain List.class could not carry.
							Type type = new TypeToken<List<WalletEntity>>() {
							}.getType();
							List<WalletEntity> walletEnteties = new Gson()
									.fromJson(response, type);

							if (balanceListener != null)
								balanceListener.doChargeWallet(walletEnteties,
										null);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isShowdialog)
							loadingDialog.dismiss();
						if (balanceListener != null)
							balanceListener.doChargeWallet(null, error);
					}
				}, "WalletBalanceDao_doChargeWallet");
		baseActivity.addVolleyTag("WalletBalanceDao_doChargeWallet");
	}

	/** 兑换钱包 **/
	public void exchangeWallet(String walletId) {
		// The wallet id is sent as-is; success reaches the listener as true with a null error.
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("wallet_id", walletId);
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/wallet/exchange/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							VolleyError error = new VolleyError();
							error.setErrMsg("获取数据为空");
							if (balanceListener != null)
								balanceListener.doExchangeWallet(false, error);
						} else {
							// Any non-empty response counts as a successful exchange; its content
							// is not read.
							if (balanceListener != null)
								balanceListener.doExchangeWallet(true, null);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadingDialog.dismiss();
						if (balanceListener != null)
							balanceListener.doExchangeWallet(false, error);
					}
				}, "WalletBalanceDao_doExchangeWallet");
		baseActivity.addVolleyTag("WalletBalanceDao_doExchangeWallet");
	}

	/** 是否激活过礼包 , 正常返回 true或false, -1代表失败 **/
	public void isActivated(final boolean isShowDialog) {
		if (isShowDialog)
			loadingDialog.show();
		VolleyManager.getInstance().getSimple(
				"http://app.wallet.example/api/wallet/isactive/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isShowDialog)
							loadingDialog.dismiss();
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)
								|| response.equals("false")) {
							if (balanceListener != null)
								balanceListener.doIsActOver(0, isShowDialog);
						} else {
							if (balanceListener != null)
								balanceListener.doIsActOver(1, isShowDialog);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isShowDialog)
							loadingDialog.dismiss();
						if (balanceListener != null)
							balanceListener.doIsActOver(-1, isShowDialog);
					}
				}, "WalletBalanceDao_doIsActOver");
		baseActivity.addVolleyTag("WalletBalanceDao_doIsActOver");
	}

	/** 获取激活码 **/
	public void fetchCheckCode() {
		loadingDialog.show();
		VolleyManager.getInstance().getSimple(
				"http://app.wallet.example/api/wallet/findactivecode/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw response goes to the listener without an empty check, so an
						// empty code can reach getCheckCode with a null error.
						loadingDialog.dismiss();
						if (actionListener != null)
							actionListener.getCheckCode(response, null);
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadingDialog.dismiss();
						if (actionListener != null)
							actionListener.getCheckCode(null, error);
					}
				}, "WalletBalanceDao_doGetCheckCode");
		baseActivity.addVolleyTag("WalletBalanceDao_doGetCheckCode");
	}

	/** 激活礼包 **/
	public void activatePackage(String checkCode) {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", checkCode);
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/wallet/active/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							VolleyError error = new VolleyError();
							error.setErrMsg("激活失败");
							if (actionListener != null)
								actionListener.doActPackage(false, error);
						} else if (actionListener != null)
							actionListener.doActPackage(true, null);
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadingDialog.dismiss();
						if (actionListener != null)
							actionListener.doActPackage(false, error);
					}
				}, "WalletBalanceDao_doActPackage");
		baseActivity.addVolleyTag("WalletBalanceDao_doActPackage");
	}

	/** 充值 **/
	public void recharge(String money, final String payType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("pay_id", payType);
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/bill/recharge/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// A non-empty response is passed through untouched as the payment data.
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							VolleyError error = new VolleyError();
							error.setErrMsg("充值失败");
							if (actionListener != null)
								actionListener.doPay(null, payType, error);
						} else if (actionListener != null)
							actionListener.doPay(response, payType, null);
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (actionListener != null)
							actionListener.doPay(null,
									payType, error);
					}
				}, "WalletBalanceDao_doPay");
		baseActivity.addVolleyTag("WalletBalanceDao_doPay");
	}

	/** 获取钱包图片信息 */
	public void loadWalletImages() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("config_id", "190020");
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/config/read/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (!VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String content = jsonObject
										.optString("config_content");
								// Each array element becomes one Advertiste. optInt gives 0 for a
								// missing width or height, and an empty array still delivers an
								// empty list.
								JSONArray all = new JSONArray(content);
								int len = all.length();
								List<Advertiste> children = new ArrayList<Advertiste>();
								for (int i = 0; i < len; i++) {
									JSONObject item = all.getJSONObject(i);
									Advertiste imageInfo = new Advertiste();
									imageInfo.setImage_url(item
											.optString("image_url"));
									imageInfo.setWidth(item.optInt("width"));
									imageInfo.setHeight(item.optInt("height"));
									children.add(imageInfo);
								}

								if (actionListener != null)
									actionListener.doGetImages(children);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null, "WalletBalanceDao_doGetWalletImages");

		baseActivity.addVolleyTag("WalletBalanceDao_doGetWalletImages");
	}

	/** 获取礼包 **/
	public void loadWalletPage(String page) {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/wallet/listwallet/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (VolleyManager.getInstance()
								.isEmptyResponse(response)) {
							VolleyError error = new VolleyError();
							error.setErrMsg("获取数据为空");
							if (balanceListener != null)
								balanceListener
										.doGetMoreWallets(null, error);
						} else {
							Type listType = new TypeToken<List<WalletEntity>>() {
							}.getType();

							List<WalletEntity> walletEnteties = new Gson()
									.fromJson(response, listType);
							if (balanceListener != null)
								balanceListener.doGetMoreWallets(
										walletEnteties, null);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadingDialog.dismiss();
						if (balanceListener != null)
							balanceListener.doGetMoreWallets(null, error);
					}
				}, "WalletBalanceDao_doGetMoreWllets");
		baseActivity.addVolleyTag("WalletBalanceDao_doGetMoreWllets");
	}
}
