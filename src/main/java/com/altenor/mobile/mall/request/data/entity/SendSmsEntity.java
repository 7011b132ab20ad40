/*
 * A response to the SMS verification-code request that adds a single int addressId field to
 * HeadResponse, which can only be set.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 发送短信验证码的返回
 */
public class SendSmsEntity extends HeadResponse {

	private static final long serialVersionUID = 8910463527601338745L;

	private int addressId;

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
}
