/*
 * Response that adds a list of UbitCardInfo records to HeadResponse; the list is stored and
 * returned by reference and is null until set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.UbitCardInfo;

import java.util.List;

public class UbitCardListEntity extends HeadResponse {

	private static final long serialVersionUID = 6808672295503014398L;
	
	private List<UbitCardInfo> ubitCardInfoList;

	public List<UbitCardInfo> getUbitCardInfoList() {
		return ubitCardInfoList;
	}

	public void setUbitCardInfoList(List<UbitCardInfo> ubitCardInfoList) {
		this.ubitCardInfoList = ubitCardInfoList;
	}
	
}
