/*
 * Holds one selectable spec option: its label, the product id it maps to, and whether it is the
 * option of the product now shown.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 商品规格（颜色、大小）
 */
public class SkuInfo {

	/**
	 * 规格名
	 */
	private String name;
	/**
	 * 规格对应的商品ID
	 */
	private long skuId;
	/**
	 * 是否当前商品的规格
	 */
	private boolean chosen;

	public void setName(String name) {
		this.name = name;
	}
	public long getSkuId() {
		return skuId;
	}
	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}
	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}
}
