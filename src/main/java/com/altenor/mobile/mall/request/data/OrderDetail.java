/*
 * Holds one product line of an order: product and sku ids, partner source, quantity, unit price,
 * name and image, and the carrier name and tracking number. It is Serializable so that a
 * serialized OrderEntity holding these lines can be written out.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderDetail implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2209861837746512093L;

	/**
	 * 商品来源
	 */
	private String fromPartner;
	/**
	 * 商品ID
	 */
	private long id;
	/**
	 * 数量
	 */
	private int number;
	private long skuId;
	/**
	 * 单价
	 */
	private double price;
	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 商品图片
	 */
	private String imgPath;
	/**
	 * 物流公司
	 */
	private String logisticsName;
	/**
	 * 物流单号
	 */
	private String logisticsNo;

	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}
	/**
	 * Unit price as a double. A line total is price times number, for example 12.5 × 3 = 37.5, and
	 * this class does not compute it.
	 */
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getLogisticsName() {
		return logisticsName;
	}
	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}
	public String getLogisticsNo() {
		return logisticsNo;
	}
	public void setLogisticsNo(String logisticsNo) {
		this.logisticsNo = logisticsNo;
	}
}
