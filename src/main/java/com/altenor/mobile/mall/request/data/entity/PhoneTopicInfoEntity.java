/*
 * Response that adds a list of PhoneTopicInfo entries, exposed as ptList, to HeadResponse; the
 * list is null until set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.PhoneTopicInfo;

import java.util.List;

/**
 * 获取专题列表
 */
public class PhoneTopicInfoEntity extends HeadResponse{

	private static final long serialVersionUID = -7557688970404886926L;
	
	private List<PhoneTopicInfo> ptList;
	public List<PhoneTopicInfo> getPtList() {
		return ptList;
	}
	public void setPtList(List<PhoneTopicInfo> ptList) {
		this.ptList = ptList;
	}
	
}
