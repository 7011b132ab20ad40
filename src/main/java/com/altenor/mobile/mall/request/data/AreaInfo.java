/*
 * Holds one node of the province, city and district hierarchy. fid points at the parent's id, so
 * grouping entries by fid rebuilds the tree level by level.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 地区（省、市、区）
 */
public class AreaInfo {

	/**
	 * 地区ID
	 */
	private int id;
	/**
	 * 地区名
	 */
	private String name;
	/**
	 * 上级地区ID
	 */
	private int fid;
	/**
	 * 级别：1省，2市，3区
	 */
	private int level;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
}
