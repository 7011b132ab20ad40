/*
 * Response that adds a list of InterfaceConfig records to HeadResponse.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.InterfaceConfig;

import java.util.List;

public class InterfaceConfigListEntity extends HeadResponse{
	
	private static final long serialVersionUID = 4173500705118133284L;
	
	private List<InterfaceConfig> interList;

	/**
	 * @return the interList
	 */
	public List<InterfaceConfig> getInterList() {
		return interList;
	}

	/**
	 * @param interList the interList to set
	 */
	public void setInterList(List<InterfaceConfig> interList) {
		// Stores the caller's list itself, so later changes to that list show through
		// getInterList().
		this.interList = interList;
	}
}
