/*
 * A response type that adds to HeadResponse the prepay-order id string returned for a WeChat
 * payment, stored as given.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 微信预支付单
 */
public class WXprepayIdEntity extends HeadResponse {

	private static final long serialVersionUID = 4739016526328845117L;

	/**
	 * 预支付单ID
	 */
	private String prepayId;

	public String getPrepayId() {
		return prepayId;
	}
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
}
