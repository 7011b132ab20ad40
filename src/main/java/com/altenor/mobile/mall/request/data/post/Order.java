/*
 * Builds the order sent when placing an order: the user, delivery address id, client source,
 * coupon, phone and the OrderDetail lines. It exposes setters only, and nothing in this class
 * reads the fields back.
 */
package com.altenor.mobile.mall.request.data.post;

import java.util.List;

/**
 * 提交的订单（Gson序列化，字段名即JSON的键）
 */
public class Order {

	/**
	 * 用户ID
	 */
	private String uid;
	/**
	 * 收货地址ID
	 */
	private int addressId;
	/**
	 * 来源（客户端版本）
	 */
	private String comeFrom;
	/**
	 * 优惠码
	 */
	private String couponCode;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 订单商品
	 */
	private List<OrderDetail> details;

	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * Keeps the caller's list by reference, so lines added to that list afterwards are part of
	 * this order too.
	 */
	public void setDetails(List<OrderDetail> details) {
		this.details = details;
	}
}
