/*
 * Holds one saved delivery address: receiver, phone, street detail and zip code, plus the
 * province, city and district, each as an id and a display name. It is Serializable so it can be
 * put into an Intent or Bundle. Each id and its name are set independently, and nothing here keeps
 * them in agreement.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * 收货地址
 */
public class DeliveryAddress implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5236771016429186330L;

	/**
	 * 详细地址
	 */
	private String address;
	/**
	 * 地址ID
	 */
	private int addressId;
	/**
	 * 区ID
	 */
	private int areaId;
	/**
	 * 区名
	 */
	private String areaName;
	/**
	 * 城市ID
	 */
	private int cityId;
	/**
	 * 城市名
	 */
	private String cityName;
	/**
	 * 是否默认地址
	 */
	private boolean isDefault;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 省ID
	 */
	private int provinceId;
	/**
	 * 省名
	 */
	private String provinceName;
	/**
	 * 邮编
	 */
	private String zipCode;
	/**
	 * 收货人
	 */
	private String receiver;

	/**
	 * Street detail only. Province, city and district are in their own fields, so a full display
	 * line has to join them.
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getAddressId() {
		return addressId;
	}
	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
	/**
	 * District id. It is an int, so an unset address reads 0 here rather than null.
	 */
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
