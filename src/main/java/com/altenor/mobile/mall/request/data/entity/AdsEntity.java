/*
 * Response for the launch ad: the status header plus the ad id, the large and small image
 * addresses, and how long the ad stays on screen.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 启动广告
 */
public class AdsEntity extends HeadResponse {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -915530447261803352L;

	/**
	 * 广告ID
	 */
	private int adsId;
	/**
	 * 大图地址
	 */
	private String bigImgUrl;
	/**
	 * 停留时间
	 */
	private int pauseTime;
	/**
	 * 小图地址
	 */
	private String smallImgUrl;

	public void setAdsId(int adsId) {
		this.adsId = adsId;
	}
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
	public void setPauseTime(int pauseTime) {
		this.pauseTime = pauseTime;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
}
