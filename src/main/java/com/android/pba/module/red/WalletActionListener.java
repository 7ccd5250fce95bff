/*
 * Callbacks for WalletBalanceDao's activation-code, package activation, recharge and wallet image
 * results; the methods that take an error get null on success.
 */
package com.android.pba.module.red;

import com.android.pba.entity.Advertiste;
import com.android.volley.VolleyError;

import java.util.List;

public interface WalletActionListener {
	public void getCheckCode(String result, VolleyError error);

	public void doActPackage(boolean result, VolleyError error);

	public void doPay(String result, String payType, VolleyError error);

	public void doGetImages(List<Advertiste> children);

}
