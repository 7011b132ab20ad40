/*
 * Carries one order's data as a mutable bean: identity, buy and pay times, item count, money
 * amounts, status codes, delivery address, logistics text, Ubit count and a virtual code. Each
 * accessor reads or writes exactly one field, with no validation, conversion or derived value. Any
 * relation between the amounts, or between the two status codes, must be kept by whoever fills the
 * object. Fields that are never set keep Java defaults: null for strings and 0 for numbers.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 订单数据
 */
public class OrderInfo {
	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * 购买时间
	 */
	private String buyTime;
	/**
	 * 支付时间
	 */
	private String payTime;
	/**
	 * 订单包含的商品数量
	 */
	private int productCount;
	/**
	 * 总金额
	 */
	private double totalAmount;
	/**
	 * 商品总金额
	 */
	private double totalGoodsAmount;
	/**
	 * 运费
	 */
	private double fare;
	/**
	 * 折扣
	 */
	private double discount;
	/**
	 * 订单状态
	 */
	private int state;
	
	/**
	 * 订单来源
	 */
	private int type;
	
	/**
	 * 订单状态
	 */
	private int dealStatus;
	
	/**
	 * 收货地址描述
	 */
	private String buyerAddress;
	
	/**
	 * Logistics status is free text, unlike the int status codes, so it cannot be compared
	 * numerically with them.
	 */
	private String logisticsStatus;
	
	/**
	 * U币数量
	 */
	private int useUbit;
	
	/**
	 * 虚拟卡代码
	 */
	private String virtualCode;
	/**
	 * The virtual code is stored and returned exactly as given, and null stays null.
	 */
	public String getVirtualCode() {
		return virtualCode;
	}
	public void setVirtualCode(String virtualCode) {
		this.virtualCode = virtualCode;
	}
	public int getUseUbit() {
		return useUbit;
	}
	public void setUseUbit(int useUbit) {
		this.useUbit = useUbit;
	}
	public String getLogisticsStatus() {
		return logisticsStatus;
	}
	public void setLogisticsStatus(String logisticsStatus) {
		this.logisticsStatus = logisticsStatus;
	}
	public String getBuyerAddress() {
		return buyerAddress;
	}
	public void setBuyerAddress(String buyerAddress) {
		this.buyerAddress = buyerAddress;
	}
	/**
	 * dealStatus and state are separate ints with the same field description, and setting one
	 * leaves the other unchanged.
	 */
	public int getDealStatus() {
		return dealStatus;
	}
	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}
	public double getTotalGoodsAmount() {
		return totalGoodsAmount;
	}
	public void setTotalGoodsAmount(double totalGoodsAmount) {
		this.totalGoodsAmount = totalGoodsAmount;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	/**
	 * Pay and buy times are plain strings, so any parsing or formatting is left to callers.
	 */
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getBuyTime() {
		return buyTime;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public int getProductCount() {
		return productCount;
	}
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public double getFare() {
		return fare;
	}
	public void setFare(double fare) {
		this.fare = fare;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
