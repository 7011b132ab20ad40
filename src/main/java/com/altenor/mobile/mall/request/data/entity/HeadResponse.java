/*
 * Carries the status code and message that each entity class in this package inherits. Subclasses
 * add payload fields, which callers read after checking the status code.
 */
package com.altenor.mobile.mall.request.data.entity;

import java.io.Serializable;

/**
 * 返回数据的公共头部，所有返回实体的基类
 */
public class HeadResponse implements Serializable {

	/**
	 * Changing this value makes previously serialized instances of every subclass fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3514871562907164122L;

	/**
	 * 状态码，0为成功
	 */
	private int statusCode;
	/**
	 * 状态描述
	 */
	private String statusMessage;

	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
