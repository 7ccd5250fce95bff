/*
 * Groups two parts, an account and a Wallet with a total and a list, each stored and returned by
 * reference with no checks.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The wallet page: the account and the red packets.
 */
public class RedEntity {
	private BalanceEntity account;
	private Wallet wallet;

	public BalanceEntity getAccount() {
		return account;
	}

	public void setAccount(BalanceEntity account) {
		this.account = account;
	}

	public Wallet getWallet() {
		return wallet;
	}

	public void setWallet(Wallet wallet) {
		this.wallet = wallet;
	}

	/**
	 * Static, so a Wallet can be created on its own without a RedEntity; its total is a String and
	 * is not computed from wallet_list.
	 */
	public static class Wallet {
		private String total;
		private List<WalletEntity> wallet_list;

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public List<WalletEntity> getWallet_list() {
			return wallet_list;
		}

		public void setWallet_list(List<WalletEntity> wallet_list) {
			this.wallet_list = wallet_list;
		}
	}
}
