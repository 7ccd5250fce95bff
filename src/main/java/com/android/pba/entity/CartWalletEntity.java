/*
 * Holds cart payment options: a wallet list, balance, wallet value and int flags for point use,
 * balance use and password checks. It is Serializable, so writing it out also writes wallet_list
 * and its entries, which must be serializable for that to succeed.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
  * 
  * desc:购物车
 */
public class CartWalletEntity implements Serializable{

	/**
	 * Fixed at 1, so a serialized copy stays readable only while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so getWallet_list is non-null until replaced.
	 */
	private List<WalletEntity> wallet_list = new ArrayList<WalletEntity>();
	private String balance; //余额
	private int point_on; //积分是否允许抵现
	/**
	 * Per its note 0 means not allowed and 1 means allowed; point_on and required_pwd are plain
	 * ints as well and default to 0.
	 */
	private int balance_on; //余额是否允许抵现  0代表不允许  1代表允许 
	private String wallet; //钱包
	//此接口中代表是否需要密码验证
	private int required_pwd;
	
	
	
	public int getRequired_pwd() {
		return required_pwd;
	}

	public void setRequired_pwd(int required_pwd) {
		this.required_pwd = required_pwd;
	}

	public List<WalletEntity> getWallet_list() {
		return wallet_list;
	}

	public void setWallet_list(List<WalletEntity> wallet_list) {
		this.wallet_list = wallet_list;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public int getPoint_on() {
		return point_on;
	}

	public void setPoint_on(int point_on) {
		this.point_on = point_on;
	}

	public int getBalance_on() {
		return balance_on;
	}

	public void setBalance_on(int balance_on) {
		this.balance_on = balance_on;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	
	
}
