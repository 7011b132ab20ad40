/*
 * Holds one column inside a topic: its cid, icon, name and the id of the topic it belongs to.
 * Columns can be grouped by topicId.
 */
package com.altenor.mobile.mall.request.data;

/**
 * 专题栏目
 */
public class TopicCategory {

	/**
	 * 栏目ID
	 */
	private int cid;
	/**
	 * 图标
	 */
	private String iconUrl;
	/**
	 * 栏目名
	 */
	private String name;
	/**
	 * 所属专题ID
	 */
	private int topicId;

	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTopicId() {
		return topicId;
	}
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
}
