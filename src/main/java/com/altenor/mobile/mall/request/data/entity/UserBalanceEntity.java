/*
 * Holds a user's balance, total bound rebate and monthly bound rebate as float values on top of
 * HeadResponse.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 用户余额信息
 */
public class UserBalanceEntity extends HeadResponse{

	private static final long serialVersionUID = -6831823495611388046L;
	
	/**
	 * 普通余额
	 */
	private float balance;
	/**
	 * 我的返利（绑定用户的总返利）
	 */
	private float bindBalance;
	/**
	 * 月返利（绑定用户的月返利）
	 */
	private float bindMonthBalance;
	
	public float getBalance() {
		return balance;
	}
	public void setBalance(float balance) {
		this.balance = balance;
	}
	public float getBindBalance() {
		return bindBalance;
	}
	public void setBindBalance(float bindBalance) {
		this.bindBalance = bindBalance;
	}
	/**
	 * The monthly rebate is stored apart from bindBalance, and neither is derived from the other
	 * here.
	 */
	public float getBindMonthBalance() {
		return bindMonthBalance;
	}
	public void setBindMonthBalance(float bindMonthBalance) {
		this.bindMonthBalance = bindMonthBalance;
	}
	
	
}
