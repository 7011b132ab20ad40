/*
 * Holds the sales count, product id, status and stock count for one product. It is Serializable so
 * it can be nested in ProductSynchroInfo, which ProductView writes with writeSerializable.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * 商品库存
 */
public class ProductStock implements Serializable {

	private static final long serialVersionUID = 7014529468812760439L;

	/**
	 * 销量
	 */
	private int salesNum;
	/**
	 * 商品ID
	 */
	private long productId;
	private int status;
	/**
	 * 库存
	 */
	private int stockNum;

	public int getSalesNum() {
		return salesNum;
	}
	public void setSalesNum(int salesNum) {
		this.salesNum = salesNum;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}
}
