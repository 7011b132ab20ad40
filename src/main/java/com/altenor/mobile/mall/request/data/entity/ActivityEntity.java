/*
 * Response for the activity list: the status header from HeadResponse plus a list of ActivityModel
 * entries, which is null until set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.ActivityModel;

import java.util.List;

/**
 * 获取活动列表
 */
public class ActivityEntity extends HeadResponse {

	private static final long serialVersionUID = 5187722649013357360L;

	private List<ActivityModel> activityModels;

	public void setActivityModels(List<ActivityModel> activityModels) {
		this.activityModels = activityModels;
	}
}
