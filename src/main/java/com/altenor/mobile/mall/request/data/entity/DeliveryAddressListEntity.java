/*
 * Response for saved delivery addresses: the status header plus a DeliveryAddress list. Unlike
 * AreaListEntity, this list has no initial value, so it is null until set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.DeliveryAddress;

import java.util.List;

/**
 * 获取收货地址列表
 */
public class DeliveryAddressListEntity extends HeadResponse {

	private static final long serialVersionUID = -6086937411208537519L;

	private List<DeliveryAddress> deliveryAddressList;

	public List<DeliveryAddress> getDeliveryAddressList() {
		return deliveryAddressList;
	}
	public void setDeliveryAddressList(List<DeliveryAddress> deliveryAddressList) {
		this.deliveryAddressList = deliveryAddressList;
	}
}
