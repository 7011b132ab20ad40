/*
 * Holds home-page data on top of HeadResponse: subtitle, user name, hotline, notice text, logo URL
 * and location. Location is kept twice, as a current city and province id with names, and as a
 * second jd city and province id pair. The class does not convert between the two pairs or check
 * that ids match names.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 获取首页信息
 */
public class HomeInfoEntity extends HeadResponse{

	/**
	 * If instances are serialized, Java compares this id between writer and reader, and changing
	 * it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 2876317208439675011L;
	
	/**
	 * 屏幕顶部广告词
	 */
	private String subTitle;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 企业电话
	 */
	private String hotline;
	/**
	 * 公告内容
	 */
	private String noticeContent;
	/**
	 * 城市Id（高德）
	 */
	private int currentCityId;
	/**
	 * 城市名字（高德）
	 */
	private String currentCityName;
	
	/**
	 * 省、直辖市
	 */
	private int currentProvinceId;
	/**
	 * The province name is set separately from currentProvinceId, so the two can disagree.
	 */
	private String currentProvinceName;
	/**
	 * 城市（京东，用于获取当地物流）
	 */
	private int jdCityId;
	/**
	 * 省、直辖市（京东，用于获取当地物流）
	 */
	private int jdProvinceId;
	
	/**
	 * logoUrl is a plain string whose form is not checked.
	 */
	private String logoUrl;
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHotline() {
		return hotline;
	}
	public void setHotline(String hotline) {
		this.hotline = hotline;
	}
	public int getCurrentCityId() {
		return currentCityId;
	}
	public void setCurrentCityId(int currentCityId) {
		this.currentCityId = currentCityId;
	}
	public String getCurrentCityName() {
		return currentCityName;
	}
	public void setCurrentCityName(String currentCityName) {
		this.currentCityName = currentCityName;
	}
	public String getNoticeContent() {
		return noticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	public int getCurrentProvinceId() {
		return currentProvinceId;
	}
	public void setCurrentProvinceId(int currentProvinceId) {
		this.currentProvinceId = currentProvinceId;
	}
	public String getCurrentProvinceName() {
		return currentProvinceName;
	}
	public void setCurrentProvinceName(String currentProvinceName) {
		this.currentProvinceName = currentProvinceName;
	}
	public int getJdCityId() {
		return jdCityId;
	}
	public void setJdCityId(int jdCityId) {
		this.jdCityId = jdCityId;
	}
	public int getJdProvinceId() {
		return jdProvinceId;
	}
	public void setJdProvinceId(int jdProvinceId) {
		this.jdProvinceId = jdProvinceId;
	}
	
	
}
