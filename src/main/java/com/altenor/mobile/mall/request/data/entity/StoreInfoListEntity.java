/*
 * A response type that adds to HeadResponse a list of StoreInfo records, kept by reference and
 * null until setStoreInfoList is called.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.StoreInfo;

import java.util.List;

/**
 * 获取店铺信息列表
 */
public class StoreInfoListEntity extends HeadResponse {

	private static final long serialVersionUID = -4230518893274216657L;

	private List<StoreInfo> storeInfoList;

	public List<StoreInfo> getStoreInfoList() {
		return storeInfoList;
	}
	public void setStoreInfoList(List<StoreInfo> storeInfoList) {
		this.storeInfoList = storeInfoList;
	}
}
