/*
 * A keyword-search response that adds to HeadResponse one page of matched SkuDocument items, the
 * paging counters, the keyword and the time the search took, all stored exactly as set.
 */
package com.altenor.mobile.mall.request.data.entity;

import com.altenor.mobile.mall.request.data.SkuDocument;

import java.util.List;

/**
 * 关键字搜索的返回
 */
public class SearchQueryEntity extends HeadResponse {

	private static final long serialVersionUID = 6650977218093548102L;

	/**
	 * 当前页
	 */
	private int currentPage;
	/**
	 * 总页数
	 */
	private int pages;
	/**
	 * 每页数量
	 */
	private int pageSize;
	/**
	 * 总条数
	 */
	private int totalCount;
	/**
	 * 搜索耗时
	 */
	private long useTime;
	/**
	 * 搜索关键字
	 */
	private String wd;
	/**
	 * 搜索到的商品
	 */
	private List<SkuDocument> skuInfoList;

	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getPages() {
		return pages;
	}
	/**
	 * The paging counters are independent fields: pages is not computed from totalCount and
	 * pageSize here.
	 */
	public void setPages(int pages) {
		this.pages = pages;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * Stored as a long with no unit conversion; the unit is whatever the sender used.
	 */
	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	public void setWd(String wd) {
		this.wd = wd;
	}
	public List<SkuDocument> getSkuInfoList() {
		return skuInfoList;
	}
	public void setSkuInfoList(List<SkuDocument> skuInfoList) {
		this.skuInfoList = skuInfoList;
	}
}
