/*
 * Holds one product category node filled field by field through setters. fid links a node to its
 * parent's cid and level gives its depth, so a flat list can be arranged as a tree.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 商品分类
 */
public class Catelogy {

	/**
	 * 分类ID
	 */
	private int cid;
	/**
	 * 上级分类ID
	 */
	private int fid;
	/**
	 * 图标
	 */
	private String icon;
	/**
	 * 级别
	 */
	private int level;
	/**
	 * 分类名
	 */
	private String name;
	/**
	 * 排序
	 */
	private int orderSort;
	/**
	 * 标题颜色
	 */
	private String titleColor;

	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	/**
	 * Parent category's cid. Match it against getCid of other entries to find a node's children.
	 */
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getIcon() {
		return icon;
	}
	/**
	 * Icon address kept as the string given, with no check on its form.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrderSort(int orderSort) {
		this.orderSort = orderSort;
	}
	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
}
