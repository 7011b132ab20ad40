/*
 * Describes one line of a submitted order: the product and SKU ids, quantity, source, image, name,
 * unit price and the U-coin amount used. It implements Serializable. Getters cover what a display
 * needs, while skuId and fromPartner can only be set.
 */
package com.altenor.mobile.mall.request.data.post;

import java.io.Serializable;

/**
 * 提交订单的商品（Gson序列化，字段名即JSON的键）
 */
public class OrderDetail implements Serializable {

	/**
	 * Changing this value makes previously serialized OrderDetail instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3371458029924770614L;

	/**
	 * 商品ID
	 */
	private long id;
	private long skuId;
	/**
	 * 数量
	 */
	private int count;
	/**
	 * 商品来源
	 */
	private String fromPartner;
	/**
	 * 商品图片
	 */
	private String imgPath;
	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 单价
	 */
	private double price;
	/**
	 * 使用的U币
	 */
	private int useUbit;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setFromPartner(String fromPartner) {
		this.fromPartner = fromPartner;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	/**
	 * Holds the per-unit price only; the class keeps no line total, so 3 items at 12.5 need 37.5
	 * computed elsewhere.
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	public int getUseUbit() {
		return useUbit;
	}
	public void setUseUbit(int useUbit) {
		this.useUbit = useUbit;
	}
}
