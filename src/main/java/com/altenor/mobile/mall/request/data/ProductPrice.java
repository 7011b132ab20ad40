/*
 * Holds the price data for one product: market and selling prices as floats, status type, purchase
 * limits, payment-method code, U-coin amount and receipt-way code. It is Serializable so it can
 * sit inside ProductSynchroInfo, which ProductView writes with writeSerializable.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * 商品价格
 */
public class ProductPrice implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8391734069712415533L;

	/**
	 * 商品ID
	 */
	private long productId;
	/**
	 * 市场价
	 */
	private float marketPrice;
	/**
	 * 价格
	 */
	private float price;
	/**
	 * 商品状态
	 */
	private int type;
	/**
	 * 限购数量
	 */
	private int limit;
	/**
	 * 最小购买数量
	 */
	private int minLimit;
	/**
	 * 支持的支付方式
	 */
	private int toPay;
	/**
	 * 需要的U币
	 */
	private int useUbit;
	/**
	 * 物品接收方式
	 */
	private int receiptWay;

	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public float getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}
	/**
	 * float keeps about seven significant digits. For example, 0.1f is stored as 0.100000001, so
	 * round when formatting for display.
	 */
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getMinLimit() {
		return minLimit;
	}
	public void setMinLimit(int minLimit) {
		this.minLimit = minLimit;
	}
	public void setToPay(int toPay) {
		this.toPay = toPay;
	}
	public int getUseUbit() {
		return useUbit;
	}
	public void setUseUbit(int useUbit) {
		this.useUbit = useUbit;
	}
	public void setReceiptWay(int receiptWay) {
		this.receiptWay = receiptWay;
	}
}
