/*
 * Holds a user's Ubit account as a response on top of HeadResponse: user id, phone, total,
 * available and frozen counts, last trade time and two expiry dates.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 持有U币账户信息
 */
public class UbitAccountResponse extends HeadResponse {

	private String uid;
	private String phone;
	/** U币总量 */
	private int ubitTotal;
	/** 最后交易时间 */
	private long lastTradeTime;
	/** 有效 U币数量 */
	private int ubitAvailable;
	/** 冻结 U币数量 */
	private int ubitFrozen;
	/**
	 * Both expiry dates are strings while lastTradeTime is a long, and nothing here parses or
	 * compares them.
	 */
	private String ubitExpiryDate;
	private String accountExpiryDate;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Total, available and frozen counts are set one by one, and the class does not require total
	 * to equal available plus frozen; for example, 100, 70 and 20 can all be stored.
	 */
	public int getUbitTotal() {
		return ubitTotal;
	}

	public void setUbitTotal(int ubitTotal) {
		this.ubitTotal = ubitTotal;
	}

	public long getLastTradeTime() {
		return lastTradeTime;
	}

	public void setLastTradeTime(long lastTradeTime) {
		this.lastTradeTime = lastTradeTime;
	}

	public int getUbitAvailable() {
		return ubitAvailable;
	}

	public void setUbitAvailable(int ubitAvailable) {
		this.ubitAvailable = ubitAvailable;
	}

	public int getUbitFrozen() {
		return ubitFrozen;
	}

	public void setUbitFrozen(int ubitFrozen) {
		this.ubitFrozen = ubitFrozen;
	}

	public String getUbitExpiryDate() {
		return ubitExpiryDate;
	}

	public void setUbitExpiryDate(String ubitExpiryDate) {
		this.ubitExpiryDate = ubitExpiryDate;
	}

	public String getAccountExpiryDate() {
		return accountExpiryDate;
	}

	public void setAccountExpiryDate(String accountExpiryDate) {
		this.accountExpiryDate = accountExpiryDate;
	}
	
}
