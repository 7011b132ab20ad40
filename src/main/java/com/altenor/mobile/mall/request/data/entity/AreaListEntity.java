/*
 * Response for the area list: the status header, a version string for the area data, and flat
 * AreaInfo entries whose fid and level rebuild the province, city and district tree.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取省市区列表
 */
public class AreaListEntity extends HeadResponse {

	private static final long serialVersionUID = 1603380455873129004L;

	/**
	 * 地区数据版本
	 */
	private String areaVersion;
	/**
	 * 地区列表，返回中没有地区时为空列表
	 */
	private List<AreaInfo> areaList = new ArrayList<AreaInfo>();

	public void setAreaVersion(String areaVersion) {
		this.areaVersion = areaVersion;
	}
	public List<AreaInfo> getAreaList() {
		return areaList;
	}
	public void setAreaList(List<AreaInfo> areaList) {
		this.areaList = areaList;
	}
}
