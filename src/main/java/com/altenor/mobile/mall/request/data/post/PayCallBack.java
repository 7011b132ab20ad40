/*
 * Collects the order id, payment type code and user id reported after payment; it exposes setters
 * only, so nothing here reads the values back.
 */
package com.altenor.mobile.mall.request.data.post;

/**
 * 支付回调内容（Gson序列化后加密）
 */
public class PayCallBack {

	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * 支付方式
	 */
	private int payType;
	/**
	 * 用户ID
	 */
	private String uid;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
