/*
 * Pairs a product id with its stock and price objects. Both are Serializable, so the whole object
 * can pass through writeSerializable in ProductView.writeToParcel. Either part may be null until
 * it is set.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * 商品同步信息（价格、库存）
 */
public class ProductSynchroInfo implements Serializable {

	private static final long serialVersionUID = -1620973388216408495L;

	/**
	 * 商品ID
	 */
	private long productId;
	/**
	 * 库存
	 */
	private ProductStock stock;
	/**
	 * 价格
	 */
	private ProductPrice price;

	public void setProductId(long productId) {
		this.productId = productId;
	}
	public ProductStock getStock() {
		return stock;
	}
	public void setStock(ProductStock stock) {
		this.stock = stock;
	}
	public ProductPrice getPrice() {
		return price;
	}
	public void setPrice(ProductPrice price) {
		this.price = price;
	}
}
