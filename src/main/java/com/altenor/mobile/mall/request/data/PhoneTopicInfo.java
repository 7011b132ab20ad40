/*
 * Holds one topic with its icon, id, name and product list. pList starts as an empty ArrayList, so
 * getpList returns non-null unless setpList was given null.
 */
package com.altenor.mobile.mall.request.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class PhoneTopicInfo {

	/**
	 * 图标
	 */
	private String icon;
	/**
	 * 专题ID
	 */
	private long pId;
	/**
	 * 专题名
	 */
	private String pName;
	/**
	 * 专题商品，没有商品时为空列表
	 */
	private List<ProductView> pList = new ArrayList<ProductView>();

	public void setIcon(String icon) {
		this.icon = icon;
	}
	public long getpId() {
		return pId;
	}
	public void setpId(long pId) {
		this.pId = pId;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public List<ProductView> getpList() {
		return pList;
	}
	/**
	 * Stores the given reference without copying it, so later changes to the caller's list show up
	 * here.
	 */
	public void setpList(List<ProductView> pList) {
		this.pList = pList;
	}
}
