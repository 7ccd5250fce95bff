/*
 * Callbacks through which WalletBalanceDao reports balance, activation state, first-recharge
 * config, wallet exchange and wallet lists to its host. Apart from doGetFirstCharge and
 * doIsActOver, each call carries either data or a VolleyError, with the other left null or false.
 */
package com.android.pba.module.red;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.RedEntity;
import com.android.pba.entity.WalletEntity;
import com.android.volley.VolleyError;

import java.util.List;

public interface WalletBalanceListener {

	/** 钱包余额属性 */
	public void doGetWalletBance(RedEntity redEntity, boolean isShowCode,
			VolleyError error);

	/** 是否激活礼包 */
	public void doIsActOver(int act, boolean isShowCode);

	/** 获取首次充值配置 */
	public void doGetFirstCharge(Advertiste advertiste);

	/** 兑换钱包 */
	public void doExchangeWallet(boolean result, VolleyError error);

	/** 充值钱包 */
	public void doChargeWallet(List<WalletEntity> walletEnteties,
			VolleyError error);

	/** 获取更多礼包 */
	public void doGetMoreWallets(List<WalletEntity> walletEnteties,
			VolleyError error);
}
