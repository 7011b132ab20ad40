/*
 * A response type that adds to HeadResponse a list of ProductPrice records; the list is kept by
 * reference and is null until set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.ProductPrice;

import java.util.List;

/**
 * 批量获取商品价格
 */
public class ProductPriceListEntity extends HeadResponse {

	private static final long serialVersionUID = 2950418276650043712L;

	private List<ProductPrice> priceList;

	public List<ProductPrice> getPriceList() {
		return priceList;
	}
	public void setPriceList(List<ProductPrice> priceList) {
		this.priceList = priceList;
	}
}
