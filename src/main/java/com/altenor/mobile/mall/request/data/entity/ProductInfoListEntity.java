/*
 * A response type that adds to HeadResponse a list of ProductInfo records, held by reference; the
 * getter returns the same list that was set, or null if none was.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.ProductInfo;

import java.util.List;

/**
 * 获取商品详情列表
 */
public class ProductInfoListEntity extends HeadResponse {

	private static final long serialVersionUID = 7342110894426709581L;

	private List<ProductInfo> productInfoList;

	public List<ProductInfo> getProductInfoList() {
		return productInfoList;
	}
	public void setProductInfoList(List<ProductInfo> productInfoList) {
		this.productInfoList = productInfoList;
	}
}
