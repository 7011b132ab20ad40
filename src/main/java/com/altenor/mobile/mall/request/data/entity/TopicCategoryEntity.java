/*
 * Response that adds a list of TopicCategory entries to HeadResponse; the getter and setter share
 * one list reference and copy nothing.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.TopicCategory;

import java.util.List;

/**
 * 获取专题栏目列表
 */
public class TopicCategoryEntity extends HeadResponse{

	private static final long serialVersionUID = 8165973350774377233L;
	
	private List<TopicCategory> categoryList;

	public List<TopicCategory> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<TopicCategory> categoryList) {
		this.categoryList = categoryList;
	}

}
