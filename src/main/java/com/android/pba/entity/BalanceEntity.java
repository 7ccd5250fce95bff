package com.android.pba.entity;

import java.io.Serializable;

/**
 * The wallet account: balance, recharge total and payment password state. It is passed in Intents,
 * so it is Serializable.
 */
public class BalanceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int has_set_pwd;
	private int pwd_switch;
	private String balance;
	private String recharge_total;

	public int getHas_set_pwd() {
		return has_set_pwd;
	}

	public void setHas_set_pwd(int has_set_pwd) {
		this.has_set_pwd = has_set_pwd;
	}

	public int getPwd_switch() {
		return pwd_switch;
	}

	public void setPwd_switch(int pwd_switch) {
		this.pwd_switch = pwd_switch;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRecharge_total() {
		return recharge_total;
	}

	public void setRecharge_total(String recharge_total) {
		this.recharge_total = recharge_total;
	}
}
