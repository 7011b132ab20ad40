/*
 * Holds a store's profile: area, company and shop names, id, logo and shop sign image addresses,
 * phone, theme color, and the free-postage and postage figures.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 店铺信息
 */
public class StoreInfo {

	private int areaId;
	private String areaName;
	/**
	 * 公司名
	 */
	private String companyName;
	/**
	 * 店铺ID
	 */
	private int id;
	/**
	 * 包邮金额
	 */
	private int freePostage;
	/**
	 * 店铺名
	 */
	private String shopName;
	private String logoUrl;
	private String shopSignUrl;
	/**
	 * 电话
	 */
	private String telephone;
	/**
	 * Color kept as the string given; parsing it into a color value is left to callers.
	 */
	private String themeColor;
	/**
	 * 运费
	 */
	private float postage;

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returned as an int, unlike postage which is a float, so this figure holds whole amounts
	 * only.
	 */
	public int getFreePostage() {
		return freePostage;
	}
	public void setFreePostage(int freePostage) {
		this.freePostage = freePostage;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public void setShopSignUrl(String shopSignUrl) {
		this.shopSignUrl = shopSignUrl;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}
	/**
	 * float, so an amount such as 8.5 keeps its fraction; round when formatting for display.
	 */
	public float getPostage() {
		return postage;
	}
	public void setPostage(float postage) {
		this.postage = postage;
	}
}
