/*
 * Holds the result of an update check: a status string and, when a newer build exists, its
 * description, package size, MD5 digest, download address and version. Unlike the other response
 * types, it does not extend HeadResponse.
 */
package com.altenor.mobile.mall.request.data.ota.entity;

/**
 * 升级检查的返回
 */
public class OTAEntity {

	/**
	 * 状态，"200"有新版本，"204"没有新版本
	 */
	private String status;
	private String reason;
	/**
	 * 新版本说明
	 */
	private String description;
	/**
	 * 安装包大小
	 */
	private long length;
	/**
	 * 安装包MD5
	 */
	private String md5;
	/**
	 * 安装包下载地址
	 */
	private String url;
	/**
	 * 新版本号
	 */
	private String version;

	/**
	 * The status is a String, so callers must compare text such as "200" with equals, not as a
	 * number.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * The size is a long, so a package larger than the int range still fits.
	 */
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
