/*
 * Holds one activity entry as filled through its setters. Condition and value are stored as float,
 * so fractional thresholds and amounts survive.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 活动
 */
public class ActivityModel {

	/**
	 * 活动名称
	 */
	private String activityName;
	/**
	 * 活动类型
	 */
	private String activityType;
	/**
	 * 条件
	 */
	private float condition;
	/**
	 * 活动ID
	 */
	private int id;
	/**
	 * 值
	 */
	private float value;

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	public void setCondition(float condition) {
		this.condition = condition;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setValue(float value) {
		this.value = value;
	}
}
