/*
 * Response that adds a version string and a list of Catelogy items to HeadResponse.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.Catelogy;

import java.util.List;

/**
 * 查询商品分类列表
 */
public class CatelogyListEntity extends HeadResponse{

	private static final long serialVersionUID = 6028331983559961214L;
	
	private String version;
	
	private List<Catelogy> catelogyList;
	
	/**
	 * The accessors use the name catelogys, so JavaBeans tools see a property called catelogys,
	 * not catelogyList.
	 */
	public List<Catelogy> getCatelogys() {
		return catelogyList;
	}
	public void setCatelogys(List<Catelogy> catelogys) {
		this.catelogyList = catelogys;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	
}
