/*
 * A response type that adds to HeadResponse the address of the page to show once payment
 * completes, stored as given.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 支付回调、订单状态设置的返回
 */
public class PayCallBackEntity extends HeadResponse {

	private static final long serialVersionUID = -7705142390066157318L;

	/**
	 * 支付完成页地址
	 */
	private String webUrl;

	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
