/*
 * A response type that adds to HeadResponse one long server-time value, stored and returned
 * unchanged.
 */
package com.altenor.mobile.mall.request.data.entity;

/**
 * 获取服务器时间
 */
public class TimeEntity extends HeadResponse {

	private static final long serialVersionUID = -1189253308717206347L;

	/**
	 * 服务器时间（毫秒）
	 */
	private long systemTime;

	public long getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}
}
