/*
 * Response after submitting an order. It holds the order id, buy time, product count, state and
 * type, and the money breakdown: total, discount, fare, usable and used balance, discount balance,
 * balance used and the amount still to pay. It also holds a pay order id, scores and the
 * out-of-stock product lines. Each amount is stored exactly as set, and this class computes none
 * of them from the others.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.OrderDetail;

import java.util.List;

/**
 * 提交订单的返回
 */
public class OrderEntity extends HeadResponse {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2475600718830155226L;

	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * 购买时间
	 */
	private String buyTime;
	/**
	 * 折扣
	 */
	private double discount;
	/**
	 * 运费
	 */
	private double fare;
	/**
	 * 商品数量
	 */
	private int productCount;
	/**
	 * 订单状态
	 */
	private int state;
	/**
	 * 总金额
	 */
	private double totalAmount;
	/**
	 * 使用积分
	 */
	private int useScore;
	/**
	 * 可用余额
	 */
	private double useable;
	/**
	 * 已使用余额
	 */
	private double use;
	/**
	 * 还需支付
	 */
	private double needPay;
	/**
	 * 订单类型
	 */
	private int orderType;
	/**
	 * 优惠余额
	 */
	private double discountBalance;
	/**
	 * 使用的优惠余额
	 */
	private double useBalance;
	/**
	 * 支付单号
	 */
	private String payOrderId;
	/**
	 * 积分
	 */
	private int scores;
	/**
	 * 无货的商品（JSON中为detailList），没有时为null
	 */
	private List<OrderDetail> orderDetailList;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public void setFare(double fare) {
		this.fare = fare;
	}
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * Amounts are doubles and can carry binary rounding, for example 0.1 + 0.2 gives
	 * 0.30000000000000004, so format to two decimals for display.
	 */
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setUseScore(int useScore) {
		this.useScore = useScore;
	}
	public double getUseable() {
		return useable;
	}
	public void setUseable(double useable) {
		this.useable = useable;
	}
	public double getUse() {
		return use;
	}
	public void setUse(double use) {
		this.use = use;
	}
	/**
	 * Returned as set; it is not derived here from totalAmount, use or useBalance.
	 */
	public double getNeedPay() {
		return needPay;
	}
	public void setNeedPay(double needPay) {
		this.needPay = needPay;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public double getDiscountBalance() {
		return discountBalance;
	}
	public void setDiscountBalance(double discountBalance) {
		this.discountBalance = discountBalance;
	}
	public double getUseBalance() {
		return useBalance;
	}
	public void setUseBalance(double useBalance) {
		this.useBalance = useBalance;
	}
	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}
	public void setScores(int scores) {
		this.scores = scores;
	}
	/**
	 * Check for null before iterating; a non-null list can also be empty.
	 */
	public List<OrderDetail> getOrderDetailList() {
		return orderDetailList;
	}
	public void setOrderDetailList(List<OrderDetail> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}
}
